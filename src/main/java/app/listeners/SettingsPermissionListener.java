/*
 * Dialog button handler for the media-location prompt in settings. Mode 0 requests
 * ACCESS_MEDIA_LOCATION with request code 999, and the answer goes to the fragment's
 * onRequestPermissionsResult. Any other mode, used for the cancel button, unchecks the keep-EXIF
 * preference again.
 */
package app.listeners;

import android.Manifest;
import android.content.DialogInterface;

import com.cyvirex.piccompress.SettingsActivity;

public final class SettingsPermissionListener implements DialogInterface.OnClickListener {
    private final int mode;
    private final SettingsActivity.SettingsFragment fragment;

    public SettingsPermissionListener(SettingsActivity.SettingsFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION}, 999);
                break;
            default:
                fragment.keepExifPreference.setChecked(false);
                break;
        }
    }
}
