/*
 * Stand-in for the testbed's course API p_en_o_cw_2016, which belongs to the host and is not
 * rebuilt here (see README, "Stand-ins"): just the members the autopilot calls.
 */
package p_en_o_cw_2016;

/**
 * The drone an autopilot flies. Angles are in degrees, rates in degrees per second, time in
 * seconds. A positive pitch tips the nose down, a positive roll the right side down, and a positive
 * yaw rate turns the drone clockwise seen from above.
 */
public interface Drone {
    float getCurrentTime();

    float getDrag();

    float getWeight();

    float getGravity();

    float getMaxThrust();

    float getMaxYawRate();

    float getCameraSeparation();

    float getPitch();

    float getRoll();

    Camera getLeftCamera();

    Camera getRightCamera();

    void setThrust(float thrust);

    void setPitchRate(float pitchRate);

    void setRollRate(float rollRate);

    void setYawRate(float yawRate);
}
