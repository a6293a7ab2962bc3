/*
 * Shows an original image beside its processed copy, each with its size and resolution, plus the
 * original's file name. The original comes from the "PicUri" extra: it is resolved to a file path
 * for its name, size and dimensions, and its bitmap is decoded through the content resolver. The
 * processed copy comes from the "FILED_PATH" extra as a plain file path. Each side is filled on
 * its own, so a missing one shows a toast and leaves only that side empty. The heading over the
 * processed side depends on the "SOURCE" extra.
 */
package com.cyvirex.piccompress;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import util.FileSizeFormatter;

public class PicCompareActivity extends AppCompatActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_pic_compare);
        Toolbar toolbar = findViewById(R.id.compare_toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The up arrow enabled here is handled in onOptionsItemSelected by finishing.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        //图片名称
        TextView picName = findViewById(R.id.pic_name);
        //后标题
        TextView processed_title = findViewById(R.id.processed_title);
        //原大小
        TextView rawSize = findViewById(R.id.raw_size);
        //原分辨率
        TextView rawRes = findViewById(R.id.raw_res);
        //原图片
        PinchImageView rawPic = findViewById(R.id.raw_pic);

        //数据加载
        Intent recvIntent = getIntent();
        String source = recvIntent.getStringExtra("SOURCE");
        // Each of the three known sources picks its own heading; a missing or unknown source falls
        // back to the compressed heading, as when OneResultActivity opens this screen.
        if (source != null && source.equals("CompressListActivity")) {
            processed_title.setText(getString(R.string.compressed_title));
        }else if (source != null && source.equals("ResizeModeActivity")){
            processed_title.setText(getString(R.string.resized_title));
        }else if (source != null && source.equals("FormatConvertActivity")) {
            processed_title.setText(getString(R.string.format_converted));
        }else
            processed_title.setText(getString(R.string.compressed_title));
        Uri uri_raw = recvIntent.getParcelableExtra("PicUri");
        ContentResolver resolver = getContentResolver();
        // A null path is taken to mean the original no longer exists, hence the deleted-picture
        // toast.
        String path = FileSizeFormatter.getPath(resolver, uri_raw);
        if (path != null) {
            File file = new File(path);
            picName.setText(file.getName());
            rawSize.setText(FileSizeFormatter.formatSize(file.length()));
            // The dimensions come from the file path, while the displayed bitmap is decoded from
            // the content URI.
            Point rawResolution = CompressListActivity.readImageSize(path);
            rawRes.setText(rawResolution.x + "x" + rawResolution.y);
            Bitmap rawPicBit = null;
            // A source that cannot be opened or decoded leaves the original side empty.
            try (InputStream inputStream = resolver.openInputStream(uri_raw)) {
                // decodeStream without options decodes the image at full resolution, with no
                // sampling.
                rawPicBit = BitmapFactory.decodeStream(inputStream);
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (rawPicBit != null) ImageCompressor.showPreview(rawPic, rawPicBit);
        } else {
            Toast.makeText(PicCompareActivity.this, getString(R.string.toast_pic_deleted), Toast.LENGTH_LONG).show();
        }

        String processedPath = recvIntent.getStringExtra("FILED_PATH");
        // A missing FILED_PATH extra is handled the same way as a missing original, with the same
        // toast.
        if (processedPath != null) {
            File fileCompressed = new File(processedPath);
            //压缩后分辨率尺寸
            AppCompatTextView afterSize = findViewById(R.id.after_size);
            // The size and resolution come from the file itself, not from values passed by the
            // caller.
            afterSize.setText(FileSizeFormatter.formatSize(fileCompressed.length()));
            TextView afterRes = findViewById(R.id.after_res);
            Point newSize = CompressListActivity.readImageSize(processedPath);
            afterRes.setText(newSize.x + "x" + newSize.y);
            //压缩后图片预览
            PinchImageView afterPic = findViewById(R.id.after_pic);
            try (FileInputStream inputStream = new FileInputStream(fileCompressed)) {
                byte[] bytes = new byte[(int) fileCompressed.length()];
                inputStream.read(bytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The bitmap is decoded straight from the path, and decodeFile returns null if the
            // file is missing or undecodable; the processed side then stays empty.
            final Bitmap afterPicBit = BitmapFactory.decodeFile(processedPath);
            if (afterPicBit != null) ImageCompressor.showPreview(afterPic, afterPicBit);
        } else {
            Toast.makeText(PicCompareActivity.this, getString(R.string.toast_pic_deleted), Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the up press as handled; every other item goes to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
