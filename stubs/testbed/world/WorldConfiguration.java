/*
 * Stand-in for the host testbed's world classes, which are not rebuilt here (see README,
 * "Stand-ins"). It only keeps what WorldParser hands it.
 */
package testbed.world;

public class WorldConfiguration {

    private CameraConfiguration cameraConfiguration;
    private float cameraSeparation, weight, gravity, drag, maxThrust, maxPitchRate, maxRollRate, maxYawRate;
    // (time, value) pairs
    private float[] windSpeedXPoints, windSpeedYPoints, windSpeedZPoints;
    private float[] windRotationAroundXPoints, windRotationAroundYPoints, windRotationAroundZPoints;

    public void setCameraConfiguration(CameraConfiguration cameraConfiguration) {
        this.cameraConfiguration = cameraConfiguration;
    }

    public void setCameraSeparation(float cameraSeparation) {
        this.cameraSeparation = cameraSeparation;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setGravity(float gravity) {
        this.gravity = gravity;
    }

    public void setDrag(float drag) {
        this.drag = drag;
    }

    public void setMaxThrust(float maxThrust) {
        this.maxThrust = maxThrust;
    }

    public void setMaxPitchRate(float maxPitchRate) {
        this.maxPitchRate = maxPitchRate;
    }

    public void setMaxRollRate(float maxRollRate) {
        this.maxRollRate = maxRollRate;
    }

    public void setMaxYawRate(float maxYawRate) {
        this.maxYawRate = maxYawRate;
    }

    public void setWindSpeedXPoints(float[] windSpeedXPoints) {
        this.windSpeedXPoints = windSpeedXPoints;
    }

    public void setWindSpeedYPoints(float[] windSpeedYPoints) {
        this.windSpeedYPoints = windSpeedYPoints;
    }

    public void setWindSpeedZPoints(float[] windSpeedZPoints) {
        this.windSpeedZPoints = windSpeedZPoints;
    }

    public void setWindRotationAroundXPoints(float[] windRotationAroundXPoints) {
        this.windRotationAroundXPoints = windRotationAroundXPoints;
    }

    public void setWindRotationAroundYPoints(float[] windRotationAroundYPoints) {
        this.windRotationAroundYPoints = windRotationAroundYPoints;
    }

    public void setWindRotationAroundZPoints(float[] windRotationAroundZPoints) {
        this.windRotationAroundZPoints = windRotationAroundZPoints;
    }
}
