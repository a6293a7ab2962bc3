/*
 * Starts a batch format conversion when the convert button is tapped. The checked radio button
 * picks a compression format and a file suffix, then a non-cancelable horizontal progress dialog
 * sized to the number of selected items is shown. A worker thread converts each item and reports
 * back through a main-looper Handler backed by ProgressMessageHandler, which also receives the
 * prepared Intent for BatchResultActivity. That Intent carries the selected items, the activity's
 * total size and a source tag. format and suffix are written on the UI thread before the worker
 * starts, and the worker then reads them for every item.
 */
package com.cyvirex.piccompress;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatRadioButton;

import java.io.File;
import java.util.ArrayList;

import app.listeners.ProgressMessageHandler;
import util.UriUtils;

public final class ConvertStartClickListener implements View.OnClickListener {
    public final FormatConvertActivity activity;
    public final AppCompatRadioButton jpgButton;
    public final AppCompatRadioButton jpegButton;
    public final AppCompatRadioButton pngButton;
    public final AppCompatRadioButton webpButton;
    /**
     * Set by onClick from the checked button and read by the worker thread for each conversion;
     * jpg and jpeg both map to JPEG.
     */
    public Bitmap.CompressFormat format;
    public String suffix;


    public ConvertStartClickListener(FormatConvertActivity activity,
                                     AppCompatRadioButton jpgButton,
                                     AppCompatRadioButton jpegButton,
                                     AppCompatRadioButton pngButton,
                                     AppCompatRadioButton webpButton) {
        this.activity = activity;
        this.jpgButton = jpgButton;
        this.jpegButton = jpegButton;
        this.pngButton = pngButton;
        this.webpButton = webpButton;
    }

    @Override
    public final void onClick(View v) {
        // Buttons are tested in the order jpg, jpeg, png, webp and the first checked one wins; if
        // none is checked, format and suffix keep what an earlier click set.
        if (jpgButton.isChecked()){
            format = Bitmap.CompressFormat.JPEG;
            suffix = ".jpg";
        } else if (jpegButton.isChecked()){
            format = Bitmap.CompressFormat.JPEG;
            suffix = ".jpeg";
        } else if (pngButton.isChecked()){
            format = Bitmap.CompressFormat.PNG;
            suffix = ".png";
        } else if (webpButton.isChecked()){
            format = Bitmap.CompressFormat.WEBP;
            suffix = ".webp";
        }
        // 准备跳转到resultactivity
        Intent intent = new Intent(activity, BatchResultActivity.class);
        // CLEAR_TASK together with NEW_TASK clears the existing task before BatchResultActivity
        // starts, so the result screen becomes the task's only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putParcelableArrayListExtra("SELECTED_ITEMS", activity.selectedItems);
        intent.putExtra("TOTAL_SIZE", activity.totalSize);
        intent.putExtra("SOURCE","FormatConvertActivity");
        // 在跳转前，初始化并显示 ProgressDialog
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(activity.getString(R.string.format_convert_msg));
        progressDialog.setMax(activity.selectedItems.size());
        progressDialog.setProgress(0);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // The Handler is bound to the main looper, so its callback runs on the UI thread even
        // though the worker posts from another thread.
        Handler handler = new Handler(Looper.getMainLooper(),new ProgressMessageHandler(this,progressDialog,intent,2));  //处理格式转换进度
        new Thread(() -> formatConvertInBackground(handler)).start();
    }

    // 多线程转换文件格式，勾选压缩时按所选质量压缩
    private void formatConvertInBackground(Handler handler){
        long totalSize = 0;
        for (int i = 0; i < activity.selectedItems.size(); i++){
            ArrayList<String> newFilePath = new ArrayList<>();  //记录本张图片转换后的文件路径
            // Replaces everything from the first dot in the file name. For example,
            // "/a.b/pic.old.png" becomes "/a.b/pic.webp".
            String sourcePath = UriUtils.getPath(activity, activity.selectedItems.get(i).uri);
            // A name whose last segment has no dot does not match, so the new name equals
            // sourcePath; for example, "/x/pic" stays "/x/pic".
            String newFileName = sourcePath.replaceFirst("[.][^/]*$", suffix);
            // Quality is massValue when compression is enabled, otherwise 100.
            boolean result = ImageConverter.convertFormat(activity.selectedItems.get(i), newFileName, format, activity.compressEnabled ? activity.massValue : 100);
            if (result) {
                newFilePath.add(newFileName);
                activity.selectedItems.get(i).outputPath = newFileName;
                // Only successful outputs add to totalSize, so failed items contribute 0 bytes.
                totalSize += new File(newFileName).length();
            } else {
                Log.d("convert_err_here", newFileName);
                // 删除转换失败留下的文件, unless the new name is the source's own
                File file = new File(newFileName);
                // The equality check keeps a failed conversion from deleting the source when the
                // name was left unchanged, as in the no-dot case.
                if (file.exists() && !newFileName.equals(sourcePath)) {
                    if (file.delete()) Log.d("delete ok", newFileName);
                    else Log.d("delete failed", newFileName);
                }
            }
            // arg1 is the 1-based count of items processed so far, e.g. 3 after the third item;
            // obj holds zero or one output path.
            Message message = Message.obtain(handler, ProgressBarHandleUtils.FINISHED, i + 1, 0);  //由ProgressMessageHandler接收并更新进度
            message.obj = newFilePath;
            handler.sendMessage(message);
        }
        // Sent once after the loop with the summed output bytes, boxed as a Long, in obj.
        handler.sendMessage(handler.obtainMessage(2, totalSize));
    }
}
