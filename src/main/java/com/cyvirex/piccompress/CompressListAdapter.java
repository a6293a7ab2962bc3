/*
 * Binds a list of ImageItem entries to rows showing a thumbnail, the original size and resolution,
 * the resolution after the item's scale, and a compressed size. The items list is assigned from
 * outside, and null counts as empty. If an item has no compressed size yet, binding hands the
 * adapter, holder, item and file extension to a CompressResultTask, and the row shows the original
 * size until then. Row clicks are handled in CompressViewHolder, which reads the uri stored here.
 */
package com.cyvirex.piccompress;

import android.graphics.Point;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;

import java.io.File;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.listeners.CompressResultTask;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import model.ImageItem;

import util.UriUtils;

import com.bumptech.glide.request.RequestOptions;

import util.FileSizeFormatter;

public final class CompressListAdapter extends RecyclerView.Adapter {
        /**
         * Raw list whose elements are cast to ImageItem at each use; RecyclerView only asks for
         * positions below getItemCount, so the other methods see a non-null list.
         */
        public List items;
        public final ImageCompressor helper;
        public final CompressListActivity activity;

        public CompressListAdapter(CompressListActivity activity) {
            this.activity = activity;
            this.helper = new ImageCompressor(activity);
        }

        @Override
        public final int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public final long getItemId(int position) {
            // The row id comes from the item itself, not from its position.
            return ((ImageItem) items.get(position)).id;
        }

        @Override
        public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CompressViewHolder viewHolder = (CompressViewHolder) holder;
            ImageItem item = ((ImageItem) items.get(position));
            // Holders are reused, so the uri is reset on every bind; the click handler passes it
            // to ItemAdjustActivity.
            viewHolder.uri = item.uri;
            String filePath = UriUtils.getPath(activity, viewHolder.uri);
            String fileType = new File(filePath).getName();
            // The extension is the text after the last dot of the file name, e.g. IMG_01.jpeg
            // gives jpeg; with no dot, lastIndexOf is -1 and the whole name is kept.
            fileType = fileType.substring(fileType.lastIndexOf(".") + 1);
            // load original photo
            Glide.with(activity)
                    .asBitmap()
                    .load(viewHolder.uri)
                    .apply(new RequestOptions().override(200, 200).placeholder(AlbumMediaAdapter.placeholder).centerCrop())
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .skipMemoryCache(false)
                    .into(viewHolder.thumbnail);
            long originalSize = item.size;
            viewHolder.sizeText.setText(FileSizeFormatter.formatSize(originalSize));
            Point imgSize = CompressListActivity.readImageSize(filePath);
            viewHolder.resolutionText.setText(imgSize.x + "×" + imgSize.y);
            // Each scaled side is truncated toward zero, e.g. 4000×3000 at scale 0.5 shows
            // 2000×1500, and at 0.75 shows 3000×2250.
            viewHolder.resAfterText.setText((int) (imgSize.x * item.scale) + "×" + (int) (imgSize.y * item.scale));
            Log.d("ItemCompressedSize", String.valueOf(item.compressedSize));
            long itemCompressedSize  = item.compressedSize;
            // A compressedSize above zero means a result is already known. Otherwise the original
            // size is shown meanwhile and a compression task is started. Until compressedSize is
            // set, every bind of this item submits another task on a new single-thread executor,
            // whose thread ends once that task is done.
            if (itemCompressedSize > 0) {
                viewHolder.sizeAfterText.setText(FileSizeFormatter.formatSize(itemCompressedSize));
            } else {
                viewHolder.sizeAfterText.setText(FileSizeFormatter.formatSize(originalSize));
                ExecutorService executor = Executors.newSingleThreadExecutor();
                executor.execute(new CompressResultTask(this, viewHolder, item, fileType));
                executor.shutdown();
            }
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The parent supplies layout params, but attachToRoot is false because RecyclerView
            // attaches the view itself.
            return (new CompressViewHolder(this, LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.compresslist_item, parent, false)));
        }
    }
