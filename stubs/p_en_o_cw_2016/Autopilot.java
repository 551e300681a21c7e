/*
 * Stand-in for the testbed's course API p_en_o_cw_2016, which belongs to the host and is not
 * rebuilt here (see README, "Stand-ins"): just the members the autopilot calls.
 */
package p_en_o_cw_2016;

/**
 * The autopilot the testbed drives: told each frame that time has passed.
 */
public interface Autopilot {
    void timeHasPassed();
}
