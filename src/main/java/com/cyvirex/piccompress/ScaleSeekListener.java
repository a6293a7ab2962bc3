/*
 * Handles the scale slider on the item-adjust screen, which works as a percentage. While dragging,
 * the label shows the value with a percent sign, with 0 raised to 1. On release, the value is
 * converted to a scale factor in the activity and the size is measured with the current mass, in
 * the kept format or as JPEG. The dimensions and size are shown after the prefix, and a JPEG
 * round-trip preview is displayed.
 */
package com.cyvirex.piccompress;

import android.graphics.Bitmap;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import util.FileSizeFormatter;

public final class ScaleSeekListener implements SeekBar.OnSeekBarChangeListener {
    public final ItemAdjustActivity activity;
    public final AppCompatTextView scaleLabel;
    public final boolean keepFormat;
    public final String format;
    public final String prefix;
    public final TextView tvCompressedSize;
    public final PinchImageView imageViewer;

    public ScaleSeekListener(ItemAdjustActivity itemAdjustActivity, AppCompatTextView scaleLabel, boolean keepFormat, String format, String prefix,
                             TextView tvCompressedSize, PinchImageView imageViewer) {
        this.activity = itemAdjustActivity;
        this.scaleLabel = scaleLabel;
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
            showProgress = 1;
        }
        // For example, progress 0 shows "1%" and progress 45 shows "45%".
        scaleLabel.setText(showProgress+"%");
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        // 松开滑块后再重新计算压缩结果
        if(seekBar.getProgress() == 0){
            // 0 becomes 0.01 so the scaled dimensions are not multiplied to 0 outright; a 4000 px
            // side then becomes 40 px.
            activity.scale=0.01f;  //防止seek值为0
        }else{
            // Progress 50 gives 0.5, so 4000×3000 is measured at 2000×1500.
            activity.scale = (float) seekBar.getProgress() /100;
        }
        if(keepFormat){
            // The quality comes from activity.mass, which QualitySeekListener maintains.
            activity.compressedSize = ImageCompressor.compressAndMeasure(activity.bitmap, activity.scale, activity.mass, format);
        }else{
            activity.compressedSize = ImageCompressor.compressAndMeasure(activity.bitmap, activity.scale, activity.mass, "no");
        }
        String sizeString = activity.getString(R.string.compressed) +
                activity.compressedSize[0] + "×" +
                activity.compressedSize[1] + " " +
                FileSizeFormatter.formatSize(activity.compressedSize[2]);
        String totalSizeString = prefix + "   " + sizeString;
        tvCompressedSize.setText(totalSizeString);

        //被压缩后的图像
        Bitmap compressedBitmap = ImageCompressor.resizeAndCompress(activity.bitmap, activity.scale, activity.mass);
        ImageCompressor.showPreview(imageViewer, compressedBitmap);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) { }
}
