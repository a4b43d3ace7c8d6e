package com.samsung.android.wearable.watchfacestudio.editor.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.lifecycle.ViewModel;

import androidx.lifecycle.MutableLiveData;

import com.wearable.common.R;
import com.wearable.editor.app.main.ui.overlay.OverlayItemView;

import java.util.List;

/**
 * Viewmodel for overlay fragment.
 */
public class OverlayViewModel extends ViewModel {

    /**
     * Each show method builds a fresh view and passes it to overlay.setValue().
     */
    public MutableLiveData<View> overlay = new MutableLiveData<>();

    public View getOverlay() {
        return overlay.getValue();
    }

    /**
     * Show focus indicator on the overlay.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public void showFocusIndicator(Context context) {
        ImageView focusIndicator = new ImageView(context);
        focusIndicator.setImageDrawable(context.getDrawable(R.drawable.focus_dial_01));
        // MULTIPLY tints the drawable with the primary color and keeps transparent pixels
        // transparent.
        focusIndicator.setColorFilter(context.getResources().getColor(R.color.colorPrimary, null),
              PorterDuff.Mode.MULTIPLY);
        overlay.setValue(focusIndicator);

    }

    /**
     * Show the given views on the overlay.
     *
     * @param context android context
     * @param viewList list of views to be added on the overlay
     */
    public void showViews(Context context, List<OverlayItemView> viewList) {
        FrameLayout frameLayout = new FrameLayout(context);
        // Items are stacked in list order, with later ones drawn on top. Each item must have no
        // parent yet, or addView throws IllegalStateException.
        viewList.forEach(frameLayout::addView);
        overlay.setValue(frameLayout);
    }
}
