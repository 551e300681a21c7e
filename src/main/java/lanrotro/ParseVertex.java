/*
 * Holds one parsed vertex's coordinates until ParseObject turns it into a Polyhedron point.
 */
package lanrotro;

/**
 * A vertex as read from a world file.
 */
public class ParseVertex {

    private final float x, y, z;

    public ParseVertex(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    float[] toArray() {
        // Returns a new array on each call, so callers can't change the vertex through it.
        return new float[]{x, y, z};
    }
}
