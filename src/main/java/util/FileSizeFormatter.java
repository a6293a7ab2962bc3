/*
 * Turns byte counts into display text and reads facts about an image Uri. Each method works on its
 * own, and the lookups print any failure instead of throwing it.
 */
package util;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.InputStream;
import java.util.Locale;

/**
 * Size texts and facts of an image Uri: whole kilobytes with "K", megabytes (callers add "M"),
 * pixel bounds, and the file path behind a Uri.
 */
public class FileSizeFormatter {

    public static String formatSize(long bytes) {
        // Integer division truncates, so 1535 bytes gives "1K" and anything under 1024 gives "0K".
        return bytes / 1024 + "K";
    }

    public static String toMegabytes(long bytes) {
        // Locale.US keeps the decimal point a dot, so 1572864 bytes gives "1.50".
        return String.format(Locale.US, "%.2f", bytes / 1024f / 1024f);
    }

    public static Point getImageSize(ContentResolver resolver, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded and no pixels are allocated, so the Options hold the size
        // after the call.
        options.inJustDecodeBounds = true;
        try (InputStream in = resolver.openInputStream(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // When the stream cannot be opened or decoded, the Point carries whatever outWidth and
        // outHeight hold at that point, because nothing is thrown.
        return new Point(options.outWidth, options.outHeight);
    }

    public static String getPath(ContentResolver resolver, Uri uri) {
        if (uri == null) return null;
        // File Uris already hold the path, so no query is needed.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            // Takes the DATA column of the first row. The method returns null when there is no
            // cursor, no row, or the query throws.
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
