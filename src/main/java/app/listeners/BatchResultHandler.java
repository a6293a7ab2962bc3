/*
 * Receives save results for the batch result screen on the handler's thread. A what of 1 means
 * success and -1 means failure; both hide the progress bar and show a toast. On success it marks
 * the batch saved, offers deletion of the originals when deleteRaw is set, and switches the save
 * button to a toast listener. Any other code returns false, leaving it to the next handler.
 */
package app.listeners;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.cyvirex.piccompress.BatchResultActivity;
import com.cyvirex.piccompress.R;

public final class BatchResultHandler implements Handler.Callback {
    private final BatchResultActivity activity;

    public BatchResultHandler(BatchResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.progressBar.setVisibility(View.GONE);
                activity.saved = true;
                Toast.makeText(activity, activity.getString(R.string.toast_save), Toast.LENGTH_LONG).show();

                // The dialog cannot be dismissed by touching outside it, so it closes only through
                // cancel or through action mode 2, which falls into the delete branch.
                if (activity.deleteRaw) {
                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setTitle(R.string.title_notice);
                    alertDialogBuilder.setMessage(R.string.tip_deleteRawPic);
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setPositiveButton(R.string.dialog_del_btn, new BatchResultActionListener(activity, 2));
                    alertDialogBuilder.setNegativeButton(R.string.button_cancel, null);
                    alertDialogBuilder.create().show();
                }

                activity.saveButton.setOnClickListener(new ToastClickListener(activity, 2));
                break;
            case -1:
                activity.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getString(R.string.toast_save_failed), Toast.LENGTH_SHORT).show();
                break;
            default:
                return false;
        }
        return true;
    }
}
