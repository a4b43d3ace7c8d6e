/*
 * Moves a value from startValue to endValue over a fixed duration, driven by ticks of a shared
 * FrameTimer. start registers the animation with the timer; onFrame sums elapsed time, runs it
 * through the interpolator and publishes the result through setProgress to each AnimationListener;
 * finish or pause unregisters it. The "START" and "END" events go separately to the registered
 * components. Call setRange before start, or the value runs over the defaults 0 to 1.
 */
package watch.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;

import support.util.CalendarUtil;

import com.example.app.action.component.Feature;
import com.example.app.action.component.Component;
import com.example.app.action.component.ComponentList;

import java.util.ArrayList;
import java.util.Arrays;

public class TimedAnimation
//=========================
    implements Feature, FrameListener
{
    /**
     * A count of 0 plays once; any negative count, such as INDEFINITE, loops until finish or
     * pause.
     */
    public static final int NO_REPEAT = 0;
    public static final int INDEFINITE = -1;

    public enum Direction
    //-------------------
    {
        NONE,
        CLOCKWISE,
        COUNTER_CLOCKWISE,
    }//end Direction

    public TimedAnimation(
        FrameTimer timer,
        float duration,
        Interpolator interpolator,
        int repeat,
        String direction,
        int frameRate)
    //-----------------------------------------------
    {
        this.interpolator = interpolator;
        // Duration arrives in seconds: 30 becomes 30000 ms.
        this.durationMs = (long) (duration * 1000.0F);
        this.repeatCount = repeat;
        // valueOf needs an exact constant name; any other string throws IllegalArgumentException.
        this.direction = Direction.valueOf(direction);

        // The rate is clamped to 1..15 and becomes a minimum gap between applied frames: 15 gives
        // 66.67 - 33, truncated to 33 ms; 1 gives 967 ms.
        this.frameDelayMs = (int) ((1000.0f / CalendarUtil.clamp(frameRate, 1.0f, 15.0f)) - 33.0f);

        this.frameTimer = timer;
    }//_____________________________________________________________________________ TimedAnimation

    /** Registers a feature listener. */
    @Override
    public void addListener(Component listener) { components.items.add(listener); }

    public void start()
    //-----------------
    {
        // A pending skip is used once: the value jumps to endValue and listeners get onUpdate, but
        // nothing is registered and no event is dispatched.
        if (skipToEnd)
        {
            skipToEnd = false;
            setProgress(this.endValue);
            return;
        }

        // Counters reset even while running, so start always begins again from zero, including
        // after pause.
        this.elapsed = 0;
        this.repeatsDone = 0;
        this.frameElapsed = 0;

        if (this.state != STATE_RUNNING)
        {
            this.frameElapsed = 0;
            this.frameTimer.addFrameListener(this);
            this.state = STATE_RUNNING;
        }

        dispatchEvent("START");
    }//_____________________________________________________________________________ start

    @Override
    public void onFrame(long delta)
    //-----------------------------
    {
        // Deltas are summed until frameDelayMs is reached: at 33 ms with 66 ms ticks every tick
        // applies a frame, while at 967 ms only every fifteenth tick does.
        this.frameElapsed += delta;

        // A delta of 0 marks the timer's first tick after starting and forces a frame at once.
        if ((delta == 0) || (this.frameElapsed >= this.frameDelayMs))
        {
            this.elapsed += this.frameElapsed;
            // The ratio is not clamped, so with a 30000 ms duration an elapsed 30033 passes about
            // 1.0011 to the interpolator before finish sets the exact endValue.
            float value = (float) this.elapsed / this.durationMs;

            value = this.interpolator.getInterpolation(value);
            this.applyInterpolated(value);

            this.frameElapsed = 0;
            this.lastFrameTime = System.currentTimeMillis();
        }

        if (this.elapsed <= this.durationMs)
        {
            return; // still in progress
        }

        // A negative repeat count loops forever. repeatsDone counts completed loops against
        // repeatCount; each loop starts again from elapsed 0.
        if ((this.repeatCount < 0) || (++this.repeatsDone <= this.repeatCount))
        {
            // more loops to go
            this.elapsed = 0;
            return;
        }

        // Completion sets endValue and dispatches "END" before the AnimationListeners get onEnd.
        this.finish(true);

        for (AnimationListener listener : this.listeners)
        {
            listener.onEnd(this);
        }
    }//_____________________________________________________________________________ onFrame

    /**
     * With skipToEnd false the animation stops where it is, with no final update and no "END"
     * event.
     */
    public void finish(boolean skipToEnd)
    //-----------------------------------
    {
        if (skipToEnd)
        {
            this.setProgress(this.endValue);
            dispatchEvent("END");
        }

        // A paused animation is already unregistered, so only a running one is removed from the
        // timer.
        if (this.state == STATE_RUNNING)
        {
            this.frameTimer.removeFrameListener(this);
        }

        this.state = STATE_STOPPED;
    }//_____________________________________________________________________________ finish

    /**
     * Pausing keeps the timing fields, but start resets them, so a paused animation begins again
     * rather than resuming.
     */
    public void pause()
    //-----------------
    {
        if (this.state == STATE_RUNNING)
        {
            this.frameTimer.removeFrameListener(this);
            this.state = STATE_PAUSED;
        }
    }//_____________________________________________________________________________ pause

    /**
     * Unknown names fall back to linear; a null name throws NullPointerException from the string
     * switch.
     */
    public static Interpolator createInterpolator(String typeName, String points)
    //--------------------------------------------------------------------------
    {
        Interpolator value = null;

        switch (typeName)
        {
            case "EASE_IN"     : value = new AccelerateInterpolator();        break;
            case "EASE_OUT"    : value = new DecelerateInterpolator();        break;
            case "EASE_IN_OUT" : value = new AccelerateDecelerateInterpolator(); break;
            case "OVERSHOOT"   : value = new OvershootInterpolator();         break;

            case "CUBIC_BEZIER": {
                value = new LinearInterpolator();
                // Four comma-separated numbers such as "0.42,0,0.58,1" give control points (0.42,
                // 0) and (0.58, 1); any other count stays linear, and a non-numeric entry throws
                // NumberFormatException.
                if ((points != null) && !points.isEmpty())
                {
                    Float[] args = (Float[]) Arrays
                        .stream(points.split(","))
                        .map(Float::valueOf)
                        .toArray(FloatArrayFactory.INSTANCE); // make sure we get Float[]

                    if (args.length == 4)
                        value = new PathInterpolator(
                            args[0], args[1],
                            args[2], args[3]);}
                break;
            }

            default:
                value = new LinearInterpolator();
                break;
        }

        return value;
    }//_____________________________________________________________________________ createInterpolator

    /**
     * Every value change passes through here, so each AnimationListener gets onUpdate per applied
     * frame, skip and finish.
     */
    public void setProgress(float value)
    //-------------------------------------
    {
        this.progress = value;
        for (AnimationListener listener : this.listeners)
        {
            listener.onUpdate(this);
        }
    }//_____________________________________________________________________________ setProgress

    /**
     * Maps the interpolated fraction onto the range: start 90, end 270 and 0.25 give 90 + 0.25 *
     * 180 = 135.
     */
    public void applyInterpolated(float value)
    //-------------------------------------------
    {
        value *= this.endValue - this.startValue;
        value += this.startValue;
        this.setProgress(value);
    }//_____________________________________________________________________________ applyInterpolated

    public void setRange(float start, float end)
    //-------------------------------------------
    {
        this.startValue = start;
        this.endValue = end;
    }//_____________________________________________________________________________ setRange

    public void setSkipToEnd(boolean skip)
    //------------------------------------------------
    {
        this.skipToEnd = skip;
    }//_____________________________________________________________________________ setSkipToEnd

    public boolean dispatchEvent(String event)
    //-----------------------------------
    {
        return this.components.dispatch(event);
    }

    /* Playback states */
    public static final int STATE_STOPPED = 0;
    /**
     * state goes from STOPPED to RUNNING on start, from RUNNING to PAUSED on pause, and to STOPPED
     * on finish.
     */
    public static final int STATE_PAUSED = 1;
    public static final int STATE_RUNNING = 2;

    public boolean skipToEnd = false;
    public final ComponentList components = new ComponentList();

    public float progress = 0.0f;
    public float startValue = 0.0f;
    public float endValue = 1.0f;

    public final ArrayList<AnimationListener> listeners = new ArrayList<AnimationListener>();

    public int state = STATE_STOPPED;
    public final long durationMs;
    public final int repeatCount;
    public long frameElapsed = 0;
    public int repeatsDone = 0;
    /**
     * Milliseconds into the current loop, set back to 0 when a new loop begins.
     */
    public long elapsed = 0;
    public final Direction direction;
    public long lastFrameTime = 0;
    public final long frameDelayMs;

    public final Interpolator interpolator;
    public final FrameTimer frameTimer;
}//end TimedAnimation
