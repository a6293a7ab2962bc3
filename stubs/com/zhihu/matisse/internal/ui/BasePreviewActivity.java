package com.zhihu.matisse.internal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zhihu.matisse.R;
import com.zhihu.matisse.internal.model.Selection;

import java.util.ArrayList;

import app.listeners.DialogClickListener;
import model.ImageItem;
import model.SelectionConfig;

/**
 * Stand-in for the image picker library (a modified Matisse, not served by any registry): shows
 * one image ("item" extra) large, with buttons to select it, delete it from the device, or apply.
 * The selection comes in and goes back (sendBackResult) in "extra_result_selectedItems".
 */
public class BasePreviewActivity extends AppCompatActivity implements View.OnClickListener {
    /** The image shown. */
    public ImageItem currentItem;
    /** The selection. */
    public Selection mSelectedCollection;
    /** The picker settings. */
    public SelectionConfig mSpec;
    public Button checkButton, deleteButton, applyButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picker_preview);
        mSpec = SelectionConfig.getInstance();
        currentItem = getIntent().getParcelableExtra("item");
        mSelectedCollection = new Selection(new ArrayList<>(getIntent().getParcelableArrayListExtra("extra_result_selectedItems")));
        if (savedInstanceState == null) {
            PreviewItemFragment fragment = new PreviewItemFragment();
            Bundle args = new Bundle();
            args.putParcelable("item", currentItem);
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.picker_preview_image, fragment).commitNow();
        }
        checkButton = findViewById(R.id.picker_preview_check);
        deleteButton = findViewById(R.id.picker_preview_delete);
        applyButton = findViewById(R.id.picker_preview_apply);
        checkButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        updateBar();
    }

    public void updateBar() {
        checkButton.setText(mSelectedCollection.isSelected(currentItem) ? R.string.picker_unselect : R.string.picker_select);
        applyButton.setEnabled(!mSelectedCollection.items.isEmpty());
        applyButton.setText(getString(R.string.picker_apply, mSelectedCollection.items.size()));
    }

    @Override
    public void onClick(View v) {
        if (v == checkButton) {
            if (!mSelectedCollection.toggle(currentItem, mSpec.maxSelectable)) {
                Toast.makeText(this, getString(R.string.picker_max_selected, mSpec.maxSelectable), Toast.LENGTH_SHORT).show();
            }
            updateBar();
        } else if (v == deleteButton) {
            new AlertDialog.Builder(this).setMessage(R.string.picker_delete_ask)
                    .setPositiveButton(android.R.string.ok, new DialogClickListener(1, this))
                    .setNegativeButton(android.R.string.cancel, null).show();
        } else {
            sendBackResult(true);
            finish();
        }
    }

    /** Hands the selection back; apply asks the picker to apply it right away. */
    public void sendBackResult(boolean apply) {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("extra_result_selectedItems", mSelectedCollection.items);
        data.putExtra("extra_result_apply", apply);
        setResult(RESULT_OK, data);
    }

    @Override
    public void onBackPressed() {
        sendBackResult(false);
        super.onBackPressed();
    }

    /** The system delete request (code 1) was granted: the image is gone as after a direct delete. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (mSelectedCollection.isSelected(currentItem)) {
                mSelectedCollection.remove(currentItem);
            }
            sendBackResult(false);
            finish();
        }
    }
}
