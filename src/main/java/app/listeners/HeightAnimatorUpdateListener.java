/*
 * Animates a view's height by writing each animated value into the view's layout params.
 */
package app.listeners;

import android.animation.ValueAnimator;
import android.view.View;

public final class HeightAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View view;

    public HeightAnimatorUpdateListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animator) {
        View view = this.view;
        // The cast needs an int-valued animator, such as one from ValueAnimator.ofInt. Changing
        // the params does not re-measure by itself, which is why requestLayout follows on every
        // frame.
        view.getLayoutParams().height = (int) animator.getAnimatedValue();
        view.requestLayout();
    }
}
