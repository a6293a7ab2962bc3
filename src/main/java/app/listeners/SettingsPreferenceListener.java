/*
 * Serves settings preferences according to mode. A click in mode 0 picks a save folder through the
 * system document-tree picker, and a click in any other mode opens the about screen. As a change
 * listener, when a switch is turned on under Android 10 or later and media-location permission is
 * missing, it shows a dialog. That dialog's buttons use SettingsPermissionListener either to
 * request the permission or to turn the switch back off. Both callbacks return true, so clicks
 * count as handled and changes are always stored.
 */
package app.listeners;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import com.cyvirex.piccompress.AboutActivity;
import com.cyvirex.piccompress.R;
import com.cyvirex.piccompress.SettingsActivity;

public final class SettingsPreferenceListener implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener {
    private final int mode;
    private final SettingsActivity.SettingsFragment fragment;

    public SettingsPreferenceListener(SettingsActivity.SettingsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (mode) {
            case 0:
                final Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                // The initial-URI extra, supported from Android 8, opens the picker at the
                // Pictures folder of primary storage.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    intent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures"));
                }

                // Above Android 10, a notice dialog comes first, and the picker starts only if the
                // user confirms through CustomDirDialogListener. Older versions open the picker at
                // once with the same request code 1.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                    AlertDialog alertDialog = new AlertDialog.Builder(fragment.getActivity()).create();
                    alertDialog.setTitle(fragment.getString(R.string.privacy_dialog_title));
                    alertDialog.setMessage(fragment.getString(R.string.msg_custom_save_dir));

                    alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, fragment.getString(R.string.known),
                            new CustomDirDialogListener(fragment, intent));

                    // The empty handler simply lets the dialog close with no further action.
                    alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getString(R.string.button_cancel),
                            (dialog, which) -> {
                            });
                    alertDialog.show();
                } else {
                    fragment.startActivityForResult(intent, 1);
                }
                break;
            default:
                fragment.startActivity(new Intent(fragment.getActivity(), AboutActivity.class));
                break;
        }
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // newValue is cast straight to boolean, so this listener fits only two-state preferences.
        // Turning the switch off needs no check.
        if ((boolean) newValue && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Because true is still returned below, the switch stays on while this dialog is open.
            // Only the cancel button turns it back off.
            if (ContextCompat.checkSelfPermission(fragment.getActivity(), Manifest.permission.ACCESS_MEDIA_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog alertDialog = new AlertDialog.Builder(fragment.getActivity()).create();
                alertDialog.setTitle(fragment.getString(R.string.privacy_dialog_title));
                alertDialog.setMessage(fragment.getString(R.string.media_location_dialog));
                alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, fragment.getString(R.string.known),
                        new SettingsPermissionListener(fragment, 0));
                alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, fragment.getString(R.string.button_cancel),
                        new SettingsPermissionListener(fragment, 1));
                alertDialog.show();
            }
        }
        return true;
    }
}
