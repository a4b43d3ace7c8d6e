package app.template.property;

import android.util.Log;

import support.util.CalendarUtil;

import app.watch.face.EditorHost;
import app.watch.face.listener.TextRunCallbacks;
import app.watch.face.listener.TextRunWatcher;
import com.example.app.scene.Node;

import watch.animation.AnimationListener;
import watch.animation.TimedAnimation;

/**
 * Number property whose text counts from the previous value to a new one.
 */
public class AnimatedNumberRun extends NumberFormatProperty
                               implements TextRunWatcher, TextRunCallbacks {

    public float currentValue = 0f;
    public boolean animated;
    public boolean paused;
    public TimedAnimation animation;
    /** The listener counting towards the latest value. */
    public AnimationListener counter;

    /**
     * The flags start from the host's values, and registering with both watcher lists keeps them
     * current through setAnimated and setPaused.
     */
    public AnimatedNumberRun(Node parent, int digits, String pattern,
                             boolean truncate, int decimals, EditorHost host) {

        super(parent, digits, pattern, truncate, decimals);
        /* Subscribe to notifications of the editor settings */
        animated = host.animated;
        paused = host.paused;
        host.animationWatchers.add(this);
        host.pauseWatchers.add(this);
    }

    public boolean counting;

    /**
     * Sets a new numeric value; non-numeric or unchanged values are ignored.
     *
     * @param value the new value as text
     */
    public void setValue(String value) {
        if (value == null) return;
        if (value.isEmpty()) return;
        // Only plain decimals with an optional minus are accepted: "12.5" and "-3" pass, while
        // "1e3", "+4" and ".5" are ignored.
        if (!value.matches("-?\\d+(\\.\\d+)?")) return;

        // The previous value is kept as the starting point of the interpolation.
        float previous = currentValue;
        float target = Float.parseFloat(value);

        // An unchanged value returns before any listener is added or listeners are notified.
        if (target == currentValue) {
            return;
        } else {
            currentValue = target;
        }

        final boolean decimal = CalendarUtil.hasDecimal(value);
        if (animation != null) {
            AnimationListener listener = new AnimationListener() {
                @Override public void onEnd(TimedAnimation animation) {
                }

                // interpolates between the old and the new value
                @Override public void onUpdate(TimedAnimation animation) {
                    float progress = animation.progress;
                    // Linear interpolation: from 10 to 20 at progress 0.25 gives 12.5.
                    float value = (previous * (1 - progress)) + target * progress;

                    String text = CalendarUtil.formatNumber(decimal? value : (int) value);
                    setText(text);
                }
            };
            // Replaces the listener of the previous change, which counted towards the old value.
            animation.listeners.remove(counter);
            counter = listener;
            animation.listeners.add(listener);

            animation.start();
            // When paused, or when animation is off, a running animation is taken off its
            // frameTimer and set paused, and the final value is shown at once.
            if (paused || !animated) {
                TimedAnimation current = animation;
                if (current.state == TimedAnimation.STATE_RUNNING) {
                    current.frameTimer.removeFrameListener(current);
                    current.state = TimedAnimation.STATE_PAUSED;
                }
                // String.valueOf on a float always prints a decimal part, for example "12.0" for
                // 12.
                setText(String.valueOf(target));
            }
        } else {
            Log.w("Watch:CountingNumberProperty",
                    this + " has no animation");
            // Without an animation the new value is shown immediately.
            setText(String.valueOf(target));
        }
        // Listeners are notified for every accepted change, with or without an animation.
        notifyListener();
    }

    @Override
    public void setAnimated(boolean b) {
        animated = b;
    }

    @Override
    public void setPaused(boolean b) {
        paused = b;
    }

    @Override
    public void prepare() {}
}
