/*
 * Checks, under Robolectric, the size strings of FileSizeFormatter, its reading of image bounds
 * from an encoded file, and how UriUtils and FileSizeFormatter turn a Uri into a filesystem path.
 * MediaRows is registered as the MediaStore provider partway through the path test, so the lookup
 * made before registration is expected to give null and the later ones see its single row.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Size texts (the result screen parses "K" back to an int), image bounds and the path behind a Uri.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowsSingleUtilTest {

    /** The media provider's DATA column for one row. */
    public static class MediaRows extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, so the one-value row fits only a
            // one-column projection such as DATA, because MatrixCursor rejects a row whose length
            // differs from its column count.
            MatrixCursor cursor = new MatrixCursor(projection);
            // Only id 42 gets a row; any other id, such as 7 below, gives an empty cursor.
            if (uri.getLastPathSegment().equals("42")) cursor.addRow(new Object[]{"/sdcard/DCIM/a.jpg"});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void sizesAreWholeKilobytesAndTwoDecimalMegabytes() {
        // Sizes are truncated rather than rounded: 1023 / 1024 is 0 and 2047 / 1024 is 1.
        assertEquals("0K", FileSizeFormatter.formatSize(1023));
        assertEquals("1K", FileSizeFormatter.formatSize(2047));
        // 5 * 1024 * 1024 = 5242880 bytes, which is 5120 K; the parse fails if the text holds
        // grouping separators or decimals.
        assertEquals(5120, Integer.parseInt(FileSizeFormatter.formatSize(5 * 1024 * 1024).replace("K", "")));
        // 1536 * 1024 = 1572864 bytes, exactly 1.5 MiB, written with two decimals.
        assertEquals("1.50", FileSizeFormatter.toMegabytes(1536 * 1024));
    }

    @Test
    public void imageSizeIsReadFromTheFileHeader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), "b.webp");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Odd, unequal sides (37 by 21) would show a swap of width and height.
            Bitmap.createBitmap(37, 21, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.WEBP, 80, out);
        }
        // Point equality compares x then y, so the width must come back as x.
        assertEquals(new Point(37, 21), FileSizeFormatter.getImageSize(app.getContentResolver(), Uri.fromFile(file)));
    }

    @Test
    public void pathComesFromFileUriOrMediaStoreRowElseNull() {
        Application app = RuntimeEnvironment.getApplication();
        // Uri.fromFile percent-encodes the space, and the path is expected back decoded.
        assertEquals("/x/y z.png", UriUtils.getPath(app, Uri.fromFile(new File("/x/y z.png"))));
        assertNull(UriUtils.getPath(app, Uri.parse("content://media/external/images/media/42")));
        // From here on, queries on the "media" authority reach MediaRows.
        Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "42");
        assertEquals("/sdcard/DCIM/a.jpg", UriUtils.getPath(app, row));
        // Both utilities must give the same path for the same row.
        assertEquals("/sdcard/DCIM/a.jpg", FileSizeFormatter.getPath(app.getContentResolver(), row));
        assertNull(UriUtils.getPath(app, Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
    }
}
