/*
 * Lets the user tune one image. onCreate decodes the full image from the "Uri" extra into a bitmap
 * and shows a compressed preview built from the "Scale" and "Mass" extras. The info bar pairs the
 * original's resolution and file size with the compressed result's. The quality and scale seek
 * bars are primed with the same values, then given listeners that receive this activity, the
 * format choice, the raw-info text, the info bar and the image view. The decoded bitmap belongs to
 * this activity and is recycled in onDestroy.
 */
package com.cyvirex.piccompress;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import app.listeners.ScreenClickListener;
import app.listeners.TouchListener;

import util.UriUtils;

import util.FileSizeFormatter;

public class ItemAdjustActivity extends AppCompatActivity {

    public static final int NONE = 0;
    /**
     * Compression quality, 50 unless the intent's "Mass" extra gives one.
     */
    public int mass;
    /**
     * Resize factor, 0.8 unless the "Scale" extra gives one.
     */
    public float scale;
    /**
     * Full-size decoded original. It stays null when decoding fails.
     */
    public Bitmap bitmap;
    /**
     * Holds width, height and byte size, in that order, as read for the info bar.
     */
    public int[] compressedSize;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_adjust);

        Toolbar toolbar = findViewById(R.id.item_toolbar);
        setSupportActionBar(toolbar);
        // display home as UP
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        PinchImageView pinchImageView = findViewById(R.id.item_pinchIV);
        TextView infoBar = findViewById(R.id.item_infoBar);

        ImageView compare = findViewById(R.id.item_compare);

        AppCompatSeekBar massSeekBar = findViewById(R.id.mass_seekbar);
        AppCompatTextView massValueTV = findViewById(R.id.mass_curr_value);

        AppCompatSeekBar resSeekBar = findViewById(R.id.res_seekbar);
        AppCompatTextView resValueTV = findViewById(R.id.res_curr_value);

        // process uri and project them
        Uri uri = getIntent().getParcelableExtra("Uri");
        // initial scale and mass
        scale = getIntent().getFloatExtra("Scale", 0.8f);
        mass = getIntent().getIntExtra("Mass", 50);

        // retrieve setting preference
        String defaultFormat = "no";

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.getString("save_path", getResources().getString(R.string.default_save_path));
        preferences.getBoolean("keep_format", false);
        preferences.getBoolean("keep_exif", true);
        preferences.getBoolean("del_raw", true);

        // Show the raw picture in full screen
        // Either failure leaves bitmap null: a missing file shows one toast, an undecodable
        // stream the other. onCreate then stops before any listener is set, and onDestroy
        // skips the recycle.
        try (InputStream is = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(is);
        } catch (FileNotFoundException e) {
            Toast.makeText(this, getString(R.string.toast_pic_deleted), Toast.LENGTH_LONG).show();
            bitmap = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.tip_pic_absence), Toast.LENGTH_SHORT).show();
            return;
        }
        Bitmap preview = ImageCompressor.resizeAndCompress(bitmap, scale, mass);
        ImageCompressor.showPreview(pinchImageView, preview);

        // info bar text of the raw and the compressed image
        String rPath = UriUtils.getPath(this, uri);
        // File.length below returns 0 for a path that does not exist, so the size shown is then 0.
        File rawFile = new File(rPath);
        String filename = rawFile.getName();
        // Takes the text after the last dot: "photo.jpg" gives "jpg". A name without a dot gives
        // lastIndexOf −1, so substring(0) returns the whole name.
        String format = filename.substring(filename.lastIndexOf(".") + 1);

        long rawFileSize = rawFile.length();
        Point rRes = CompressListActivity.readImageSize(rPath);

        String rawPic = getString(R.string.rawPic);
        String compressed = getString(R.string.compressed);
        String infoRaw = rawPic + rRes.x +
                "\u00d7"  + rRes.y + "  " + FileSizeFormatter.formatSize(rawFileSize);
        String infoCompressed = null;

        // initialize the keep format flag and compress the raw bitmap
        boolean keepFormat = PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("keep_format", false);
        // keepFormat decides whether the compressed size is measured in the original extension or
        // in defaultFormat. The same flag and format go to both seek-bar listeners.
        if (keepFormat) {
            // keep the original format
            compressedSize = ImageCompressor.compressAndMeasure(bitmap, scale, mass, format);
        } else {
            // use the default format
            compressedSize = ImageCompressor.compressAndMeasure(bitmap, scale, mass, defaultFormat);
        }
        infoCompressed = compressed + compressedSize[0] +
                "\u00d7" + compressedSize[1] + " " + FileSizeFormatter.formatSize(compressedSize[2]);

        infoBar.setText(infoRaw + "   " + infoCompressed);

        // touch listener of the compare button
        compare.setOnTouchListener(new TouchListener(this, compare, pinchImageView, 0));

        // Progress is set before the listener is attached, so priming the bar does not trigger a
        // recompression.
        massSeekBar.setProgress(mass);
        massValueTV.setText(String.valueOf(mass));
        massSeekBar.setOnSeekBarChangeListener(new QualitySeekListener(this,
                massValueTV,
                keepFormat,
                format,
                infoRaw,
                infoBar,
                pinchImageView));

        // The cast truncates: 0.8 gives 80, and 0.555 would give 55.
        resSeekBar.setProgress((int) (scale * 100));
        resValueTV.setText((int) (scale * 100) + "%");
        resSeekBar.setOnSeekBarChangeListener(new ScaleSeekListener(this,
                resValueTV,
                keepFormat,
                format,
                infoRaw,
                infoBar,
                pinchImageView));

        Button saveReturn = findViewById(R.id.btn_apply_this);
        saveReturn.setOnClickListener(new ScreenClickListener(3, this));

    }


    @Override
    public final void onDestroy() {
        // The null check covers the decode-failure paths, where onCreate returned with no bitmap.
        if (null != bitmap) {
            bitmap.recycle();
        }
        super.onDestroy();
    }
}
