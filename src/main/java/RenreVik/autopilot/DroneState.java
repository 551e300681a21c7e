package RenreVik.autopilot;

/**
 * The state that the drone is in.
 */
public enum DroneState {

    /**
     * The initial state, and the one a failed search falls back to.
     */
    HOVER, // Do nothing
    GO, // Fly to closest ball and remove it
    DIRECT // Fly to a selected ball
}
