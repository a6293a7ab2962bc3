package util;

import android.content.Context;
import android.net.Uri;

/**
 * The file path of a content:// (MediaStore DATA) or file:// Uri, null if it has none.
 */
public class UriUtils {

    public static String getPath(Context context, Uri uri) {
        return FileSizeFormatter.getPath(context.getContentResolver(), uri);
    }
}
