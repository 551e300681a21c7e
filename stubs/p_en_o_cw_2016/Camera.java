/*
 * Stand-in for the testbed's course API p_en_o_cw_2016, which belongs to the host and is not
 * rebuilt here (see README, "Stand-ins"): just the members the autopilot calls.
 */
package p_en_o_cw_2016;

/**
 * One of the drone's two cameras. The image is width × height pixels of 0xBBGGRR, pixel i at
 * column i % width and row i / width, row 0 at the bottom of the view.
 */
public interface Camera {
    int[] takeImage();

    int getWidth();

    /**
     * @return the horizontal angle of view in degrees
     */
    float getHorizontalAngleOfView();

    /**
     * @return the vertical angle of view in degrees
     */
    float getVerticalAngleOfView();
}
