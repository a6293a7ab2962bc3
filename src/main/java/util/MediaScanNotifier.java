package util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to scan one file path, so the gallery sees a new or changed file.
 */
public class MediaScanNotifier {

    public MediaScanNotifier(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
