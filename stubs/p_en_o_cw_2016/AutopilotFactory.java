/*
 * Stand-in for the testbed's course API p_en_o_cw_2016, which belongs to the host and is not
 * rebuilt here (see README, "Stand-ins"): just the members the autopilot calls.
 */
package p_en_o_cw_2016;

/**
 * Creates the autopilot for a drone, on the first frame.
 */
public interface AutopilotFactory {
    Autopilot create(Drone drone);
}
