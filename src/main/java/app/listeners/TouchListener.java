/*
 * Press-and-hold comparison for two preview screens. While the finger is down the preview shows
 * the original bitmap. On release it shows that bitmap resized and recompressed with the screen's
 * current settings. Kind 0 reads bitmap, scale and mass from ItemAdjustActivity, and any other
 * kind reads bitmap, scale and quality from OneCompressActivity.
 */
package app.listeners;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvirex.piccompress.ImageCompressor;
import com.cyvirex.piccompress.ItemAdjustActivity;
import com.cyvirex.piccompress.OneCompressActivity;
import com.cyvirex.piccompress.PinchImageView;

public final class TouchListener implements View.OnTouchListener  {
    public final PinchImageView imageView;
    public final AppCompatActivity activity;
    public final int kind;
    public final ImageView view;

    public TouchListener(AppCompatActivity activity, ImageView view, PinchImageView imageView, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = view;
        this.imageView = imageView;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        // This is always true, so the listener consumes every event, moves included, and the
        // touched view's own click handling never runs.
        boolean isDone = true;
        PinchImageView previewImage;
        View view;
        AppCompatActivity activity;
        switch (kind) {
            case 0: {
                previewImage = this.imageView;
                view = this.view;
                activity = this.activity;
                // setPressed is set by hand because consuming the events keeps the view from
                // updating its pressed state itself.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setPressed(true);
                    // 按下原图
                    ImageCompressor.showPreview(previewImage, ((ItemAdjustActivity) activity).bitmap);
                }
                // The compressed preview is recomputed from the source bitmap on each release
                // rather than cached, so it reflects any scale or mass changed since.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setPressed(false);
                    // 恢复压缩/形变图片
                    ImageCompressor.showPreview(previewImage, ImageCompressor.resizeAndCompress(((ItemAdjustActivity) activity).bitmap, ((ItemAdjustActivity) activity).scale, ((ItemAdjustActivity) activity).mass));
                }
                break;
            }
            default: {
                previewImage = this.imageView;
                view = this.view;
                activity = this.activity;
                // Same flow as kind 0, except the quality field of OneCompressActivity replaces
                // mass.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setPressed(true);
                    // 按下原图
                    ImageCompressor.showPreview(previewImage, ((OneCompressActivity) activity).bitmap);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.setPressed(false);
                    // 恢复压缩/形变图片
                    ImageCompressor.showPreview(previewImage, ImageCompressor.resizeAndCompress(((OneCompressActivity) activity).bitmap, ((OneCompressActivity) activity).scale, ((OneCompressActivity) activity).quality));
               }
            }
        }
        return isDone;
    }
}
