/*
 * Builds a pager's row of oval dots: each page gets a grey cell holding a white dot, followed by
 * one extra dot in endColor. The constructor adds every view to the row at once; callers then mark
 * the current page by toggling the visibility of the entries in views and of endIndicator.
 */
package com.wearable.editor.app.main.ui.indicator;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The page indicator: a grey dot per page with the page's own dot ({@link #views}) above it,
 * and {@link #endIndicator} after them, shown on the last page.
 */
public class PageIndicatorViews {
    public final List<View> views = new ArrayList<>();
    public final View endIndicator;

    /**
     * Fills the row with the dots of pageCount pages; only the first page's dot is shown.
     */
    public PageIndicatorViews(LinearLayout row, int pageCount, int endColor) {
        // Eight density-independent pixels: at density 2.0 the dots are 16 px wide with 8 px
        // margins on each side.
        int size = (int) (8 * row.getResources().getDisplayMetrics().density);
        for (int i = 0; i < pageCount; i++) {
            FrameLayout cell = new FrameLayout(row.getContext());
            cell.setBackground(dot(Color.GRAY));
            View dot = new View(row.getContext());
            dot.setBackground(dot(Color.WHITE));
            // Only the first page starts marked; the grey cell stays visible behind every hidden
            // dot.
            dot.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
            cell.addView(dot, size, size);
            row.addView(cell, cellParams(size));
            views.add(dot);
        }
        endIndicator = new View(row.getContext());
        endIndicator.setBackground(dot(endColor));
        // Visible from the start only with a single page, since the first page is then also the
        // last; with zero pages the row holds just this hidden dot.
        endIndicator.setVisibility(pageCount == 1 ? View.VISIBLE : View.INVISIBLE);
        row.addView(endIndicator, cellParams(size));
    }

    private static LinearLayout.LayoutParams cellParams(int size) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        // Half a dot on each side puts adjacent dots a full dot width apart.
        params.setMargins(size / 2, 0, size / 2, 0);
        return params;
    }

    /**
     * A new drawable per view, so setting one colour never changes another dot.
     */
    private static GradientDrawable dot(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }
}
