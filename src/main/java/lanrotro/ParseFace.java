/*
 * Holds one parsed triangle's three vertex indices and its colour, which ParseObject reads to
 * build a Polyhedron.
 */
package lanrotro;

import java.awt.Color;

/**
 * A triangle as read from a world file: three indices into its object's vertices, and a colour.
 */
public class ParseFace {

    private final int[] vertexIndices;
    private final Color color;

    public ParseFace(int first, int second, int third, int red, int green, int blue) {
        vertexIndices = new int[]{first, second, third};
        // java.awt.Color throws IllegalArgumentException for a component outside 0 to 255. The
        // indices are not checked here.
        color = new Color(red, green, blue);
    }

    /**
     * Returns the array itself, which ParseObject hands to Polyhedron unchanged.
     */
    int[] getVertexIndices() {
        return vertexIndices;
    }

    Color getColor() {
        return color;
    }
}
