/*
 * Stand-in for the host testbed's world classes, which are not rebuilt here (see README,
 * "Stand-ins"). It only keeps what WorldParser hands it.
 */
package testbed.world_objects;

import java.awt.Color;

/**
 * Vertices (x, y, z), triangles of three vertex indices, and a colour for each triangle.
 */
public class Polyhedron {

    private final float[][] vertices;
    private final int[][] faces;
    private final Color[] colors;

    public Polyhedron(float[][] vertices, int[][] faces, Color[] colors) {
        this.vertices = vertices;
        this.faces = faces;
        this.colors = colors;
    }

    public float[][] getVertices() {
        return vertices;
    }

    public int[][] getFaces() {
        return faces;
    }

    public Color[] getColors() {
        return colors;
    }
}
