package com.samsung.android.wearable.watchfacestudio.editor.ui;

import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;

/**
 * Controller to handle the action button.
 */
public class ActionButtonController {
    /**
     * Class for represent {@link Button} state.
     */
    public abstract class ButtonState {
        /**
         * Set the button to show or hide.
         *
         * @param shown boolean value to show or hide the {@link Button},
         *              {@code true} to show else hide.
         */
        public abstract void setShown(boolean shown);

        /**
         * Apply current {@link SelectedValueSource} value to the {@link
         * EditorViewModel}.
         */
        public void applyValue() {
            // The clickable state overrides this with a no-op, so there the value is applied only
            // from the click handler.
            viewModel.getChosenValue().setValue(
                    valueSource.getValue());
        }

        /**
         * Play animation to the button.
         *
         * @param animation {@link Animation} to be played to the button.
         */
        public abstract void playAnimation(Animation animation);
    }

    /**
     * When {@link Button} will not be shown.
     */
    public class HiddenButtonState extends ButtonState {
        /**
         * The button is hidden as soon as this state is constructed, not on a later setShown call.
         */
        public HiddenButtonState() {
            button.setVisibility(View.GONE);
            viewModel.pageDone.setValue(true);
        }

        /**
         * Does nothing, the button stays hidden.
         *
         * @param shown boolean value to show or hide the {@link Button},
         *              {@code true} to show else hide.
         */
        @Override
        public void setShown(final boolean shown) {
            // NOOP
        }

        /**
         * No op for doing nothing.
         *
         * @param animation Animation to be played to the button.
         */
        @Override
        public void playAnimation(final Animation animation) {
            // NOOP
        }
    }

    /**
     * Sets a click handler on the button that applies the value to
     * {@link EditorViewModel#getChosenValue()} and forwards the click to the given
     * {@link View.OnClickListener}.
     */
    public class ClickableButtonState extends ButtonState {
        public ClickableButtonState(View.OnClickListener listener) {
            // Passes false until the button is clicked; the click handler then passes true,
            // matching the hidden state.
            viewModel.pageDone.setValue(false);
            button.setOnClickListener(
                    button -> {
                        viewModel.pageDone.setValue(true);
                        // Calls the base implementation because this class overrides applyValue()
                        // as a no-op. The value is applied before the listener runs.
                        super.applyValue();

                        listener.onClick(button);
                    });
        }

        @Override
        public void setShown(final boolean shown) {
            button.setVisibility(shown ? View.VISIBLE : View.GONE);
        }

        @Override
        public void playAnimation(final Animation animation) {
            button.startAnimation(animation);
        }

        /**
         * Does nothing; the value is applied only when the button is clicked.
         */
        @Override
        public void applyValue() {
        }
    }

    public final EditorViewModel viewModel;
    public final SelectedValueSource valueSource;
    public final Button button;
    public final ButtonState state;

    public ActionButtonController(
            final Button button,
            final EditorViewModel viewModel,
            final SelectedValueSource valueSource,
            final View.OnClickListener listener,
            boolean shouldHide) {
        this.viewModel = viewModel;
        this.valueSource = valueSource;
        this.button = button;
        // The state must be built last: both state constructors read viewModel and button, which
        // would still be null if assigned after this line.
        this.state = shouldHide ? new HiddenButtonState()
                : new ClickableButtonState(listener);
    }
}
