/*
 * Dialog button handler that launches the given intent from the settings fragment with request
 * code 1. The result is therefore delivered to that fragment's onActivityResult.
 */
package app.listeners;

import android.content.DialogInterface;
import android.content.Intent;

import com.cyvirex.piccompress.SettingsActivity;

public final class CustomDirDialogListener implements DialogInterface.OnClickListener {
    private final Intent intent;
    private final SettingsActivity.SettingsFragment fragment;

    public CustomDirDialogListener(SettingsActivity.SettingsFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.startActivityForResult(intent, 1);
    }
}
