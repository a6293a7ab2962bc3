/*
 * Covers the edges of the batch flows: images that fail to convert or save, items that carry their
 * own scale and quality, replacing an original whose extension changes, and the title shown when
 * nothing shrank. Each test builds its activity from a hand-made intent, so it can set item fields
 * or the after-total directly. It then checks the files on disk and the latest toast.
 */
package com.cyvirex.piccompress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import model.ImageItem;

/** Rules and error paths the batch flows rest on. */
public class FlowsBatchRulesTest extends FlowsBatchSupport {

    @Test
    public void aFailedConversionStillAdvancesTheProgressButAddsNoBytes() throws Exception {
        File bad = new File(tmp.getRoot(), "bad.jpg");
        // Three bytes that decode as no image, saved under a .jpg name.
        Files.write(bad.toPath(), new byte[]{1, 2, 3});
        ArrayList<ImageItem> picked = items(image("a.png", 200, 100), new File(tmp.getRoot(), "gone.png"), bad);
        FormatConvertActivity convert = Robolectric.buildActivity(FormatConvertActivity.class, picked(FormatConvertActivity.class, picked)).setup().get();
        ArrayList<ImageItem> done = run(convert, R.id.format_convert_next, "FormatConvertActivity");
        assertTrue(new File(done.get(0).outputPath).length() > 0);
        assertNull(done.get(1).outputPath);
        // The missing source leaves no converted file behind.
        assertFalse(new File(tmp.getRoot(), "gone.jpg").exists());
        // an image that fails in its own format keeps its file
        assertNull(done.get(2).outputPath);
        assertTrue(bad.exists());

        // the result screen saves and puts back only what was converted
        File folder = new File(tmp.getRoot(), "saved");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("save_path", folder.getPath()).commit();
        Robolectric.setupContentProvider(MediaRequests.class, "media");
        BatchResultActivity screen = result("FormatConvertActivity", done, total(done, true));
        click(screen, R.id.btn_save);
        waitFor(() -> screen.saved);
        // Only the one converted item is saved, under the _compressed name with its new extension.
        assertArrayEquals(new String[]{"a_compressed.jpg"}, folder.list());
        click(screen, R.id.btn_replace);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The replace confirmation is pressed without checking its text, and 11 answers the
        // replace request.
        screen.onActivityResult(11, Activity.RESULT_OK, null);
        waitFor(() -> screen.getString(R.string.toast_replace).equals(ShadowToast.getTextOfLatestToast()));
        // The failed original still holds its three bytes, so replace skipped it.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(bad.toPath()));
    }

    @Test
    public void afterTargetSizeModeTheListKeepsEachItemsOwnSettings() throws Exception {
        ArrayList<ImageItem> picked = items(image("a.jpg", 400, 300), image("b.jpg", 200, 100));
        picked.get(0).scale = 0.25f;
        picked.get(0).quality = 30;
        picked.get(1).scale = 0.5f;
        picked.get(1).quality = 70;
        // FS_SELECTED makes the list use each item's own scale and quality, and this intent
        // carries no MASS or SCALE.
        Intent intent = picked(CompressListActivity.class, picked).putExtra("FS_SELECTED", true);
        CompressListActivity list = Robolectric.buildActivity(CompressListActivity.class, intent).setup().get();
        List<ImageItem> rows = list.adapter.items;
        waitFor(() -> rows.stream().allMatch(item -> item.compressedSize > 0));
        // Each side is multiplied by the item's own scale: 400 x 300 at 0.25 gives 100×75, and 200
        // x 100 at 0.5 gives 100×50. The list writes these with a × sign.
        String[] res = {"100×75", "100×50"};
        for (int i = 0; i < 2; i++) {
            ImageItem row = rows.get(i);
            assertEquals(measure(row), row.compressedSize);
            assertEquals(res[i], ((CompressViewHolder) list.recyclerView.findViewHolderForAdapterPosition(i)).resAfterText.getText().toString());
        }
    }

    @Test
    public void aFailedSaveToastsAndLeavingStillAsks() throws Exception {
        ArrayList<ImageItem> items = items(image("a.jpg", 200, 100));
        // An outputPath that names no existing file makes the save fail.
        items.get(0).outputPath = new File(tmp.getRoot(), "missing.jpg").getPath();
        BatchResultActivity screen = result("CompressListActivity", items, 1000);
        click(screen, R.id.btn_save);
        waitFor(() -> screen.progressBar.getVisibility() == View.GONE);
        assertEquals(screen.getString(R.string.toast_save_failed), ShadowToast.getTextOfLatestToast());
        click(screen, R.id.btn_home);
        // A failed save leaves the screen unsaved, so the home button still asks first.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void replacingAnOriginalOfAnotherFormatRenamesItToTheNewExtension() throws Exception {
        Robolectric.setupContentProvider(MediaRequests.class, "media");
        ArrayList<ImageItem> items = items(image("b.png", 240, 180));
        // Compressing b.png writes a JPEG, so replacing must put a .jpg file where the .png was.
        File output = new ImageCompressor(app).compressUri(items.get(0).uri, 0.5f, 60);
        items.get(0).outputPath = output.getPath();
        BatchResultActivity screen = result("CompressListActivity", items, output.length());
        click(screen, R.id.btn_replace);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        screen.onActivityResult(11, Activity.RESULT_OK, null);
        File renamed = new File(tmp.getRoot(), "b.jpg");
        waitFor(renamed::exists);
        assertFalse(new File(tmp.getRoot(), "b.png").exists());
        assertArrayEquals(Files.readAllBytes(output.toPath()), Files.readAllBytes(renamed.toPath()));
    }

    @Test
    public void theTitleSaysSoWhenNothingShrank() throws Exception {
        ArrayList<ImageItem> items = items(image("a.jpg", 200, 100));
        items.get(0).outputPath = items.get(0).uri.getPath();
        // An after-total one byte larger than the original leaves a negative saving, which
        // switches the title to its abnormal text.
        BatchResultActivity screen = result("CompressListActivity", items, items.get(0).size + 1);
        assertEquals(screen.getString(R.string.batch_result_title_abnormal), text(screen, R.id.result_title));
    }
}
