/*
 * Runs when the user confirms a single-result dialog for the image at activity.picUri, choosing by
 * kind and then by SDK level. Kind 0 hands the work to OneResultActivity.replaceOriginal. Any
 * other kind deletes the image: before R directly and synchronously, from R by asking the system
 * for the user's consent.
 */
package listeners;

import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.cyvirex.piccompress.OneResultActivity;
import com.cyvirex.piccompress.R;

import java.util.Collections;

/**
 * Confirm buttons of the single-result dialogs: kind 0 replaces the original, kind 1 deletes it.
 * From Android R the deletion goes through the system delete request with request code 2, which
 * OneResultActivity.onActivityResult handles.
 */
public final class DialogConfirmListener implements DialogInterface.OnClickListener {
    public final OneResultActivity activity;
    public final int kind;

    public DialogConfirmListener(OneResultActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (kind == 0) {
            OneResultActivity.replaceOriginal(activity);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // The result of delete is not checked, so the done toast shows even when no row was
            // removed.
            activity.getContentResolver().delete(activity.picUri, null, null);
            Toast.makeText(activity, activity.getString(R.string.toast_del_done), Toast.LENGTH_LONG).show();
        } else {
            // MediaStore builds the consent request, and the deletion happens only after the user
            // approves it in the system screen.
            PendingIntent deleteIntent = MediaStore.createDeleteRequest(activity.getContentResolver(), Collections.singletonList(activity.picUri));
            try {
                activity.startIntentSenderForResult(deleteIntent.getIntentSender(), 2, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // onClick cannot throw a checked exception, so a failed launch is rethrown
                // unchecked.
                throw new RuntimeException(e);
            }
        }
    }
}
