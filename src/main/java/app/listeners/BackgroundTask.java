package app.listeners;

import android.graphics.Bitmap;
import android.os.Handler;

import com.cyvirex.piccompress.BatchResultActivity;
import com.cyvirex.piccompress.ImageCompressor;
import com.cyvirex.piccompress.ResizeModeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import model.ImageItem;
import util.MediaScanNotifier;
import util.UriUtils;

/**
 * Background jobs that report to a main-thread handler. kind 8 copies every output of a
 * BatchResultActivity into its save folder and sends 1, or -1 when a copy fails; any other kind
 * (11) scales every item of a ResizeModeActivity by its percent, sends 1 with the 1-based position
 * after each item and 2 with the total output bytes at the end.
 */
public final class BackgroundTask implements Runnable {
    public final int kind;
    public final Object activity;
    public final Handler handler;

    public BackgroundTask(int kind, Object activity, Handler handler) {
        this.kind = kind;
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 8: {
                BatchResultActivity resultActivity = (BatchResultActivity) activity;
                try {
                    for (ImageItem item : resultActivity.selectedItems) {
                        String newPath = ImageCompressor.copyToDirectory(item.outputPath, resultActivity.savePath);
                        new MediaScanNotifier(resultActivity.getApplicationContext(), newPath);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(-1);
                    break;
                }
                handler.sendEmptyMessage(1);
                break;
            }
            default: {
                ResizeModeActivity resizeActivity = (ResizeModeActivity) activity;
                ImageCompressor imageCompressor = new ImageCompressor(resizeActivity);
                long sum = 0;
                for (ImageItem item : resizeActivity.selectedItems) {
                    Bitmap bitmap = imageCompressor.loadBitmap(item.uri);
                    Bitmap outBitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * resizeActivity.percent),
                            (int) (bitmap.getHeight() * resizeActivity.percent), true);
                    String fullFilePath = UriUtils.getPath(resizeActivity, item.uri);
                    String srcLastName = new File(fullFilePath).getName();
                    File binFile = new File(resizeActivity.getExternalCacheDir(), srcLastName);
                    try {
                        FileOutputStream fileOutputStream = new FileOutputStream(binFile);
                        imageCompressor.writeBitmap(100, bitmap, outBitmap, srcLastName, fileOutputStream);
                        fileOutputStream.close();
                        imageCompressor.copyExif(fullFilePath, binFile);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        bitmap.recycle();
                        outBitmap.recycle();
                    }
                    sum += binFile.length();
                    item.outputPath = binFile.getAbsolutePath();
                    handler.sendMessage(handler.obtainMessage(1, resizeActivity.selectedItems.indexOf(item) + 1, 0));
                }
                handler.sendMessage(handler.obtainMessage(2, sum));
            }
        }
    }
}
