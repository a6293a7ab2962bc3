/*
 * Opens one image for single-image compression. The image URI comes from either a plain launch or
 * a share intent, is mapped to a MediaStore image URI when it is not one already, and is decoded
 * into the shared bitmap field. A first preview and an info line are built from the default scale
 * and quality. The two seek bars and the save button then receive listeners, each given the same
 * compressor, and the seek bars also get the original format, raw info text, info bar and preview.
 * onDestroy recycles the bitmap.
 */
package com.cyvirex.piccompress;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import java.io.File;

import util.FileSizeFormatter;

import app.listeners.TouchListener;

import util.UriUtils;

public class OneCompressActivity extends AppCompatActivity {
    /**
     * Set in onCreate; an intent whose action is neither null nor ACTION_SEND leaves it null.
     */
    public Uri imageUri;
    public Bitmap bitmap;
    /**
     * Starting values passed to resizeAndCompress and compressAndMeasure for the first preview and
     * the first info line.
     */
    public int quality = 50;
    public float scale = 0.5f;
    public String rawSizeText;
    public Point imageSize;
    /**
     * Filled by compressAndMeasure; entries 0 and 1 are shown as width×height and entry 2 is
     * passed to formatSize.
     */
    public int[] compressedStats;
    public static final int NO_RESULT = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_compress);
        Toolbar toolbar = findViewById(R.id.top_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }
        //初始化预览组件
        PinchImageView preview = findViewById(R.id.pinchImageView);
        //图片加载
        Intent recvIntent = this.getIntent();
        String action = recvIntent.getAction();
        // A null action means an in-app launch carrying the URI under "URI", while ACTION_SEND
        // carries it in EXTRA_STREAM.
        if (action == null) {
            // 普通调用
            imageUri = recvIntent.getParcelableExtra("URI");
            Log.d("regular_uri", String.valueOf(imageUri));
        } else if (action.equals(Intent.ACTION_SEND)) {
            imageUri = recvIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            Log.d("send_uri", String.valueOf(imageUri));
        }
        String imagePath = UriUtils.getPath(OneCompressActivity.this, imageUri);
        // Without a file path the activity shows a toast and stops, so no preview, labels or
        // listeners are attached.
        if (imagePath == null) {
            Toast.makeText(this, getString(R.string.toast_pic_deleted), Toast.LENGTH_LONG).show();
            return;
        } else {
            Log.d("imagePath", imagePath);
        }
        //将相册外的图片转换为相册下的URI
        String Uri_str = String.valueOf(imageUri);
        String Media_uri = String.valueOf(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // This is a substring match on the string form, so any URI under the external images
        // collection is kept as is; any other URI is looked up by its file path in the DATA
        // column.
        if (!Uri_str.contains(Media_uri)) {
            ContentResolver resolver = getContentResolver();
            Uri externalUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            String[] projection = {MediaStore.Images.Media._ID};
            String selection = MediaStore.Images.Media.DATA + "=?";
            String[] selectionArgs = {imagePath};
            Cursor cursor = resolver.query(externalUri, projection, selection, selectionArgs, null);
            // Only the first matching row is used; with no row the original URI stays, and the
            // cursor is closed in both cases.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int imageId = cursor.getInt(index);
                imageUri = Uri.withAppendedPath(externalUri, String.valueOf(imageId));
                Log.d("convertUri", String.valueOf(imageUri));
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        //获取原文件属性
        File img_raw = new File(imagePath);
        String fileName = img_raw.getName();
        // Takes the text after the last dot, so "IMG.1.jpg" gives "jpg"; with no dot lastIndexOf
        // returns -1, and the whole name is returned.
        String format_origin = fileName.substring(fileName.lastIndexOf(".") + 1);
        long size_raw = img_raw.length();
        rawSizeText = FileSizeFormatter.formatSize(size_raw);
        ImageCompressor compressor = new ImageCompressor(OneCompressActivity.this);
        bitmap = compressor.loadBitmap(imageUri);
        Bitmap compressedBitmap = ImageCompressor.resizeAndCompress(bitmap, scale, quality);
        ImageCompressor.showPreview(preview, compressedBitmap);
        //处理后预览栏文字
        AppCompatTextView infoBar = findViewById(R.id.infoBar);
        // The raw dimensions reported come from the decoded bitmap, not from the file header.
        imageSize = new Point(bitmap.getWidth(), bitmap.getHeight());
        String rawInfo = getString(R.string.rawPic) + imageSize.x + "×" + imageSize.y + "  " + rawSizeText;
        // keepFormat decides whether the original extension or the literal "no" is passed as the
        // format argument.
        if(compressor.keepFormat)
            compressedStats = ImageCompressor.compressAndMeasure(bitmap, scale, quality, format_origin);
        else
            compressedStats = ImageCompressor.compressAndMeasure(bitmap, scale, quality, "no");
        String compressedInfo = getString(R.string.compressed) + compressedStats[0] + "×" + compressedStats[1] + " " + FileSizeFormatter.formatSize(compressedStats[2]);
        String info = rawInfo + "   " + compressedInfo;
        infoBar.setText(info);
        //读取seekbar当前状态
        AppCompatTextView mass_curr_value = findViewById(R.id.mass_curr_value);
        AppCompatSeekBar mass_seekBar = findViewById(R.id.mass_seekbar);
        AppCompatTextView res_curr_value = findViewById(R.id.res_curr_value);
        AppCompatSeekBar res_seekBar = findViewById(R.id.res_seekbar);
        AppCompatButton saveBtn = findViewById(R.id.compress_pic_btn);
        saveBtn.setOnClickListener(new app.listeners.ActionClickListener(4, this, compressor));
        //菜单图片预览
        AppCompatImageView reference = findViewById(R.id.compare);
        reference.setOnTouchListener(new TouchListener(OneCompressActivity.this, reference, preview, 1));
        //在日志中显示重要内存数据
        int memorySize = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
        Log.d("memorySize", String.valueOf(memorySize));
        //图片质量进度条
        mass_curr_value.setText(String.valueOf(mass_seekBar.getProgress()));
        mass_seekBar.setOnSeekBarChangeListener(new OneCompressSeekListener(OneCompressActivity.this, mass_curr_value, compressor, format_origin, rawInfo, infoBar, preview));
        //图片尺寸进度条
        res_curr_value.setText(res_seekBar.getProgress() + "%");
        res_seekBar.setOnSeekBarChangeListener(new ResSeekBarListener(OneCompressActivity.this, res_curr_value, compressor, format_origin, rawInfo, infoBar, preview));
    }

    @Override
    public final void onDestroy() {
        // Frees the pixels of the source bitmap decoded in onCreate; the null check covers the
        // early return when no path was found.
        if (bitmap != null) {
            bitmap.recycle();
        }
        super.onDestroy();
    }
}
