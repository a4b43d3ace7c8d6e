/*
 * Draws a rounded track over the view's full height and a white thumb one page tall. The caller
 * supplies scroll progress in pages, and the thumb's top follows offset.
 */
package com.samsung.android.wearable.watchfacestudio.editor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A vertical track with a thumb a page long, at the page list's scroll position.
 */
public class ScrollIndicatorView extends View {
    public int pageCount = 1;
    /**
     * Scroll position in pages.
     */
    public float offset;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Adds one scroll step of progress pages; at a page edge the position is taken as it is.
     */
    public void setScrollProgress(int position, float progress, boolean atEdge) {
        // Between edges, offset is a running sum of the steps; an edge call replaces it with the
        // whole position.
        offset = atEdge ? position : offset + progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float page = getHeight() / (float) Math.max(1, pageCount);
        // Example: a height of 300 with 3 pages gives a 100 pixel page; an offset of 1.5 puts the
        // thumb top at 150, and an offset of 5 is clamped to 2, which gives 200.
        float top = Math.max(0, Math.min(offset, pageCount - 1)) * page;
        paint.setColor(Color.DKGRAY);
        canvas.drawRoundRect(0, 0, w, getHeight(), w / 2, w / 2, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(0, top, w, top + page, w / 2, w / 2, paint);
    }
}
