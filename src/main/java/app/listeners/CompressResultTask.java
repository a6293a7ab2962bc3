/*
 * Runnable that decodes one list image, compresses it with the item's own scale and quality, and
 * records the resulting size on the item. When the row still shows that image, it then posts a
 * refresh for the row to the main thread.
 */
package app.listeners;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.cyvirex.piccompress.CompressListAdapter;
import com.cyvirex.piccompress.CompressViewHolder;
import com.cyvirex.piccompress.ImageCompressor;

import model.ImageItem;

public final class CompressResultTask implements Runnable {
    public final CompressViewHolder holder;
    public final String format;
    public final ImageItem imageItem;
    public final CompressListAdapter adapter;

    public CompressResultTask(CompressListAdapter adapter, CompressViewHolder holder, ImageItem imageItem, String format) {
        this.adapter = adapter;
        this.holder = holder;
        this.imageItem = imageItem;
        this.format = format;
    }

    @Override
    public final void run() {
        Bitmap bmp = adapter.helper.loadBitmap(imageItem.uri);
        int[] dimensions;

        // Only when the activity's keepFormat flag is set is the given format passed on; otherwise
        // the literal "no" goes in its place.
        if (adapter.activity.keepFormat) {
            dimensions = ImageCompressor.compressAndMeasure(bmp, imageItem.scale, imageItem.quality, format);
        } else {
            dimensions = ImageCompressor.compressAndMeasure(bmp, imageItem.scale, imageItem.quality, "no");
        }
        // Index 2 of the returned array is stored as the compressed size even when the row was
        // rebound, so a later sort on compressedSize still sees it.
        imageItem.compressedSize = dimensions[2];
        // 回到主线程刷新界面, unless the row was rebound to another image meanwhile
        if (imageItem.uri.equals(holder.uri)) {
            // The array is put on the holder before posting, so it is in place when the posted
            // runnable runs on the main thread.
            holder.dimensions = dimensions;
            new Handler(Looper.getMainLooper()).post(new ViewUpdateRunnable(5, holder));
        }
    }
}
