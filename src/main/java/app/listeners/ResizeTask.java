/*
 * Resizes each selected image of the resize screen and reports progress through a handler. After
 * each item it sends a FINISHED message carrying the item's position plus one. At the end it sends
 * a what-2 message whose object is the total bytes written, as a Long. Each decoded bitmap is
 * scaled to the target size and written by save into the external cache, and the resulting path is
 * recorded on the item.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.os.Handler;

import com.cyvirex.piccompress.ImageCompressor;
import com.cyvirex.piccompress.ProgressBarHandleUtils;
import com.cyvirex.piccompress.ResizeModeActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import model.ImageItem;
import util.UriUtils;

public final class ResizeTask implements Runnable {
    private final ResizeModeActivity activity;
    private final int width, height;
    private final Handler handler;

    public ResizeTask(ResizeModeActivity activity, int width, int height, Handler handler) {
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.handler = handler;
    }

    @Override
    public void run() {
        final ImageCompressor imageCompressor = new ImageCompressor(activity);
        long sum = 0;
        for (ImageItem item : activity.selectedItems) {
            // An image that cannot be read gets no output; only the progress moves.
            Bitmap bitmap = item.uri == null ? null : imageCompressor.loadBitmap(item.uri);
            if (bitmap != null) {
                int outWidth, outHeight;
                // A width alone keeps the aspect ratio. For a 4000x3000 image with width 800, the
                // ratio is 0.2 and the output is 800x600; the int cast drops any fraction.
                if (width != 0 && height == 0) {
                    float ratio = (float) width / bitmap.getWidth();
                    outWidth = width;
                    outHeight = (int) (bitmap.getHeight() * ratio);
                } else if (width == 0 && height != 0) {
                    float ratio = (float) height / bitmap.getHeight();
                    outWidth = (int) (bitmap.getWidth() * ratio);
                    outHeight = height;
                } else if (width == 0 && height == 0) {
                    float ratio = 0.5f;
                    outWidth = (int) (bitmap.getWidth() * ratio);
                    outHeight = (int) (bitmap.getHeight() * ratio);
                } else {
                    // With both dimensions set, the output has exactly that size and stretches
                    // when the aspect ratios differ.
                    outWidth = width;
                    outHeight = height;
                }
                Bitmap outBitmap = Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true);

                sum += save(imageCompressor, item, bitmap, outBitmap);
            }
            // The message is sent for unreadable items too, so progress reaches the end of the
            // list. arg1 is 1 after the first item.
            handler.sendMessage(handler.obtainMessage(ProgressBarHandleUtils.FINISHED, activity.selectedItems.indexOf(item) + 1, 0));
        }
        // sum is autoboxed to a Long, which is the type the handlers' casts expect.
        handler.sendMessage(handler.obtainMessage(2, sum));
    }

    /** Writes outBitmap into the external cache under the source's file name, with its EXIF; returns the bytes written, 0 on failure. */
    public static long save(ImageCompressor imageCompressor, ImageItem item, Bitmap bitmap, Bitmap outBitmap) {
        String fullFilePath = UriUtils.getPath(imageCompressor.appContext, item.uri);
        final String srcLastName = new File(fullFilePath).getName();
        // The output keeps the source file's name and is placed directly in the app's external
        // cache folder.
        final File binFile = new File(imageCompressor.appContext.getExternalCacheDir().toString(), srcLastName);
        try (FileOutputStream fileOutputStream = new FileOutputStream(binFile)) {
            imageCompressor.writeBitmap(100, bitmap, outBitmap, srcLastName, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();

            imageCompressor.copyExif(fullFilePath, binFile);
        } catch (IOException e) {
            e.printStackTrace();
            // A failed write or EXIF copy leaves no output file, so the item counts no bytes.
            binFile.delete();
        } finally {
            // Both bitmaps are recycled on every path, so a caller must not use them after save
            // returns.
            bitmap.recycle();
            outBitmap.recycle();
        }

        // outputPath is set even when the write failed, and it then names a file that no longer
        // exists.
        item.outputPath = binFile.getAbsolutePath();
        return binFile.length();
    }
}
