/*
 * Builds the matrix that maps normalised device coordinates back into the frame the camera is
 * placed in, from a projection, rotation angles and a position set beforehand. getInverseMatrix
 * composes the placement from Matrix4f's rotation and translation factories, then combines it with
 * the projection's inverse, which is computed locally by Gauss-Jordan elimination. setProjection
 * must be called first, since projection starts null.
 */
package Utilities;

/**
 * A camera placed by translation(position) × Rx(rotation.x) × Ry(rotation.y) × Rz(rotation.z),
 * looking along its own -z through a projection.
 */
public class Camera {

    private Matrix4f projection;
    private Vector4f rotation = new Vector4f(0, 0, 0, 0);
    private Vector4f position = new Vector4f(0, 0, 0, 1);

    public void setProjection(Matrix4f projection) {
        this.projection = projection;
    }

    /**
     * @param rotation angles in radians about x, y and z
     */
    public void setRotation(Vector4f rotation) {
        this.rotation = rotation;
    }

    /**
     * @param position the camera's position (x, y, z)
     */
    public void setPosition(Vector4f position) {
        this.position = position;
    }

    /**
     * @return (projection × placement⁻¹)⁻¹, which takes normalised device coordinates back to the
     * frame the camera is placed in
     */
    public Matrix4f getInverseMatrix() {
        // Built by left-multiplying, so the product is T × Rx × Ry × Rz: a point is turned about z
        // first, then y, then x, and then moved. rotation.w is not used.
        Matrix4f placement = Matrix4f.getRotationMatrix(new Vector4f(0, 0, 1, 0), rotation.z)
                .leftMult(Matrix4f.getRotationMatrix(new Vector4f(0, 1, 0, 0), rotation.y))
                .leftMult(Matrix4f.getRotationMatrix(new Vector4f(1, 0, 0, 0), rotation.x))
                .leftMult(Matrix4f.getTranslationMatrix(position));
        // (P × V⁻¹)⁻¹ = V × P⁻¹
        return invert(projection).leftMult(placement);
    }

    /**
     * Gauss-Jordan elimination with partial pivoting.
     */
    private static Matrix4f invert(Matrix4f matrix) {
        // Works on copies of the rows, so the caller's matrix is left unchanged. inverse starts as
        // the identity and receives every row operation applied to a.
        float[][] a = new float[4][];
        float[][] inverse = new float[4][4];
        for (int i = 0; i < 4; i++) {
            a[i] = matrix.values[i].clone();
            inverse[i][i] = 1;
        }
        for (int column = 0; column < 4; column++) {
            int pivot = column;
            for (int row = column + 1; row < 4; row++) {
                // Partial pivoting: the entry of largest magnitude in the column becomes the
                // divisor, which keeps rounding error small.
                if (Math.abs(a[row][column]) > Math.abs(a[pivot][column])) {
                    pivot = row;
                }
            }
            // The rows of a and inverse are swapped together so they stay paired.
            float[] swap = a[column]; a[column] = a[pivot]; a[pivot] = swap;
            swap = inverse[column]; inverse[column] = inverse[pivot]; inverse[pivot] = swap;

            float divisor = a[column][column];
            // After this loop the pivot is 1. For diag(2, 4, 1, 1) each row is simply divided by
            // its diagonal, giving the inverse diag(0.5, 0.25, 1, 1).
            for (int k = 0; k < 4; k++) {
                a[column][k] /= divisor;
                inverse[column][k] /= divisor;
            }
            // Clears this column in every other row, above and below the pivot, so no back
            // substitution is needed. Rows already zero in this column are skipped.
            for (int row = 0; row < 4; row++) {
                float factor = a[row][column];
                if (row == column || factor == 0) {
                    continue;
                }
                for (int k = 0; k < 4; k++) {
                    a[row][k] -= factor * a[column][k];
                    inverse[row][k] -= factor * inverse[column][k];
                }
            }
        }
        return new Matrix4f(inverse);
    }
}
