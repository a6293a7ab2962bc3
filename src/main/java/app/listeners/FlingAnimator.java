/*
 * Runs a fling on a PinchImageView as a ValueAnimator that is its own update listener. Each update
 * pans the view by the current step and then shrinks the step to 90% on both axes.
 */
package app.listeners;

import android.animation.ValueAnimator;

import com.cyvirex.piccompress.PinchImageView;

/**
 * Moves the view by a decaying per-update step until panBy() reports no movement or the step falls
 * below 1 px.
 */
public final class FlingAnimator extends ValueAnimator implements ValueAnimator.AnimatorUpdateListener {
    public final PinchImageView view;
    public final float[] velocity;

    public FlingAnimator(PinchImageView view, float velocityX, float velocityY) {
        this.view = view;
        setFloatValues(0f, 1f);
        // The very long duration means the fling normally ends through cancel() in the update
        // callback, not when the timer runs out.
        setDuration(1000000);
        addUpdateListener(this);
        velocity = new float[]{
                velocityX, velocityY
        };
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        boolean move = view.panBy(velocity[0], velocity[1]);
        velocity[0] *= .9f;
        velocity[1] *= .9f;
        // deltaX and deltaY are just the negated step, so the test compares the step's length with
        // 1. Example: a 30 px step pans 30, 27, 24.3 px and so on, and falls below 1 after the
        // 33rd update (30 × 0.9^33 ≈ 0.93).
        float deltaX = 0 - velocity[0];
        float deltaY = 0 - velocity[1];
        if (!move
                || ((float) Math.sqrt((deltaX * deltaX) + (deltaY * deltaY))
                < 1)) {
            animation.cancel();
        }
    }

}
