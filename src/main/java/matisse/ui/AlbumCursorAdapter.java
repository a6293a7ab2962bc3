/*
 * Binds album rows from a cursor into list items that show the name, media count, total size and a
 * cover thumbnail. The themed placeholder drawable is read once in the constructor and reused for
 * every thumbnail.
 */
package matisse.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.zhihu.matisse.R;

import common.ImageLoader;
import model.ItemSavedState;
import util.FileSizeFormatter;

public final class AlbumCursorAdapter extends CursorAdapter {

    public final Drawable thumbnailPlaceholder;

    public AlbumCursorAdapter(Context context) {
        // Starts with no cursor and no auto-requery, so rows appear only after a cursor is
        // supplied.
        super(context, null, false);
        var ta = context.getTheme().obtainStyledAttributes(new int[]{R.attr.album_thumbnail_placeholder});
        thumbnailPlaceholder = ta.getDrawable(0);
        ta.recycle();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.album_list_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        var album = ItemSavedState.valueOf(cursor);


        TextView info = view.findViewById(R.id.album_name);
        // The all-media album shows a fixed string instead of its own name.
        info.setText(album.isAll() ? context.getString(R.string.album_name_all) : album.displayName);
        info = view.findViewById(R.id.album_media_count);
        info.setText(String.valueOf(album.count));

        // sizes below one megabyte use the small-size format, larger ones are shown in megabytes
        String sumStr;
        // Integer division by 1024 puts the cut at 1,048,576 bytes. For example, 1,048,575 gives
        // 1023 and the small format, while 3,000,000 gives 2929 and the megabyte form.
        if (album.totalSize / 1024L < 1024L) {
            sumStr = FileSizeFormatter.formatSize(album.totalSize);
        } else {
            sumStr = FileSizeFormatter.toMegabytes(album.totalSize) + "M";
        }
        var albumSumSize = (AppCompatTextView) view.findViewById(R.id.album_sum_size);
        albumSumSize.setText(sumStr);
        // The cover is loaded at the media grid cell size, using the shared placeholder.
        ImageLoader.loadThumbnail(context, context.getResources().getDimensionPixelSize(R.dimen.media_grid_size), thumbnailPlaceholder, view.findViewById(R.id.album_cover), album.cover);
    }


}
