package com.samsung.android.wearable.watchfacestudio.editor.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollProgressListener extends RecyclerView.OnScrollListener {
    public final PageHost host;

    public ScrollProgressListener(final PageHost host) {
        this.host = host;
    }

    @Override
    public void onScrolled(
            final RecyclerView recyclerView,
            final int dx,
            final int dy) {
        if (host.scrollIndicator.getVisibility() != View.VISIBLE) {
            return;
        }
        // Page height is the scroll range: a dy of 180 on a 360 px list gives progress 0.5. A zero
        // height makes the modulo below throw ArithmeticException.
        final int scrollRange = host.pageList.getHeight();
        final float progress = (float) dy / (float) scrollRange;
        // True only when the offset is an exact multiple of the page height.
        boolean isPositionHoldAtEdge
                = (host.pageList.computeVerticalScrollOffset()
                % scrollRange) == 0;
        host.scrollIndicator.setScrollProgress(
                host.pageList.getCurrentPosition(),
                progress,
                isPositionHoldAtEdge);
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
        // Once the page list has come to rest (a snap may still follow a drag), the pager turns
        // to its page, so the dots and the action button follow a drag on the list too.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
            host.pager.setCurrentItem(host.pageList.getCurrentPosition());
        }
    }
}
