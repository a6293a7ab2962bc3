/*
 * Base of the bounded pools behind MatrixPools. items holds returned objects, and obtain() hands
 * one back after resetting it, or builds a fresh one when the list is empty.
 */
package app.listeners;

import android.graphics.Matrix;
import android.graphics.RectF;

import java.util.LinkedList;

public abstract class ObjectPool {

    public final int maxSize = 16;

    public final LinkedList items = new LinkedList<>();

    public final Object obtain() {
        if (items.size() == 0) {
            // obtain() assumes this is a TypedPool: poolType 0 yields a Matrix, any other value a
            // RectF. maxSize is never checked here, only by callers before they offer().
            switch (((TypedPool) this).poolType) {
                case 0:
                    return new Matrix();
                default:
                    return new RectF();
            }
        }
        Object o = items.poll();
        switch (((TypedPool) this).poolType) {
            case 0: {
                Matrix matrix = (Matrix) o;
                matrix.reset();
                return matrix;
            }
            default: {
                RectF rect = (RectF) o;
                rect.setEmpty();
                return rect;
            }
        }
    }
}
