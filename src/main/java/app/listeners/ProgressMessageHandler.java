/*
 * Drives a progress dialog from worker messages for one of three owners, chosen by mode. Mode 0 is
 * a CompressListActivity with a list of image items, mode 1 is a CompressModeActivity with a
 * prepared result intent, and any other value is a ConvertStartClickListener with a result intent.
 * In each mode, a FINISHED message moves the dialog to arg1, and a what-2 message closes the
 * dialog and opens the result screen. The owner and payload are cast by mode without checks, so
 * the caller must pass a matching pair.
 */
package app.listeners;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cyvirex.piccompress.BatchResultActivity;
import com.cyvirex.piccompress.CompressListActivity;
import com.cyvirex.piccompress.CompressModeActivity;
import com.cyvirex.piccompress.ConvertStartClickListener;
import com.cyvirex.piccompress.ProgressBarHandleUtils;
import com.cyvirex.piccompress.R;

import java.util.ArrayList;

import model.ImageItem;

public final class ProgressMessageHandler implements Handler.Callback {
    private final int mode;
    private final Object owner;
    private final ProgressDialog progressDialog;
    /**
     * Typed as Cloneable so one field can hold either the ArrayList of items or an Intent, since
     * both types implement it.
     */
    private final Cloneable payload;

    public ProgressMessageHandler(Object owner, ProgressDialog progressDialog, Cloneable payload, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.progressDialog = progressDialog;
        this.payload = payload;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (mode) {
            case 0:
                final CompressListActivity activity = (CompressListActivity) owner;
                final ArrayList<ImageItem> items = (ArrayList<ImageItem>) payload;
                switch (msg.what) {
                    // arg1 carries the progress value exactly as the worker counts it.
                    case ProgressBarHandleUtils.FINISHED:
                        progressDialog.setProgress(msg.arg1);
                        return true;
                    case 2:
                        progressDialog.dismiss();
                        Toast.makeText(activity, activity.getString(R.string.compress_ok), Toast.LENGTH_LONG).show();

                        Intent intent = new Intent(activity, BatchResultActivity.class);
                        // NEW_TASK together with CLEAR_TASK replaces the whole task, so pressing
                        // back on the result screen cannot return to this list.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("TOTAL_SIZE", activity.getIntent().getLongExtra("TOTAL_SIZE", 0));
                        intent.putExtra("SELECTED_ITEMS", items);
                        intent.putExtra("SOURCE", "CompressListActivity");
                        // msg.obj must be a boxed Long holding the total size after compression;
                        // any other type throws ClassCastException on this cast.
                        intent.putExtra("AFTER_TOTAL_SIZE", (long) msg.obj);
                        activity.startActivity(intent);
                        return true;
                    default:
                        return false;
                }
            case 1:
                final CompressModeActivity compressModeActivity = (CompressModeActivity) owner;
                final Intent resultIntent = (Intent) payload;
                switch (msg.what) {
                    case ProgressBarHandleUtils.FINISHED:
                        progressDialog.setProgress(msg.arg1);
                        return true;
                    case 2:
                        progressDialog.dismiss();
                        // Mode 1 starts the prepared intent unchanged and shows no toast, unlike
                        // the other two modes.
                        compressModeActivity.startActivity(resultIntent);
                        return true;
                    default:
                        return false;
                }
            default:
                final ConvertStartClickListener listener = (ConvertStartClickListener) owner;
                final Intent resultIntent1 = (Intent) payload;
                switch (msg.what) {
                    case ProgressBarHandleUtils.FINISHED:
                        progressDialog.setProgress(msg.arg1);
                        return true;
                    case 2:
                        // The size must be added before startActivity, which takes the intent's
                        // extras as they are at that moment. The same boxed-Long rule applies to
                        // msg.obj.
                        resultIntent1.putExtra("AFTER_TOTAL_SIZE", (long) msg.obj);
                        progressDialog.dismiss();
                        Toast.makeText(listener.activity, listener.activity.getString(R.string.format_convert_ok), Toast.LENGTH_SHORT).show();
                        listener.activity.startActivity(resultIntent1);
                        return true;
                    default:
                        return false;
                }
        }
    }
}
