/*
 * Holds the views of one compressed-image row and opens ItemAdjustActivity when the row is tapped.
 * The adapter sets uri on each bind. The click handler writes the row position into the activity's
 * currentPosition and reads the item back through that field, so it can pass the item's scale and
 * quality along with the uri.
 */
package com.cyvirex.piccompress;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import model.ImageItem;

public final class CompressViewHolder extends RecyclerView.ViewHolder {
            public final ImageView thumbnail;
            public final TextView sizeText;
            public final TextView resolutionText;
            public final TextView sizeAfterText;
            public final TextView resAfterText;
            public static final int UNSET_INDEX = 0;
            public Uri uri;
            public int[] dimensions;
            public final CompressListAdapter adapter;

            public CompressViewHolder(CompressListAdapter adapter, View view) {
                super(view);
                this.adapter = adapter;
                thumbnail = view.findViewById(R.id.thumbnail);
                sizeText = view.findViewById(R.id.size);
                resolutionText = view.findViewById(R.id.resolution);
                sizeAfterText = view.findViewById(R.id.size_after);
                resAfterText = view.findViewById(R.id.res_after);
                // The result returns to the activity under request code 1, and currentPosition
                // stays set after the launch. Note that the quality travels under the key Mass.
                view.setOnClickListener(v -> {
                    adapter.activity.currentPosition = getAdapterPosition();
                    ImageItem item = (ImageItem) adapter.items.get(adapter.activity.currentPosition);
                    adapter.activity.startActivityForResult(new Intent(adapter.activity, ItemAdjustActivity.class)
                            .putExtra("Uri", uri).putExtra("Scale", item.scale).putExtra("Mass", item.quality), 1);
                });
            }
        }
