package com.zhihu.matisse.internal.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.model.Selection;
import com.zhihu.matisse.internal.ui.widget.MediaGrid;

import java.util.ArrayList;

import common.ImageLoader;
import matisse.ui.AlbumHintViewHolder;
import matisse.ui.ContextClickListener;
import matisse.ui.MediaGridViewHolder;
import matisse.ui.OnItemClickListener;
import model.ImageItem;
import model.ItemSavedState;
import model.SelectionConfig;

/**
 * Stand-in for the image picker library (a modified Matisse, not served by any registry): the
 * grid of one album, a hint row first and then a cell per image. A tap on a cell's image goes to
 * the OnItemClickListener (or toggles it without preview), a tap on its check toggles it.
 */
public final class AlbumMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /** The theme's thumbnail placeholder; the app's screens use it too. */
    public static Drawable placeholder;
    public final Context context;
    /** The loaded reward video ad, and the listener of its reward. */
    public TTRewardVideoAd rewardAd;
    public TTRewardVideoAd.RewardAdInteractionListener rewardListener;
    public final Selection selection;
    public final OnItemClickListener listener;
    public final ArrayList<ImageItem> items = new ArrayList<>();
    public ItemSavedState album;

    public AlbumMediaAdapter(Context context, Selection selection, OnItemClickListener listener) {
        this.context = context;
        this.selection = selection;
        this.listener = listener;
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{R.attr.album_thumbnail_placeholder});
        placeholder = ta.getDrawable(0);
        ta.recycle();
    }

    /** Shows the data again. */
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            AlbumHintViewHolder holder = new AlbumHintViewHolder(LayoutInflater.from(context).inflate(R.layout.picker_hint_item, parent, false));
            holder.itemView.setOnClickListener(new ContextClickListener());
            return holder;
        }
        return new MediaGridViewHolder(new MediaGrid(context));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof MediaGridViewHolder)) {
            return;
        }
        SelectionConfig config = SelectionConfig.getInstance();
        MediaGrid grid = ((MediaGridViewHolder) holder).mediaGrid;
        ImageItem item = items.get(position - 1);
        int index = selection.indexOf(item);
        grid.setCheck(index < 0 ? null : config.countable ? String.valueOf(index + 1) : "✓");
        int size = (int) (context.getResources().getDimensionPixelSize(R.dimen.media_grid_size) * config.thumbnailScale);
        ImageLoader.loadThumbnail(context, size, placeholder, grid.thumbnail, item.uri);
        grid.check.setOnClickListener(v -> toggle(item));
        grid.thumbnail.setOnClickListener(v -> {
            if (config.showPreview) {
                listener.onItemClick(album, item, holder.getAdapterPosition());
            } else {
                toggle(item);
            }
        });
    }

    public void toggle(ImageItem item) {
        int max = SelectionConfig.getInstance().maxSelectable;
        if (!selection.toggle(item, max)) {
            Toast.makeText(context, context.getString(R.string.picker_max_selected, max), Toast.LENGTH_SHORT).show();
        }
        refresh();
    }
}
