/*
 * Updates the resize screen's progress dialog from worker messages. FINISHED sets the progress to
 * arg1. A what-2 message stores msg.obj as AFTER_TOTAL_SIZE on the result intent, closes the
 * dialog, shows a toast and opens the result screen. Other codes return false.
 */
package app.listeners;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvirex.piccompress.ProgressBarHandleUtils;
import com.cyvirex.piccompress.R;
import com.cyvirex.piccompress.ResizeModeActivity;

public final class ResizeProgressHandler implements Handler.Callback {
    private final int mode;
    private final ResizeModeActivity activity;
    private final ProgressDialog progressDialog;
    private final Intent resultIntent;

    public ResizeProgressHandler(ResizeModeActivity activity, ProgressDialog progressDialog, Intent resultIntent, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.progressDialog = progressDialog;
        this.resultIntent = resultIntent;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case ProgressBarHandleUtils.FINISHED:
                progressDialog.setProgress(msg.arg1);
                return true;
            case 2:
                // msg.obj must be a boxed Long, as ResizeTask sends its byte sum; any other type
                // throws on this cast.
                resultIntent.putExtra("AFTER_TOTAL_SIZE", (long) msg.obj);
                progressDialog.dismiss();
                Toast.makeText(activity, activity.getString(R.string.resize_ok), Toast.LENGTH_SHORT).show();
                activity.startActivity(resultIntent);
                return true;
            default:
                return false;
        }
    }
}
