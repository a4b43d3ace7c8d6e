/*
 * Builds one editor page as a column of text options from an OptionSet, centred in the layout as a
 * packed vertical chain, with the option at options.selected marked. Every option's
 * OptionTouchListener gets the same OptionSet and this layout. handleOptionTouch writes the
 * touched child's index back to options.selected and marks the children again, so the child order
 * must match the option order.
 */
package com.samsung.android.wearable.watchfacestudio.editor;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.wearable.common.R;
import com.wearable.common.model.data.ValueModel;
import com.wearable.common.option.OptionSet;
import com.samsung.android.wearable.watchfacestudio.editor.ui.OptionTouchListener;

/**
 * The options of one option set stacked vertically; the selected one is drawn in the primary color.
 */
public class VerticalOptionView extends ConstraintLayout {

    public VerticalOptionView(Context context, OptionSet options) {
        super(context);
        // A state list uses its first matching entry, and the empty set matches every state, so
        // the selected entry must come first.
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_selected}, {}},
                new int[]{context.getColor(R.color.colorPrimary), Color.WHITE});
        View previous = null;
        for (int i = 0; i < options.options.size(); i++) {
            ValueModel model = options.options.get(i);
            TextView option = new TextView(context);
            // Chain links refer to view ids, so each option gets a generated id before the next
            // option links to it.
            option.setId(View.generateViewId());
            option.setText(model.label);
            option.setTextSize(18);
            option.setTextColor(colors);
            option.setGravity(Gravity.CENTER);
            option.setSelected(i == options.selected);
            // Clickable, so the option takes the touch and its listener sees the UP.
            option.setClickable(true);
            option.setOnTouchListener(new OptionTouchListener(options, this));
            // One packed vertical chain, centred in the layout.
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.startToStart = LayoutParams.PARENT_ID;
            params.endToEnd = LayoutParams.PARENT_ID;
            if (previous == null) {
                params.topToTop = LayoutParams.PARENT_ID;
                // The chain style is read from the chain's head, which is the first option.
                params.verticalChainStyle = LayoutParams.CHAIN_PACKED;
            } else {
                // A chain needs links both ways, so the previous option's bottom is also tied to
                // this option's top.
                params.topToBottom = previous.getId();
                ((LayoutParams) previous.getLayoutParams()).bottomToTop = option.getId();
            }
            // With a single option, that option is tied to the parent at top and bottom and sits
            // centred; with no options, no view is added.
            if (i == options.options.size() - 1) {
                params.bottomToBottom = LayoutParams.PARENT_ID;
            }
            addView(option, params);
            previous = option;
        }
    }

    /**
     * A touch that ends on an option view (not cancelled by a scroll) selects that option.
     */
    public static void handleOptionTouch(OptionSet options, ConstraintLayout layout, View view,
            MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return;
        }
        // The child index equals the option index because the constructor adds one child per
        // option, in order.
        options.selected = layout.indexOfChild(view);
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setSelected(i == options.selected);
        }
    }
}
