/*
 * Shows the outcome of a batch compress, resize or format conversion: onCreate reads the processed
 * items, the byte totals before and after, and the calling screen's name from the Intent, then
 * fills the size, count and resolution labels and builds a thumbnail grid. The four buttons go
 * home, ask before replacing originals, share every produced file, or save on a worker thread
 * whose results come back through a Handler on the main looper. Results with codes 11 and 22 run
 * ImageCompressor over the items or start a DeleteTask thread. The saved flag decides whether
 * leaving asks for confirmation, and onDestroy empties both cache directories.
 */
package com.cyvirex.piccompress;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;

import app.listeners.ActionClickListener;
import app.listeners.BackgroundTask;
import app.listeners.BatchBannerDislikeListener;
import app.listeners.BatchBannerInteractionListener;
import app.listeners.BatchBannerLoadListener;
import app.listeners.BatchResultActionListener;
import app.listeners.BatchResultHandler;
import app.listeners.DeleteTask;
import app.listeners.DismissClickListener;
import app.listeners.ToastClickListener;
import model.ImageItem;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import util.FileSizeFormatter;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

// 压缩结果展示用的容器是GridLayout，所包含的容器单元是ImageView
public class BatchResultActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int DEFAULT_FLAG = 0;
    public Toolbar toolbar;
    public AppCompatButton homeButton, replaceButton, shareButton, saveButton;

    public ArrayList<ImageItem> selectedItems;
    public long totalSize;
    public long afterTotalSize;
    /**
     * Name of the calling screen; only CompressListActivity, ResizeModeActivity and
     * FormatConvertActivity change the titles in onCreate.
     */
    public String source;

    /**
     * Starts from the del_raw preference and is set to false once a code 11 result has run the
     * compressor.
     */
    public boolean deleteRaw;
    public String savePath;

    public AppCompatTextView resultTitle, processedTitle, rawSizeView, afterTotalSizeView,
            rawNumView, afterNumView, rawResView, afterResView;
    public GridLayout resultPicGrid;

    public ImageCompressor saver;
    // 只控制离开界面时的提示（在有保存图片的行为后应该变true）
    public boolean saved;
    public ProgressBar progressBar;

    //原生横幅广告容器、实例、回调监听器
    public FrameLayout bannerAdContainer;
    public TTNativeExpressAd bannerAd;
    public BatchBannerInteractionListener interactionListener;
    public BatchBannerDislikeListener dislikeListener;

    // 返回首页
    public static void returnToMain (BatchResultActivity activity) {
        Intent intent = new Intent(activity, CompressMainActivity.class);
        activity.startActivity(intent);
        activity.superFinish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_batch_result);

        // 导入Toolbar资源
        toolbar = findViewById(R.id.result_toolbar);

        // 图片压缩率
        resultTitle = findViewById(R.id.result_title);
        processedTitle = findViewById(R.id.processed_title);
        rawSizeView  = findViewById(R.id.raw_size);
        afterTotalSizeView = findViewById(R.id.after_total_size);
        // 图片数量
        rawNumView = findViewById(R.id.raw_num);
        afterNumView = findViewById(R.id.after_num);
        // 图片分辨率
        rawResView = findViewById(R.id.raw_res);
        afterResView = findViewById(R.id.after_res);
        // 预览图像承载容器GridLayout
        resultPicGrid = findViewById(R.id.result_pic_grid);

        // 返回首页
        homeButton = findViewById(R.id.btn_home);
        // 替换原图
        replaceButton = findViewById(R.id.btn_replace);
        //分享
        shareButton = findViewById(R.id.btn_share);
        // 保存压缩图片
        saveButton = findViewById(R.id.btn_save);

        //原生横幅广告
        bannerAdContainer = findViewById(R.id.banner_ad);

        //设置监听器
        homeButton.setOnClickListener(this);
        replaceButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        //进度条
        progressBar = findViewById(R.id.result_progressBar);

        // 读取Intent所携带的数据
        Intent intent = getIntent();
        // Missing long extras read as 0. selectedItems and source are dereferenced below, so the
        // Intent must carry SELECTED_ITEMS and SOURCE.
        selectedItems = intent.getParcelableArrayListExtra("SELECTED_ITEMS");
        totalSize = intent.getLongExtra("TOTAL_SIZE", 0);
        afterTotalSize = intent.getLongExtra("AFTER_TOTAL_SIZE", 0);
        source = intent.getStringExtra("SOURCE");

        // 加载默认选项值
        SharedPreferences defaultPref = PreferenceManager.getDefaultSharedPreferences(this);
        // del_raw defaults to true when the preference was never set; save_path falls back to the
        // default_save_path string.
        deleteRaw = defaultPref.getBoolean("del_raw", true);
        savePath = defaultPref.getString("save_path", getString(R.string.default_save_path));

        // 设置Toolbar为ActionBar
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false); // 不显示标题
        }

        saver = new ImageCompressor(this);

        //获取原图总大小
        long rawSizeByKb = totalSize / 1024;
        //格式化显示内容并展示
        if (rawSizeByKb < 1024) {
            rawSizeView.setText(FileSizeFormatter.formatSize(totalSize));
        } else {
            rawSizeView.setText(FileSizeFormatter.toMegabytes(totalSize) + " M");
        }
        //获取处理后总大小
        long compressedSizeByKb = afterTotalSize / 1024;
        // Both totals use one rule: an integer KB count below 1024 means formatSize on the byte
        // count, otherwise toMegabytes plus " M". Example: 800,000 bytes is 781 KB, so formatSize;
        // 3,000,000 bytes is 2929 KB, so toMegabytes.
        if (compressedSizeByKb < 1024) {
            afterTotalSizeView.setText(FileSizeFormatter.formatSize(afterTotalSize));
        } else {
            afterTotalSizeView.setText(FileSizeFormatter.toMegabytes(afterTotalSize) + " M");
        }

        //获取压缩率
        long savedSize = totalSize - afterTotalSize;
        // The float cast keeps the fraction before rounding. Example: 4,000,000 bytes before and
        // 1,000,000 after give savedSize 3,000,000, then 0.75 * 100, so 75. A zero totalSize does
        // not throw here because the division is in float.
        int savedPercent = Math.round((float) savedSize / totalSize * 100);

        //设置显示标题
        if (source.equals("CompressListActivity")) {
            // A percent appears in the title only when the output is smaller and the rounded
            // percent is at least 1. Example: saving 3,000 of 1,000,000 bytes rounds to 0, so the
            // plain abnormal title shows.
            if ((savedSize > 0) && (savedPercent > 0)) {
                // The saved amount uses the same KB threshold as the totals, but its megabyte form
                // gets "M" with no space.
                if (savedSize / 1024 < 1024) {
                    resultTitle.setText(getString(R.string.batch_result_title, FileSizeFormatter.formatSize(savedSize), savedPercent));
                } else {
                    resultTitle.setText(getString(R.string.batch_result_title, FileSizeFormatter.toMegabytes(savedSize) + "M", savedPercent));
                }
            } else {
                resultTitle.setText(getString(R.string.batch_result_title_abnormal));
            }
            processedTitle.setText(getString(R.string.compressed_title));
        } else if (source.equals("ResizeModeActivity")) {
            // A resize that made the files larger gives a negative savedSize and falls to
            // resize_result_title.
            if ((savedSize > 0) && (savedPercent > 0)) {
                if (savedSize / 1024 < 1024) {
                    resultTitle.setText(getString(R.string.resize_result_percent, FileSizeFormatter.formatSize(savedSize), savedPercent));
                } else {
                    resultTitle.setText(getString(R.string.resize_result_percent, FileSizeFormatter.toMegabytes(savedSize) + "M", savedPercent));
                }
            } else {
                resultTitle.setText(getString(R.string.resize_result_title));
            }
            processedTitle.setText(getString(R.string.resized_title));
        } else if (source.equals("FormatConvertActivity")) {
            if ((savedSize > 0) && (savedPercent > 0)) {
                if (savedSize / 1024 < 1024) {
                    resultTitle.setText(getString(R.string.format_convert_result_percent, FileSizeFormatter.formatSize(savedSize), savedPercent));
                } else {
                    resultTitle.setText(getString(R.string.format_convert_result_percent, FileSizeFormatter.toMegabytes(savedSize) + "M", savedPercent));
                }
            } else {
                resultTitle.setText(getString(R.string.format_convert_result));
            }
            processedTitle.setText(getString(R.string.format_converted));
        }

        //设置图片数量
        rawNumView.setText(getString(R.string.result_pic_num, selectedItems.size()));
        // Both counts use selectedItems.size(), so items whose processing left outputPath null are
        // still counted on the processed side.
        afterNumView.setText(getString(R.string.result_pic_num, selectedItems.size()));

        // Tracks the item with the most raw pixels; starting at 0 means an item measured at zero
        // pixels is never chosen.
        ImageItem maxRawResItem = null;
        int maxRawRes = 0;
        //加载所有图片
        for (ImageItem item : selectedItems) {
            //设置pic容器
            AppCompatImageView pic = new AppCompatImageView(BatchResultActivity.this);
            GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            // Each cell is a square one column wide; the 5-pixel margins on each side add up to
            // the 10 pixels per column that getColumnWidth subtracts.
            lp.width = getColumnWidth(BatchResultActivity.this);
            lp.height = getColumnWidth(BatchResultActivity.this);
            lp.setMargins(5, 5, 5, 5);
            // 对齐方式(水平靠起始端)
            lp.setGravity(Gravity.START);
            pic.setLayoutParams(lp);

            resultPicGrid.addView(pic);
            //加载图片到pic里面
            Glide.with(BatchResultActivity.this)
                    .asBitmap().load(item.uri)
                    .apply(new RequestOptions().override(getColumnWidth(BatchResultActivity.this), getColumnWidth(BatchResultActivity.this))
                            .placeholder(AlbumMediaAdapter.placeholder)
                            .centerCrop()).into(pic);

            pic.setOnClickListener(new ActionClickListener(1, BatchResultActivity.this, item));
            Point size = FileSizeFormatter.getImageSize(getContentResolver(), item.uri);
            // Only an item whose processing gave an output has an after resolution to show.
            if (size.x * size.y > maxRawRes && item.outputPath != null) {
                maxRawRes = size.x * size.y;
                maxRawResItem = item;
            }
        }

        // When no item qualified, for example when every output is missing, both resolution labels
        // keep their layout text.
        if (maxRawResItem != null) {
            Point rawSize = FileSizeFormatter.getImageSize(getContentResolver(), maxRawResItem.uri);
            rawResView.setText(rawSize.x + " x " + rawSize.y);
            // The output is measured through a file Uri built from outputPath, while the raw side
            // uses the item's own uri.
            Point afterSize = FileSizeFormatter.getImageSize(getContentResolver(), Uri.fromFile(new File(maxRawResItem.outputPath)));
            afterResView.setText(afterSize.x + " x " + afterSize.y);
            // For format conversion the processed label is overwritten with the raw dimensions, so
            // the measured output size is not shown.
            if (source.equals("FormatConvertActivity")) {
                afterResView.setText(rawSize.x + " x " + rawSize.y);
            }
        }

        // The ad request runs last, after the views are filled; the slot asks for one ad with deep
        // links allowed and an accepted express size of 300 by 150.
        TTAdManager adManager = TTAdSdk.getAdManager();
        TTAdNative ttAdNative = adManager.createAdNative(this);
        AdSlot bannerSlot = new AdSlot.Builder()
                .setCodeId("YOUR_AD_CODE_ID")
                .setSupportDeepLink(true)
                .setExpressViewAcceptedSize(300, 150)
                .setAdCount(1)
                .build();
        // The load listener gets this activity; the interaction and dislike listeners are stored
        // in fields before the request is sent.
        BatchBannerLoadListener loadListener = new BatchBannerLoadListener(this);
        interactionListener = new BatchBannerInteractionListener(this);
        dislikeListener = new BatchBannerDislikeListener(this);
        ttAdNative.loadBannerExpressAd(bannerSlot, loadListener);
    }

    //返回键操作
    @Override
    public final void finish() {
        // The home button, the toolbar arrow and any other caller pass through this check: while
        // nothing is saved, a dialog asks first, its confirm button handled by
        // BatchResultActionListener with action 1 and cancel only closing the dialog. Once saved,
        // main is opened and the activity really finishes.
        if (!saved) {
            // 弹窗二次确认
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_notice));
            builder.setMessage(getString(R.string.msg_leave_activity));
            builder.setPositiveButton(getString(R.string.button_sure_default),new BatchResultActionListener(this, 1));
            builder.setNegativeButton(getString(R.string.button_cancel), null);
            builder.create().show();
        } else {
            Intent intent = new Intent(BatchResultActivity.this, CompressMainActivity.class);
            startActivity(intent);
            super.finish();
        }
    }

    // 计算ImageView边长
    public final int getColumnWidth(Context context) {
        // Width of one square thumbnail in pixels: screen width minus 10 pixels per column, split
        // evenly. Example: a 1080-pixel screen with 3 columns gives (1080 - 20 - 10) / 3 = 350. It
        // reads resultPicGrid, so it must run after onCreate has found the grid.
        int columnCount = resultPicGrid.getColumnCount();
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics(); // 获取屏幕宽度
        int screenWidth = displayMetrics.widthPixels;
        return (screenWidth - (columnCount - 1) * 10 - 10) / columnCount; // 每列的宽度
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Code 11 processes selectedItems with progressBar, marks the work as saved so leaving
            // skips the dialog, clears deleteRaw, and swaps the replace button's listener so a
            // second tap no longer opens the replace dialog.
            if (requestCode == 11) {
                saver.compressAllInBackground(progressBar, selectedItems);
                saved = true;
                deleteRaw = false;
                replaceButton.setOnClickListener(new ToastClickListener(this, 0));
            } else if (requestCode == 22) {
                progressBar.setVisibility(View.VISIBLE);
                // Code 22 shows progressBar and runs DeleteTask with flag 0 on a new thread rather
                // than the main thread.
                new Thread(new DeleteTask(this, 0)).start();
            }
        }
    }

    // 按钮监听器
    @Override
    public void onClick(View view) {
        // Buttons are told apart by view id; a view matching none of the four does nothing.
        int viewId = view.getId();
        if (viewId == homeButton.getId()) {
            finish();
        } else if (viewId == replaceButton.getId()) {
            //弹窗，让用户选择是否替换原图
            AlertDialog.Builder replaceRaw = new AlertDialog.Builder(this);
            replaceRaw.setTitle(R.string.title_notice);
            replaceRaw.setMessage(R.string.btn_replace_msg);
            replaceRaw.setPositiveButton(R.string.button_sure_default,new BatchResultActionListener(this, 0));
            replaceRaw.setNegativeButton(R.string.button_cancel, new DismissClickListener(1));
            replaceRaw.create().show();
        } else if (viewId == shareButton.getId()) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (ImageItem item : selectedItems) {
                if (item.outputPath == null) continue; // its processing failed
                // The authority string must match the FileProvider declared for the app, and
                // outputPath must lie under one of its configured paths, or getUriForFile throws
                // IllegalArgumentException.
                Uri fileUri = FileProvider.getUriForFile(this,
                        "com.cyvirex.piccompress.fileprovider",
                        new File(item.outputPath));
                uris.add(fileUri);
            }
            // 设置分享Intent
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("image/*");
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // 启动分享选择器
            startActivity(Intent.createChooser(shareIntent, getString(R.string.btn_share_title)));
        } else if (viewId == saveButton.getId()) {
            progressBar.setVisibility(View.VISIBLE);
            // Binding the Handler to the main looper means messages posted to it from
            // BackgroundTask's thread are handled by BatchResultHandler on the UI thread.
            Handler handler = new Handler(Looper.getMainLooper(), new BatchResultHandler(this));
            new Thread(new BackgroundTask(8, this, handler)).start();
        }
    }

    // 设置Toolbar的返回按钮
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // 处理Toolbar的返回按钮点击事件
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onDestroy() {
        //清空缓存
        File ecd = this.getExternalCacheDir();
        // Removes only files directly inside the external cache directory; File.delete fails on a
        // non-empty subdirectory, and a failed delete is passed over without logging.
        if (ecd != null && ecd.exists() && ecd.isDirectory()) {
            File[] files = ecd.listFiles();
            // listFiles returns null on an I/O error, which requireNonNull turns into a
            // NullPointerException during onDestroy.
            for (File file : Objects.requireNonNull(files)) {
                if (file.delete()) {
                    Log.d("deleteExternalCache", "Deleted " + file);
                }
            }
        }
        //清空缓存
        File cd = this.getCacheDir();
        // The internal cache directory is cleared the same way.
        if (cd != null && cd.exists() && cd.isDirectory()) {
            File[] files = cd.listFiles();
            for (File file : Objects.requireNonNull(files)) {
                if (file.delete()) {
                    Log.d("deleteCache", "Deleted " + file);
                }
            }
        }
        super.onDestroy();
    }

    // 直接结束，不弹出确认框
    private void superFinish() {
        // Calls AppCompatActivity's finish directly, bypassing this class's finish override and
        // its unsaved-work dialog; returnToMain depends on it.
        super.finish();
    }
}
