package app.listeners;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.cyvirex.piccompress.CompressMainActivity;

public final class PermissionClickListener implements DialogInterface.OnClickListener {
    public final CompressMainActivity activity;
    public final int requestCode;

    public PermissionClickListener(CompressMainActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /**
     * From Android 13 (TIRAMISU) image access uses READ_MEDIA_IMAGES instead of the external
     * storage pair. The grant result comes back to the activity under requestCode. The pressed
     * button is not checked.
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // 申请权限
        String[] permissions;
        // 判断版本号
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // 低版本
            permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else {
            // 高版本
            permissions = new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
