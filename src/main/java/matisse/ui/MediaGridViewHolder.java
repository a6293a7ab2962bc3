/*
 * Holds a list item whose view must itself be a MediaGrid; any other view fails the cast in the
 * constructor.
 */
package matisse.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.internal.ui.widget.MediaGrid;

public final class MediaGridViewHolder extends RecyclerView.ViewHolder {
    public final MediaGrid mediaGrid;

    public MediaGridViewHolder(View itemView) {
        super(itemView);
        this.mediaGrid = (MediaGrid) itemView;
    }
}
