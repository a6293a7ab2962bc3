/*
 * Lists the images chosen for batch compression in a RecyclerView and hands the same list to the
 * compress button's ActionClickListener. onCreate gives every item the Intent's quality and scale
 * unless FS_SELECTED is set, sorts the list with SizeOrderComparator(false), and binds it to
 * CompressListAdapter. A result with request code 1 rewrites the settings of the item at
 * currentPosition only. The sort button starts hidden and carries both a click and a long-click
 * listener.
 */
package com.cyvirex.piccompress;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;

import app.listeners.ActionClickListener;
import app.listeners.CompressSortLongClickListener;
import app.listeners.ScreenClickListener;
import app.listeners.ScrollListener;
import app.listeners.SizeOrderComparator;
import model.ImageItem;

// 批量压缩时展示所有已选择照片的轻量化详情
public class CompressListActivity extends AppCompatActivity {
    public static final int DEFAULT_FLAG = 0;
    public RecyclerView recyclerView;
    public CompressListAdapter adapter;
    public AppCompatImageButton sortButton;
    public int mass;
    public float scale;
    public boolean keepFormat;
    public int currentPosition;
    public boolean initialized;

    // 从文件路径读取图片大小
    public static Point readImageSize(String picPath) {
        // 不直接解码图像文件，只检索包含图像文件信息
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The returned size is the stored width and height, with no EXIF rotation applied; when
        // the file cannot be decoded the options hold -1 for both.
        options.inJustDecodeBounds = true;
        // 不会将图像文件的解码数据放入内存，只读取图像文件的基本信息
        BitmapFactory.decodeFile(picPath, options);
        int picWidth = options.outWidth;
        int picHeight = options.outHeight;
        return new Point(picWidth, picHeight);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                // A code 1 result replaces scale, quality and compressed size of the row at
                // currentPosition, which must still index the row the result belongs to; missing
                // extras become 0, and notifyItemChanged rebinds just that row.
                if (requestCode == 1) {
                    // 重新设置给adapter的指定Item
                    ImageItem item = (ImageItem) adapter.items.get(currentPosition);
                    item.scale = data.getFloatExtra("SCALE", 0);
                    item.quality = data.getIntExtra("MASS", 0);
                    item.compressedSize = data.getIntExtra("compressed_size", 0);
                    adapter.notifyItemChanged(currentPosition);
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_compresslist);

        // 导入自定义Toolbar
        Toolbar toolbar = findViewById(R.id.compressList_toolbar);
        // 使用自定义Toolbar替代传统的ActionBar
        setSupportActionBar(toolbar);
        // 获取ActionBar对象
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true); // 显示返回按钮
            actionBar.setDisplayShowTitleEnabled(false);
        }

        ArrayList<ImageItem> items = getIntent().getParcelableArrayListExtra("extra_result_selectedItems");
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this);
        //根据SharedPreference设置是否保留格式
        keepFormat = defaultPref.getBoolean("keep_format", false);

        //排序
        sortButton = findViewById(R.id.compressed_size_sort);
        // INVISIBLE hides the sort button but keeps its space in the layout.
        sortButton.setVisibility(View.INVISIBLE);

        // 导航RecyclerView
        recyclerView = findViewById(R.id.compress_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        adapter = new CompressListAdapter(this);

        // Stable ids must be switched on before setAdapter, since RecyclerView refuses the change
        // once the adapter has observers.
        adapter.setHasStableIds(true); // 启用稳定ID

        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(100); // 增加缓存
        recyclerView.addOnScrollListener(new ScrollListener(this, layoutManager));

        Button compress_btn = findViewById(R.id.compress_btn);
        // The button gets the same list object that is sorted in place and bound to the adapter
        // below, so it sees the sorted order and the per-item settings.
        compress_btn.setOnClickListener(new ActionClickListener(2, this, items));

        // Without FS_SELECTED every item is given the Intent's MASS quality and SCALE factor, 0
        // when absent; with it the items keep the values they arrived with.
        if (!getIntent().getBooleanExtra("FS_SELECTED", false)) {
            mass = getIntent().getIntExtra("MASS", 0);
            scale = getIntent().getFloatExtra("SCALE", 0);
            for (ImageItem item : items) {
                item.scale = scale;
                item.quality = mass;
            }
        }
        initialized = true;

        //设置排序监听器
        sortButton.setOnClickListener(new ScreenClickListener(1, this));
        // 设置长按监听器
        sortButton.setOnLongClickListener(new CompressSortLongClickListener(this));

        // Collections.sort reorders the list in place before the adapter gets it, and
        // notifyDataSetChanged then redraws every row.
        Collections.sort(items, new SizeOrderComparator(false));
        adapter.items = items; // 将数据重新绑定到adapter
        adapter.notifyDataSetChanged();
    }
}
