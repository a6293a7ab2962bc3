package app.listeners;

import android.animation.ValueAnimator;
import android.graphics.Matrix;

import com.cyvirex.piccompress.PinchImageView;

/**
 * Animates view.outerMatrix from one matrix to another over 200 ms, one entry at a time.
 */
public final class MatrixAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {

    public final PinchImageView view;
    public final float[] startValues = new float[9];
    public final float[] endValues = new float[9];
    public final float[] currentValues = new float[9];


    public MatrixAnimator(PinchImageView view, Matrix from, Matrix to) {
        this.view = view;
        setFloatValues(0f, 1f);
        setDuration(200);
        addUpdateListener(this);
        // Values are copied here, so later changes to from or to, or recycling them, do not affect
        // the animation.
        from.getValues(startValues);
        to.getValues(endValues);
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float per = (Float) animation.getAnimatedValue();
        int i = 0;
        while(i < 9) {
            float start = startValues[i];
            float end = endValues[i];
            // Each of the nine entries is computed from its start, its end and the fraction per.
            currentValues[i] = (end - start) * per + start;
            i++;
        }
        // The result is written into the view's own matrix; applyMatrix() runs before the redraw.
        view.outerMatrix.setValues(currentValues);
        view.applyMatrix();
        view.invalidate();
    }
}
