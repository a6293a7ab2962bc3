/*
 * Mirrors the quality slider into its label and into the activity's massValue on every progress
 * change. Progress 0 is raised to 1, so the stored value is never 0.
 */
package com.cyvirex.piccompress;

import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

public final class MassModeSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final FormatConvertActivity activity;
    public final AppCompatTextView massLabel;

    public MassModeSeekListener(FormatConvertActivity formatConvertActivity, AppCompatTextView massModeLabel){
        activity = formatConvertActivity;
        massLabel = massModeLabel;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int showProgress = progress;
        if(showProgress == 0){
            showProgress = 1;
        }
        // ConvertStartClickListener reads massValue as the conversion quality only when
        // compression is enabled; for example, progress 75 stores 75.
        massLabel.setText(activity.getString(R.string.mode_mass_title, showProgress));
        activity.massValue = showProgress;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }
}
