package RenreVik.autopilot;

/**
 * Class to implement a classic PID controller with some modifications.
 * Can return a value that uses proportional, integral and derivative factors, from given proportional, integral and
 * derivative error terms.
 * The integral term decays to 90% of its value every call.
 */
public class PID {

    private float k;
    private float i;
    private float d;

    private float integral = 0;
    private float prevError = 0;

    private float derivativeCap = 100;
    private float totalCap = 100;

    /**
     * Constructor to construct the PID with its constants.
     *
     * @param kP The proportional term.
     * @param kI The integral term.
     * @param kD The derivative term.
     */
    public PID(float kP, float kI, float kD) {
        k = kP;
        i = kI;
        d = kD;
    }

    /**
     * Sets the maximum/minimum for the derivative part.
     *
     * @param cap the absolute maximum value
     */
    public void setDerivativeCap(float cap) {
        this.derivativeCap = cap;
    }

    /**
     * Sets the maximum/minimum for the total output.
     *
     * @param cap The absolute maximum value
     */
    public void setTotalCap(float cap) {
        this.totalCap = cap;
    }

    /**
     * Gets the value of the PID controller, given the error and time passed.
     *
     * @param error the error value for the PID controller
     * @param timePassed the time passed since the last iteration.
     * @return the sum of the PID results, limited by the total cap.
     * @throws IllegalArgumentException No time has passed since the last iteration
     */
    public float getOutput(float error, float timePassed) throws IllegalArgumentException {
        // A zero step would divide by zero in the derivative, so it is rejected.
        if (timePassed == 0) {
            throw new IllegalArgumentException();
        }

        // New integral = 0.9 * old integral + error * time
        integral = (0.9f * integral) + (error * timePassed);
        // The first call compares with prevError 0, so a large first error gives a spike, limited
        // to ±derivativeCap.
        float derivative = Math.max(Math.min((error - prevError) / timePassed, derivativeCap), -derivativeCap);
        prevError = error;

        // Without setTotalCap the output stays within the default ±100.
        return Math.max(Math.min(k * error + i * integral + d * derivative, totalCap), -totalCap);
    }

    /**
     * Resets the internal state of the PID, to be used when the target is changed.
     */
    public void reset() {
        this.integral = 0;
        this.prevError = 0;
    }
}
