/*
 * Animates an arc value by scaling start and end positions by factor and handing them to
 * positionListener, which writes rangeStart and rangeEnd. Those values are scaled back down and
 * set as the animation's range. Before attach, the listener copies the pair unchanged. attach
 * swaps in a listener that converts the pair to arc angles for the animation's clockwise or
 * counter-clockwise direction. setPosition uses the animation, so attach has to run before it.
 */
package app.anim;

import android.util.Pair;

import support.util.CalendarUtil;

import app.watch.face.EditorHost;
import app.watch.face.data.binding.ValueBinding;
import app.watch.face.geometry.ArcAngles;
import app.watch.face.geometry.ArcDirection;

import watch.animation.TimedAnimation;

import java.util.function.Consumer;

public class ArcTween extends PropertyTween {

    /**
     * The default listener stores the pair as given. attach replaces it only for CLOCKWISE and
     * COUNTER_CLOCKWISE, so any other direction keeps this pass-through.
     */
    public Consumer<Pair<Float, Float>> positionListener = new Consumer<Pair<Float, Float>>() {
        @Override
        public void accept(Pair<Float, Float> position) {
            rangeStart = position.first;
            rangeEnd = position.second;
        }
    };
        public float rangeStart, rangeEnd;
        /** Degrees per unit of the bound value (the loader's factor): arcs wrap at 360 degrees. */
        public float factor = 1;
        public ArcTween(String key,
                        String stateKey,
                        String mode,
                        ValueAccessor store,
                        EditorHost helper) {
            // Builds the binding from stateKey over the host's registry, then defers to the
            // binding-taking constructor path.
            super(key, new ValueBinding(stateKey, helper.registry, null), mode, store, helper);
        }

        public ArcTween(String key,
                        ValueBinding state,
                        String mode,
                        ValueAccessor store, EditorHost helper) {
            super(key, state, mode, store, helper);
        }

        @Override
        public void setPosition(float pos, float startValue) {
            // BY ends at pos plus startValue and TO ends at startValue. For example, with pos 2,
            // startValue 3 and factor 30, BY passes (60, 150) to the listener. With the
            // pass-through listener, the range then comes back as (2, 5).
            float end = mode == Mode.BY ? pos + startValue : startValue;
            positionListener.accept(new Pair<Float, Float>(pos * factor, end * factor));
            // The listener runs synchronously, so rangeStart and rangeEnd are already set for this call.
            animation.setRange(rangeStart / factor, rangeEnd / factor);
        }

        @Override
        public void attach(TimedAnimation animation) {
            super.attach(animation);
            // Directions other than these two leave positionListener as it was before attach.
            switch (animation.direction) {
                case CLOCKWISE:
                    positionListener = position -> {
                        ArcAngles angles = CalendarUtil.toArcAngles(position.first.floatValue(), position.second.floatValue(), ArcDirection.CLOCKWISE);
                        rangeStart = angles.startAngle;
                        rangeEnd = angles.endAngle;
                    };
                    break;
                case COUNTER_CLOCKWISE:
                    positionListener = position -> {
                        ArcAngles angles = CalendarUtil.toArcAngles(position.first.floatValue(), position.second.floatValue(), ArcDirection.COUNTER_CLOCKWISE);
                        rangeStart = angles.startAngle;
                        rangeEnd = angles.endAngle;
                    };
                    break;
            }
        }

    }
