/*
 * Shows the overlay view held by the activity's OverlayViewModel inside an inflated layout and
 * pulses its alpha. onCreateView fetches the view and builds the animator, onResume moves the view
 * into this fragment's complication_layout and starts the pulse, onPause sets full opacity, and
 * onDestroyView cancels the animator.
 */
package com.samsung.android.wearable.watchfacestudio.editor.ui;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.wearable.common.R;

public class PulsingOverlayFragment extends Fragment {
    public static final String TAG = PulsingOverlayFragment.class.getSimpleName();
    public View overlayView;
    public ValueAnimator pulseAnimator;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // pulseAnimator stays null when onCreateView found no overlay view.
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ConstraintLayout parentView = (ConstraintLayout) inflater.inflate(
                R.layout.configuration_layout,
                container,
                false
        );

        // Scoped to the activity, so every page fragment gets the same view model and therefore
        // the same overlay view object.
        OverlayViewModel viewModel = new ViewModelProvider(requireActivity()).get(OverlayViewModel.class);
        overlayView = viewModel.getOverlay();
        if (overlayView == null) {
            Log.e(TAG, "fail to create frameLayout, view from viewModel is null");
            return parentView;
        }
        // Runs 1 to 0 in 1000 ms, then reverses, repeating forever: one full fade out and back
        // every two seconds.
        pulseAnimator = ValueAnimator.ofFloat(1f, 0f);
        // Both control points lie on the diagonal, so this curve maps each time fraction to
        // itself.
        PathInterpolator interpolator = new PathInterpolator(0.17f, 0.17f, 0.83f, 0.83f);
        pulseAnimator.setDuration(1000);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setInterpolator(interpolator);
        pulseAnimator.setRepeatMode(ValueAnimator.REVERSE);
        pulseAnimator.start();

        // Each frame writes the animated value into the overlay's alpha.
        pulseAnimator.addUpdateListener(
                it -> overlayView.setAlpha((float) it.getAnimatedValue())
        );

        return parentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (overlayView != null) {
            overlayView.setAlpha(1f);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (pulseAnimator != null) {
            // The overlay is taken into the page shown, not the neighbour created last.
            FrameLayout frameLayout = requireView().findViewById(R.id.complication_layout);
            // A view can have only one parent and addView throws if it still has one, so the
            // shared view is detached from whichever page held it.
            ViewGroup overlayViewParent = (ViewGroup) overlayView.getParent();
            if (overlayViewParent != null) {
                overlayViewParent.removeView(overlayView);
            }
            frameLayout.addView(overlayView);

            // MATCH_PARENT on both axes makes the overlay fill complication_layout.
            FrameLayout.LayoutParams focusIndicatorLayoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            );
            overlayView.setLayoutParams(focusIndicatorLayoutParams);

            pulseAnimator.start();
        }
    }
}
