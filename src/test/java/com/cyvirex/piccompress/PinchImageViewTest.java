/*
 * Drives the compare screen's original-picture view with synthetic touch events under Robolectric
 * and checks, through the image matrix, where the picture lands. A single test runs the steps in
 * order: fitted start, two-finger zoom, one-finger pan, fling, double-tap zoom and back, then
 * single tap and long press. Each step starts from the matrix the previous one left. send builds
 * every event on the shared downTime, pass advances the paused main looper one frame at a time,
 * and shown maps the drawable's bounds into view coordinates.
 */
package com.cyvirex.piccompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Fingers on the original picture of the compare screen. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PinchImageViewTest {
    /**
     * Target view, looked up once the activity is fully set up.
     */
    private PinchImageView view;
    /**
     * Down time of the current gesture, set on ACTION_DOWN and reused by every later event until
     * the next down.
     */
    private long downTime;
    /**
     * Counted by the listeners set in the test, so it can check that double taps and a long press
     * add no click.
     */
    private int clicks, longClicks;

    @Test
    public void fingersZoomMoveAndReachListeners() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pinch.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 400 by 300 PNG is enough, since only the picture's geometry is checked.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicCompareActivity.class)
                .putExtra("PicUri", Uri.fromFile(file)).putExtra("FILED_PATH", file.getPath());
        // setup runs the activity to resumed with layout done, so the width and height read below
        // are the laid-out size.
        view = Robolectric.buildActivity(PicCompareActivity.class, intent).setup().get().findViewById(R.id.raw_pic);
        // from here a frame every 16 ms of clock, as on a phone (a fling steps once a frame)
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        view.setOnClickListener(v -> clicks++);
        // Evaluates true for each count the test reaches, so the long press is reported as
        // handled.
        view.setOnLongClickListener(v -> ++longClicks > 0);
        float w = view.getWidth(), h = view.getHeight(), cx = w / 2, cy = h / 2;

        // fitted: whole picture visible, centred, touching two sides
        RectF fit = shown();
        // The larger ratio is 1, so the picture fills the view along one axis and fits within it
        // along the other.
        assertEquals(1, Math.max(fit.width() / w, fit.height() / h), 0.01);
        assertEquals(cx, fit.centerX(), 0.5);
        assertEquals(cy, fit.centerY(), 0.5);

        // two fingers 20 px apart spread to 80 px: four times as large
        send(MotionEvent.ACTION_DOWN, cx - 10, cy);
        // Second finger at pointer index 1, encoded above the action bits; the two fingers start
        // 20 px apart.
        send(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 10, cy, cx + 10, cy);
        // The finger distance grows from 20 to 80 px, a ratio of 4, which is the width factor
        // asserted below.
        send(MotionEvent.ACTION_MOVE, cx - 40, cy, cx + 40, cy);
        // Holding still before lifting leaves no recent motion, so the checks below see only the
        // pinch itself.
        pass(200);
        send(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 40, cy, cx + 40, cy);
        send(MotionEvent.ACTION_UP, cx - 40, cy);
        RectF zoomed = shown();
        assertEquals(4 * fit.width(), zoomed.width(), 0.5);

        // one finger pans 30 px to the left
        send(MotionEvent.ACTION_DOWN, cx, cy);
        send(MotionEvent.ACTION_MOVE, cx - 30, cy);
        pass(200);
        send(MotionEvent.ACTION_UP, cx - 30, cy);
        // Panning moves the left edge by exactly the finger's 30 px.
        assertEquals(zoomed.left - 30, shown().left, 0.5);

        // a quick swipe to the right keeps moving after the finger lifts, slower and slower, then stops
        send(MotionEvent.ACTION_DOWN, cx, cy);
        // Five 5 px steps 10 ms apart make 25 px in 50 ms, that is 0.5 px per ms to the right.
        for (int i = 1; i <= 5; i++) {
            pass(10);
            send(MotionEvent.ACTION_MOVE, cx + 5 * i, cy);
        }
        send(MotionEvent.ACTION_UP, cx + 25, cy);
        // Read right at release, before any frame of the fling has run.
        float left0 = shown().left;
        pass(100);
        float left1 = shown().left;
        pass(100);
        float left2 = shown().left;
        // The first 100 ms covers more distance than the second, and the picture is still moving
        // right during the second.
        assertTrue(left1 - left0 > left2 - left1 && left2 > left1);
        pass(3000);
        float stopped = shown().left;
        pass(500);
        // After 3 s there is no further movement over 500 ms, so the fling has ended.
        assertEquals(stopped, shown().left, 0);

        // double tap zooms to 4 image pixels per picture pixel, the next double tap back to the fit
        doubleTap(cx, cy);
        // Four view pixels per drawable pixel, whatever the fitted scale was.
        assertEquals(4 * view.getDrawable().getIntrinsicWidth(), shown().width(), 1);
        doubleTap(cx, cy);
        assertEquals(fit.left, shown().left, 0.5);
        assertEquals(fit.top, shown().top, 0.5);
        // Neither tap of a double tap counts as a click.
        assertEquals(0, clicks);

        send(MotionEvent.ACTION_DOWN, cx, cy);
        send(MotionEvent.ACTION_UP, cx, cy);
        // The click is counted only after the 400 ms wait, once a second tap can no longer follow.
        pass(400);
        assertEquals(1, clicks);
        send(MotionEvent.ACTION_DOWN, cx, cy);
        pass(1000);
        send(MotionEvent.ACTION_UP, cx, cy);
        assertEquals(1, longClicks);
        // Holding for 1000 ms gives one long click, and the lift adds no click.
        assertEquals(1, clicks);
    }

    private void doubleTap(float x, float y) {
        send(MotionEvent.ACTION_DOWN, x, y);
        send(MotionEvent.ACTION_UP, x, y);
        // The second down comes 100 ms after the first up, inside the double-tap window; the 500
        // ms afterwards lets the zoom settle.
        pass(100);
        send(MotionEvent.ACTION_DOWN, x, y);
        send(MotionEvent.ACTION_UP, x, y);
        pass(500);
    }

    private RectF shown() {
        RectF rect = new RectF(0, 0, view.getDrawable().getIntrinsicWidth(), view.getDrawable().getIntrinsicHeight());
        // The drawable's bounds mapped through the current image matrix give the picture's
        // rectangle in the view.
        view.getImageMatrix().mapRect(rect);
        return rect;
    }

    private void send(int action, float... xy) {
        // This is Robolectric's clock, advanced only by pass, so event times match the frames that
        // were run.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        // xy holds x,y pairs, one per pointer, and each pointer id equals its index.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] p = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] c = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            p[i] = new MotionEvent.PointerProperties();
            p[i].id = i;
            c[i] = new MotionEvent.PointerCoords();
            c[i].x = xy[2 * i];
            c[i].y = xy[2 * i + 1];
        }
        // Built with no meta or button state, precision 1 and device 0, from a touchscreen source.
        MotionEvent event = MotionEvent.obtain(downTime, now, action, n, p, c, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    // ms of clock, a frame at a time
    private static void pass(int ms) {
        // Runs whole 16 ms frames, then a shorter remainder: pass(100) idles six 16 ms steps and
        // one of 4 ms.
        for (int t = 0; t < ms; t += 16) {
            ShadowLooper.idleMainLooper(Math.min(16, ms - t), TimeUnit.MILLISECONDS);
        }
    }
}
