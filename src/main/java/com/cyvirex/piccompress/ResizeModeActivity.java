/*
 * Lets the user choose how to shrink the selected images, by percentage or by pixel size, and
 * starts the resize. onCreate shows a thumbnail grid, the image count, the resolution of the
 * largest image and the summed file size, and wires the two mode cards and the next button to
 * onClick. The mode cards switch which of the two option panels is visible, and onClick reads that
 * visibility on "next" to choose the task. The task runs on its own thread and reports through a
 * main-looper Handler, which holds the progress dialog and the intent for BatchResultActivity.
 */
package com.cyvirex.piccompress;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import app.listeners.BackgroundTask;
import app.listeners.ResizeProgressHandler;
import app.listeners.ResizeTask;
import app.listeners.SeekBarListener;

import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;

import model.ImageItem;

import util.FileSizeFormatter;

import java.util.ArrayList;

public class ResizeModeActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The images from "extra_result_selectedItems".
     */
    public ArrayList<ImageItem> selectedItems;
    public static final int defaultDimension = 0;
    public LinearLayoutCompat percentModeLayout,pixelModeLayout;
    public AppCompatEditText customWidthEdit, customHeightEdit;
    public CompressModeActivity compressModeActivity;
    public float percent = 0.5f;
    /**
     * Sum of the item sizes, computed in onCreate and passed to the result page as TOTAL_SIZE.
     */
    public long totalSize;

    @Override
    public void onClick(View view) {
        // Choosing a card hides the other panel at once and expands its own only when it is
        // hidden, so clicking the card that is already open does nothing.
        if (view.getId() == R.id.resize_mode1){
            pixelModeLayout.setVisibility(View.GONE);
            if (percentModeLayout.getVisibility()==View.GONE){
                compressModeActivity.animateExpand(percentModeLayout);
            }
        }else if(view.getId() == R.id.resize_mode2){
            percentModeLayout.setVisibility(View.GONE);
            if (pixelModeLayout.getVisibility()==View.GONE){
                compressModeActivity.animateExpand(pixelModeLayout);
            }
        }else if (view.getId() == R.id.mode_next) {
            Intent intent = new Intent(this, BatchResultActivity.class);
            //清空任务栈并在新任务中启动结果页
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putParcelableArrayListExtra("SELECTED_ITEMS",selectedItems);
            intent.putExtra("TOTAL_SIZE",totalSize);
            intent.putExtra("SOURCE","ResizeModeActivity");

            //水平进度对话框
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(getString(R.string.progress_resize_title));
            // The bar counts images, so its maximum is the number of selected items.
            progressDialog.setMax(selectedItems.size());
            progressDialog.setProgress(0);
            progressDialog.setCancelable(false);
            progressDialog.show();

            // The visible panel decides the mode; the last argument to ResizeProgressHandler
            // differs between the two branches, 0 here and 1 below.
            if (percentModeLayout.getVisibility()==View.VISIBLE) {
                Handler handler = new Handler(Looper.getMainLooper(), new ResizeProgressHandler(this,progressDialog,intent,0));
                Thread thread = new Thread(new BackgroundTask(11, this, handler));
                thread.start();
            } else if (pixelModeLayout.getVisibility() == View.VISIBLE) {
                Editable widthEditable = customWidthEdit.getText();
                Editable heightEditable = customHeightEdit.getText();
                // An empty or null field stays 0 and is passed to ResizeTask as is; text that does
                // not parse as an int, such as a value above 2147483647, makes parseInt throw a
                // NumberFormatException.
                int compressWidth = 0;
                int compressHeight = 0;
                if (widthEditable!=null&&!widthEditable.toString().equals("")){
                    compressWidth = Integer.parseInt(widthEditable.toString());
                }
                if (heightEditable!=null&&!heightEditable.toString().equals("")){
                    compressHeight = Integer.parseInt(heightEditable.toString());
                }
                Handler handler = new Handler(Looper.getMainLooper(), new ResizeProgressHandler(this,progressDialog,intent,1));
                ResizeTask resize = new ResizeTask(this, compressWidth, compressHeight, handler);
                Thread thread = new Thread(resize);
                thread.start();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_resize_mode);

        //设置toolbar
        Toolbar myToolbar = findViewById(R.id.mode_toolBar);
        setSupportActionBar(myToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);  //设置返回按钮
            actionBar.setDisplayShowTitleEnabled(false);    //不显示标题
        }

        //获取选中小图片
        Intent intent = getIntent();
        selectedItems = intent.getParcelableArrayListExtra("extra_result_selectedItems");

        //获取网格用于存放小图片
        GridLayout picGridLayout = findViewById(R.id.pic_grid);
        // Used for its computeCellSize and animateExpand helpers.
        compressModeActivity = new CompressModeActivity();
        Uri picUri=null;
        // Tracks the largest width times height seen. The strict > keeps the first of equally
        // large images; for example, 4000 x 3000 (12,000,000) wins over 1920 x 1080 (2,073,600).
        int maxArea = 0;

        //展示图片，并找出分辨率最大的图片
        for (ImageItem item : selectedItems) {
            AppCompatImageView imageView = new AppCompatImageView(ResizeModeActivity.this);

//                设置布局参数的属性，为GridLayout.LayoutParams.XXX格式
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.width=compressModeActivity.computeCellSize(ResizeModeActivity.this,picGridLayout);
            layoutParams.height=compressModeActivity.computeCellSize(ResizeModeActivity.this,picGridLayout);
            layoutParams.setMargins(1,1,1,1);
            //设置图片显示紧靠左侧
            layoutParams.setGravity(Gravity.START);

            imageView.setLayoutParams(layoutParams);
            picGridLayout.addView(imageView);

            // A null uri shows a toast and ends onCreate early, after that item's empty cell was
            // added, so the summary texts, the mode panels and every click listener below are left
            // unset.
            if (item.uri == null) {
                Toast.makeText(this,getString(R.string.tip_pic_absence),Toast.LENGTH_SHORT).show();
                return;
            }
            // Glide decodes at the cell size and center-crops, so each thumbnail fills its square
            // cell without loading the full-size image.
            int cellSize = compressModeActivity.computeCellSize(ResizeModeActivity.this, picGridLayout);
            com.bumptech.glide.Glide.with(ResizeModeActivity.this).asBitmap()
                    .load(item.uri).apply(new com.bumptech.glide.request.RequestOptions().override(cellSize, cellSize)
                            .placeholder(AlbumMediaAdapter.placeholder)
                            .centerCrop())
                    .into(imageView);

            Uri curUri = item.uri;
            Point resolution = FileSizeFormatter.getImageSize(getContentResolver(), curUri);
            int curArea = resolution.x*resolution.y;
            if (curArea > maxArea) {
                picUri = curUri;
                maxArea = curArea;
            }
        }

        AppCompatTextView modeNum = findViewById(R.id.mode_pic_num);
        AppCompatTextView modeResolution = findViewById(R.id.mode_pic_res);
        AppCompatTextView modeSize = findViewById(R.id.mode_pic_size);
        modeNum.setText(getString(R.string.mode_pic_num,selectedItems.size()));
        totalSize=0;
        for(ImageItem item:selectedItems){
            totalSize += item.size;
        }
        // picUri is the largest image found above; its resolution is measured again and shown as
        // "width x height".
        Point p = FileSizeFormatter.getImageSize(getContentResolver(),picUri);
        modeResolution.setText(p.x+" x "+p.y);

        // totalSize/1024 counts whole kibibytes, so anything under 1,048,576 bytes goes to
        // formatSize. For example, 1,048,575 gives 1023 and takes that branch, while 3,000,000
        // gives 2929 and is shown in megabytes with an " M" suffix.
        if (totalSize/1024<1024) modeSize.setText(FileSizeFormatter.formatSize(totalSize));
        else modeSize.setText(FileSizeFormatter.toMegabytes(totalSize)+" M");

        CardView resizeMode1 = findViewById(R.id.resize_mode1);
        CardView resizeMode2 = findViewById(R.id.resize_mode2);
        resizeMode1.setOnClickListener(this);
        resizeMode2.setOnClickListener(this);

        AppCompatButton nextButton = findViewById(R.id.mode_next);
        nextButton.setOnClickListener(this);

        percentModeLayout = findViewById(R.id.mode_percent);
        pixelModeLayout = findViewById(R.id.mode_pixel);
        // Hiding the pixel panel makes percent mode the default when the screen opens.
        pixelModeLayout.setVisibility(View.GONE);


        customWidthEdit = findViewById(R.id.custom_width);
        customHeightEdit = findViewById(R.id.custom_height);


        AppCompatSeekBar percentSeekbar = findViewById(R.id.percent_seekbar);
        AppCompatTextView percentTextView = findViewById(R.id.percent_textview);
        percentSeekbar.setOnSeekBarChangeListener(new SeekBarListener(this,percentTextView,1));
    }
}
