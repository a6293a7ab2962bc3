/*
 * Static helpers over two shared pools, matrixPool for Matrix and rectPool for RectF. Obtaining
 * reuses a pooled instance after resetting it, or builds a new one. recycleMatrix keeps a matrix
 * only while fewer than 16 are held.
 */
package app.listeners;

import android.graphics.Matrix;

public abstract class MatrixPools {

    public final static TypedPool matrixPool = new TypedPool(0), rectPool = new TypedPool(1);

    /**
     * A null matrix gives {0, 0}. Otherwise only the x and y scale entries are returned.
     */
    public static float[] getMatrixScale(Matrix matrix) {
        float[] values;
        if (matrix != null) {
            values = new float[9];
            matrix.getValues(values);
            return new float[]{values[Matrix.MSCALE_X], values[Matrix.MSCALE_Y]};
        } else {
            return new float[2];
        }
    }

    public static void recycleMatrix(Matrix matrix) {
        if (matrixPool.items.size() < matrixPool.maxSize)
            matrixPool.items.offer(matrix);
    }

    public static Matrix obtainMatrix() {
        return (Matrix) matrixPool.obtain();
    }

    public static Matrix obtainMatrixCopy(Matrix oMatrix) {
        Matrix matrix = (Matrix) matrixPool.obtain();
        // A null source leaves the obtained matrix at identity.
        if (oMatrix != null) {
            matrix.set(oMatrix);
        }
        return matrix;
    }
}
