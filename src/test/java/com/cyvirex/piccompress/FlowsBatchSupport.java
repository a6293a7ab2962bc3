/*
 * Shared base for Robolectric tests of the batch screens, run with native graphics so bitmaps
 * really encode and decode. Subclasses write seeded noisy images as files in a per-test temporary
 * folder, wrap them as ImageItem lists, and start screens with the extras a picker would send. The
 * screens compress on background threads, so the waiting helpers repeatedly drain the main looper
 * and poll a condition. run ties these steps together: it presses Next, keeps the progress dialog,
 * waits for the result screen's intent, then checks that intent against the dialog's progress and
 * the output files' sizes.
 */
package com.cyvirex.piccompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Random;
import java.util.function.BooleanSupplier;

import model.ImageItem;

/**
 * Helpers of the flows-batch tests: noisy images written as real files, the items the picker
 * stand-in sends, and waiting for the screens' background threads.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class FlowsBatchSupport {
    /**
     * A fresh folder for each test method, deleted afterwards, so files written by image never
     * leak between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected final Application app = RuntimeEnvironment.getApplication();

    /** A w x h image of random pixels, PNG or JPEG (quality 95) by the name's extension. */
    protected File image(String name, int w, int h) throws IOException {
        // The seed depends only on the dimensions, so the same size always gives identical pixels
        // and the same file size. For example, 40x30 seeds 40*31+30 = 1270.
        Random random = new Random(w * 31L + h);
        int[] pixels = new int[w * h];
        // Alpha is forced to 0xff so every pixel is opaque, while the random low 24 bits make the
        // picture hard to compress and keep encoded sizes large.
        for (int i = 0; i < pixels.length; i++) pixels[i] = 0xff000000 | random.nextInt(0x1000000);
        File file = new File(tmp.getRoot(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888)
                    .compress(name.endsWith("png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Stands in for the system media provider: grants write and delete requests with an intent. */
    public static class MediaRequests extends ContentProvider {
        /**
         * Extras of the latest call, kept so a test can check what the screen asked for, such as
         * the clip_data of URIs.
         */
        Bundle asked;

        /**
         * Whatever the method, it answers with a PendingIntent under "result", so a screen that
         * launches it waits for a result the test can then feed back.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            asked = extras;
            Bundle result = new Bundle();
            result.putParcelable("result", PendingIntent.getActivity(getContext(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
            return result;
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    protected static ArrayList<ImageItem> items(File... files) {
        ArrayList<ImageItem> items = new ArrayList<>();
        // Ids run from 1 in argument order. Each size is the file's length at call time, so the
        // files must be fully written before this call.
        for (File f : files) items.add(new ImageItem(items.size() + 1, Uri.fromFile(f), f.length()));
        return items;
    }

    /** The intent the picker stand-in starts a batch screen with. */
    protected Intent picked(Class<?> screen, ArrayList<ImageItem> items) {
        // The list travels under "extra_result_selectedItems", the key the batch screens read
        // their selection from.
        return new Intent(app, screen).putParcelableArrayListExtra("extra_result_selectedItems", items);
    }

    /** FileProvider keeps its roots in a static cache, while each Robolectric test has new folders. */
    static void resetFileProvider() throws ReflectiveOperationException {
        // Clearing the cache makes the next FileProvider lookup rebuild its roots from the current
        // test's folders; call this before a test shares a file through it.
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    protected static void idle() {
        // Runs main-looper tasks due within the next 500 ms of the paused clock, so delayed posts
        // such as dialog updates also take place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 1500 polls 20 ms apart, roughly 30 s, then the test fails. Each round first drains
        // the main looper, so callbacks posted from worker threads run before done is checked.
        for (int i = 0; i < 1500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits until the activity started another screen, and returns its intent. */
    protected static Intent waitStarted(Activity activity) throws InterruptedException {
        Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the one cell keeps it at
        // the moment it appears and hands it out of the lambda.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    protected static Point dims(String path) {
        // Only the header is decoded, twice, so no pixel memory is used; a missing or undecodable
        // file gives -1 values rather than an exception.
        return new Point(bounds(path).outWidth, bounds(path).outHeight);
    }

    /** The byte size the app measures for an item's settings. */
    protected static int measure(ImageItem item) {
        // Decodes the item's file path fully and returns element 2 of compressAndMeasure, the byte
        // size for the item's scale and quality. The URI must be a file: URI for getPath to name
        // the file.
        return ImageCompressor.compressAndMeasure(BitmapFactory.decodeFile(item.uri.getPath()), item.scale, item.quality, "no")[2];
    }

    protected BatchResultActivity result(String source, ArrayList<ImageItem> items, long after) {
        // TOTAL_SIZE is the sum of the items' recorded sizes, while AFTER_TOTAL_SIZE is passed
        // through as given, so a test can choose any after-size.
        Intent intent = new Intent(app, BatchResultActivity.class).putExtra("SELECTED_ITEMS", items).putExtra("SOURCE", source)
                .putExtra("TOTAL_SIZE", total(items, false)).putExtra("AFTER_TOTAL_SIZE", after);
        return Robolectric.buildActivity(BatchResultActivity.class, intent).setup().get();
    }

    protected static long total(ArrayList<ImageItem> items, boolean outputs) {
        long sum = 0;
        // With outputs false it sums item.size. With outputs true it sums output file lengths,
        // counting 0 for items without outputPath. For example, sizes 100 and 200 with one 80-byte
        // output give 300 and 80.
        for (ImageItem item : items) sum += !outputs ? item.size : item.outputPath == null ? 0 : new File(item.outputPath).length();
        return sum;
    }

    /** Presses Next, waits for the result screen and checks the progress and the total. */
    protected static ArrayList<ImageItem> run(Activity screen, int next, String source) throws Exception {
        click(screen, next);
        // Read straight after the click, before any waiting, so this is the progress dialog that
        // Next opened rather than any later dialog.
        ProgressDialog progress = (ProgressDialog) dialog();
        Intent result = waitStarted(screen);
        ArrayList<ImageItem> done = result.getParcelableArrayListExtra("SELECTED_ITEMS");
        // The progress must end at the number of items handed on, one step per processed image.
        assertEquals(done.size(), progress.getProgress());
        assertEquals(source, result.getStringExtra("SOURCE"));
        // The after-total the screen sends must match the bytes actually on disk in the output
        // files.
        assertEquals(total(done, true), result.getLongExtra("AFTER_TOTAL_SIZE", -1));
        return done;
    }
}
