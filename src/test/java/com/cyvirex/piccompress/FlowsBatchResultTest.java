/*
 * Tests the batch result activity, fed with items whose outputs ImageCompressor has already
 * written. The source name in the starting intent chooses the title and caption strings. The
 * screen's saved flag is set by the save and replace actions and decides whether leaving the
 * screen asks first. Replace and the delete offer each raise an intent-sender request, which the
 * test answers itself by calling onActivityResult with that request's code. Sharing goes through
 * the FileProvider, and the test reads every stream back to check it.
 */
package com.cyvirex.piccompress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import model.ImageItem;
import util.FileSizeFormatter;

/** Batch result screen: titles and totals, compare, save, replace, share and leaving. */
public class FlowsBatchResultTest extends FlowsBatchSupport {

    /** Two picked images, compressed by the app to half size at quality 40. */
    private ArrayList<ImageItem> compressed() throws Exception {
        ArrayList<ImageItem> items = items(image("a.jpg", 400, 300), image("b.jpg", 240, 180));
        // compressUri at scale 0.5 and quality 40 writes 200 x 150 and 120 x 90 files, and each
        // item records the returned file's path.
        for (ImageItem item : items) item.outputPath = new ImageCompressor(app).compressUri(item.uri, 0.5f, 40).getPath();
        return items;
    }

    private BatchResultActivity result(String source, ArrayList<ImageItem> items) {
        // The after-total handed to the screen is the summed size of the output files, which total
        // computes when its flag is true.
        return result(source, items, total(items, true));
    }

    /** Checks the message of the latest dialog and presses its positive button. */
    private static void confirm(Activity activity, int message) {
        AlertDialog dialog = (AlertDialog) dialog();
        assertEquals(activity.getString(message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // idle runs whatever the button posted before the caller checks the outcome.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    @Test
    public void titlesAndTotalsFollowTheSource() throws Exception {
        ArrayList<ImageItem> items = compressed();
        long before = total(items, false), after = total(items, true);
        String saved = FileSizeFormatter.formatSize(before - after);
        // The saved share is rounded to a whole percent: for example, 100000 bytes before and
        // 30000 after gives 70000 / 100000 * 100 = 70.
        int percent = Math.round((float) (before - after) / before * 100);
        // Each source name selects a title string, filled with the saved size and percent, and a
        // caption string.
        String[] sources = {"CompressListActivity", "ResizeModeActivity", "FormatConvertActivity"};
        int[] titles = {R.string.batch_result_title, R.string.resize_result_percent, R.string.format_convert_result_percent};
        int[] processed = {R.string.compressed_title, R.string.resized_title, R.string.format_converted};
        for (int i = 0; i < 3; i++) {
            BatchResultActivity screen = result(sources[i], items);
            assertEquals(screen.getString(titles[i], saved, percent), text(screen, R.id.result_title));
            assertEquals(screen.getString(processed[i]), text(screen, R.id.processed_title));
            assertEquals(FileSizeFormatter.formatSize(before), text(screen, R.id.raw_size));
            assertEquals(FileSizeFormatter.formatSize(after), text(screen, R.id.after_total_size));
            assertEquals(screen.getString(R.string.result_pic_num, 2), text(screen, R.id.after_num));
            assertEquals("400 x 300", text(screen, R.id.raw_res));
            // For the convert source, the after resolution repeats the original 400 x 300 even
            // though these outputs are half size. The other sources show the first output's 200 x
            // 150.
            assertEquals(i == 2 ? "400 x 300" : "200 x 150", text(screen, R.id.after_res));
            assertEquals(2, screen.resultPicGrid.getChildCount());
        }
    }

    @Test
    public void thumbnailOpensTheCompareScreenWithBothSides() throws Exception {
        ArrayList<ImageItem> items = compressed();
        BatchResultActivity screen = result("CompressListActivity", items);
        // Clicking the second thumbnail sends that item's original Uri as PicUri.
        screen.resultPicGrid.getChildAt(1).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(items.get(1).uri, open.getParcelableExtra("PicUri"));
        PicCompareActivity compare = Robolectric.buildActivity(PicCompareActivity.class, open).setup().get();
        assertEquals(FileSizeFormatter.formatSize(items.get(1).size), text(compare, R.id.raw_size));
        assertEquals(FileSizeFormatter.formatSize(new File(items.get(1).outputPath).length()), text(compare, R.id.after_size));
        // The compare screen writes the resolution without spaces.
        assertEquals("120x90", text(compare, R.id.after_res));

        // with both files gone the screen still opens, with empty sides
        new File(items.get(1).uri.getPath()).delete();
        // With both files deleted, the screen falls back to a zero size and an image view without
        // a drawable.
        new File(items.get(1).outputPath).delete();
        compare = Robolectric.buildActivity(PicCompareActivity.class, open).setup().get();
        assertEquals(FileSizeFormatter.formatSize(0), text(compare, R.id.after_size));
        assertNull(((ImageView) compare.findViewById(R.id.after_pic)).getDrawable());
    }

    @Test
    public void saveCopiesIntoTheSaveFolderThenOffersToDeleteTheOriginals() throws Exception {
        File folder = new File(tmp.getRoot(), "saved");
        // The save folder is read from the save_path key in the default preferences.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("save_path", folder.getPath()).commit();
        // Registers MediaRequests under the media authority so that the screen's media calls reach
        // it.
        Robolectric.setupContentProvider(MediaRequests.class, "media");
        ArrayList<ImageItem> items = compressed();
        BatchResultActivity screen = result("CompressListActivity", items);
        click(screen, R.id.btn_save);
        waitFor(() -> screen.saved);
        // The saved copies are byte-identical to the outputs and carry a _compressed suffix before
        // the extension.
        assertArrayEquals(bytes(items.get(0).outputPath), bytes(folder + "/a_compressed.jpg"));
        assertArrayEquals(bytes(items.get(1).outputPath), bytes(folder + "/b_compressed.jpg"));
        assertEquals(screen.getString(R.string.toast_save), ShadowToast.getTextOfLatestToast());

        // After saving, a dialog offers to delete the originals. Confirming it raises a request
        // with code 22, which the test grants with RESULT_OK.
        confirm(screen, R.string.tip_deleteRawPic);
        assertEquals(22, shadowOf(screen).getLastIntentSenderRequest().requestCode);
        screen.onActivityResult(22, Activity.RESULT_OK, null);
        // Deletion runs in the background and ends by hiding the progress bar.
        waitFor(() -> screen.progressBar.getVisibility() == View.GONE);
        assertFalse(new File(items.get(0).uri.getPath()).exists() || new File(items.get(1).uri.getPath()).exists());

        // Once the results are saved, the home button leaves without asking.
        click(screen, R.id.btn_home);
        assertEquals(CompressMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void replaceCopiesTheOutputsOverTheOriginals() throws Exception {
        Robolectric.setupContentProvider(MediaRequests.class, "media");
        ArrayList<ImageItem> items = compressed();
        // the second original stands behind a content uri with no file path
        File original = new File(app.getExternalCacheDir(), "original.jpg");
        // The second original is copied into the external cache so the FileProvider can serve it,
        // and the item's Uri is swapped for the content Uri.
        Files.copy(new File(items.get(1).uri.getPath()).toPath(), original.toPath());
        resetFileProvider();
        items.get(1).uri = FileProvider.getUriForFile(app, "com.cyvirex.piccompress.fileprovider", original);
        BatchResultActivity screen = result("CompressListActivity", items);
        click(screen, R.id.btn_replace);
        confirm(screen, R.string.btn_replace_msg);
        // Replace uses request code 11, not the delete request's 22.
        assertEquals(11, shadowOf(screen).getLastIntentSenderRequest().requestCode);
        screen.onActivityResult(11, Activity.RESULT_OK, null);
        waitFor(() -> screen.getString(R.string.toast_replace).equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(bytes(items.get(0).outputPath), bytes(items.get(0).uri.getPath()));
        assertArrayEquals(bytes(items.get(1).outputPath), bytes(original.getPath()));
        // Replacing also counts as saved.
        assertTrue(screen.saved);
    }

    @Test
    public void shareSendsEveryOutputThroughTheFileProvider() throws Exception {
        ArrayList<ImageItem> items = compressed();
        BatchResultActivity screen = result("ResizeModeActivity", items);
        resetFileProvider();
        click(screen, R.id.btn_share);
        // The started intent carries the actual send intent in EXTRA_INTENT, the way a chooser
        // does.
        Intent send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        for (int i = 0; i < 2; i++) {
            assertEquals("com.cyvirex.piccompress.fileprovider", streams.get(i).getAuthority());
            // Reading each stream back through the content resolver proves the provider serves the
            // output bytes.
            try (InputStream in = app.getContentResolver().openInputStream(streams.get(i))) {
                assertArrayEquals(bytes(items.get(i).outputPath), in.readAllBytes());
            }
        }
    }

    @Test
    public void leavingUnsavedAsksFirst() throws Exception {
        BatchResultActivity screen = result("FormatConvertActivity", compressed());
        click(screen, R.id.btn_home);
        // An unsaved screen stays open until the leave dialog is confirmed.
        assertFalse(screen.isFinishing());
        confirm(screen, R.string.msg_leave_activity);
        assertTrue(screen.isFinishing());
        assertEquals(CompressMainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
