/*
 * Mirrors the CRF slider into its label and into the activity's crfValue on every progress change.
 * Progress 0 is raised to 1, so the stored value is never 0.
 */
package com.cyvirex.piccompress;

import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

public final class HeifCrfSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final FormatConvertActivity activity;
    public final AppCompatTextView crfLabel;

    public HeifCrfSeekListener(FormatConvertActivity formatConvertActivity, AppCompatTextView heifCrfLabel){
        activity = formatConvertActivity;
        crfLabel = heifCrfLabel;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int showProgress = progress;
        if(showProgress == 0){
            showProgress = 1;
        }
        // Label and stored value use the same adjusted number; for example, progress 0 shows and
        // stores 1, and progress 30 shows and stores 30.
        crfLabel.setText(activity.getString(R.string.heif_crf_title, showProgress));
        activity.crfValue = showProgress;
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) { }
}
