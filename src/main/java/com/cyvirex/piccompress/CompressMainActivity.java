/*
 * Home screen that routes four feature tiles and a settings button through one onClick. Each tile
 * checks the image-read permission for the running API level and, if it is missing, shows a dialog
 * whose confirm listener gets that tile's request code; once granted, onRequestPermissionsResult
 * maps the code back to the tile's action. Code 1 opens the system single-image picker and
 * onActivityResult forwards the chosen Uri to OneCompressActivity, while codes 2 to 4 open
 * MatisseActivity for JPEG, PNG and WEBP images. onCreate also initializes UMConfigure before
 * wiring the views.
 */
package com.cyvirex.piccompress;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.umeng.commonsdk.UMConfigure;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.ui.MatisseActivity;

import java.util.EnumSet;

import app.listeners.DismissClickListener;
import app.listeners.PermissionClickListener;
import media.MimeType;
import model.SelectionConfig;
import picker.SelectionCreator;

public class CompressMainActivity extends AppCompatActivity implements View.OnClickListener {
    public static final int DEFAULT_FLAG = 0;
    public RelativeLayout singleCompressLayout, batchCompressLayout, batchResizeLayout,
            moreFuncLayout;
    public AppCompatButton settingsButton;

    // 检查是否需要请求存储权限。高版本需请求细分权限
    public static boolean needsStoragePermission(Context context) {
        // True means not granted yet; API 33 is the switch point, so a device on API 33 checks
        // READ_MEDIA_IMAGES.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        } else {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED;
        }
    }

    // 选择图片方法
    public final void openImagePicker(int requestCode) {
        // Builds the picker Intent by hand: a Matisse holding this activity, options set on the
        // SelectionConfig singleton, then MatisseActivity started for a result with requestCode
        // used both as the request code and as an extra.
        Matisse matisse = new Matisse(this);

        EnumSet<MimeType> set = EnumSet.of(MimeType.JPEG, MimeType.PNG, MimeType.WEBP);
        // The SelectionCreator is not kept; the options below are written to the object
        // SelectionConfig.getInstance() returns.
        new SelectionCreator(matisse, set);
        SelectionConfig config = SelectionConfig.getInstance();
        config.countable = true;
        config.thumbnailScale = 0.5f;
        config.maxSelectable = 500;
        config.showPreview = true;

        Activity activity = matisse.mContext.get();
        // If the activity reference held by matisse is gone, no picker opens and nothing reports
        // it.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, MatisseActivity.class);
        intent.putExtra("requestCode", requestCode);
        Fragment fragment = matisse.mFragment != null ? matisse.mFragment.get() : null;
        // A fragment, when matisse has one, starts the picker so its onActivityResult receives the
        // result; otherwise this activity does.
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    // 请求权限
    public final void showPermissionDialog(int requestCode) {
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setMessage(getString(R.string.request_permission_msg));
        // The confirm button's PermissionClickListener receives requestCode, the same 1 to 4 code
        // that onRequestPermissionsResult switches on; cancel uses DismissClickListener with 2.
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.button_confirm), new PermissionClickListener(this, requestCode));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DismissClickListener(2));
        alertDialog.show();
    }

    // 单张压缩功能
    public final void pickSingleImage() {
        Toast.makeText(this, getString(R.string.toast_single_compress), Toast.LENGTH_SHORT).show();
        // ACTION_PICK on the external images collection opens the system picker for one image, and
        // its result arrives with request code 1.
        Intent pickImage = new Intent(Intent.ACTION_PICK);
        // 以MIME形式setData()
        pickImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // 跳转到图片选择界面，用户选择图片后，结果通过回调返回
        startActivityForResult(pickImage, 1);
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                // Only code 1 is acted on in this method, sending the picked content Uri to
                // OneCompressActivity as the URI extra; a cancelled pick or one with no data does
                // nothing.
                if (requestCode == 1) {
                    // 进入单图片压缩页面，传递URI数据
                    Intent intent = new Intent(this, OneCompressActivity.class);
                    intent.putExtra("URI", data.getData());
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views are matched against the fields set in onCreate; each of the four tiles either asks
        // for permission with its code from 1 to 4 or opens its picker directly. Any other view
        // throws NullPointerException.
        if (singleCompressLayout.equals(v)) {
            // 单图模式
            if (needsStoragePermission(this)) {
                showPermissionDialog(1);
            } else {
                pickSingleImage();
            }
        } else if (batchCompressLayout.equals(v)) {
            // 批量图模式
            if (needsStoragePermission(this)) {
                showPermissionDialog(2);
            } else {
                openImagePicker(2);
            }
        } else if (batchResizeLayout.equals(v)) {
            // 批量缩放
            if (needsStoragePermission(this)) {
                showPermissionDialog(3);
            } else {
                openImagePicker(3);
            }
        } else if (moreFuncLayout.equals(v)) {
            // 更多功能
            if (needsStoragePermission(this)) {
                showPermissionDialog(4);
            } else {
                openImagePicker(4);
            }
        } else if (settingsButton.equals(v)) {
            // 跳转至SettingsActivity
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
        } else {
            throw new NullPointerException();
        }
    }

    // 这里的onCreate()和布局加载有关，属于生命周期函数
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_main);
        // 设置状态栏颜色
        Window window = this.getWindow();
        // getColor with a theme argument, here null, needs API 23 or later.
        window.setStatusBarColor(this.getResources().getColor(R.color.gray_blue,null));

        // 预初始化友盟
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "huawei");
        // 友盟初始化
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", "huawei", 1, "");

        singleCompressLayout = findViewById(R.id.singleCompress);
        singleCompressLayout.setOnClickListener(this);

        batchCompressLayout = findViewById(R.id.batchCompress);
        batchCompressLayout.setOnClickListener(this);

        batchResizeLayout = findViewById(R.id.batch_resize);
        batchResizeLayout.setOnClickListener(this);

        // “其他功能”功能
        moreFuncLayout = findViewById(R.id.more_func);
        moreFuncLayout.setOnClickListener(this);

        settingsButton = findViewById(R.id.main_settings);
        settingsButton.setOnClickListener(this);
    }

    // 处理权限请求结果
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read; a cancelled request brings none. Codes 1 to 4 run the
        // same action the original tap would have run.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == 1) {
                pickSingleImage();
            } else if (requestCode == 2) {
                openImagePicker(2);
            } else if (requestCode == 3) {
                openImagePicker(3);
            } else if (requestCode == 4) {
                openImagePicker(4);
            }
        } else {
            // Denied or empty results show the long failure toast for every code, while a grant
            // with a code outside 1 to 4 does nothing.
            Toast.makeText(this, R.string.toast_request_permission_fail, Toast.LENGTH_LONG).show();
        }
    }
}
