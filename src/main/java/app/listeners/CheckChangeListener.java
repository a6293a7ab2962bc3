/*
 * Toggles the compression option of a FormatConvertActivity from a checkbox. Checking sets the
 * activity's compressEnabled flag to true and shows the options container. Unchecking clears the
 * flag and removes the container from the layout.
 */
package app.listeners;

import android.view.View;
import android.widget.CompoundButton;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.cyvirex.piccompress.FormatConvertActivity;

public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final LinearLayoutCompat container;
    public final FormatConvertActivity activity;

    public CheckChangeListener(FormatConvertActivity activity, LinearLayoutCompat container) {
        this.activity = activity;
        this.container = container;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean checked) {
        FormatConvertActivity activity = this.activity;
        View container = this.container;
        if (checked) {
            activity.compressEnabled = checked;
            container.setVisibility(View.VISIBLE);
        } else {
            // Both branches store the checked value itself, so the flag always mirrors the box.
            // GONE rather than INVISIBLE gives the container's space back to the layout.
            activity.compressEnabled = checked;
            container.setVisibility(View.GONE);
        }
    }
}
