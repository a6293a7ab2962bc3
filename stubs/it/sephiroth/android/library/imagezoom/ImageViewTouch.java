package it.sephiroth.android.library.imagezoom;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

import app.listeners.ZoomGestureListener;

/**
 * Stand-in for the zoomable image view that the image picker library (a modified Matisse, not
 * served by any registry) carries for its preview; only the members the project uses. The image
 * is fitted into the view; the user's zoom (1 to 3) and moves are kept in a second matrix.
 * Taps, double taps, scrolls and flings go to ZoomGestureListener kind 1, pinches to mScaleDetector.
 */
public class ImageViewTouch extends AppCompatImageView {
    /** Double tap zooms. */
    public boolean mDoubleTapEnabled = true;
    /** Scroll and fling move the image. */
    public boolean mScrollEnabled = true;
    /** Set once the user has zoomed or moved the image. */
    public boolean mUserScaled;
    /** Double-tap zoom step, and its direction (1 up, -1 back to 1). */
    public float mScaleFactor = 1f;
    public int mDoubleTapDirection = 1;
    public final ScaleGestureDetector mScaleDetector;
    public final GestureDetector gestures;
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    /** Scroll delta, reused by each scroll. */
    public final RectF mScrollRect = new RectF();
    /** Single-tap listener, set by the preview. */
    public Object mSingleTapListener;
    public final Matrix user = new Matrix();
    public final Matrix display = new Matrix();

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestures = new GestureDetector(context, new ZoomGestureListener(this, 1));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                mUserScaled = true;
                zoomTo(Math.min(getMaxScale(), Math.max(getMinScale(), getScale() * detector.getScaleFactor())),
                        detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        if (!mScaleDetector.isInProgress()) {
            gestures.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // also called by the super constructor, before this class's fields exist
        if (display != null) {
            apply();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        apply();
    }

    /** Shows the image fitted and centred, then moved by the user matrix. */
    public void apply() {
        Drawable d = getDrawable();
        display.reset();
        if (d != null && d.getIntrinsicWidth() > 0 && getWidth() > 0) {
            float s = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
            display.setScale(s, s);
            display.postTranslate((getWidth() - d.getIntrinsicWidth() * s) / 2, (getHeight() - d.getIntrinsicHeight() * s) / 2);
        }
        display.postConcat(user);
        setImageMatrix(display);
    }

    public float getScale() {
        float[] values = new float[9];
        user.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    public float getMinScale() {
        return 1f;
    }

    public float getMaxScale() {
        return 3f;
    }

    /** Where the image is drawn now. */
    public RectF getBitmapRect() {
        Drawable d = getDrawable();
        RectF rect = d == null ? new RectF() : new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        display.mapRect(rect);
        return rect;
    }

    /** Zooms to scale about (x, y) over duration ms. */
    public void zoomTo(float scale, float x, float y, float duration) {
        long start = System.currentTimeMillis();
        float from = getScale();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                float t = Math.min(duration, System.currentTimeMillis() - start) / duration;
                zoomTo(from + (scale - from) * t, x, y);
                if (t < 1) {
                    mHandler.post(this);
                }
            }
        });
    }

    public void zoomTo(float scale, float x, float y) {
        float s = scale / getScale();
        user.postScale(s, s, x, y);
        apply();
        center();
    }

    /** Moves the image by (dx, dy). */
    public void panBy(float dx, float dy) {
        user.postTranslate(dx, dy);
        apply();
    }

    /** Cuts the scroll delta in scroll.left/top so no edge of a larger-than-view image comes in. */
    public void updateRect(RectF bitmap, RectF scroll) {
        scroll.left = clip(scroll.left, bitmap.left, bitmap.right, getWidth());
        scroll.top = clip(scroll.top, bitmap.top, bitmap.bottom, getHeight());
    }

    public static float clip(float delta, float start, float end, float size) {
        return end - start <= size ? 0 : Math.max(size - end, Math.min(-start, delta));
    }

    /** Centres the image on each axis where it is smaller than the view, else closes any gap. */
    public void center() {
        RectF r = getBitmapRect();
        panBy(settle(r.left, r.right, getWidth()), settle(r.top, r.bottom, getHeight()));
    }

    public static float settle(float start, float end, float size) {
        return end - start < size ? (size - start - end) / 2 : start > 0 ? -start : end < size ? size - end : 0;
    }
}
