/*
 * Checks PID output: the sum of proportional, integral and derivative terms, the caps on that
 * output and on the derivative, and the rejection of a zero time step.
 */
package RenreVik.autopilot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class PIDTest {

    @Test
    void outputAddsTheTermsWithinItsCaps() {
        PID pid = new PID(2, 1, 0.5f);
        // 2·3 + 1·(3·0.5) + 0.5·(3 / 0.5)
        assertEquals(10.5f, pid.getOutput(3, 0.5f), 1e-5);
        // integral 0.9·1.5 + 3·0.5 = 2.85, derivative 0
        assertEquals(8.85f, pid.getOutput(3, 0.5f), 1e-5);
        // 1000 × 1 is capped at 100, the cap a new PID applies unless it is changed.
        assertEquals(100, new PID(1000, 0, 0).getOutput(1, 1));
        pid.setTotalCap(2);
        // The total cap bounds negative output too, giving -2 rather than a larger negative sum.
        assertEquals(-2, pid.getOutput(-3, 0.5f));
        PID derivative = new PID(0, 0, 1);
        derivative.setDerivativeCap(10);
        // The derivative 50 / 1 is capped at 10.
        assertEquals(10, derivative.getOutput(50, 1));
        assertThrows(IllegalArgumentException.class, () -> derivative.getOutput(1, 0));
    }
}
