/*
 * Scale slider for the single-image screen. During a drag only the percent label changes. On
 * release, the progress becomes activity.scale, and compressAndMeasure recomputes the stored stats
 * and the size line. A separately resized and compressed bitmap then replaces the preview in the
 * PinchImageView.
 */
package com.cyvirex.piccompress;

import android.graphics.Bitmap;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import util.FileSizeFormatter;

/**
 * Scale slider on the single-image screen, the twin of OneCompressSeekListener. The label follows
 * the drag in percent; scale (never 0), size line and preview are recomputed on release.
 */
public final class ResSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final OneCompressActivity activity;
    public final AppCompatTextView scaleLabel;
    public final ImageCompressor compressor;
    /**
     * The format string is passed to compressAndMeasure only when compressor.keepFormat is set;
     * otherwise "no" is sent.
     */
    public final String format;
    /**
     * The prefix is text placed before the compressed-size line, separated from it by fixed
     * spaces.
     */
    public final String prefix;
    public final AppCompatTextView compressedSizeView;
    public final PinchImageView imageViewer;

    public ResSeekBarListener(OneCompressActivity activity, AppCompatTextView scaleLabel, ImageCompressor compressor,
                              String format, String prefix, AppCompatTextView compressedSizeView, PinchImageView imageViewer) {
        this.activity = activity;
        this.scaleLabel = scaleLabel;
        this.compressor = compressor;
        this.format = format;
        this.prefix = prefix;
        this.compressedSizeView = compressedSizeView;
        this.imageViewer = imageViewer;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A progress of 0 is shown as 1%, matching the value that release actually applies.
        scaleLabel.setText((progress == 0 ? 1 : progress) + "%");
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The quality stays whatever activity.quality already holds.
        int progress = seekBar.getProgress() == 0 ? 1 : seekBar.getProgress();
        // For example, a progress of 50 gives a scale of 0.5, and a progress of 0 gives 0.01.
        activity.scale = progress / 100f;
        // The stored stats hold width, height and byte size, and kind 4 of ActionClickListener
        // passes them on to the result screen.
        activity.compressedStats = ImageCompressor.compressAndMeasure(activity.bitmap, activity.scale, activity.quality,
                compressor.keepFormat ? format : "no");
        String sizeString = activity.getString(R.string.compressed) +
                activity.compressedStats[0] + "×" +
                activity.compressedStats[1] + " " +
                FileSizeFormatter.formatSize(activity.compressedStats[2]);
        compressedSizeView.setText(prefix + "        " + sizeString);
        // The preview is produced by a second compression of the original bitmap, separate from
        // the measurement above.
        Bitmap compressedBitmap = ImageCompressor.resizeAndCompress(activity.bitmap, activity.scale, activity.quality);
        ImageCompressor.showPreview(imageViewer, compressedBitmap);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }
}
