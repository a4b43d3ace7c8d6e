/*
 * Passes every touch on a view to VerticalOptionView.handleOptionTouch along with the option set
 * and layout fixed at construction.
 */
package com.samsung.android.wearable.watchfacestudio.editor.ui;

import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.wearable.common.option.OptionSet;

import com.samsung.android.wearable.watchfacestudio.editor.VerticalOptionView;

/**
 * Delegate view touch event to {@link VerticalOptionView}
 */
public final class OptionTouchListener implements View.OnTouchListener {
    private final OptionSet mOptions;
    private final ConstraintLayout mLayout;

    public OptionTouchListener(final OptionSet options, final ConstraintLayout layout) {
        this.mOptions = options;
        this.mLayout = layout;
    }

    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        VerticalOptionView.handleOptionTouch(mOptions, mLayout, v, event);
        // Returning false leaves the event unconsumed, so the view's own touch handling and later
        // listeners still receive it.
        return false;
    }
}
