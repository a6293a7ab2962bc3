/*
 * Drives the single-image flows through real activities under Robolectric with native graphics:
 * the main screen's permission prompt and pickers, OneCompressActivity's sliders and preview, and
 * OneResultActivity's save, delete, share, compare and replace actions. It also covers the
 * settings, about and privacy pages and up navigation. Tests chain screens by taking each started
 * intent from the shadow and building the next activity with it, so each step checks the extras
 * one screen hands to the next. Inputs are noisy 400x300 PNGs in the app's files directory, and
 * helpers click dialog buttons or feed back permission results in place of a user.
 */
package com.cyvirex.piccompress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.DialogInterface;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.webkit.WebView;
import android.provider.MediaStore;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import util.FileSizeFormatter;

/**
 * The single-image jobs driven like a user: main screen entries, compress with the sliders, and
 * the result screen's actions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlowsSingleScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A noisy 400x300 picture, so JPEG output is clearly smaller than PNG. */
    static Bitmap noisy() {
        // Seed 7 makes the pixels identical on every run. Red rises with x plus noise, green rises
        // with y, and blue is fully random, which keeps the picture costly to compress.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 400; x++) bitmap.setPixel(x, y, Color.rgb(x / 2 + random.nextInt(50), y / 2, random.nextInt(256)));
        return bitmap;
    }

    static File image(File dir, String name) throws Exception {
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A lossless PNG at 100 is much larger than the JPEG the app writes, so the saved-size
            // arithmetic in the result test is positive.
            noisy().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Each call consumes one started intent from the shadow. If nothing was started, the null
        // intent fails the check with an exception.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void clickDialog(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the system permission request the way the permission screen does. */
    private static void grant(Activity activity, int code, int result) {
        // The permission request is itself a started activity. Its intent names the permissions,
        // and the reply uses the same extra keys with one result per name.
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, names);
        // The request code identifies which entry asked, so the answer reaches the right branch of
        // the screen's result handling.
        assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    private static void drag(SeekBar bar, float fraction) {
        long t = SystemClock.uptimeMillis();
        // The touch starts at the left padding, value 0, and moves to the given fraction of the
        // track between the paddings. For example, width 500, paddings 20 and 20, and fraction
        // 0.25 give x = 20 + 0.25*460 = 135.
        int y = bar.getHeight() / 2, left = bar.getPaddingLeft();
        float x = left + fraction * (bar.getWidth() - left - bar.getPaddingRight());
        // DOWN, MOVE, UP in sequence, like a user's drag, so the bar reports its progress change
        // and the end of tracking.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, left, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static Bitmap shown(ImageView view) {
        // Works only while the view holds a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void mainEntriesAskForStorageThenOpenPickers() {
        CompressMainActivity main = Robolectric.buildActivity(CompressMainActivity.class).setup().get();
        int[] entries = {R.id.singleCompress, R.id.batchCompress, R.id.batch_resize, R.id.more_func};
        // Codes 1 to 4 follow the order of entries. Entry 1 starts the system ACTION_PICK picker;
        // the others start the Matisse picker with their code in the "requestCode" extra.
        for (int code = 1; code <= 4; code++) {
            main.findViewById(entries[code - 1]).performClick();
            // Each entry first shows an explanation dialog; only its positive button leads on to
            // the permission request.
            clickDialog(DialogInterface.BUTTON_POSITIVE);
            grant(main, code, PackageManager.PERMISSION_GRANTED);
            Intent started = shadowOf(main).getNextStartedActivity();
            if (code == 1) {
                assertEquals(Intent.ACTION_PICK, started.getAction());
            } else {
                assertEquals(MatisseActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(code, started.getIntExtra("requestCode", 0));
            }
        }
        main.findViewById(R.id.batch_resize).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // A denial shows the failure toast and opens no picker.
        grant(main, 3, PackageManager.PERMISSION_DENIED);
        assertEquals(main.getString(R.string.toast_request_permission_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        // A cancelled request brings no results at all.
        ShadowToast.reset();
        main.findViewById(R.id.batch_resize).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        // A cancelled request returns null data; it is handled like a denial.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.toast_request_permission_fail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Once granted, an entry opens the picker with no dialog.
        shadowOf(main).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The current latest dialog is saved so the next check proves that no new dialog appeared.
        android.app.Dialog last = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.batchCompress).performClick();
        assertSame(last, ShadowDialog.getLatestDialog());
        next(main, MatisseActivity.class);
        // The settings button opens SettingsActivity directly, with no permission step.
        main.findViewById(R.id.main_settings).performClick();
        next(main, SettingsActivity.class);
    }

    @Test
    public void pickedImageCompressesWithSlidersAndSaves() throws Exception {
        File source = image(app.getFilesDir(), "photo.png");
        Uri uri = Uri.fromFile(source);
        CompressMainActivity main = Robolectric.buildActivity(CompressMainActivity.class).setup().get();
        shadowOf(main).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        main.findViewById(R.id.singleCompress).performClick();
        // The picker's answer carries the file URI as data, and main then starts
        // OneCompressActivity with it.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        Intent open = next(main, OneCompressActivity.class);
        OneCompressActivity one = Robolectric.buildActivity(OneCompressActivity.class, open).setup().get();
        TextView info = one.findViewById(R.id.infoBar);
        // The info bar starts with the original resolution and the formatted file size. The
        // opening settings give 200x150, half of 400x300.
        assertTrue(info.getText().toString(), info.getText().toString().contains("400×300  " + FileSizeFormatter.formatSize(source.length())));
        assertTrue(info.getText().toString().contains("200×150"));
        // compressedStats[2] is the byte size at the opening settings, the baseline for the slider
        // checks.
        int sizeAtHalf = one.compressedStats[2];

        // Dragging to 10% of the quality bar sets quality below 50, and the label shows that value
        // exactly.
        drag(one.findViewById(R.id.mass_seekbar), 0.1f);
        assertEquals(String.valueOf(one.quality), ((TextView) one.findViewById(R.id.mass_curr_value)).getText().toString());
        assertTrue(one.quality < 50 && one.compressedStats[2] < sizeAtHalf);
        drag(one.findViewById(R.id.res_seekbar), 0.25f);
        // The label shows scale times 100, rounded, while width and height are truncated by the
        // int cast. For example, a scale of 0.23 shows "23%" and 92×69.
        int percent = Math.round(one.scale * 100);
        assertEquals(percent + "%", ((TextView) one.findViewById(R.id.res_curr_value)).getText().toString());
        int w = (int) (400 * one.scale), h = (int) (300 * one.scale);
        assertTrue(percent > 0 && percent < 50);
        // The info bar ends with the compressed resolution and formatted size, so both sliders
        // must have updated it.
        assertTrue(info.getText().toString().endsWith(w + "×" + h + " " + FileSizeFormatter.formatSize(one.compressedStats[2])));
        ImageView preview = one.findViewById(R.id.pinchImageView);
        assertEquals(w, shown(preview).getWidth());

        // Press and hold shows the original; release shows the compressed preview again.
        View compare = one.findViewById(R.id.compare);
        long t = SystemClock.uptimeMillis();
        // While pressed, the preview shows the original bitmap object itself. On release it shows
        // a compressed preview again, whose height is h.
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertSame(one.bitmap, shown(preview));
        compare.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(h, shown(preview).getHeight());

        one.findViewById(R.id.compress_pic_btn).performClick();
        Intent result = next(one, OneResultActivity.class);
        // The output file really has the chosen dimensions. The extras carry the raw resolution,
        // the raw size text, the stats array and the picked URI.
        assertEquals(new Point(w, h), FileSizeFormatter.getImageSize(app.getContentResolver(), Uri.fromFile(new File(result.getStringExtra("FILED_PATH")))));
        assertEquals(new Point(400, 300), result.getParcelableExtra("Raw_Resolution"));
        assertEquals(FileSizeFormatter.formatSize(source.length()), result.getStringExtra("Raw_Size"));
        assertArrayEquals(one.compressedStats, result.getIntArrayExtra("After_ResSize"));
        assertEquals(uri, result.getParcelableExtra("PicUri"));
    }

    @Test
    public void resultSavesDeletesSharesComparesAndReplaces() throws Exception {
        File source = image(app.getFilesDir(), "shot.png");
        File saveDir = new File(app.getFilesDir(), "saved");
        // commit writes synchronously, so the screens below read the folder set here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("save_path", saveDir.getPath()).commit();
        // A share intent opens the compress screen directly. With the untouched sliders the output
        // is a 200x150 JPEG.
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(source));
        OneCompressActivity one = Robolectric.buildActivity(OneCompressActivity.class, share).setup().get();
        one.findViewById(R.id.compress_pic_btn).performClick();
        OneResultActivity result = Robolectric.buildActivity(OneResultActivity.class, next(one, OneResultActivity.class)).setup().get();
        File output = new File(result.getIntent().getStringExtra("FILED_PATH"));
        // Both sizes are truncated to whole KB. The title gets the KB saved and the rounded
        // percent; for example, raw 300 and after 60 give 240 and 80.
        int rawK = (int) (source.length() / 1024), afterK = one.compressedStats[2] / 1024;
        assertEquals(result.getString(R.string.single_result_title, rawK - afterK, Math.round((float) (rawK - afterK) / rawK * 100f)),
                ((TextView) result.findViewById(R.id.result_title)).getText().toString());
        assertEquals(afterK + "K", ((TextView) result.findViewById(R.id.after_size)).getText().toString());

        result.findViewById(R.id.btn_save).performClick();
        // Save copies the output under the source's base name plus _compressed and .jpg, registers
        // the copy with the media scanner, then asks whether to delete the raw picture.
        File copy = new File(saveDir, "shot_compressed.jpg");
        assertArrayEquals(Files.readAllBytes(output.toPath()), Files.readAllBytes(copy.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(copy.getPath()));
        assertEquals(result.getString(R.string.tip_deleteRawPic), ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        // The provider is registered under the MediaStore authority, so the deletion request from
        // the positive button reaches it, and its clip_data must hold the source URI.
        FlowsBatchSupport.MediaRequests media = Robolectric.setupContentProvider(FlowsBatchSupport.MediaRequests.class, MediaStore.AUTHORITY);
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.fromFile(source), ((ClipData) media.asked.getParcelable("clip_data")).getItemAt(0).getUri());
        // The returned PendingIntent is started for a result with request code 2; answering OK
        // shows the deletion toast.
        ShadowActivity.IntentForResult delete = shadowOf(result).getNextStartedActivityForResult();
        assertEquals(2, delete.requestCode);
        shadowOf(result).receiveResult(delete.intent, Activity.RESULT_OK, null);
        assertEquals(result.getString(R.string.toast_del_done), ShadowToast.getTextOfLatestToast());
        // Once the raw picture is deleted, the replace button no longer has a click listener.
        assertNull(shadowOf((View) result.findViewById(R.id.btn_replace)).getOnClickListener());
        // Pressing save again only shows the toast_save message.
        result.findViewById(R.id.btn_save).performClick();
        assertEquals(result.getString(R.string.toast_save), ShadowToast.getTextOfLatestToast());

        FlowsBatchSupport.resetFileProvider();
        result.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(result).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent. Its stream is a content URI of the app's
        // FileProvider, and reading that URI gives the output file's bytes.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.cyvirex.piccompress.fileprovider", shared.getAuthority());
        try (InputStream in = app.getContentResolver().openInputStream(shared)) {
            assertArrayEquals(Files.readAllBytes(output.toPath()), in.readAllBytes());
        }

        // The thumbnail opens the comparison screen, which shows both resolutions as "WxH" text
        // and both pictures at full size.
        result.findViewById(R.id.result_thumbnail).performClick();
        PicCompareActivity compare = Robolectric.buildActivity(PicCompareActivity.class, next(result, PicCompareActivity.class)).setup().get();
        assertEquals("400x300", ((TextView) compare.findViewById(R.id.raw_res)).getText().toString());
        assertEquals("200x150", ((TextView) compare.findViewById(R.id.after_res)).getText().toString());
        assertEquals(400, shown(compare.findViewById(R.id.raw_pic)).getWidth());
        assertEquals(200, shown(compare.findViewById(R.id.after_pic)).getWidth());

        // Replace on a fresh result screen: after the deletion above the button is detached.
        result = Robolectric.buildActivity(OneResultActivity.class, result.getIntent()).setup().get();
        // Confirming replace writes the output's bytes over the source file.
        result.findViewById(R.id.btn_replace).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(Files.readAllBytes(output.toPath()), Files.readAllBytes(source.toPath()));
        assertEquals(result.getString(R.string.toast_replace), ShadowToast.getTextOfLatestToast());
        // btn_prev starts the main screen.
        result.findViewById(R.id.btn_prev).performClick();
        assertNotNull(next(result, CompressMainActivity.class));
    }

    @Test
    public void settingsAboutAndPrivacyPages() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        SettingsActivity.SettingsFragment fragment = (SettingsActivity.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings);
        // While no folder is stored, the summary is the default_save_path text.
        assertEquals(settings.getString(R.string.default_save_path), fragment.savePathPreference.getSummary());
        fragment.savePathPreference.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.getAction());
        // A tree URI of the primary volume's "Pictures/Out" maps to that path under external
        // storage, and the path becomes both the summary and the stored folder.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Pictures/Out")));
        String folder = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Out";
        assertEquals(folder, fragment.savePathPreference.getSummary());

        // After the two toggles, the latest dialog's positive button leads to a request for
        // ACCESS_MEDIA_LOCATION.
        fragment.keepExifPreference.performClick();
        fragment.keepExifPreference.performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Manifest.permission.ACCESS_MEDIA_LOCATION, shadowOf(settings).getLastRequestedPermission().requestedPermissions[0]);
        // Request code 999 is answered directly through the fragment. A denial and an empty,
        // cancelled answer both show media_location_toast.
        fragment.onRequestPermissionsResult(999, new String[]{Manifest.permission.ACCESS_MEDIA_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(settings.getString(R.string.media_location_toast), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        fragment.onRequestPermissionsResult(999, new String[0], new int[0]); // a cancelled request
        assertEquals(settings.getString(R.string.media_location_toast), ShadowToast.getTextOfLatestToast());
        fragment.keepExifPreference.performClick();
        fragment.keepExifPreference.performClick();
        // This time the dialog's negative button is pressed; keepExif then reads false below.
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        fragment.findPreference("keep_format").performClick();
        fragment.findPreference("del_raw").performClick();
        // A new ImageCompressor reads the stored preferences, so the chosen folder and the toggled
        // switches show up in its fields.
        ImageCompressor compressor = new ImageCompressor(settings);
        assertEquals(folder, compressor.savePath);
        assertTrue(compressor.keepFormat && !compressor.keepExif && !compressor.deleteRaw);

        fragment.findPreference("about").performClick();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next(settings, AboutActivity.class)).setup().get();
        String[] pages = {"privacy_policy", "user_agreement"};
        String[] urls = {"http://policy.example/privacyPolicy.html", "http://policy.example/userAgreement.html"};
        for (int i = 0; i < 2; i++) {
            // Each entry starts PrivacyWebView with a "content" key naming the page, and the web
            // view then loads that page's address.
            about.findViewById(i == 0 ? R.id.privacy_policy : R.id.user_agreement).performClick();
            PrivacyWebView page = Robolectric.buildActivity(PrivacyWebView.class, next(about, PrivacyWebView.class)).setup().get();
            assertEquals(pages[i], page.getIntent().getStringExtra("content"));
            assertEquals(urls[i], shadowOf((WebView) page.findViewById(R.id.privacy_webview)).getLastLoadedUrl());
        }
        about.findViewById(R.id.market_review).performClick();
        // Confirming the market dialog ends in the pick_market_error toast here.
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals(about.getString(R.string.pick_market_error), ShadowToast.getTextOfLatestToast());
        about.findViewById(R.id.contact_us).performClick();
        // Contact opens a chooser whose wrapped intent has a bare mailto: URI.
        Intent mail = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("mailto:"), mail.getData());
        // The filing number opens an ACTION_VIEW intent.
        about.findViewById(R.id.app_filing_num).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(about).getNextStartedActivity().getAction());

        fragment.findPreference("privacy").performClick();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next(settings, PrivacyActivity.class)).setup().get();
        String text = ((TextView) privacy.findViewById(R.id.privacyTextView)).getText().toString();
        // The privacy text is rendered from HTML: it starts with the heading, and no raw <p> tag
        // is left.
        assertTrue(text.startsWith("隐私政策") && !text.contains("<p>"));
    }

    @Test
    public void upArrowClosesAboutSettingsAndCompare() {
        for (Class<? extends Activity> screen : List.of(AboutActivity.class, SettingsActivity.class, PicCompareActivity.class)) {
            // Each screen is built with no intent at all, and the home item must still be handled
            // and finish the screen.
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
            assertTrue(screen.getName(), activity.isFinishing());
        }
    }

    @Test
    public void shareWithoutImageShowsToast() {
        // A share intent without EXTRA_STREAM shows toast_pic_deleted.
        Robolectric.buildActivity(OneCompressActivity.class, new Intent(Intent.ACTION_SEND)).setup();
        assertEquals(app.getString(R.string.toast_pic_deleted), ShadowToast.getTextOfLatestToast());
    }
}
