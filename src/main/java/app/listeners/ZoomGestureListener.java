/*
 * Gesture callbacks for two zoomable image views, chosen by kind. Kind 0 drives a PinchImageView.
 * Its double tap builds a target matrix that MatrixAnimator animates outerMatrix toward, a fling
 * starts a FlingAnimator, and taps go to the view's own listeners. Both animators start only after
 * cancelAnimators(). The other kinds drive an ImageViewTouch: double taps step the zoom, flings
 * post a FlingRunnable, and scrolls pan. onDown, onScroll and onSingleTapUp handle only kind 1
 * themselves.
 */
package app.listeners;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cyvirex.piccompress.PinchImageView;
import com.zhihu.matisse.internal.ui.BasePreviewActivity;
import com.zhihu.matisse.internal.ui.PreviewItemFragment;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import touchview.FlingRunnable;

public final class ZoomGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final int kind;

    public final ImageView target;

    /**
     * target must match kind, because each branch casts it without checking.
     */
    public ZoomGestureListener(ImageView target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent event) {
        switch (kind) {
            case 0: {
                PinchImageView imageView = (PinchImageView) target;
                // Acts only when pinchMode is 1 and scaleAnimator is absent or finished, so a second
                // double tap cannot start a competing animation.
                if (imageView.pinchMode == 1
                        && (imageView.scaleAnimator == null || !imageView.scaleAnimator.isRunning())) {
                    // The tap point is both the pivot of the zoom and the point later moved to the
                    // view centre.
                    float x = event.getX(), y = event.getY();
                    // When the view is not ready nothing changes, but the tap is still reported as
                    // handled.
                    if (imageView.isReady()) {
                        Matrix innerMatrix = MatrixPools.obtainMatrix();
                        imageView.getInnerMatrix(innerMatrix);
                        Matrix matrix = imageView.outerMatrix;
                        // scale is the combined on-screen scale: the inner matrix's x scale times
                        // the outer matrix's x scale.
                        float innerScale = MatrixPools.getMatrixScale(innerMatrix)[0];
                        float
                                scale = innerScale * MatrixPools.getMatrixScale(matrix)[0],
                                cx = imageView.getWidth(),
                                cy = imageView.getHeight(),
                                maxScale = imageView.getMaxScale();
                        // zoom in to 4x, or back to the inner scale once 4x is reached (a 4x that came out as
                        // 3.9999998 counts as reached); clamped to [inner scale, max scale]
                        float s = scale < 3.999f ? 4 : innerScale;
                        s = s > maxScale ? maxScale : s;
                        s = s < innerScale ? innerScale : s;
                        // Scaling a copy of outerMatrix by s / scale about the tap point makes the
                        // combined scale exactly s. Example: inner 0.5 with outer 1 gives scale
                        // 0.5 and s = 4, so the copy is scaled by 8.
                        Matrix m = MatrixPools.obtainMatrixCopy(matrix);
                        m.postScale(s / scale, s / scale, x, y);
                        m.postTranslate(cx / 2 - x, cy / 2 - y);
                        // m2 is the full transform (innerMatrix, then m). It is used only to
                        // measure where the drawable would land.
                        Matrix m2 = MatrixPools.obtainMatrixCopy(innerMatrix);
                        m2.postConcat(m);
                        float width = imageView.getDrawable().getIntrinsicWidth(),
                                height = imageView.getDrawable().getIntrinsicHeight(),
                                l, t;
                        // rect becomes the drawable's bounds as they would sit at the end of the
                        // animation.
                        RectF rect = (RectF) MatrixPools.rectPool.obtain();
                        rect.set(0, 0, width, height);
                        m2.mapRect(rect);
                        // Each axis is corrected on its own. Content narrower than the view is
                        // centred. Otherwise a gap at the leading edge is closed, then one at the
                        // trailing edge, else there is no shift. Example: view width 1000 with
                        // rect 100 to 800 gives l = 500 − 450 = 50, centring it at 150 to 850.
                        // Rect 200 to 2200 gives l = −200.
                        l = (rect.right - rect.left) < cx ? cx / 2 - (rect.right + rect.left) / 2
                                : rect.left > 0 ? -rect.left
                                : rect.right < cx ? cx - rect.right
                                : 0;
                        t = (rect.bottom - rect.top) < cy ? cy / 2 - (rect.bottom + rect.top) / 2
                                : rect.top > 0 ? -rect.top
                                : rect.bottom < cy ? cy - rect.bottom
                                : 0;
                        // Only m receives the correction, because m is the animator's end state.
                        m.postTranslate(l, t);
                        // cancelAnimators() runs before scaleAnimator is replaced with the new animator.
                        imageView.cancelAnimators();
                        imageView.scaleAnimator = new MatrixAnimator(imageView, matrix, m);
                        imageView.scaleAnimator.start();
                        // The rect is returned to rectPool by hand, under the same 16-item cap
                        // that recycleMatrix applies.
                        if (MatrixPools.rectPool.items.size() < MatrixPools.rectPool.maxSize) {
                            MatrixPools.rectPool.items.offer(rect);
                        }
                        // Recycling m right after the animator starts works because
                        // MatrixAnimator's constructor has already copied both matrices' values
                        // into its own arrays.
                        MatrixPools.recycleMatrix(m2);
                        MatrixPools.recycleMatrix(m);
                        MatrixPools.recycleMatrix(innerMatrix);
                    }
                }
                // Kind 0 always reports the double tap as handled, even when nothing was done.
                return true;
            }
            default: {
                ImageViewTouch imageViewTouch = (ImageViewTouch) target;

                Log.i("ImageViewTouchBase", "onDoubleTap. double tap enabled? " + imageViewTouch.mDoubleTapEnabled);
                if (imageViewTouch.mDoubleTapEnabled) {
                    imageViewTouch.mUserScaled = true;
                    float scale = imageViewTouch.getScale();
                    float targetScale = imageViewTouch.getMaxScale();
                    // mDoubleTapDirection holds the zoom direction. Going up adds mScaleFactor while
                    // another full step still fits under max; otherwise it holds at max and flips
                    // the direction. The next tap then returns to 1. Example: mScaleFactor 1, max 3:
                    // 1 → 2 → 3 → 1.
                    if (imageViewTouch.mDoubleTapDirection == 1) {
                        if (2 * imageViewTouch.mScaleFactor + scale <= targetScale) {
                            targetScale = scale + imageViewTouch.mScaleFactor;
                        } else {
                            imageViewTouch.mDoubleTapDirection = -1;
                        }
                    } else {
                        imageViewTouch.mDoubleTapDirection = 1;
                        targetScale = 1f;
                    }

                    // The step result is clamped to the view's min and max scale, so a min scale
                    // above 1 raises the reset target of 1.
                    targetScale = Math.min(imageViewTouch.getMaxScale(), Math.max(targetScale, imageViewTouch.getMinScale()));
                    imageViewTouch.zoomTo(targetScale, event.getX(), event.getY(), 200f);
                    imageViewTouch.invalidate();
                }

                // The returned value comes from the base class, whether or not a zoom ran.
                return super.onDoubleTap(event);
            }
        }
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        // Kind 1 claims every down event with true. Other kinds keep the base-class result.
        switch (kind) {
            case 1:{
                ((ImageViewTouch) target).getClass();
                return true;
            }
            default:{
                return super.onDown(event);
            }
        }
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        switch (kind) {
            case 0: {
                PinchImageView imageView = (PinchImageView) target;
                // Flings are ignored unless pinchMode is 0 and no scaleAnimator is running.
                if (imageView.pinchMode != 0) {
                    return true;
                }
                if (imageView.scaleAnimator != null && imageView.scaleAnimator.isRunning()) {
                    return true;
                }
                // A fling replaces any running animation. If the view is not ready, the event is
                // still reported as handled.
                if (imageView.isReady()) {
                    imageView.cancelAnimators();
                    // GestureDetector velocities are pixels per second. Dividing by 60 gives
                    // FlingAnimator's starting per-update step, so 3000 px/s becomes 50 px.
                    imageView.flingAnimator = new FlingAnimator(imageView, velocityX / 60, velocityY / 60);
                    imageView.flingAnimator.start();
                    return true;
                }
                return true;
            }
            default:{
                ImageViewTouch imageViewTouch = (ImageViewTouch) target;

                boolean result = false;
                // With scrolling disabled, the fling is not consumed.
                if (imageViewTouch.mScrollEnabled) {
                    // Flings without a start event, multi-pointer flings, flings while
                    // mScaleDetector.isInProgress() is true, and flings at scale exactly 1 are ignored.
                    if (e1 == null || (e1.getPointerCount() > 1) || e2.getPointerCount() > 1) return false;
                    if (imageViewTouch.mScaleDetector.isInProgress()) return false;
                    if (imageViewTouch.getScale() == 1f) return false;

                    // diffX and diffY are the drag distance from the first down to this event.
                    // Half of each goes to FlingRunnable together with the start time.
                    float diffX = e2.getX() - e1.getX();
                    float diffY = e2.getY() - e1.getY();

                    // Exceeding 800 on either axis is enough. Example: velocities 500 and −900
                    // pass on y, while 500 and 700 do not and false is returned.
                    if (Math.abs(velocityX) > 800 || Math.abs(velocityY) > 800) {
                        imageViewTouch.mUserScaled = true;
                        imageViewTouch.mHandler.post(new FlingRunnable(imageViewTouch, System.currentTimeMillis(), diffX / 2, diffY / 2));
                        imageViewTouch.invalidate();
                        result = true;
                    }
                }

                return result;
            }
        }
    }

    @Override
    public final void onLongPress(MotionEvent event) {
        switch (kind) {
            case 0: {
                PinchImageView imageView = (PinchImageView) target;
                // Long presses are forwarded only when a listener is set, with the PinchImageView
                // as the source.
                if (imageView.longClickListener != null) {
                    imageView.longClickListener.onLongClick(imageView);
                }
                break;
            }
            default:{
                ImageViewTouch imageViewTouch = (ImageViewTouch) target;
                // Long clicks are skipped while a scale gesture is in progress. The view is marked
                // pressed before performLongClick().
                if (imageViewTouch.isLongClickable()) {
                    if (!imageViewTouch.mScaleDetector.isInProgress()) {
                        imageViewTouch.setPressed(true);
                        imageViewTouch.performLongClick();
                    }
                }
            }
        }
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Only kind 1 pans here. Kind 0 and any other kind defer to the base class.
        switch (kind) {
            case 1:{
                ImageViewTouch imageViewTouch = (ImageViewTouch) target;

                // A missing start or current event returns false without panning.
                if (imageViewTouch.mScrollEnabled && e1 != null && e2 != null)  {
                    // Scrolls are ignored with more than one pointer, during a pinch, or at scale
                    // exactly 1, the same rules the fling path uses.
                    if ((e1.getPointerCount() > 1) || e2.getPointerCount() > 1) return false;
                    if (imageViewTouch.mScaleDetector.isInProgress()) return false;
                    if (imageViewTouch.getScale() == 1f) return false;

                    imageViewTouch.mUserScaled = true;
                    RectF rect = imageViewTouch.getBitmapRect();
                    RectF mScrollRect = imageViewTouch.mScrollRect;
                    // The reused mScrollRect carries the scroll delta in left/top. It goes through
                    // updateRect() with the bitmap rect, and its left/top are then passed to panBy().
                    mScrollRect.set(-distanceX, -distanceY, 0, 0);
                    imageViewTouch.updateRect(rect, mScrollRect);
                    imageViewTouch.panBy(mScrollRect.left, mScrollRect.top);
                    imageViewTouch.center();
                    imageViewTouch.invalidate();
                    // true is returned only when a pan was applied.
                    return true;
                }

                return false;
            }
            default: {
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        }
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        switch (kind) {
            case 0: {
                PinchImageView imageView = (PinchImageView) target;
                // A single tap goes to the PinchImageView's clickListener when one is set.
                if (imageView.clickListener != null) {
                    imageView.clickListener.onClick(imageView);
                }
                break;
            }
            default: {
                ImageViewTouch imageViewTouch = (ImageViewTouch) target;

                // This path requires mSingleTapListener to be a PreviewItemFragment.TapListener
                // and the fragment's mListener to be a BasePreviewActivity. Other types fail with
                // ClassCastException.
                if (imageViewTouch.mSingleTapListener != null) {
                    PreviewItemFragment fragment = ((PreviewItemFragment.TapListener) imageViewTouch.mSingleTapListener).fragment;
                    if (fragment.mListener != null) {
                        BasePreviewActivity activity = (BasePreviewActivity) fragment.mListener;
                        activity.mSpec.getClass();
                    }
                }
                break;
            }
        }
        // Every kind reports a confirmed single tap as handled.
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent event) {
        // Kind 1 reports tap-up as handled. Other kinds use the base-class result.
        switch (kind) {
            case 1:{
                ((ImageViewTouch) target).getClass();
                return true;
            }
            default: {
                return super.onSingleTapUp(event);
            }
        }
    }


}
