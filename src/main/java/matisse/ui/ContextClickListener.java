/*
 * Handles view clicks by testing whether the view's context implements ClickTarget.
 */
package matisse.ui;

import android.view.View;

public final class ContextClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        if (v.getContext() instanceof ClickTarget) {
            ((ClickTarget) v.getContext()).getClass();
        }
    }
}
