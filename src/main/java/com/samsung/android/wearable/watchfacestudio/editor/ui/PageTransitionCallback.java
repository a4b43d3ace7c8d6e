package com.samsung.android.wearable.watchfacestudio.editor.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import androidx.viewpager2.widget.ViewPager2;

import com.wearable.editor.app.main.ui.indicator.PageIndicatorViews;

public class PageTransitionCallback extends ViewPager2.OnPageChangeCallback {
    public final PageHost host;
    public final PageIndicatorViews indicators;
    /**
     * Starts at 0, so if page 0 is the first one selected, no animation plays.
     */
    public int lastPosition = 0;

    public PageTransitionCallback(final PageHost host, final PageIndicatorViews indicators) {
        this.host = host;
        this.indicators = indicators;
    }

    @Override
    public void onPageScrolled(
            final int leftPosition,
            final float positionOffset, final int positionOffsetPixels) {
        // leftPosition must index into views, or get throws IndexOutOfBoundsException.
        View leftIndicator = indicators.views.get(leftPosition);
        leftIndicator.setAlpha(1 - positionOffset);
        leftIndicator.setVisibility(View.VISIBLE);
        // when the page is settled, show its indicator and hide the neighbouring ones
        if (positionOffset == 0) {
            // if left indicator exists, then hide it
            if (leftPosition - 1 >= 0) {
                indicators.views.get(leftPosition - 1).setVisibility(View.INVISIBLE);
            }
            // if right indicator exists, then hide it
            if (leftPosition + 1 < indicators.views.size()) {
                indicators.views.get(leftPosition + 1).setVisibility(View.INVISIBLE);
            }
            if (indicators.endIndicator != null) {
                // The end indicator is visible only while the last page is settled.
                if (leftPosition == indicators.views.size() - 1) {
                    indicators.endIndicator.setVisibility(View.VISIBLE);
                } else {
                    indicators.endIndicator.setVisibility(View.INVISIBLE);
                }
            }
        } else if (leftPosition + 1 < indicators.views.size()) {
            // while scrolling both indicators show, the next one fading in
            indicators.views.get(leftPosition + 1).setVisibility(View.VISIBLE);
        }
        // fade in the next indicator while scrolling
        if (leftPosition + 1 < indicators.views.size()) {
            // Alpha is the offset: at an offset of 0.25 the next indicator has alpha 0.25.
            indicators.views.get(leftPosition + 1).setAlpha(positionOffset);
        }
    }

    @Override
    public void onPageSelected(final int pageNumber) {
        int deltaY = host.contentView.getHeight();

        // animate the action button only when the page changed
        if (pageNumber - lastPosition != 0) {
            lastPosition = pageNumber;
            Animation scrollUpAnimation
                    = new TranslateAnimation(0f, 0f, 0f, deltaY);
            scrollUpAnimation.setDuration(1500);
            scrollUpAnimation.setInterpolator(
                    input -> input < 0.5f ? 2 * input : 2 - 2 * input);
            host.actionButtonController.state
                    .playAnimation(scrollUpAnimation);
        }

        // sync the host with the selected page
        host.syncPage(
                host.pageList,
                host.pager,
                pageNumber);
    }
}
