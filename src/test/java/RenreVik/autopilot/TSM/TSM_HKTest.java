/*
 * Checks TSM_HK and the class Test against console output and a brute-force search. printed
 * captures what Test.main and Test.test1 write, and the lines are matched one by one. For random
 * sets of 1 to 8 points, the order and cost from compute are checked against tourLength and
 * shortest. Costs are lengths of closed tours, including the leg back to the first point.
 */
package RenreVik.autopilot.TSM;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Utilities.Vector4f;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

import org.junit.jupiter.api.Test;

class TSM_HKTest {

    /**
     * Points System.out at an auto-flushing in-memory stream, runs the program and returns the
     * text. The finally block restores the console even when the program throws, so later tests
     * still print to the real console.
     */
    private static String printed(Runnable program) {
        PrintStream console = System.out;
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        System.setOut(new PrintStream(output, true));
        try {
            program.run();
        } finally {
            System.setOut(console);
        }
        return output.toString();
    }

    @Test
    void mainPrintsATourThroughTenRandomPointsAndItsTime() {
        // \R matches any line break, so the split works for both \n and \r\n output.
        String[] lines = printed(() -> RenreVik.autopilot.TSM.Test.main(new String[0])).split("\\R");
        // The first line must be a bracketed list that starts with 0 and whose other entries are
        // single digits, for example [0, 4, 7, 1].
        assertTrue(lines[0].matches("\\[0(, \\d)+]"), lines[0]);
        // Stripping brackets and spaces leaves comma-separated indices, and ten distinct digits
        // means every index from 0 to 9 appears.
        assertEquals(10, new HashSet<>(List.of(lines[0].replaceAll("[\\[\\] ]", "").split(","))).size());
        assertTrue(lines[1].matches("Time:\\d+"), lines[1]);
    }

    @Test
    void collinearPointsAreVisitedInALineAndTheirMatrixIsPrinted() {
        String[] lines = printed(RenreVik.autopilot.TSM.Test::test1).split("\\R");
        assertTrue(lines[0].equals("[0, 1, 2, 3]") || lines[0].equals("[0, 3, 2, 1]"), lines[0]);
        assertEquals("Distance matrix :", lines[2]);
        assertEquals(4, lines[3].trim().split(" ").length);
        assertEquals(0, Float.parseFloat(lines[3].split(" ")[0]));
        // 5.196 is about 3√3, the length of a step of 3 along each of x, y and z.
        assertEquals(5.196f, Float.parseFloat(lines[3].split(" ")[3]), 0.001f);

        TSM_HK tsm = new TSM_HK(new Vector4f[]{new Vector4f(1, 1, 1, 0), new Vector4f(2, 2, 2, 0),
                new Vector4f(3, 3, 3, 0), new Vector4f(4, 4, 4, 0)});
        tsm.compute();
        // Each neighbouring pair is √3 apart, so the tour 0-1-2-3 and back to 0 is √3 + √3 + √3 +
        // 3√3 = 6√3 ≈ 10.392.
        assertEquals(6 * Math.sqrt(3), tsm.getOptimalCost(), 0.001);
    }

    @Test
    void theTourIsTheShortestOverAllOrders() {
        // A fixed seed gives the same points, and so the same failures, on every run.
        Random random = new Random(7);
        // Sizes stop at 8 because shortest tries (size − 1)! orders, which is 5040 at size 8.
        for (int size = 1; size <= 8; size++) {
            Vector4f[] points = new Vector4f[size];
            for (int i = 0; i < size; i++) {
                points[i] = new Vector4f(random.nextFloat() * 100, random.nextFloat() * 100, random.nextFloat() * 100, 1);
            }
            TSM_HK tsm = new TSM_HK(points);
            tsm.compute();
            float[][] distances = tsm.getDistanceMatrix();
            List<Integer> order = new ArrayList<>(tsm.getOptimalOrder());
            assertEquals(size, new HashSet<>(order).size());
            assertEquals(0, order.get(0));
            // The cost must equal the closed length of the returned order and also the brute-force
            // minimum, with 0.01 of slack for float rounding.
            assertEquals(tourLength(order, distances), tsm.getOptimalCost(), 0.01);
            assertEquals(shortest(new ArrayList<>(List.of(0)), distances), tsm.getOptimalCost(), 0.01);
        }
    }

    private static float tourLength(List<Integer> order, float[][] distances) {
        float length = 0;
        for (int i = 0; i < order.size(); i++) {
            // The modulo wraps the last index to 0, which adds the closing leg. For a single point
            // that leg is distances[0][0].
            length += distances[order.get(i)][order.get((i + 1) % order.size())];
        }
        return length;
    }

    /**
     * Depth-first search over every completion of start, with point 0 kept first so that rotations
     * of one tour are not tried again. Each unused index is appended, searched and removed, so
     * start is unchanged when a call returns. A full list returns its closed length.
     */
    private static float shortest(List<Integer> start, float[][] distances) {
        if (start.size() == distances.length) {
            return tourLength(start, distances);
        }
        float best = Float.MAX_VALUE;
        for (int next = 1; next < distances.length; next++) {
            if (!start.contains(next)) {
                start.add(next);
                best = Math.min(best, shortest(start, distances));
                start.remove(start.size() - 1);
            }
        }
        return best;
    }
}
