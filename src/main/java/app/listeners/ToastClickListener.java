/*
 * Click handler for a BatchResultActivity that only shows a short toast. Kinds 0 and 1 show
 * toast_replace, and any other kind shows toast_save. The activity serves solely as the context
 * and the source of the string.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.cyvirex.piccompress.BatchResultActivity;
import com.cyvirex.piccompress.R;

public final class ToastClickListener implements View.OnClickListener {
    public final int kind;
    public final BatchResultActivity activity;
    public ToastClickListener(BatchResultActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                Toast.makeText(activity, activity.getString(R.string.toast_replace), Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(activity, activity.getString(R.string.toast_replace), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(activity, activity.getString(R.string.toast_save), Toast.LENGTH_SHORT).show();
        }
    }

}
