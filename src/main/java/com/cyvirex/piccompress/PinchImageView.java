package com.cyvirex.piccompress;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import app.listeners.FlingAnimator;
import app.listeners.MatrixAnimator;
import app.listeners.MatrixPools;
import app.listeners.ZoomGestureListener;

/**
 * Zoomable preview. The drawable is fitted into the view by the inner matrix (getInnerMatrix), and
 * the user's zoom and pan live in outerMatrix; the image is drawn with inner then outer. One finger
 * pans, two fingers pinch, and ZoomGestureListener kind 0 turns double taps, flings, taps and long
 * presses into MatrixAnimator, FlingAnimator and the click listeners.
 */
public class PinchImageView extends ImageView {
    // 单击、长按回调
    public OnClickListener clickListener;
    public OnLongClickListener longClickListener;
    // 外部矩阵（用户的缩放和平移）
    public final Matrix outerMatrix = new Matrix();
    // 0 no finger, 1 one-finger scroll, 2 pinch
    public int pinchMode;
    public MatrixAnimator scaleAnimator;
    public FlingAnimator flingAnimator;

    private final GestureDetector detector;
    private float lastX, lastY, pinchDistance, pinchX, pinchY;
    private final Matrix pinchMatrix = new Matrix();

    public PinchImageView(Context context) {
        this(context, null);
    }

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setScaleType(ScaleType.MATRIX);
        detector = new GestureDetector(context, new ZoomGestureListener(this, 0));
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        clickListener = l;
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        longClickListener = l;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // ImageView's constructor calls this before outerMatrix exists
        if (outerMatrix != null) applyMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyMatrix();
    }

    /**
     * Stops the double-tap and fling animations.
     */
    public void cancelAnimators() {
        if (scaleAnimator != null) {
            scaleAnimator.cancel();
            scaleAnimator = null;
        }
        if (flingAnimator != null) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }

    /**
     * Shows the image with the inner matrix followed by outerMatrix.
     */
    public void applyMatrix() {
        if (isReady()) {
            Matrix matrix = getInnerMatrix(MatrixPools.obtainMatrix());
            matrix.postConcat(outerMatrix);
            setImageMatrix(matrix);
            MatrixPools.recycleMatrix(matrix);
        }
    }

    /**
     * Puts the matrix that fits the drawable into the view, centred, into matrix.
     */
    public Matrix getInnerMatrix(Matrix matrix) {
        matrix.reset();
        if (isReady()) {
            float dw = getDrawable().getIntrinsicWidth(), dh = getDrawable().getIntrinsicHeight(),
                    s = Math.min(getWidth() / dw, getHeight() / dh);
            matrix.setScale(s, s);
            matrix.postTranslate((getWidth() - dw * s) / 2, (getHeight() - dh * s) / 2);
        }
        return matrix;
    }

    /**
     * True once there is a drawable with a size and the view has been laid out.
     */
    public boolean isReady() {
        Drawable drawable = getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0;
    }

    /**
     * Moves the image by (dx, dy), held so that it never leaves a gap at an edge and stays centred
     * on an axis where it is smaller than the view. Returns false when it did not move.
     */
    public boolean panBy(float dx, float dy) {
        if (!isReady()) {
            return false;
        }
        Matrix matrix = getInnerMatrix(MatrixPools.obtainMatrix());
        matrix.postConcat(outerMatrix);
        RectF rect = (RectF) MatrixPools.rectPool.obtain();
        rect.set(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        matrix.mapRect(rect);
        float w = getWidth(), h = getHeight();
        dx = rect.width() < w ? w / 2 - rect.centerX() : Math.max(w - rect.right, Math.min(dx, -rect.left));
        dy = rect.height() < h ? h / 2 - rect.centerY() : Math.max(h - rect.bottom, Math.min(dy, -rect.top));
        if (MatrixPools.rectPool.items.size() < MatrixPools.rectPool.maxSize) {
            MatrixPools.rectPool.items.offer(rect);
        }
        MatrixPools.recycleMatrix(matrix);
        if (dx == 0 && dy == 0) {
            return false;
        }
        outerMatrix.postTranslate(dx, dy);
        applyMatrix();
        invalidate();
        return true;
    }

    // 以图片像素计的最大放大倍数
    public float getMaxScale() {
        return 4;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                cancelAnimators();
                pinchMode = 1;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // the first two fingers set where and how far apart the pinch starts
                cancelAnimators();
                pinchMode = 2;
                pinchMatrix.set(outerMatrix);
                pinchDistance = (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
                pinchX = (event.getX(0) + event.getX(1)) / 2;
                pinchY = (event.getY(0) + event.getY(1)) / 2;
                break;
            case MotionEvent.ACTION_POINTER_UP: {
                // the finger left on the screen goes on scrolling
                int index = event.getActionIndex() == 0 ? 1 : 0;
                pinchMode = 1;
                lastX = event.getX(index);
                lastY = event.getY(index);
                break;
            }
            case MotionEvent.ACTION_MOVE:
                if (scaleAnimator != null && scaleAnimator.isRunning()) {
                    break;
                }
                if (pinchMode == 1) {
                    panBy(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                } else if (pinchMode == 2 && event.getPointerCount() > 1 && pinchDistance > 0) {
                    // outer scale follows the finger distance, kept between the fitted size and
                    // the max scale; the image follows the fingers' midpoint
                    float start = MatrixPools.getMatrixScale(pinchMatrix)[0];
                    Matrix matrix = getInnerMatrix(MatrixPools.obtainMatrix());
                    float inner = MatrixPools.getMatrixScale(matrix)[0];
                    MatrixPools.recycleMatrix(matrix);
                    float s = start * (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) / pinchDistance;
                    s = Math.max(1, Math.min(s, getMaxScale() / inner));
                    outerMatrix.set(pinchMatrix);
                    outerMatrix.postScale(s / start, s / start, pinchX, pinchY);
                    outerMatrix.postTranslate((event.getX(0) + event.getX(1)) / 2 - pinchX, (event.getY(0) + event.getY(1)) / 2 - pinchY);
                    panBy(0, 0);
                    applyMatrix();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pinchMode = 0;
                break;
        }
        // after pinchMode is set, so a double tap sees 1 and a fling sees 0
        detector.onTouchEvent(event);
        return true;
    }
}
