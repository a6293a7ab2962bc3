/*
 * Makes the stored view visible when the animation it listens to ends, and an ending by
 * cancellation counts too.
 */
package app.listeners;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public final class ShowOnAnimationEndListener extends AnimatorListenerAdapter {
    public final View view;

    public ShowOnAnimationEndListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.view.setVisibility(View.VISIBLE);
    }
}
