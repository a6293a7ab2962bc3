/*
 * Handles the quality slider on the item-adjust screen. While dragging, only the label changes. On
 * release, the quality (at least 1) is stored in activity.mass and measured with the activity's
 * current scale, in the given format when keepFormat is set and as JPEG otherwise. The dimensions
 * and size are then shown after the prefix, followed by a JPEG round-trip preview.
 */
package com.cyvirex.piccompress;

import android.graphics.Bitmap;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import util.FileSizeFormatter;

public final class QualitySeekListener implements SeekBar.OnSeekBarChangeListener {
    public final ItemAdjustActivity activity;
    public final AppCompatTextView qualityLabel;
    public final boolean keepFormat;
    public final String format;
    public final String prefix;
    public final TextView tvCompressedSize;
    public final PinchImageView imageViewer;

    public QualitySeekListener(ItemAdjustActivity itemAdjustActivity, AppCompatTextView qualityLabel, boolean keepFormat, String format, String prefix, TextView tvCompressedSize, PinchImageView imageViewer) {
        this.activity = itemAdjustActivity;
        this.qualityLabel = qualityLabel;
        this.keepFormat = keepFormat;
        this.format = format;
        this.prefix = prefix;
        this.tvCompressedSize = tvCompressedSize;
        this.imageViewer = imageViewer;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) { // 仅改变文字显示，具体数值后面重算
        int showProgress = progress;
        if(showProgress == 0){
            // Only the label is raised from 0 to 1; activity.mass is set on release.
            showProgress = 1;
        }
        qualityLabel.setText(String.valueOf(showProgress));
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // mass is shared with ScaleSeekListener, which reuses it when the scale changes.
        activity.mass = seekBar.getProgress();
        if(activity.mass == 0){
            activity.mass=1;  //防止seek值为0
        }
        if(keepFormat){
            activity.compressedSize = ImageCompressor.compressAndMeasure(activity.bitmap, activity.scale, activity.mass, format);
        }else{
            // "no" makes compressAndMeasure fall back to JPEG.
            activity.compressedSize = ImageCompressor.compressAndMeasure(activity.bitmap, activity.scale, activity.mass, "no");
        }
        String sizeString = activity.getString(R.string.compressed) +
                activity.compressedSize[0] + "×" +
                activity.compressedSize[1] + " " +
                FileSizeFormatter.formatSize(activity.compressedSize[2]);
        // compressedSize holds width, height and byte count, for example 2000, 1500 and the
        // encoded length.
        String totalSizeString = prefix + "   " + sizeString;
        tvCompressedSize.setText(totalSizeString);

        //被压缩后的图像
        Bitmap compressedBitmap = ImageCompressor.resizeAndCompress(activity.bitmap, activity.scale, activity.mass);
        ImageCompressor.showPreview(imageViewer, compressedBitmap);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }
}
