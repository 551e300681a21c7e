/*
 * Holds a row-major 4×4 float array and offers multiplication plus factories for rotation,
 * perspective projection, translation and scale matrices. The array field is package-visible so
 * Vector4f and Camera can read it directly. The constructor keeps the given array as it is, and
 * every operation builds a new matrix.
 */
package Utilities;

/**
 * A 4x4 matrix of floats, indexed [row][column], that acts on column vectors.
 */
public class Matrix4f {

    final float[][] values;

    Matrix4f(float[][] values) {
        this.values = values;
    }

    /**
     * @param m the matrix to multiply with
     * @return m × this
     */
    public Matrix4f leftMult(Matrix4f m) {
        // A fresh zeroed array, so the += sums start at 0. Because the argument goes on the left,
        // a.leftMult(b).leftMult(c) is c × b × a, which applies a first.
        float[][] result = new float[4][4];
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                for (int k = 0; k < 4; k++) {
                    result[row][column] += m.values[row][k] * values[k][column];
                }
            }
        }
        return new Matrix4f(result);
    }

    /**
     * Right-handed rotation: a positive angle about +x turns +y towards +z.
     *
     * @param axis    the axis to rotate about (x, y, z), need not be normalised
     * @param radians the angle
     * @return the rotation matrix
     */
    public static Matrix4f getRotationMatrix(Vector4f axis, float radians) {
        // Uses the axis-angle (Rodrigues) form; a zero-length axis divides by zero and fills the
        // matrix with NaN. Example: axis (1, 0, 0) with π/2 gives c = 0, s = 1, t = 1. The second
        // row is then (0, 0, -1) and the third (0, 1, 0), which sends (0, 1, 0) to (0, 0, 1).
        float length = axis.getLength();
        float x = axis.x / length, y = axis.y / length, z = axis.z / length;
        float c = (float) Math.cos(radians), s = (float) Math.sin(radians), t = 1 - c;
        return new Matrix4f(new float[][]{
                {t * x * x + c, t * x * y - s * z, t * x * z + s * y, 0},
                {t * x * y + s * z, t * y * y + c, t * y * z - s * x, 0},
                {t * x * z - s * y, t * y * z + s * x, t * z * z + c, 0},
                {0, 0, 0, 1}
        });
    }

    /**
     * The OpenGL perspective projection, looking along -z: x' = x / tan(h/2), y' = y / tan(v/2),
     * w' = -z, and z' maps near..far to -1..1 after the division by w'.
     *
     * @param horizontalFov horizontal angle of view in radians
     * @param verticalFov   vertical angle of view in radians
     * @param near          distance to the near plane
     * @param far           distance to the far plane
     * @return the projection matrix
     */
    public static Matrix4f getProjectionMatrixFov(float horizontalFov, float verticalFov, float near, float far) {
        // With near 1 and far 3 the z row is (0, 0, -2, -3). Then z = -1 gives z' = -1 and w' = 1,
        // so -1, and z = -3 gives z' = 3 and w' = 3, so 1. A horizontal angle of π/2 gives an x
        // scale of 1.
        return new Matrix4f(new float[][]{
                {1 / (float) Math.tan(horizontalFov / 2), 0, 0, 0},
                {0, 1 / (float) Math.tan(verticalFov / 2), 0, 0},
                {0, 0, -(far + near) / (far - near), -2 * far * near / (far - near)},
                {0, 0, -1, 0}
        });
    }

    /**
     * @param translation the translation (x, y, z)
     * @return the translation matrix
     */
    public static Matrix4f getTranslationMatrix(Vector4f translation) {
        // The offset sits in the fourth column, so it moves points (w = 1) and leaves directions
        // (w = 0) unchanged.
        return new Matrix4f(new float[][]{
                {1, 0, 0, translation.x},
                {0, 1, 0, translation.y},
                {0, 0, 1, translation.z},
                {0, 0, 0, 1}
        });
    }

    /**
     * @param scale the diagonal (x, y, z, w)
     * @return the scale matrix
     */
    public static Matrix4f getScaleMatrix(Vector4f scale) {
        return new Matrix4f(new float[][]{
                {scale.x, 0, 0, 0},
                {0, scale.y, 0, 0},
                {0, 0, scale.z, 0},
                {0, 0, 0, scale.w}
        });
    }
}
