/*
 * Picker screen: it groups the matching MediaStore images into an "all" row followed by one row
 * per bucket, fills the grid with the chosen album, and routes taps on images to
 * BasePreviewActivity. When that preview returns, the screen takes back its selection and rebuilds
 * the lists. On a confirmed apply, the selection goes to CompressModeActivity for requestCode 2,
 * to ResizeModeActivity for 3, and to FormatConvertActivity for any other value, including a
 * missing extra.
 */
package com.zhihu.matisse.ui;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyvirex.piccompress.CompressModeActivity;
import com.cyvirex.piccompress.FormatConvertActivity;
import com.cyvirex.piccompress.ResizeModeActivity;
import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.model.Selection;
import com.zhihu.matisse.internal.ui.BasePreviewActivity;
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.listeners.DialogClickListener;
import matisse.ui.AlbumCursorAdapter;
import matisse.ui.ClickTarget;
import matisse.ui.OnItemClickListener;
import media.MimeType;
import model.ImageItem;
import model.ItemSavedState;
import model.SelectionConfig;

/**
 * Stand-in for the image picker library (a modified Matisse, not served by any registry): lists
 * the device's images of the configured types by album, lets the user select up to
 * maxSelectable of them, and on confirmed apply starts the screen of the "requestCode" extra
 * (2 compress, 3 resize, 4 format conversion) with them in "extra_result_selectedItems".
 */
public class MatisseActivity extends AppCompatActivity implements OnItemClickListener, ClickTarget,
        AdapterView.OnItemSelectedListener, View.OnClickListener {
    /** Set once a reward video has been watched to its reward. */
    public boolean unlocked;
    public final Selection selection = new Selection(new ArrayList<>());
    public AlbumCursorAdapter albums;
    public AlbumMediaAdapter adapter;
    public Spinner albumSpinner;
    public Button adButton, applyButton;

    /** Starts the screen of the request code with the selected images, and closes the picker. */
    public static void applySelection(MatisseActivity activity) {
        int requestCode = activity.getIntent().getIntExtra("requestCode", 0);
        Class<?> screen = requestCode == 2 ? CompressModeActivity.class
                : requestCode == 3 ? ResizeModeActivity.class : FormatConvertActivity.class;
        Intent intent = new Intent(activity, screen);
        intent.putParcelableArrayListExtra("extra_result_selectedItems", activity.selection.items);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_activity);
        albums = new AlbumCursorAdapter(this);
        albumSpinner = findViewById(R.id.picker_albums);
        albumSpinner.setAdapter(albums);
        albumSpinner.setOnItemSelectedListener(this);
        adapter = new AlbumMediaAdapter(this, selection, this);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                updateBar();
            }
        });
        GridLayoutManager layout = new GridLayoutManager(this, 3);
        layout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0 ? 3 : 1;
            }
        });
        RecyclerView grid = findViewById(R.id.picker_grid);
        grid.setLayoutManager(layout);
        grid.setAdapter(adapter);
        adButton = findViewById(R.id.picker_ad);
        adButton.setOnClickListener(this);
        applyButton = findViewById(R.id.picker_apply);
        applyButton.setOnClickListener(this);
        reload();
    }

    /** Queries the images of the configured types, of one bucket or (bucketId null) all. */
    public Cursor query(String bucketId) {
        StringBuilder where = new StringBuilder();
        ArrayList<String> args = new ArrayList<>();
        for (MimeType type : SelectionConfig.getInstance().mimeTypes) {
            where.append(where.length() == 0 ? "mime_type IN (?" : ",?");
            args.add(type.mimeType);
        }
        where.append(")");
        if (bucketId != null) {
            where.append(" AND bucket_id=?");
            args.add(bucketId);
        }
        return getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "bucket_id", "bucket_display_name", "_size"},
                where.toString(), args.toArray(new String[0]), "date_added DESC");
    }

    public static Uri uriOf(long id) {
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
    }

    /** Builds the album list (all images first, then each bucket) and shows the chosen album. */
    public void reload() {
        LinkedHashMap<String, Object[]> rows = new LinkedHashMap<>();
        Object[] all = {ItemSavedState.ALL_ID, "", 0L, 0L, null};
        rows.put(ItemSavedState.ALL_ID, all);
        try (Cursor c = query(null)) {
            while (c.moveToNext()) {
                Object[] row = rows.get(c.getString(1));
                if (row == null) {
                    row = new Object[]{c.getString(1), c.getString(2), 0L, 0L, null};
                    rows.put(c.getString(1), row);
                }
                for (Object[] r : new Object[][]{all, row}) {
                    r[2] = (long) r[2] + 1;
                    r[3] = (long) r[3] + c.getLong(3);
                    r[4] = r[4] == null ? uriOf(c.getLong(0)).toString() : r[4];
                }
            }
        }
        MatrixCursor cursor = new MatrixCursor(ItemSavedState.COLUMNS);
        for (Object[] row : rows.values()) {
            cursor.addRow(row);
        }
        albums.changeCursor(cursor);
        show(Math.min(Math.max(albumSpinner.getSelectedItemPosition(), 0), cursor.getCount() - 1));
    }

    /** Shows the images of the album at position in the album list. */
    public void show(int position) {
        Cursor cursor = albums.getCursor();
        cursor.moveToPosition(position);
        ItemSavedState album = ItemSavedState.valueOf(cursor);
        adapter.album = album;
        adapter.items.clear();
        try (Cursor c = query(album.isAll() ? null : album.id)) {
            while (c.moveToNext()) {
                adapter.items.add(new ImageItem(c.getLong(0), uriOf(c.getLong(0)), c.getLong(3)));
            }
        }
        adapter.refresh();
    }

    public void updateBar() {
        adButton.setVisibility(unlocked ? View.GONE : View.VISIBLE);
        applyButton.setEnabled(!selection.items.isEmpty());
        applyButton.setText(getString(R.string.picker_apply, selection.items.size()));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        show(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(ItemSavedState album, ImageItem imageItem, int adapterPosition) {
        Intent intent = new Intent(this, BasePreviewActivity.class);
        intent.putExtra("item", imageItem);
        intent.putParcelableArrayListExtra("extra_result_selectedItems", selection.items);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onClick(View v) {
        if (v == adButton) {
            new AlertDialog.Builder(this).setMessage(R.string.picker_ad_ask)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener(2, adapter))
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            confirmApply();
        }
    }

    public void confirmApply() {
        new AlertDialog.Builder(this).setMessage(getString(R.string.picker_apply_ask, selection.items.size()))
                .setPositiveButton(android.R.string.ok, new DialogClickListener(3, this))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /** Back from the preview: takes its selection, lists the images again (one may be deleted). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            ArrayList<ImageItem> items = data.getParcelableArrayListExtra("extra_result_selectedItems");
            selection.items.clear();
            selection.items.addAll(items);
            reload();
            if (data.getBooleanExtra("extra_result_apply", false)) {
                confirmApply();
            }
        }
    }
}
