package com.cyvirex.piccompress;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.InputStream;

import model.ImageItem;

/**
 * Writes one picked image to a new path in another format. The callers pass no Context, so the
 * image is read through the running application's ContentResolver.
 */
public final class ImageConverter {

    public static boolean convertFormat(ImageItem item, String newPath, Bitmap.CompressFormat format, int quality) {
        try {
            Application app = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            Bitmap bitmap;
            try (InputStream in = app.getContentResolver().openInputStream(item.uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            if (bitmap == null) return false;
            try (FileOutputStream out = new FileOutputStream(newPath)) {
                return bitmap.compress(format, quality, out);
            } finally {
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
