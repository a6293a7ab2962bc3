/*
 * Shows the images passed in the "extra_result_selectedItems" extra and sets up a format
 * conversion for them. onCreate adds a thumbnail cell to the grid for each item, finds the image
 * with the most pixels and fills the info bar with the count, that image's resolution and the
 * total size. It then reads the starting values of the quality and CRF seek bars into public
 * fields and attaches listeners. Each listener receives this activity, so it can reach these
 * fields, and the start button's listener also receives the four format radio buttons. Each field
 * is read from its seek bar before that bar's listener is attached.
 */
package com.cyvirex.piccompress;

import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;

import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;

import java.util.ArrayList;

import app.listeners.CheckChangeListener;
import model.ImageItem;
import util.FileSizeFormatter;

public class FormatConvertActivity extends AppCompatActivity {

    /**
     * Created near the end of onCreate, after the info bar is filled, so it stays null if onCreate
     * returns early.
     */
    public ImageCompressor converter;
    public ArrayList<ImageItem> selectedItems;

    /**
     * Starts at the quality seek bar's initial progress; its listener receives this activity.
     */
    public int massValue;
    /**
     * Starts at the CRF seek bar's progress, which is capped at 51 below.
     */
    public int crfValue;

    public boolean compressEnabled;

    /**
     * Sum of every selected item's size, rebuilt from zero in each onCreate.
     */
    public long totalSize;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_format_convert);

        Toolbar topBar = findViewById(R.id.format_convert_toolbar);
        setSupportActionBar(topBar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // process data
        selectedItems = getIntent().getParcelableArrayListExtra("extra_result_selectedItems");

        // Cell size comes from CompressModeActivity.computeCellSize: 30% of screen width, minus 2
        // px per gap and 2 px of side margin, divided by the column count. With a 1080 px screen
        // and 3 columns: 324 − 4 − 2 = 318, then 318 / 3 = 106 px.
        GridLayout picGrid = findViewById(R.id.pic_grid);

        // maxPixels holds the largest pixel count seen so far and maxResUri its uri. The count is an
        // int product, so it stays exact only while width × height ≤ 2,147,483,647; e.g. 4000 × 3000
        // = 12,000,000 is fine.
        int maxPixels = 0;
        Uri maxResUri = null;
        for (ImageItem currItem : selectedItems) {
            AppCompatImageView cell = new AppCompatImageView(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = CompressModeActivity.computeCellSize(this, picGrid);
            params.height = CompressModeActivity.computeCellSize(this, picGrid);
            params.setMargins(1, 1, 1, 1);
            params.setGravity(Gravity.START);
            cell.setLayoutParams(params);
            picGrid.addView(cell);

            // stop if the item has no uri
            if (currItem.uri == null) {
                Toast.makeText(this, getString(R.string.tip_pic_absence), Toast.LENGTH_SHORT).show();
                    // Returning here keeps the cells already added but leaves the info bar,
                    // converter, checkbox and seek-bar listeners and the start button unset.
                    return;
            }

            com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(currItem.uri)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .override(CompressModeActivity.computeCellSize(this, picGrid), CompressModeActivity.computeCellSize(this, picGrid))
                            .placeholder(AlbumMediaAdapter.placeholder)
                            .centerCrop()
                    )
                    .into(cell);

            // the maximum resolution shall be returned with the uri
            Point currRes = FileSizeFormatter.getImageSize(getContentResolver(), currItem.uri);
            int currSize = currRes.x * currRes.y;
            // The strict comparison keeps the first of several equally large images. If every
            // image reports 0 pixels, maxResUri stays null and is passed on as null below.
            if (currSize > maxPixels) {
                maxPixels = currSize;
                maxResUri = currItem.uri;
            }
        }

        // process info bar here
        TextView picNumber = findViewById(R.id.mode_pic_num);
        TextView picResolution = findViewById(R.id.mode_pic_res);
        TextView picSize = findViewById(R.id.mode_pic_size);
        // The count covers every selected item, including those after an early return point, since
        // that return would already have left onCreate.
        picNumber.setText(getString(R.string.mode_pic_num, selectedItems.size()));
        totalSize = 0;
        for (ImageItem item : selectedItems) {
            totalSize += item.size;
        }
        Point res = FileSizeFormatter.getImageSize(getContentResolver(), maxResUri);
        picResolution.setText((res.x + " x " + res.y));
        // Integer division makes this an under-1 MiB test. 900,000 bytes gives 878, so formatSize
        // is used. 2,000,000 bytes gives 1953, so the megabyte value is shown with " M".
        if ((totalSize / 1024) < 1024) {
            picSize.setText(FileSizeFormatter.formatSize(totalSize));
        } else {
            picSize.setText((FileSizeFormatter.toMegabytes(totalSize)) + " M");
        }

        // init the converting function
        converter = new ImageCompressor(this);


        // The four format choices are not read here; they are handed to the start button's
        // listener at the end of onCreate.
        AppCompatRadioButton jpgRadioButton = findViewById(R.id.jpg);
        AppCompatRadioButton jpegRadioButton = findViewById(R.id.jpeg);
        AppCompatRadioButton pngRadioButton = findViewById(R.id.png);
        AppCompatRadioButton webpRadioButton = findViewById(R.id.webp);


        // initialize the "enable compression" checkbox
        AppCompatCheckBox enableCompress = findViewById(R.id.enable_compress);
        // massResLayout goes to the checkbox listener together with this activity.
        LinearLayoutCompat massResLayout = findViewById(R.id.mass_res);
        LinearLayoutCompat heifCrfLayout = findViewById(R.id.heif_crf);

        // initialize the change listener
        enableCompress.setOnCheckedChangeListener(new CheckChangeListener(
                this,
                massResLayout));

        // mass resolution adjust
        // initialize the SeekBar
        AppCompatSeekBar massSeekBar = findViewById(R.id.mass_seekbar);
        massValue = massSeekBar.getProgress();
        AppCompatTextView massTextView = findViewById(R.id.mass_title);
        massTextView.setText(getString(R.string.mode_mass_title, massValue));

        // listen
        massSeekBar.setOnSeekBarChangeListener(new MassModeSeekListener(
                this,
                massTextView));

        // initialize the heif crf level adjust
        AppCompatSeekBar crfSeekBar = findViewById(R.id.crf_seekbar);
        // The maximum is set before the progress is read, so crfValue and the title both fall
        // within 0 to 51.
        crfSeekBar.setMax(51);
        crfValue = crfSeekBar.getProgress();
        AppCompatTextView crfTextView = findViewById(R.id.crf_title);
        crfTextView.setText(getString(R.string.heif_crf_title, crfValue));

        crfSeekBar.setOnSeekBarChangeListener(new HeifCrfSeekListener(
                this,
                crfTextView));

        // start to convert
        AppCompatButton startConvert = findViewById(R.id.format_convert_next);
        // The start button's listener receives this activity and the radio buttons. It runs long
        // after onCreate, so it sees whatever values the seek-bar listeners have written by then.
        startConvert.setOnClickListener(new ConvertStartClickListener(
                this,
                jpgRadioButton,
                jpegRadioButton,
                pngRadioButton,
                webpRadioButton));

    }
}
