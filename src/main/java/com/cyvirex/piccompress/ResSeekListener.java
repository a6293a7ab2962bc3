/*
 * Turns a seek bar's progress into a resolution percentage of at least 1, shows it through
 * mode_res_title and stores it in the activity's scale as a fraction.
 */
package com.cyvirex.piccompress;

import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

public final class ResSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final AppCompatTextView label;
    public final CompressModeActivity activity;

    public ResSeekListener(CompressModeActivity compressModeActivity, AppCompatTextView title) {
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
        int value = progress == 0 ? 1 : progress; // at least 1
        label.setText(activity.getString(R.string.mode_res_title, value));
        // Percent becomes a fraction: 50 gives 0.5, and progress 0 is lifted to 1, giving 0.01, so
        // scale never reaches 0.
        activity.scale = value / 100f;
    }
}
