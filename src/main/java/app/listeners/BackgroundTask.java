package app.listeners;

import android.graphics.Bitmap;
import android.os.Handler;

import com.cyvirex.piccompress.BatchResultActivity;
import com.cyvirex.piccompress.ImageCompressor;
import com.cyvirex.piccompress.ProgressBarHandleUtils;
import com.cyvirex.piccompress.ResizeModeActivity;

import java.io.IOException;

import model.ImageItem;
import util.MediaScanNotifier;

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
                        if (item.outputPath == null) continue; // its processing failed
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
                    // An image that cannot be read gets no output; only the progress moves.
                    if (bitmap != null) sum += ResizeTask.save(imageCompressor, item, bitmap, Bitmap.createScaledBitmap(bitmap,
                            (int) (bitmap.getWidth() * resizeActivity.percent), (int) (bitmap.getHeight() * resizeActivity.percent), true));
                    handler.sendMessage(handler.obtainMessage(ProgressBarHandleUtils.FINISHED, resizeActivity.selectedItems.indexOf(item) + 1, 0));
                }
                handler.sendMessage(handler.obtainMessage(2, sum));
            }
        }
    }
}
