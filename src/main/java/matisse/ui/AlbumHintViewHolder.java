/*
 * Holds a list item view and its hint text view, which is looked up once when the holder is
 * created.
 */
package matisse.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zhihu.matisse.R;

public final class AlbumHintViewHolder extends RecyclerView.ViewHolder {

    public final TextView hintView;

    public AlbumHintViewHolder(View view) {
        super(view);
        this.hintView = view.findViewById(R.id.hint);
    }
}
