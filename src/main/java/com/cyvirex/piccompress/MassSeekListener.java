/*
 * Turns a seek bar's progress into a quality value of at least 1, shows it through the
 * mode_mass_title string and stores it in the activity's massValue.
 */
package com.cyvirex.piccompress;

import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

public final class MassSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final AppCompatTextView label;
    public final CompressModeActivity activity;

    public MassSeekListener(CompressModeActivity compressModeActivity, AppCompatTextView title) {
        activity = compressModeActivity;
        label = title;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress 0 becomes 1 and any other value passes through unchanged, e.g. 75 stays 75;
        // this runs on every change, not only on user drags.
        int value = progress == 0 ? 1 : progress; // at least 1
        label.setText(activity.getString(R.string.mode_mass_title, value));
        activity.massValue = value;
    }
}
