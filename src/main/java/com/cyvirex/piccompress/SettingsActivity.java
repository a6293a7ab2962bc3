/*
 * Hosts the app's preference screen: onCreate puts a SettingsFragment into the settings container
 * and enables the up arrow, which onOptionsItemSelected turns into finish. The fragment loads
 * root_preferences and routes the save-path click, the EXIF switch change and the about click to
 * SettingsPreferenceListener. It also handles two callbacks: a directory pick result that becomes
 * the new save path, and a permission result that turns the EXIF switch on when granted.
 */
package com.cyvirex.piccompress;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import app.listeners.SettingsPreferenceListener;

public class SettingsActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        //检查activity是否是第一次启动，savedInstanceState在activity重建（如旋转屏幕）时是非空的。
        //如果savedInstanceState为 null，需要实例化一个新的 SettingsFragment
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()//开启一个Fragment事务 用于将片段添加到容器视图
                    .replace(R.id.settings, new SettingsFragment())
                    .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow enabled in onCreate; other items go to the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        public static final int PICK_DIRECTORY_REQUEST_CODE = 0;
        public SwitchPreferenceCompat keepExifPreference;
        /**
         * Kept as a field so onActivityResult can update the path after the directory picker
         * returns.
         */
        public TextViewPreference savePathPreference;

        @Override
        public final void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            savePathPreference = findPreference("save_path");
            savePathPreference.onSetInitialValue(getString(R.string.default_save_path));//默认值仅在创建时被设置
            savePathPreference.setSummary(savePathPreference.text);//摘要显示当前保存路径
            //设置点击监听器
            savePathPreference.setOnPreferenceClickListener(new SettingsPreferenceListener(this,0));

            keepExifPreference = findPreference("keep_exif");
            // The three listeners share one class and differ only in the index passed: 0 for the
            // save-path click, 1 for the EXIF change and 2 for the about click.
            keepExifPreference.setOnPreferenceChangeListener(new SettingsPreferenceListener(this,1));

            TextViewPreference aboutPreference = findPreference("about");
            aboutPreference.setOnPreferenceClickListener(new SettingsPreferenceListener(this,2));
        }

        @SuppressLint("WrongConstant")
        @Override
        public final void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
            super.onActivityResult(requestCode, resultCode, intent);
            // Only request code 1 with RESULT_OK and a returned intent is handled; any other
            // result leaves the save path unchanged.
            if (resultCode == Activity.RESULT_OK && intent != null && requestCode == 1) {
                Uri treeUri = intent.getData();
                intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                // Taking a persistable grant keeps read and write access to the chosen tree across
                // app restarts without asking again.
                getActivity().getContentResolver().takePersistableUriPermission(treeUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // 获取外部存储的根路径
                String rootPath = Environment.getExternalStorageDirectory().getPath();
                String separator = "/";
                String documentId = DocumentsContract.getTreeDocumentId(treeUri);
                // A tree on the primary volume has a document ID like "primary:Pictures/Out",
                // which gives rootPath + "/Pictures/Out", for example
                // "/storage/emulated/0/Pictures/Out". IDs of other volumes are ignored. Picking
                // the volume root gives "primary:", whose split drops the empty tail and has
                // length 1, so it is ignored too.
                String[] split = documentId.split(":");
                if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
                    //  /storage/emulated/0/  + 额外添加的文件夹
                    String realPath = rootPath + separator + split[1];
                    // 将选定的路径保存到Preference中
                    savePathPreference.setSummary(realPath);
                    // The summary and the preference's text are updated together so they show the
                    // same path.
                    savePathPreference.setText(realPath);
                }
            }
        }

        @Override
        public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            // Only the first permission result is checked. When it is granted the EXIF switch is
            // turned on; otherwise, or when a cancelled request brings none, a toast is shown and
            // the switch is left as it was.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                keepExifPreference.setChecked(true);
            } else {
                Toast.makeText(getActivity(), getString(R.string.media_location_toast),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}
