/*
 * Runs the action confirmed in a dialog of the batch result screen, chosen by a mode fixed at
 * construction. Mode 0 saves the selected items, mode 1 returns to the main screen, and any other
 * value deletes the selected items' source URIs. Below Android 11 the work starts directly. From
 * Android 11 on, the user must first grant a system write or delete request, and its outcome
 * returns to the activity under request code 11 or 22.
 */
package app.listeners;

import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;

import com.cyvirex.piccompress.BatchResultActivity;

import java.util.ArrayList;

import model.ImageItem;

public final class BatchResultActionListener implements DialogInterface.OnClickListener {
    private final int mode;
    private final BatchResultActivity activity;

    public BatchResultActionListener(BatchResultActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: {
                // The URIs are gathered into one list because the system write request takes them
                // as a single collection.
                ArrayList<Uri> uris = new ArrayList<>();
                for (ImageItem item : activity.selectedItems) {
                    uris.add(item.uri);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    activity.saver.compressAllInBackground(activity.progressBar, activity.selectedItems);
                    // Setting saved and clearing deleteRaw here means the save-done handler will
                    // not offer to delete originals on this path. The replace button then only
                    // shows a toast.
                    activity.saved = true;
                    activity.deleteRaw = false;
                    activity.replaceButton.setOnClickListener(new ToastClickListener(activity, 1));
                } else {
                    final PendingIntent pendingIntent = MediaStore.createWriteRequest(activity.getContentResolver(), uris);
                    try {
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 11, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        // A failure to launch the system request is rethrown as an unchecked
                        // exception.
                        throw new RuntimeException(e);
                    }
                }
                break;
            }
            case 1:
                BatchResultActivity.returnToMain(activity);
                break;
            default: {
                ArrayList<Uri> uris = new ArrayList<>();
                for (ImageItem item : activity.selectedItems) {
                    uris.add(item.uri);
                }

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    activity.progressBar.setVisibility(View.VISIBLE);
                    // Deletion runs on a new thread so the UI stays responsive. The progress bar
                    // shown just before stays visible until the activity finishes after the last
                    // URI.
                    new Thread(() -> {
                        final ContentResolver contentResolver = activity.getContentResolver();
                        for (Uri uri : uris) {
                            contentResolver.delete(uri, null, null);
                        }

                        activity.finish();
                    }).start();
                } else {
                    // The system shows the user its own confirmation for deleting these URIs. The
                    // activity learns the answer under request code 22.
                    final PendingIntent pendingIntent = MediaStore.createDeleteRequest(activity.getContentResolver(), uris);
                    try {
                        activity.startIntentSenderForResult(pendingIntent.getIntentSender(), 22, null, 0, 0, 0);
                    } catch (IntentSender.SendIntentException e) {
                        throw new RuntimeException(e);
                    }
                }
                break;
            }
        }
    }
}
