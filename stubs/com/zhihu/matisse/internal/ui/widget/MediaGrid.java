package com.zhihu.matisse.internal.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for the image picker library (a modified Matisse, not served by any registry): a
 * square grid cell, the thumbnail with a check mark (a tick or the selection number) at the top
 * right.
 */
public class MediaGrid extends FrameLayout {
    public final ImageView thumbnail;
    public final TextView check;

    public MediaGrid(Context context) {
        super(context);
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbnail, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        check = new TextView(context);
        check.setGravity(Gravity.CENTER);
        check.setTextColor(Color.WHITE);
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        addView(check, new LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    /** Shows the check: null for not selected. */
    public void setCheck(String text) {
        check.setText(text == null ? "○" : text);
        check.setBackgroundColor(text == null ? 0x80000000 : 0xFF1E88E5);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
