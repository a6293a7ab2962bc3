/*
 * Exercises the batch compress path one screen at a time. The mode activity turns the user's
 * choice into MASS and SCALE extras, or into per-image settings in target-size mode. The list
 * activity measures each row's compressed size in the background and hands one row to the adjust
 * activity and back, and its compress button writes the outputs. Each test builds an activity from
 * an intent made by the picked helper, reads the intent that activity started next and feeds it to
 * the following activity. Intent extras are therefore the only state passed between screens.
 */
package com.cyvirex.piccompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Point;
import android.widget.SeekBar;

import androidx.exifinterface.media.ExifInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.listeners.CompressResultTask;
import model.ImageItem;
import util.FileSizeFormatter;

/** Batch compress: mode screen, list screen, adjust screen and the compress run. */
public class FlowsBatchCompressTest extends FlowsBatchSupport {

    /**
     * Puts the picked images into the starting intent and runs the mode screen through setup to
     * the resumed state.
     */
    private CompressModeActivity mode(ArrayList<ImageItem> picked) {
        return Robolectric.buildActivity(CompressModeActivity.class, picked(CompressModeActivity.class, picked)).setup().get();
    }

    private CompressListActivity list(ArrayList<ImageItem> picked, int mass, float scale) {
        // Supplies the extras a mode screen would send: MASS as the quality, SCALE as a factor,
        // and TOTAL_SIZE as the sum of the original file sizes, which total computes when its flag
        // is false.
        Intent intent = picked(CompressListActivity.class, picked).putExtra("MASS", mass).putExtra("SCALE", scale)
                .putExtra("TOTAL_SIZE", total(picked, false));
        return Robolectric.buildActivity(CompressListActivity.class, intent).setup().get();
    }

    @Test
    public void modeScreenShowsPickedImagesAndSendsSmartOrQualityScaleChoice() throws Exception {
        ArrayList<ImageItem> picked = items(image("a.jpg", 320, 240), image("b.png", 200, 150), image("c.jpg", 120, 160));
        CompressModeActivity mode = mode(picked);
        assertEquals(3, mode.picGrid.getChildCount());
        assertEquals(mode.getString(R.string.mode_pic_num, 3), text(mode, R.id.mode_pic_num));
        assertEquals(FileSizeFormatter.formatSize(total(picked, false)), text(mode, R.id.mode_pic_size));

        click(mode, R.id.mode_small);
        click(mode, R.id.mode_next);
        Intent next = shadowOf(mode).getNextStartedActivity();
        assertEquals(CompressListActivity.class.getName(), next.getComponent().getClassName());
        // mode_small sends a fixed preset of quality 30 and scale 0.8, whatever the seek bars
        // hold.
        assertEquals(30, next.getIntExtra("MASS", 0));
        assertEquals(0.8f, next.getFloatExtra("SCALE", 0), 0);
        assertEquals(total(picked, false), next.getLongExtra("TOTAL_SIZE", 0));

        // resolution mode sends what its untouched seek bars show, not Smart mode's preset
        click(mode, R.id.mode3);
        click(mode, R.id.mode_next);
        next = shadowOf(mode).getNextStartedActivity();
        assertEquals(((SeekBar) mode.findViewById(R.id.mode_mass_seekbar)).getProgress(), next.getIntExtra("MASS", 0));
        // The extras are compared with the bars' own progress because their starting values come
        // from the layout. SCALE is the resolution bar's percent divided by 100.
        assertEquals(((SeekBar) mode.findViewById(R.id.mode_res_seekbar)).getProgress() / 100f, next.getFloatExtra("SCALE", 0), 0);
        ((SeekBar) mode.findViewById(R.id.mode_mass_seekbar)).setProgress(65);
        ((SeekBar) mode.findViewById(R.id.mode_res_seekbar)).setProgress(40);
        assertEquals(mode.getString(R.string.mode_res_title, 40), text(mode, R.id.mode_res_title));
        click(mode, R.id.mode_next);
        next = shadowOf(mode).getNextStartedActivity();
        assertEquals(65, next.getIntExtra("MASS", 0));
        // Resolution bar progress of 40 becomes a scale of 40 / 100f = 0.4.
        assertEquals(0.4f, next.getFloatExtra("SCALE", 0), 0);
    }

    @Test
    public void targetSizeModeFitsEachImageWithProgress() throws Exception {
        // gone.jpg is only a path and is never created, so it plays an image that cannot be read.
        ArrayList<ImageItem> picked = items(image("a.jpg", 400, 300), image("b.jpg", 240, 180), new File(tmp.getRoot(), "gone.jpg"));
        CompressModeActivity mode = mode(picked);
        click(mode, R.id.mode2);
        ((SeekBar) mode.findViewById(R.id.fs_seekbar)).setProgress(2);
        // Step 2 of the target-size bar shows 20K, and the same target goes out below as SIZE 20.
        assertEquals("20K", text(mode, R.id.fs_textview));
        click(mode, R.id.mode_next);
        ProgressDialog progress = (ProgressDialog) dialog();
        // The progress dialog counts images, so its maximum is 3, which includes the unreadable
        // file.
        assertEquals(3, progress.getMax());

        Intent next = waitStarted(mode);
        // Every image advances the bar once, including the one that failed, so the bar ends at 3.
        assertEquals(3, progress.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(next.getBooleanExtra("FS_SELECTED", false));
        assertEquals(20, next.getIntExtra("SIZE", 0));
        ArrayList<ImageItem> fitted = next.getParcelableArrayListExtra("extra_result_selectedItems");
        // Only the first two items are sized. measure returns the compressed byte count under the
        // item's own scale and quality. After integer division by 1024, a delta of 8 accepts
        // anything from 12 K to 28 K.
        for (ImageItem item : fitted.subList(0, 2)) {
            // each image gets its own scale and quality, and they land near the 20 K target
            assertEquals(20, measure(item) / 1024, 8);
        }
        // an image that cannot be read keeps its settings, and compressing gives it no output
        assertEquals(picked.get(2).quality, fitted.get(2).quality);
        // The list screen is built from the fitting result and run with its compress button. The
        // source name tells the result screen which flow produced the items.
        ArrayList<ImageItem> done = run(Robolectric.buildActivity(CompressListActivity.class, next).setup().get(), R.id.compress_btn, "CompressListActivity");
        assertTrue(new File(done.get(1).outputPath).exists());
        assertNull(done.get(2).outputPath);
    }

    @Test
    public void listMeasuresRowsSortsAndTakesTheAdjustedRow() throws Exception {
        ArrayList<ImageItem> picked = items(image("a.jpg", 400, 300), image("b.jpg", 160, 120), image("c.jpg", 280, 210));
        CompressListActivity list = list(picked, 50, 0.5f);
        List<ImageItem> rows = list.adapter.items;
        // Sizes are measured off the main thread, so the test waits until every row has a non-zero
        // compressedSize. It then idles the looper so the bound views can show those sizes.
        waitFor(() -> rows.stream().allMatch(item -> item.compressedSize > 0));
        idle();
        for (int i = 0; i < 3; i++) {
            CompressViewHolder holder = (CompressViewHolder) list.recyclerView.findViewHolderForAdapterPosition(i);
            assertEquals(measure(rows.get(i)), rows.get(i).compressedSize);
            assertEquals(FileSizeFormatter.formatSize(rows.get(i).compressedSize), holder.sizeAfterText.getText().toString());
        }
        // a task whose row was meanwhile rebound to another image measures its own image and leaves the row alone
        CompressViewHolder rebound = (CompressViewHolder) list.recyclerView.findViewHolderForAdapterPosition(1);
        long size = rows.get(0).compressedSize;
        // Clearing row 0's size and the holder's dimensions makes both effects of the direct run
        // below visible. The size comes back, but the holder stays untouched because it is bound
        // to a different row.
        rows.get(0).compressedSize = 0;
        rebound.dimensions = null;
        new CompressResultTask(list.adapter, rebound, rows.get(0), "jpg").run();
        idle();
        assertEquals(size, rows.get(0).compressedSize);
        assertNull(rebound.dimensions);

        // The first click sorts by compressed size in ascending order and the second reverses it.
        // The strict comparisons need three distinct sizes, which the three differently sized
        // images provide.
        list.sortButton.performClick();
        assertTrue(rows.get(0).compressedSize < rows.get(1).compressedSize && rows.get(1).compressedSize < rows.get(2).compressedSize);
        list.sortButton.performClick();
        assertTrue(rows.get(0).compressedSize > rows.get(1).compressedSize && rows.get(1).compressedSize > rows.get(2).compressedSize);
        idle();

        // Row 0 is captured before the click because the adjust result must land on this item even
        // after the sort moved it.
        ImageItem first = rows.get(0);
        list.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult open = shadowOf(list).getNextStartedActivityForResult();
        // The adjust screen is opened for a result, with request code 1 and the row's Uri as its
        // key.
        assertEquals(1, open.requestCode);
        assertEquals(first.uri, open.intent.getParcelableExtra("Uri"));
        ItemAdjustActivity adjust = Robolectric.buildActivity(ItemAdjustActivity.class, open.intent).setup().get();
        SeekBar quality = adjust.findViewById(R.id.mass_seekbar);
        quality.setProgress(20);
        // Setting the progress does not fire the stop-tracking callback, so the test calls it by
        // hand before applying.
        shadowOf(quality).getOnSeekBarChangeListener().onStopTrackingTouch(quality);
        click(adjust, R.id.btn_apply_this);
        assertTrue(adjust.isFinishing());

        // Returning the adjust screen's result intent to the list updates the matching item to
        // quality 20 and measures it again.
        shadowOf(list).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(adjust).getResultIntent());
        idle();
        assertEquals(20, first.quality);
        assertEquals(measure(first), first.compressedSize);
        CompressViewHolder holder = (CompressViewHolder) list.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(FileSizeFormatter.formatSize(first.compressedSize), holder.sizeAfterText.getText().toString());
    }

    @Test
    public void compressWritesEachImageWithProgressAndOpensTheResult() throws Exception {
        // Creates the parent folder before c.jpg is written under Android/data.
        new File(tmp.getRoot(), "Android/data").mkdirs();
        File a = image("a.jpg", 400, 300);
        ExifInterface exif = new ExifInterface(a);
        // A Make tag in a.jpg gives the test a marker that has to survive compression.
        exif.setAttribute(ExifInterface.TAG_MAKE, "Maker");
        exif.saveAttributes();
        ArrayList<ImageItem> picked = items(image("Android/data/c.jpg", 100, 80), a, image("b.png", 240, 180));
        CompressListActivity list = list(picked, 40, 0.5f);
        ArrayList<ImageItem> done = run(list, R.id.compress_btn, "CompressListActivity");
        // Outputs keep each base name, but b.png comes out as b.jpg, so these outputs are JPEG
        // whatever the input format.
        assertTrue(done.get(1).outputPath.endsWith("a.jpg") && done.get(2).outputPath.endsWith("b.jpg"));
        // A scale of 0.5 halves each side: 400 x 300 becomes 200 x 150, and 240 x 180 becomes 120
        // x 90.
        assertEquals(new Point(200, 150), dims(done.get(1).outputPath));
        assertEquals(new Point(120, 90), dims(done.get(2).outputPath));
        // only the file under Android/data loses its EXIF, not the images after it
        assertEquals("Maker", new ExifInterface(done.get(1).outputPath).getAttribute(ExifInterface.TAG_MAKE));
    }
}
