/*
 * Finds the shortest closed tour over a set of positions by Held–Karp dynamic programming. The
 * constructor fills a symmetric matrix of straight-line distances. compute asks getCost for the
 * cost from vertex 0 through all the others, and getCost recursively fills two memo maps keyed by
 * a vertex and a remaining set. compute then walks nextVertices from 0 to rebuild the order, so it
 * must run before the two getters, which return 0 and null until then. Memory grows as n·2ⁿ and
 * time as n²·2ⁿ in the number of positions n.
 */
package RenreVik.autopilot.TSM;

import Utilities.Vector4f;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Held–Karp solution of TSM: the shortest closed tour that starts at vertex 0, visits every
 * position once and returns to 0, by dynamic programming over subsets.
 */
public class TSM_HK implements TSM {

    private final float[][] distanceMatrix;
    // Shortest path from the key's vertex through all of its set and back to 0
    private final Map<Index, Float> costs = new HashMap<>();
    // The vertex visited next on that shortest path
    private final Map<Index, Integer> nextVertices = new HashMap<>();

    private float optimalCost;
    private Deque<Integer> optimalOrder;

    public TSM_HK(Vector4f[] ballPositions) {
        int n = ballPositions.length;
        distanceMatrix = new float[n][n];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                // This is the length of position i minus position j. The w parts cancel for points
                // and getLength ignores w anyway, so distanceMatrix[i][i] is 0 and
                // distanceMatrix[i][j] equals distanceMatrix[j][i].
                distanceMatrix[i][j] = ballPositions[i].add(ballPositions[j].getInverted()).getLength();
            }
        }
    }

    @Override
    public void compute() {
        Set<Integer> remaining = new HashSet<>();
        for (int i = 1; i < distanceMatrix.length; i++) {
            remaining.add(i);
        }
        // Fills costs and nextVertices for every (vertex, set) pair reachable from 0. With
        // positions (0,0,0) and (3,4,0) this gives 5 + 5 = 10. With a single position the set is
        // empty and the cost is distanceMatrix[0][0] = 0.
        optimalCost = getCost(0, remaining);

        optimalOrder = new ArrayDeque<>();
        optimalOrder.add(0);
        int vertex = 0;
        // The order ends at the last vertex visited; the leg back to 0 is counted in the cost but
        // is not added to the deque. Each pass looks up the key getCost stored for the current
        // vertex and the still-unvisited set, which exists because getCost recursed through every
        // such pair.
        while (!remaining.isEmpty()) {
            vertex = nextVertices.get(new Index(vertex, remaining));
            optimalOrder.add(vertex);
            remaining = without(remaining, vertex);
        }
    }

    /**
     * @return the length of the shortest path from vertex through every vertex of the set, back to 0
     */
    private float getCost(int vertex, Set<Integer> vertexSet) {
        if (vertexSet.isEmpty()) {
            // Base case: nothing is left to visit, so only the leg home to 0 remains. This case is
            // never memoised.
            return distanceMatrix[vertex][0];
        }
        Index index = new Index(vertex, vertexSet);
        Float known = costs.get(index);
        if (known != null) {
            return known;
        }
        float best = Float.POSITIVE_INFINITY;
        int bestNext = -1;
        for (int next : vertexSet) {
            float cost = distanceMatrix[vertex][next] + getCost(next, without(vertexSet, next));
            // Strict less-than keeps the first of several equally short options, in the set's
            // iteration order.
            if (cost < best) {
                best = cost;
                bestNext = next;
            }
        }
        costs.put(index, best);
        nextVertices.put(index, bestNext);
        return best;
    }

    /**
     * A new set, so that the sets used as keys are never changed.
     */
    private static Set<Integer> without(Set<Integer> vertexSet, int vertex) {
        Set<Integer> result = new HashSet<>(vertexSet);
        result.remove(vertex);
        return result;
    }

    @Override
    public float getOptimalCost() {
        return optimalCost;
    }

    @Override
    public Deque<Integer> getOptimalOrder() {
        return optimalOrder;
    }

    public float[][] getDistanceMatrix() {
        return distanceMatrix;
    }
}
