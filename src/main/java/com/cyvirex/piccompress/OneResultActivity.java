/*
 * Shows the outcome of one compression and offers follow-up actions. onCreate fills the before and
 * after labels from intent extras, computes the saving for the title and previews the image behind
 * picUri. onClick then handles going back, replacing the original, sharing, saving to the album
 * and opening the comparison screen. Replacing copies the image from picUri into filePath. When
 * the platform raises RecoverableSecurityException, the user is asked for permission and the copy
 * is retried in onActivityResult. The replaced flag set on those paths makes finish restart the
 * main screen, and onDestroy empties both cache directories.
 */
package com.cyvirex.piccompress;

import android.app.RecoverableSecurityException;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import util.FileSizeFormatter;
import util.MediaScanNotifier;

import listeners.ButtonClickListener;
import listeners.DialogConfirmListener;
import app.listeners.DismissClickListener;

public class OneResultActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Taken from the "FILED_PATH" extra and reassigned at the start of every onClick;
     * replaceOriginal and onActivityResult read it, so it is null until a button has been pressed.
     */
    public String filePath;
    public ImageCompressor processor;
    public AppCompatButton replaceButton;
    public AppCompatButton saveButton;
    public Uri picUri;
    /**
     * Becomes true after a successful replacement or a confirmed deletion; finish reads it to
     * decide whether to rebuild the main screen.
     */
    public boolean replaced;
    public static final int NO_RESULT = 0;

    //替换原文件，无权限时请求用户授权
    public static void replaceOriginal(OneResultActivity activity) {
        try {
            if (activity.processor.copyUriToFile(activity.picUri, activity.filePath)) {
                activity.replaced = true;
                Toast.makeText(activity, activity.getString(R.string.toast_replace), Toast.LENGTH_LONG).show();
                activity.processor.deleteRaw = Boolean.FALSE;
                activity.replaceButton.setOnClickListener(new ButtonClickListener(activity, 2));
            } else {
                activity.replaced = false;
                Toast.makeText(activity, activity.getString(R.string.toast_replace_failed), Toast.LENGTH_LONG).show();
            }
        } catch (RecoverableSecurityException e) {
            try {
                activity.startIntentSenderForResult(e.getUserAction().getActionIntent().getIntentSender(), 1, null, 0,
                        0, 0);
            } catch (IntentSender.SendIntentException ex) {
                throw new RuntimeException(ex);
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_result);
        Toolbar toolbar = findViewById(R.id.result_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        //结果标题
        AppCompatTextView title = findViewById(R.id.result_title);
        //初始化图片处理类方法
        processor = new ImageCompressor(OneResultActivity.this);
        //原尺寸
        TextView rawRes = findViewById(R.id.raw_res);
        // The extras are read without null checks, so the caller must supply Raw_Resolution,
        // Raw_Size and After_ResSize.
        Point rawResolution = getIntent().getParcelableExtra("Raw_Resolution");
        rawRes.setText(rawResolution.x + "x" + rawResolution.y);
        //原文件大小
        TextView rawSize = findViewById(R.id.raw_size);
        String raw_size = getIntent().getStringExtra("Raw_Size");
        rawSize.setText(raw_size);
        //现尺寸
        TextView afterRes = findViewById(R.id.after_res);
        // Indexes 0 and 1 are shown as width and height, and index 2 is the byte size given to
        // formatSize.
        int[] afterResSize = getIntent().getIntArrayExtra("After_ResSize");
        afterRes.setText(afterResSize[0] + "x" + afterResSize[1]);
        //现文件大小
        TextView afterSize = findViewById(R.id.after_size);
        String after_size = FileSizeFormatter.formatSize(afterResSize[2]);
        afterSize.setText(after_size);
        //标题数据计算
        int diff = Integer.parseInt(raw_size.replace("K", "")) - Integer.parseInt(after_size.replace("K", ""));
        int percent = Math.round((float) (diff) / (Integer.parseInt(raw_size.replace("K", ""))) * 100f);
        // A result of equal or larger size shows the abnormal title instead of a zero or negative
        // saving.
        if (diff > 0) {
            //格式化标题填入参数
            title.setText(getString(R.string.single_result_title, diff, percent));
        } else {
            title.setText(getString(R.string.single_result_title_abnormal));
        }
        //原图信息
        picUri = getIntent().getParcelableExtra("PicUri");
        //结果图片
        ImageView brief = findViewById(R.id.result_thumbnail);
        // The thumbnail shows the image behind picUri, loaded through the same ImageCompressor
        // used later for the file operations.
        Bitmap briefBit = processor.loadBitmap(picUri);
        ImageCompressor.showPreview(brief, briefBit);
        brief.setOnClickListener(this);
        //按钮
        AppCompatButton lastOneBtn = findViewById(R.id.btn_prev);
        lastOneBtn.setOnClickListener(this);
        replaceButton = findViewById(R.id.btn_replace);
        replaceButton.setOnClickListener(this);
        AppCompatButton shareBtn = findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(this);
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(this);
        //usr是否更换目录
        if (picUri.toString().contains("Android") && picUri.toString().contains("data")) {
            replaceButton.setTextColor(getColor(R.color.translucent_gray));
            processor.deleteRaw = Boolean.FALSE;
        }
    }

    @Override
    public final void onDestroy() {
        //清理外部私有缓存目录
        File externalCacheDir = getExternalCacheDir();
        if (externalCacheDir != null && externalCacheDir.exists() && externalCacheDir.isDirectory()) {
            File[] files = externalCacheDir.listFiles();
            for (File file : Objects.requireNonNull(files)) {
                if (file.delete()) {
                    Log.d("deleteExternalCache", "Deleted " + file);
                }
            }
        }
        //清理内部私有缓存目录
        File cacheDir = getCacheDir();
        if (cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()) {
            File[] files = cacheDir.listFiles();
            for (File file : Objects.requireNonNull(files)) {
                if (file.delete()) {
                    Log.d("deleteCache", "Deleted " + file);
                }
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled requests change nothing. Request 1 is the permission prompt from
        // replaceOriginal and retries the same copy; request 2 is taken as a finished deletion of
        // the original.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                boolean replace = processor.copyUriToFile(picUri, filePath);
                if (replace) {
                    replaced = true;
                    Toast.makeText(OneResultActivity.this, getString(R.string.toast_replace), Toast.LENGTH_SHORT).show();
                    processor.deleteRaw = Boolean.FALSE;
                    replaceButton.setOnClickListener(new ButtonClickListener(this, 1));
                } else {
                    replaced = false;
                    Toast.makeText(OneResultActivity.this, getString(R.string.toast_replace_failed), Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == 2) {
                replaced = true;
                Toast.makeText(OneResultActivity.this, getString(R.string.toast_del_done), Toast.LENGTH_LONG).show();
                //按钮置灰
                replaceButton.setOnClickListener(null);
                replaceButton.setTextColor(getColor(R.color.translucent_gray));
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public void onClick(View v) {
        // Read on every click, so the share, save, compare and replace paths all see the current
        // path.
        filePath = getIntent().getStringExtra("FILED_PATH");
        int id = v.getId();
        if (id == R.id.btn_prev) { //再来一张
            finish();
        } else if (id == R.id.btn_replace) {//替换原文件
            //判断是否 usr更改存储位置
            if (picUri.toString().contains("Android") && picUri.toString().contains("data")) {
                Toast.makeText(OneResultActivity.this, getString(R.string.toast_replace_not_support), Toast.LENGTH_LONG).show();
                return;
            }
            //弹出提示框
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(OneResultActivity.this);
            dialogBuilder.setTitle(R.string.title_notice);
            dialogBuilder.setMessage(R.string.btn_replace_msg);
            //确认直接执行原文件替换
            dialogBuilder.setPositiveButton(R.string.btn_replace, new DialogConfirmListener(this, 0));
            //取消只是关闭alDialog
            dialogBuilder.setNegativeButton(R.string.button_cancel, new DismissClickListener(3));
            AlertDialog replaceOK = dialogBuilder.create();
            replaceOK.show();
        } else if (id == R.id.btn_share) { //分享
            //采用FileProvider(内容提供者)进行读取
            File shareFile = new File(filePath);
            // getUriForFile needs this authority to match a FileProvider declared in the manifest
            // and the file to lie under one of its configured paths; otherwise it throws
            // IllegalArgumentException.
            Uri shareUri = FileProvider.getUriForFile(OneResultActivity.this, "com.cyvirex.piccompress.fileprovider", shareFile);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            //确认分享的数据类型
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.btn_share_title)));

        } else if (id == R.id.btn_save) { //保存
            // On IOException the method returns before the save button's listener is swapped, so
            // the user can try again.
            try {
                //复制到相册指定位置
                String savePath = ImageCompressor.copyToDirectory(filePath, processor.savePath);
                //指定路径产生媒体库更新
                new MediaScanNotifier(OneResultActivity.this.getApplicationContext(), savePath);

            } catch (IOException e) {
                Toast.makeText(OneResultActivity.this, getString(R.string.toast_save_failed), Toast.LENGTH_SHORT).show();
                e.printStackTrace();
                return;
            }
            Toast.makeText(OneResultActivity.this, getString(R.string.toast_save), Toast.LENGTH_SHORT).show();
            //废弃保存按钮
            saveButton.setOnClickListener(new ButtonClickListener(OneResultActivity.this, 0));
            // The prompt appears only while deleteRaw is still true, which is not after
            // a replace or for an "Android"/"data" URI. It cannot be cancelled, so the user must
            // choose a button.
            if (processor.deleteRaw) {
                //弹出提示框
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(OneResultActivity.this);
                dialogBuilder.setTitle(R.string.title_notice);
                dialogBuilder.setMessage(R.string.tip_deleteRawPic);
                dialogBuilder.setCancelable(false);
                //确定追加del按钮，取消释放对话框
                dialogBuilder.setPositiveButton(R.string.dialog_del_btn, new DialogConfirmListener(this, 1));
                // A null listener only closes the dialog and leaves the original file alone.
                dialogBuilder.setNegativeButton(R.string.button_cancel, null);
                AlertDialog delOK = dialogBuilder.create();
                delOK.show();
            }
        } else if (id == R.id.result_thumbnail) { //对比原图
            // No SOURCE extra is added, so PicCompareActivity falls back to its compressed
            // heading.
            Intent intent = new Intent(OneResultActivity.this, PicCompareActivity.class);
            intent.putExtra("PicUri", picUri);
            intent.putExtra("FILED_PATH", filePath);
            startActivity(intent);
        }
    }

    @Override
    public final void finish() {
        if (replaced) {//检测是否替换原文件，控制主界面跳转刷新
            Intent intent = new Intent(OneResultActivity.this, CompressMainActivity.class);
            // NEW_TASK with CLEAR_TASK drops every activity in the task and starts
            // CompressMainActivity as the new root, so the main screen is built afresh after the
            // original was changed.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            super.finish();
        } else
            super.finish();

    }
}
