package com.cyvirex.piccompress;

import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.zhihu.matisse.internal.ui.adapter.AlbumMediaAdapter;

import java.util.ArrayList;

import app.listeners.CompressTask;
import app.listeners.HeightAnimatorUpdateListener;
import app.listeners.ProgressMessageHandler;
import app.listeners.SeekBarListener;
import app.listeners.ShowOnAnimationEndListener;
import model.ImageItem;
import util.FileSizeFormatter;

/**
 * This activity is for users to select compress mode and then send them
 * to {@link CompressListActivity}
 * */
public class CompressModeActivity extends AppCompatActivity implements View.OnClickListener {

    public static final int NONE = 0;

    /**
     * Shown after {@link CompressListActivity} is started, hidden again in {@link #onStart()}
     * */
    public ProgressBar progressBar;

    /**
     * The target file size of the "file size Mode"
     * */
    public int fileSizeTarget;

    /**
     * Mode1 layout is for the "Smart Mode"
     * */
    public LinearLayoutCompat autoModeLayout;

    /**
     * Mode2 layout is for the "file size Mode"
     * */
    public LinearLayoutCompat fileSizeModeLayout;

    /**
     * Mode3 layout is for the "resolution Mode",
     * actually it's "Mass" + "resolution"
     * */
    public LinearLayoutCompat massResModeLayout;

    /**
     * The images selected by the user
     * */
    public ArrayList<ImageItem> selectedItems;

    /**
     * The grid holding all the thumbnail of images
     * */
    public GridLayout picGrid;

    /**
     * These three are for the "Smart Mode"
     * */
    public AppCompatRadioButton smallRadio;
    public AppCompatRadioButton mediumRadio;
    public AppCompatRadioButton largeRadio;

    /**
     * The total file size of the selected files
     * */
    public long totalSize;

    /**
     * These are the parameters to be passed to CompressListActivity
     * */
    public int massValue = 50;
    public float scale = 0.8f;

    /**
     * Compute the size of a cell of the grid based on the screen width
     * @param context performing the computation
     * @param grid the grid that resizes around
     * @return the width and height of one cell
     * */
    public static int computeCellSize(Context context, GridLayout grid) {
        // Computes one square thumbnail side, in pixels, as 30% of the screen width split across
        // the grid's columns. The grid must report at least one column, since the result is
        // integer-divided by it. Example: 1080 px wide with 3 columns gives 324, minus 4, minus 2,
        // which is 318, and 318 / 3 = 106.
        int temp;
        int columnNumber;
        columnNumber = grid.getColumnCount();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        temp = dm.widthPixels;
        // The compound assignment multiplies as a float and truncates back to int, so 1080 px
        // becomes 324.
        temp *= 0.3f;
        // margins between the cells
        temp -= (1 * (columnNumber - 1) * 2);
        // cancel the side margin
        temp -= 2;
        return (temp / columnNumber);
    }

    /**
     * Override this method to reveal the designated area
     * when each card is clicked, actually is a invisible
     * linear layout gets bigger.
     * */
    @Override
    public void onClick(View v) {
        // Set its height to WRAP_CONTENT.
        // And start the animation to expand its height to the new height

        if (v.getId() == R.id.mode1) {
            // The other two layouts are collapsed first, so at most one mode layout is ever
            // VISIBLE; the Next button uses that visibility to decide which mode's parameters to
            // send.
            fileSizeModeLayout.setVisibility(View.GONE);
            massResModeLayout.setVisibility(View.GONE);
            // Only a collapsed layout is expanded, so tapping the already open card does not
            // replay the animation.
            if (autoModeLayout.getVisibility() == View.GONE) {
                animateExpand(autoModeLayout);
            }
        } else if (v.getId() == R.id.mode2) {
            autoModeLayout.setVisibility(View.GONE);
            massResModeLayout.setVisibility(View.GONE);
            if (fileSizeModeLayout.getVisibility() == View.GONE) {
                animateExpand(fileSizeModeLayout);
            }
        } else if (v.getId() == R.id.mode3) {
            autoModeLayout.setVisibility(View.GONE);
            fileSizeModeLayout.setVisibility(View.GONE);
            if (massResModeLayout.getVisibility() == View.GONE) {
                animateExpand(massResModeLayout);
            }
        } else if (v.getId() == R.id.mode_next) {
            // go to the CompressListActivity
            Intent listIntent = new Intent(this,
                    CompressListActivity.class);
            listIntent.putParcelableArrayListExtra("extra_result_selectedItems",
                    selectedItems);
            listIntent.putExtra("TOTAL_SIZE", totalSize);

            // Which layout is VISIBLE picks the mode; if none of them is VISIBLE, nothing is
            // started.
            if (autoModeLayout.getVisibility() == View.VISIBLE) {
                // Smart mode always uses scale 0.8 and only varies mass; if no radio is checked,
                // the current massValue and scale fields are sent unchanged. The presets stay out
                // of those fields, which belong to resolution mode's seek bars.
                int smartMass = massValue;
                float smartScale = scale;
                if (smallRadio.isChecked()) {
                    // big compress, smaller files
                    smartMass = 30;
                    smartScale = 0.8f;
                } else if (mediumRadio.isChecked()) {
                    smartMass = 50;
                    smartScale = 0.8f;
                } else if (largeRadio.isChecked()) {
                    // small compress, bigger files
                    smartMass = 80;
                    smartScale = 0.8f;
                }
                listIntent.putExtra("MASS", smartMass);
                listIntent.putExtra("SCALE", smartScale);
                startActivity(listIntent);
                // The bar is shown after the start request and hidden again in onStart when this
                // activity comes back to the front.
                progressBar.setVisibility(View.VISIBLE);

            } else if (massResModeLayout.getVisibility() == View.VISIBLE) {
                // pass the current mass and scale values
                listIntent.putExtra("MASS", massValue);
                listIntent.putExtra("SCALE", scale);
                startActivity(listIntent);
                progressBar.setVisibility(View.VISIBLE);

            } else if (fileSizeModeLayout.getVisibility() == View.VISIBLE) {
                // In this mode the activity is not started here; listIntent is handed to the
                // background task and its handler instead.
                listIntent.putExtra("FS_SELECTED", true);
                listIntent.putExtra("SIZE", fileSizeTarget);

                // a progress dialog is shown while the background task runs
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                progressDialog.setTitle(getString(R.string.progress_title));
                // The dialog counts whole images: its maximum equals the number of selected items.
                // It cannot be cancelled, so it stays up while the thread runs.
                progressDialog.setMax(selectedItems.size());
                progressDialog.setProgress(0);
                progressDialog.setCancelable(false);
                progressDialog.show();

                // onClick runs on the UI thread, so this Handler is bound to the main Looper;
                // messages posted from the worker thread are handled where the dialog may be
                // touched.
                Handler progressHandler = new Handler(
                        new ProgressMessageHandler(
                                this,
                                progressDialog,
                                listIntent,
                                1
                        )
                );

                new Thread(new CompressTask(this, progressHandler, listIntent))
                        .start();

            }
        }
    }

    /**
     * The compressMode activity, full of beautiful cards
     * */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_mode);

        final Toolbar topBar = findViewById(R.id.mode_toolBar);
        setSupportActionBar(topBar);
        // then bond it with back button and title
        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null) {
            // show back button on the toolBar
            actionBar.setDisplayHomeAsUpEnabled(true);
            // hide title
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // On first launch the selection comes from the intent; after recreation it comes from the
        // state written in onSaveInstanceState under the same key. Either way it must not be null,
        // because the loop below iterates it.
        if (savedInstanceState == null) {
            Log.d("saveInstanceState", "saveInstanceState is null");
            // read the selected items from the intent
            selectedItems = getIntent().getParcelableArrayListExtra("extra_result_selectedItems");
        } else {
            selectedItems = savedInstanceState.getParcelableArrayList("extra_result_selectedItems");
        }

        progressBar = findViewById(R.id.mode_progressBar);
        ScrollView scrollView = findViewById(R.id.scrollView);
        picGrid = findViewById(R.id.pic_grid);

        for (ImageItem item : selectedItems) {
            AppCompatImageView cell = new AppCompatImageView(this);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // adjust params
            params.width = computeCellSize(this, picGrid);
            params.height = computeCellSize(this, picGrid);
            params.setMargins(1, 1, 1, 1);
            params.setGravity(Gravity.START);

            // add the view into the grid
            cell.setLayoutParams(params);
            picGrid.addView(cell);

            // load the image into the view
            com.bumptech.glide.Glide.with(this)
                    .asBitmap()
                    .load(item.uri)
                    .apply( new com.bumptech.glide.request.RequestOptions()
                        .override(computeCellSize(this, picGrid), computeCellSize(this, picGrid))
                        .placeholder(AlbumMediaAdapter.placeholder)
                        .centerCrop()
                    )
                    .into(cell);
        }

        // populate TextView here
        TextView picNumber = findViewById(R.id.mode_pic_num);
        TextView picSize = findViewById(R.id.mode_pic_size);
        picNumber.setText(getString(R.string.mode_pic_num, selectedItems.size()));
        // Reset before summing; the sum is shown below and also sent as TOTAL_SIZE when Next is
        // pressed.
        totalSize = 0;
        for (ImageItem item : selectedItems) {
            totalSize += item.size;
        }
        // convert the file size
        if ((totalSize / 1024) < 1024) {
            picSize.setText(FileSizeFormatter.formatSize(totalSize));
        } else {
            picSize.setText((FileSizeFormatter.toMegabytes(totalSize)) + " M");
        }

        // set button listener here
        CardView mode1 = findViewById(R.id.mode1);
        CardView mode2 = findViewById(R.id.mode2);
        CardView mode3 = findViewById(R.id.mode3);
        mode1.setOnClickListener(this);
        mode2.setOnClickListener(this);
        mode3.setOnClickListener(this);
        AppCompatButton nextButton = findViewById(R.id.mode_next);
        nextButton.setOnClickListener(this);

        // init layouts
        autoModeLayout = findViewById(R.id.mode_auto);
        fileSizeModeLayout = findViewById(R.id.mode_file_size);
        massResModeLayout = findViewById(R.id.mode_mass_res);

        // Smart mode starts open, so exactly one mode layout is visible from the start.
        autoModeLayout.setVisibility(View.VISIBLE);
        fileSizeModeLayout.setVisibility(View.GONE);
        massResModeLayout.setVisibility(View.GONE);

        // the radio group for Small Medium & Large Picture
        smallRadio = findViewById(R.id.mode_small);
        mediumRadio = findViewById(R.id.mode_medium);
        largeRadio = findViewById(R.id.mode_large);

        // the seekBar of file size mode
        // register the seekBar and textView
        AppCompatSeekBar fsSeekBar = findViewById(R.id.fs_seekbar);
        AppCompatTextView fsTextView = findViewById(R.id.fs_textview);

        // set the default target file size
        fileSizeTarget = fsSeekBar.getProgress() * 10;
        // initialize listener
        fsSeekBar.setOnSeekBarChangeListener(
                new SeekBarListener(this,
                    fsTextView, 0));

        // initialize
        AppCompatSeekBar massSeekBar = findViewById(R.id.mode_mass_seekbar);
        // These seek bar readings replace the field defaults of 50 and 0.8f.
        massValue = massSeekBar.getProgress();
        AppCompatTextView massTextView = findViewById(R.id.mode_mass_title);
        massTextView.setText(getString(R.string.mode_mass_title, massValue));
        // listen
        massSeekBar.setOnSeekBarChangeListener(new MassSeekListener(this, massTextView));

        // initialize
        AppCompatSeekBar resSeekBar = findViewById(R.id.mode_res_seekbar);
        // The float divisor matters: progress 80 gives 0.8f, whereas integer division would give
        // 0.
        scale = resSeekBar.getProgress() / 100.0f;
        AppCompatTextView resTextView = findViewById(R.id.mode_res_title);
        resTextView.setText(getString(R.string.mode_res_title, resSeekBar.getProgress()));
        // listen
        resSeekBar.setOnSeekBarChangeListener(new ResSeekListener(this, resTextView));

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // to respond to the Up/Home button
            this.finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onStart() {
        super.onStart();
        //reset progress bar
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // This uses the same key as the intent extra, so onCreate can read the selection back from
        // either source.
        outState.putParcelableArrayList("extra_result_selectedItems", selectedItems);
        super.onSaveInstanceState(outState);
    }

    /**
     * Measure the view with a WRAP_CONTENT height
     * and animate its height from 0 to the measured height.
     * */
    public void animateExpand(final View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The height animates from 0 to the measured height over 300 ms. The end listener is added
        // after start(), but it still receives the end event, because the animation finishes on
        // later frames.
        ValueAnimator animator = ValueAnimator.ofInt(0, v.getMeasuredHeight());
        animator.addUpdateListener(new HeightAnimatorUpdateListener(v));
        animator.setDuration(300);
        animator.start();
        animator.addListener(new ShowOnAnimationEndListener(v));
    }

}
