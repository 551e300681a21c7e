/*
 * Converts parsed vertices and faces into a Polyhedron. The vertices become an array of coordinate
 * arrays, and the faces are split into parallel index and colour arrays.
 */
package lanrotro;

import java.awt.Color;

import testbed.world_objects.Polyhedron;

/**
 * One object as read from a world file: its vertices and its coloured triangles.
 */
public class ParseObject {

    private final ParseVertex[] vertices;
    private final ParseFace[] faces;

    public ParseObject(ParseVertex[] vertices, ParseFace[] faces) {
        this.vertices = vertices;
        this.faces = faces;
    }

    /**
     * @return a Polyhedron with these vertices and these faces, each face with its colour
     */
    public Polyhedron toPolyhedron() {
        // Face indices refer to positions in this array, so its order must match the parsed vertex
        // order.
        float[][] points = new float[vertices.length][];
        for (int i = 0; i < vertices.length; i++) {
            points[i] = vertices[i].toArray();
        }
        int[][] triangles = new int[faces.length][];
        Color[] colors = new Color[faces.length];
        for (int i = 0; i < faces.length; i++) {
            // triangles[i] and colors[i] come from the same face, which keeps the two arrays
            // parallel by index.
            triangles[i] = faces[i].getVertexIndices();
            colors[i] = faces[i].getColor();
        }
        return new Polyhedron(points, triangles, colors);
    }
}
