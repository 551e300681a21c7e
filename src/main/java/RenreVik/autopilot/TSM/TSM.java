/*
 * Solver contract: run compute, then read a cost and an order.
 */
package RenreVik.autopilot.TSM;

import java.util.Deque;

public interface TSM {
    public void compute();
    public float getOptimalCost();
    public Deque<Integer> getOptimalOrder();
}
