/*
 * Deletes the images selected in a BatchResultActivity, then updates its screen. Kind 0 is the
 * file pass and is meant to run off the main thread. When it finishes it posts a kind 1 task with
 * runOnUiThread. Kind 1 and every other kind run the same UI update.
 */
package app.listeners;

import android.view.View;
import android.widget.Toast;

import com.cyvirex.piccompress.BatchResultActivity;
import com.cyvirex.piccompress.R;

import java.io.File;
import model.ImageItem;
import util.UriUtils;

public final class DeleteTask implements Runnable {
    public final int kind;
    public final BatchResultActivity activity;
    public DeleteTask(BatchResultActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                for (ImageItem image : activity.selectedItems) {
                    String path = UriUtils.getPath(activity, image.uri);
                    // An item whose URI yields no file path is skipped and stays in place.
                    if (path == null) continue;
                    File file = new File(path);
                    // The content-resolver entry is removed only after the file itself is deleted.
                    // A failed file delete leaves both in place.
                    if (file.exists() && file.delete()) {
                        activity.getContentResolver().delete(image.uri, null, null);
                    }
                }
                // Views may only be touched on the main thread, hence the hand-off. It runs even
                // when some files were not deleted.
                activity.runOnUiThread(new DeleteTask(activity, 1));
                break;
            }
            case 1: {
                activity.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getString(R.string.toast_del_done), Toast.LENGTH_LONG).show();
                activity.deleteRaw = false;
                // Clearing the listener and greying the text leaves the replace button inert once
                // deletion is done.
                activity.replaceButton.setOnClickListener(null);
                activity.replaceButton.setTextColor(activity.getColor(R.color.translucent_gray));
                break;
            }
            default: {
                activity.progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, activity.getString(R.string.toast_del_done), Toast.LENGTH_LONG).show();
                activity.deleteRaw = false;
                activity.replaceButton.setOnClickListener(null);
                activity.replaceButton.setTextColor(activity.getColor(R.color.translucent_gray));
            }
        }
    }
}
