/*
 * Uses Glide to put square, centre-cropped thumbnails of uris into ImageViews.
 */
package common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads square, centre-cropped thumbnails through Glide.
 */
public final class ImageLoader {
    /**
     * Resize sets both sides of the square, and the placeholder shows until Glide delivers the
     * image.
     */
    public static void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri) {
        Glide.with(context)
                .load(uri)
                .apply(new RequestOptions().override(resize, resize).placeholder(placeholder).centerCrop())
                .into(imageView);
    }
}
