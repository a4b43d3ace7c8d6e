/*
 * Drives one float property, stored in a ValueAccessor under key, toward values from a
 * ValueBinding. It either runs an attached TimedAnimation or writes the value straight into the
 * store. The constructor registers the tween with the host's pause and animation watchers, which
 * then call setPaused and setAnimated, and onVisibilityChanged tracks visibility. update
 * reconciles the animation with the paused, enabled and visible flags. attach must set the
 * animation before start, onAction or setPosition rely on it, since setPosition dereferences it.
 */
package app.anim;

import app.watch.face.EditorHost;
import app.watch.face.listener.TextRunCallbacks;
import app.watch.face.listener.TextRunWatcher;
import app.watch.face.action.provider.LoopingProvider;
import app.watch.face.data.LocaleRegistry;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldValue;
import app.watch.face.data.binding.ValueBinding;
import app.watch.face.data.update.UpdateHandler;
import com.example.app.scene.VisibilityListener;

import watch.animation.AnimationListenerAdapter;
import watch.animation.DeferredPlayer;
import watch.animation.SpinAnimation;
import watch.animation.TimedAnimation;

public class PropertyTween extends DeferredPlayer implements LoopingProvider,
        VisibilityListener,
        TextRunCallbacks,
        TextRunWatcher {
    public final String key;
    public final ValueBinding state;
    public final Mode mode;
    public final ValueAccessor store;
    public final LocaleRegistry registry;
    public boolean paused;
    public boolean visible = true;
    public boolean enabled;
    public boolean started = false;

    public PropertyTween(String key,
                         ValueBinding state,
                         String mode,
                         ValueAccessor store,
                         EditorHost helper)
    {
        registry = helper.registry;
        this.key = key;
        this.state = state;
        // valueOf accepts only "TO" or "BY" and throws IllegalArgumentException for any other
        // string.
        this.mode = PropertyTween.Mode.valueOf(mode);
        this.store = store;
        this.paused = helper.paused;
        this.enabled = helper.animated;
        helper.pauseWatchers.add(this);
        helper.animationWatchers.add(this);
    }

    /**
     * The animation may run only while not paused, enabled and visible. On restart with values
     * present it plays, unless the started flag says a value was already finished while blocked,
     * in which case the flag is just cleared. Otherwise, an endless animation pauses and a finite
     * one finishes.
     */
    public final void update(boolean restart) {
        if (!paused && enabled && visible) {
            if (restart && hasValues()) {
                // started is set only by the start handler when an update arrived while the tween
                // could not run. Here it is consumed instead of calling play.
                if (started) {
                    started = false;
                } else {
                    play();
                }
                // A SpinAnimation is started explicitly on every restart, whether play ran or the
                // started flag was cleared.
                if (animation instanceof SpinAnimation) {
                    animation.start();
                }
            }
            // A paused animation is set running after frame timer registration, so it is registered
            // once.
            if (animation != null && animation.state == TimedAnimation.STATE_PAUSED) {
                animation.frameTimer.addFrameListener(animation);
                animation.state = TimedAnimation.STATE_RUNNING;
            }
        } else {
            if (animation != null) {
                // An endless animation (repeatCount INDEFINITE) is paused so it can resume; finite ones
                // jump to their end.
                if (animation.repeatCount == TimedAnimation.INDEFINITE) {
                    animation.pause();
                } else {
                    animation.finish(true);
                }
            }
        }
    }

    @Override
    public void setPaused(boolean paused) {
        this.paused = paused;
        // Resuming requests a restart, while pausing passes false so only the pause-or-finish
        // branch acts.
        update(!paused);
    }

    @Override
    public boolean isLooping() {
        // Always reports looping, regardless of mode or animation.
        return true;
    }

    @Override
    public void setAnimated(boolean enable) {
        enabled = enable;
        update(enabled);
    }

    public boolean hasValues() {
        // True when the binding holds at least one value, which update requires before restarting.
        return this.state.values.size() > 0;
    }

    @Override
    public void onAction(String key) {
        FieldValue value = state.getValue();
        if (animation != null && enabled && !paused && visible) {
            animation.skipToEnd = false;
            // The animation range runs from the value currently in the store to the binding's
            // value, shaped by mode through setPosition.
            setPosition(store.getValue(this.key), value.floatValue());
            animation.start();
        } else {
            // With no animation, or while disabled, paused or hidden, the value is applied at once.
            applyValue(value);
        }
    }


    public void start() {
        if (animation != null) {
            // On each value change the range is reset from the stored value to the new one. If the
            // tween may run, the animation starts. If not, it jumps to its end and started is set
            // so the next restart skips play.
            UpdateHandler updateHandler = new UpdateHandler(registry, state) {
                @Override
                public void onValueUpdated(FieldKey k, FieldValue v) {
                    PropertyTween.this.setPosition(PropertyTween.this.store.getValue(PropertyTween.this.key), v.floatValue());
                    if (PropertyTween.this.enabled && !PropertyTween.this.paused && PropertyTween.this.visible) {
                        PropertyTween.this.animation.start();
                    } else {
                        PropertyTween.this.animation.finish(true);
                        started = true;
                    }
                }
            };
            // onAction ignores its key argument and reads the value from state.
            onAction(updateHandler.key);
        } else {
            // Without an animation, every value change is written straight to the store through
            // applyValue.
            onAction(new UpdateHandler(registry, state) {
                @Override
                public void onValueUpdated(FieldKey k, FieldValue v) {
                    PropertyTween.this.applyValue(v);
                }
            }.key);
        }
    }

    public void attach(TimedAnimation animation) {
        this.animation = animation;
        // If the player is still pending when the animation arrives, the animation is told to skip
        // to its end.
        if (pending) {
            animation.skipToEnd = true;
        }
        AnimationListenerAdapter adapter = new AnimationListenerAdapter() {
            @Override
            public void onUpdate(TimedAnimation animation) {
                // Every frame writes the animation's progress into the store under key, so the
                // stored value follows the animation.
                store.setValue(key, new FieldValue(animation.progress));
            }
        };
        animation.listeners.add(adapter);
    }

    public void setPosition(float pos, float startValue) {
        // For example, with pos 10 and startValue 5, TO animates 10 to 5 and BY animates 10 to 15.
        if (mode == Mode.TO) {
            animation.setRange(pos, startValue);
        } else {
            animation.setRange(pos, pos + startValue);
        }
    }

    /**
     * this applies the value
     */
    public final void applyValue(FieldValue f) {
        // TO stores the value as is, while BY adds it to the stored value. For example, stored 10
        // with value 5 becomes 15.
        if (mode == Mode.TO) {
            store.setValue(key, f);
        } else {
            float current = store.getValue(key);
            float value = f.floatValue() + current;
            store.setValue(key, new FieldValue(value));
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        this.visible = visible;
        // A visibility change never requests a restart. Becoming visible only resumes a paused
        // animation, and hiding pauses or finishes it.
        update(false);
    }

    public enum Mode {
        TO, BY
    }
}
