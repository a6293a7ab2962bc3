/*
 * End-to-end tests of the image picker, reached from the batch compress, batch resize and
 * more_func entries of the main screen and run under Robolectric against a fake MediaStore. Before
 * each test, images registers the Store provider under the media authority and writes four small
 * PNG files to a temporary folder. It then inserts one row per file and lets the resolver open
 * each row's URI as a stream of that file. open taps an entry and starts the picker with the
 * intent that entry launched. cell, confirm, apply and started then act on the grid and the
 * dialogs and read back what the next screen receives. The ad tests replace the static
 * TTAdNative.rewardFill, which noFill clears after each test.
 */
package matisse.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.cyvirex.piccompress.CompressMainActivity;
import com.cyvirex.piccompress.CompressModeActivity;
import com.cyvirex.piccompress.FormatConvertActivity;
import com.cyvirex.piccompress.R;
import com.cyvirex.piccompress.ResizeModeActivity;
import com.zhihu.matisse.internal.ui.BasePreviewActivity;
import com.zhihu.matisse.internal.ui.widget.MediaGrid;
import com.zhihu.matisse.ui.MatisseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import model.ImageItem;

/** The picker, opened from the three batch entries of the main screen, over a test MediaStore. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Files of the inserted rows, in insertion order; the deletion check reads files[1] from here.
     */
    private final File[] files = new File[4];

    /**
     * The device's part: MediaStore rows in an SQLite table; the files are in a temp folder and
     * their content is read through streams registered with the resolver.
     */
    public static class Store extends ContentProvider {
        /**
         * One table t holds every row, whatever URI a call uses.
         */
        SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database that lives as long as the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE t(_id INTEGER PRIMARY KEY, _data, bucket_id, bucket_display_name, _size, mime_type, date_added)");
            return true;
        }

        /**
         * Returns a one-element argument array when the URI ends in a numeric row id, and null
         * otherwise.
         */
        private static String[] id(Uri uri) {
            return uri.getLastPathSegment().matches("\\d+") ? new String[]{uri.getLastPathSegment()} : null;
        }

        @Override
        public Cursor query(Uri uri, String[] p, String where, String[] args, String order) {
            if (uri.getPath().contains("thumbnails")) return new MatrixCursor(p); // none: Glide reads the image
            // A URI ending in an id selects that one row; any other URI runs the caller's
            // selection and order over the whole table.
            return id(uri) != null ? db.query("t", p, "_id=?", id(uri), null, null, null) : db.query("t", p, where, args, null, null, order);
        }

        @Override
        public int delete(Uri uri, String where, String[] args) {
            // Deletes by the id at the end of the URI, which is what deleting a single image's URI
            // sends.
            return db.delete("t", "_id=?", id(uri));
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The row id from the insert becomes the new URI's last segment, so later calls on
            // that URI find the row by id; the first insert appends 1.
            return ContentUris.withAppendedId(uri, db.insert("t", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String where, String[] args) {
            return 0;
        }
    }

    @Before
    public void images() throws Exception {
        // media is the authority that MediaStore URIs use, so resolver calls on them reach Store.
        Robolectric.setupContentProvider(Store.class, "media");
        // Each row holds a file name, MIME type, bucket id and bucket name: a and b are in album
        // 1, Camera, and c and d are in album 2, Screenshots.
        String[][] rows = {{"a.jpg", "image/jpeg", "1", "Camera"}, {"b.png", "image/png", "1", "Camera"},
                {"c.webp", "image/webp", "2", "Screenshots"}, {"d.gif", "image/gif", "2", "Screenshots"}};
        for (int i = 0; i < rows.length; i++) {
            files[i] = tmp.newFile(rows[i][0]);
            try (FileOutputStream out = new FileOutputStream(files[i])) {
                // Every file holds a PNG whatever its name and MIME type, with widths running from
                // 40 to 43.
                Bitmap.createBitmap(40 + i, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ContentValues v = new ContentValues();
            v.put("_data", files[i].getPath());
            v.put("mime_type", rows[i][1]);
            v.put("bucket_id", rows[i][2]);
            v.put("bucket_display_name", rows[i][3]);
            // Recorded sizes of 1000 to 4000 bytes, not the files' real sizes.
            v.put("_size", 1000 * (i + 1));
            // date_added falls from 10 to 7, so a.jpg is the newest and d.gif the oldest.
            v.put("date_added", 10 - i);
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            // An effectively final copy of the array slot for the lambda, since i keeps changing.
            File file = files[i];
            // The insert returns the row's URI, with ids 1 to 4 in insertion order, and opening
            // that URI yields the file's bytes.
            shadowOf(resolver).registerInputStreamSupplier(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v), () -> {
                try {
                    return new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    // The supplier cannot throw checked exceptions, so a missing file becomes an
                    // unchecked one.
                    throw new RuntimeException(e);
                }
            });
        }
        // The media read permission is granted up front, so no permission request interrupts the
        // picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    @After
    public void noFill() {
        // Without this, the static fill would carry over from watchedAdUnlocks into later tests.
        TTAdNative.rewardFill = null;
    }

    private static void idle() {
        // Runs everything queued on the main looper up to the current clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the main screen's entry and opens the picker it starts. */
    private static MatisseActivity open(int entry, int requestCode) {
        CompressMainActivity main = Robolectric.buildActivity(CompressMainActivity.class).setup().get();
        main.findViewById(entry).performClick();
        // The main screen starts the picker for a result, and the requestCode extra tells which
        // entry opened it: 2, 3 or 4 in these tests.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(requestCode, intent.getIntExtra("requestCode", 0));
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, intent).setup().get();
        // Lets the picker's queries and grid binding finish before the test inspects them.
        idle();
        return picker;
    }

    private static MediaGrid cell(Activity picker, int position) {
        // Uses the child index, not the adapter position; the two match while every item is laid
        // out, as with these few rows.
        return (MediaGrid) ((RecyclerView) picker.findViewById(com.zhihu.matisse.R.id.picker_grid)).getChildAt(position);
    }

    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Applies the selection and returns the ids the started screen gets. */
    private static long[] apply(MatisseActivity picker, Class<?> screen) {
        // applyButton opens the confirmation, which started then accepts.
        picker.applyButton.performClick();
        return started(picker, screen);
    }

    private static long[] started(MatisseActivity picker, Class<?> screen) {
        confirm();
        // The next screen is started plainly, not for a result.
        Intent next = shadowOf(picker).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Handing off the selection finishes the picker.
        assertTrue(picker.isFinishing());
        // The chosen images travel as a list of ImageItem, and only their ids are compared.
        ArrayList<ImageItem> items = next.getParcelableArrayListExtra("extra_result_selectedItems");
        long[] ids = new long[items.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = items.get(i).id;
        return ids;
    }

    private static void tap(View view, long time, int action) {
        // Both taps of a double tap hit the same fixed point, x 60 and y 50.
        touch(view, time, action, 60);
    }

    private static void touch(View view, long time, int action, float x) {
        // Down time and event time are both time, with a single pointer at (x, 50).
        MotionEvent e = MotionEvent.obtain(time, time, action, x, 50, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void batchCompressShowsAlbumsPreviewsZoomsDeletesAndApplies() {
        MatisseActivity picker = open(R.id.batchCompress, 2);
        // all images of the three types (newest first), then each album
        assertEquals(3, picker.albums.getCount());
        View camera = picker.albums.getView(1, null, picker.albumSpinner);
        assertEquals("Camera", ((TextView) camera.findViewById(R.id.album_name)).getText().toString());
        // Camera's count covers its two rows, a.jpg and b.png.
        assertEquals("2", ((TextView) camera.findViewById(R.id.album_media_count)).getText().toString());
        View all = picker.albums.getView(0, null, picker.albumSpinner);
        assertEquals(picker.getString(R.string.album_name_all), ((TextView) all.findViewById(R.id.album_name)).getText().toString());
        assertEquals(4, ((RecyclerView) picker.findViewById(com.zhihu.matisse.R.id.picker_grid)).getChildCount());

        // Selected cells are numbered in the order they are picked, so the second one shows 2.
        cell(picker, 1).check.performClick();
        cell(picker, 2).check.performClick();
        idle();
        assertEquals("2", cell(picker, 2).check.getText().toString());
        // Opening a thumbnail starts the preview for a result, and the test builds the preview
        // screen from that intent.
        cell(picker, 2).thumbnail.performClick();
        Intent previewIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        BasePreviewActivity preview = Robolectric.buildActivity(BasePreviewActivity.class, previewIntent).setup().get();
        idle();
        ImageViewTouch image = (ImageViewTouch) ((ViewGroup) preview.findViewById(com.zhihu.matisse.R.id.picker_preview_image)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        tap(image, t, MotionEvent.ACTION_DOWN);
        // Two down-up pairs at the same spot within 120 ms make a double tap, which zooms the
        // image to scale 2.
        tap(image, t + 20, MotionEvent.ACTION_UP);
        tap(image, t + 100, MotionEvent.ACTION_DOWN);
        tap(image, t + 120, MotionEvent.ACTION_UP);
        idle();
        assertEquals(2f, image.getScale(), 0.001f);
        // a fast swipe to the left flings the zoomed image, and it stops at its right edge
        for (int i = 0; i < 200 && image.getDrawable() == null; i++) {
            idle();
            SystemClock.sleep(20);
        }
        float left = image.getBitmapRect().left;
        // The swipe moves 300 px left in 30 ms and ends at x 0.
        touch(image, t + 400, MotionEvent.ACTION_DOWN, 300);
        touch(image, t + 410, MotionEvent.ACTION_MOVE, 150);
        touch(image, t + 420, MotionEvent.ACTION_MOVE, 0);
        touch(image, t + 430, MotionEvent.ACTION_UP, 0);
        idle();
        assertTrue(image.getBitmapRect().left < left);
        // The fling stops with the image's right edge at the view's right edge, not past it.
        assertEquals(image.getWidth(), image.getBitmapRect().right, 0.5f);

        // After the delete is confirmed, the previewed file is gone and the preview finishes with
        // a toast.
        preview.deleteButton.performClick();
        confirm();
        assertFalse(files[1].exists());
        assertTrue(preview.isFinishing());
        assertEquals(preview.getString(com.zhihu.matisse.R.string.pic_deleted), ShadowToast.getTextOfLatestToast());
        // The preview's result is handed back to the picker by hand through receiveResult.
        shadowOf(picker).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        idle();
        // Once the result is received, the grid holds two items and one image stays selected.
        assertEquals(2, picker.adapter.items.size());
        assertEquals(1, picker.selection.items.size());
        // The remaining selection is id 1, the a.jpg row inserted first.
        assertEquals(1, apply(picker, CompressModeActivity.class)[0]);
    }

    @Test
    public void batchResizeSelectsTwoOfAnAlbumAndApplies() {
        MatisseActivity picker = open(R.id.batch_resize, 3);
        // Index 1 of the spinner is the Camera album.
        picker.albumSpinner.setSelection(1);
        idle();
        assertEquals(3, ((RecyclerView) picker.findViewById(com.zhihu.matisse.R.id.picker_grid)).getChildCount());
        cell(picker, 2).check.performClick();
        // Cells are picked out of grid order, and only the number of ids is checked.
        cell(picker, 1).check.performClick();
        assertEquals(2, apply(picker, ResizeModeActivity.class).length);
    }

    @Test
    public void formatConvertSelectsOneInGridOneInPreviewAndAppliesFromPreview() {
        MatisseActivity picker = open(R.id.more_func, 4);
        cell(picker, 1).check.performClick();
        // One image is checked in the grid and a second is opened in the preview and checked
        // there.
        cell(picker, 3).thumbnail.performClick();
        Intent previewIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        BasePreviewActivity preview = Robolectric.buildActivity(BasePreviewActivity.class, previewIntent).setup().get();
        preview.checkButton.performClick();
        // Applying from the preview finishes it; the picker then receives the preview's result,
        // confirms, and starts the format screen with both images.
        preview.applyButton.performClick();
        assertTrue(preview.isFinishing());
        shadowOf(picker).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        assertEquals(2, started(picker, FormatConvertActivity.class).length);
    }

    @Test
    public void adWithoutFillToastsLoadFailure() {
        MatisseActivity picker = open(R.id.batchCompress, 2);
        // With rewardFill null, no ad loads.
        picker.adButton.performClick();
        confirm();
        assertEquals(picker.getString(com.zhihu.matisse.R.string.reward_ad_load_fail), ShadowToast.getTextOfLatestToast());
        // A failed load leaves the picker locked.
        assertFalse(picker.unlocked);
    }

    @Test
    public void watchedAdUnlocks() {
        // A fake ad that stores the listener it is given and, when shown, reports a reward at
        // once.
        TTAdNative.rewardFill = new TTRewardVideoAd() {
            TTRewardVideoAd.RewardAdInteractionListener listener;

            @Override
            public void setRewardAdInteractionListener(RewardAdInteractionListener l) {
                listener = l;
            }

            @Override
            public void showRewardVideoAd(Activity activity) {
                // Reports the reward as verified, with amount 0 and an empty bundle.
                listener.onRewardArrived(true, 0, new Bundle());
            }
        };
        MatisseActivity picker = open(R.id.batchCompress, 2);
        picker.adButton.performClick();
        confirm();
        assertTrue(picker.unlocked);
        assertEquals(picker.getString(com.zhihu.matisse.R.string.reward_ad_unlock), ShadowToast.getTextOfLatestToast());
        // Unlocking hides the ad button.
        assertEquals(View.GONE, picker.adButton.getVisibility());
    }
}
