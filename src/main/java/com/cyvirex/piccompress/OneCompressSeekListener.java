/*
 * Handles the quality slider on the single-image screen. While dragging, only the label changes.
 * On release, the quality (at least 1) is stored in the activity and the encoded size is measured,
 * in the original format when the compressor keeps formats and as JPEG otherwise. Dimensions and
 * size are written after the prefix, and a JPEG round-trip preview is shown.
 */
package com.cyvirex.piccompress;

import android.graphics.Bitmap;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatTextView;

import util.FileSizeFormatter;

public final class OneCompressSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final OneCompressActivity activity;
    public final AppCompatTextView qualityLabel;
    public final ImageCompressor compressor;
    public final String format;
    public final String prefix;
    public final AppCompatTextView compressedSizeView;
    public final PinchImageView imageViewer;

    public OneCompressSeekListener(OneCompressActivity activity, AppCompatTextView qualityLabel, ImageCompressor compressor,
                                   String format, String prefix, AppCompatTextView compressedSizeView, PinchImageView imageViewer) {
        this.activity = activity;
        this.qualityLabel = qualityLabel;
        this.compressor = compressor;
        this.format = format;
        this.prefix = prefix;
        this.compressedSizeView = compressedSizeView;
        this.imageViewer = imageViewer;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { // 仅改变文字显示，具体数值后面重算
        int showProgress = progress;
        if(showProgress == 0){
            // Only the label is raised from 0 to 1; the stored value is set on release.
            showProgress = 1;
        }
        qualityLabel.setText(String.valueOf(showProgress));
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // The stored quality is read from the bar again, so it matches the final position even if
        // intermediate change events were skipped.
        activity.quality = seekBar.getProgress();
        if(activity.quality == 0){
            activity.quality=1;  //防止seek值为0
        }
        if(compressor.keepFormat){
            activity.compressedStats = ImageCompressor.compressAndMeasure(activity.bitmap, activity.scale, activity.quality, format);
        }else{
            // "no" matches no known format, so compressAndMeasure measures JPEG output.
            activity.compressedStats = ImageCompressor.compressAndMeasure(activity.bitmap, activity.scale, activity.quality, "no");
        }

        // The result reads like the compressed label, then 2000×1500, then the formatted byte
        // size; activity.compressedStats holds width, height and bytes in that order.
        String sizeString = activity.getString(R.string.compressed) +
                activity.compressedStats[0] + "×" +
                activity.compressedStats[1] + " " +
                FileSizeFormatter.formatSize(activity.compressedStats[2]);
        String totalSizeString = prefix + "        " + sizeString;
        compressedSizeView.setText(totalSizeString);

        //被压缩后的图像
        Bitmap compressedBitmap = ImageCompressor.resizeAndCompress(activity.bitmap, activity.scale, activity.quality);
        ImageCompressor.showPreview(imageViewer, compressedBitmap);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }
}
