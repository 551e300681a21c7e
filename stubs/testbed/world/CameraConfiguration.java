/*
 * Stand-in for the host testbed's world classes, which are not rebuilt here (see README,
 * "Stand-ins"). It only keeps what WorldParser hands it.
 */
package testbed.world;

public class CameraConfiguration {

    private float horizontalAngle, verticalAngle;
    private int imageWidth, imageHeight;

    public void setHorizontalAngle(float horizontalAngle) {
        this.horizontalAngle = horizontalAngle;
    }

    public void setVerticalAngle(float verticalAngle) {
        this.verticalAngle = verticalAngle;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
