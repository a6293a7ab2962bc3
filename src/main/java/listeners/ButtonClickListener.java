package listeners;

import android.view.View;
import android.widget.Toast;

import com.cyvirex.piccompress.OneResultActivity;
import com.cyvirex.piccompress.R;

/**
 * Takes over a single-result button once its job is done: kind 0 tells that the result is already
 * saved, any other kind that the original is already replaced.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final OneResultActivity activity;
    public final int kind;

    public ButtonClickListener(OneResultActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        if (kind == 0) {
            Toast.makeText(activity, activity.getString(R.string.toast_save), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, activity.getString(R.string.toast_replace), Toast.LENGTH_SHORT).show();
        }
    }
}
