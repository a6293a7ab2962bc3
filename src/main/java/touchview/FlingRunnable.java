package touchview;

import android.graphics.RectF;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

/**
 * Moves an ImageViewTouch by (dx, dy) over 300 ms, fast at first and slowing down; each step is
 * kept inside the image's bounds.
 */
public final class FlingRunnable implements Runnable {
    public static final float DURATION = 300f;
    public final ImageViewTouch view;
    public final long startTime;
    public final float dx, dy;
    public float doneX, doneY;

    public FlingRunnable(ImageViewTouch view, long startTime, float dx, float dy) {
        this.view = view;
        this.startTime = startTime;
        this.dx = dx;
        this.dy = dy;
    }

    @Override
    public void run() {
        float t = Math.min(DURATION, System.currentTimeMillis() - startTime) / DURATION;
        // ease out: the part of the way covered at time t
        float part = 1 - (1 - t) * (1 - t);
        RectF step = new RectF(dx * part - doneX, dy * part - doneY, 0, 0);
        view.updateRect(view.getBitmapRect(), step);
        view.panBy(step.left, step.top);
        doneX = dx * part;
        doneY = dy * part;
        if (t < 1) {
            view.mHandler.post(this);
        } else {
            view.center();
        }
    }
}
