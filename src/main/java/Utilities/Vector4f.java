/*
 * A four-float value type whose methods each return a fresh Vector4f. Subtraction is add combined
 * with getInverted, and leftMult applies a Matrix4f by reading its values array directly.
 * Subtracting one position from another (w = 1 each) gives w = 0, a direction.
 */
package Utilities;

/**
 * A vector of four floats. Positions carry w = 1 and directions w = 0; length and dot product use
 * x, y and z only. Every operation returns a new vector and leaves this one as it is.
 */
public class Vector4f {

    /**
     * The fields are public and mutable, so code holding a vector can change it in place even
     * though the operations never do.
     */
    public float x, y, z, w;

    public Vector4f(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /**
     * @param other the vector to add
     * @return this + other, all four components
     */
    public Vector4f add(Vector4f other) {
        return new Vector4f(x + other.x, y + other.y, z + other.z, w + other.w);
    }

    /**
     * @param factor the factor for all four components
     * @return this * factor
     */
    public Vector4f multiply(float factor) {
        return new Vector4f(x * factor, y * factor, z * factor, w * factor);
    }

    /**
     * @return this vector with all four components negated
     */
    public Vector4f getInverted() {
        return multiply(-1);
    }

    /**
     * @param other the other vector
     * @return the dot product of x, y and z
     */
    public float dotProduct(Vector4f other) {
        return x * other.x + y * other.y + z * other.z;
    }

    /**
     * @return the length of (x, y, z)
     */
    public float getLength() {
        // The square root of the vector's dot product with itself; (3, 4, 0, w) has length 5 for
        // any w.
        return (float) Math.sqrt(dotProduct(this));
    }

    /**
     * @param m the matrix to multiply with
     * @return m × this
     */
    public Vector4f leftMult(Matrix4f m) {
        // Copies the components into an array so the row loop can index them. result[row] is the
        // dot product of that matrix row with (x, y, z, w).
        float[] v = {x, y, z, w};
        float[] result = new float[4];
        for (int row = 0; row < 4; row++) {
            for (int k = 0; k < 4; k++) {
                result[row] += m.values[row][k] * v[k];
            }
        }
        return new Vector4f(result[0], result[1], result[2], result[3]);
    }
}
