/*
 * Checks the frame clock FrameTimer and the animations it drives by advancing the Robolectric main
 * looper in fixed steps, so every expected progress value follows from elapsed milliseconds. Each
 * test builds its own timer, sets a value range, starts the animation, idles, and then reads
 * progress and state. With 1f passed first and a linear interpolator, a range of 100 moves 0.1 per
 * ms, as the asserted numbers show.
 */
package watch.animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** watch.animation is instrumented so its clock is the main looper's. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"watch.animation"})
public class TimedAnimationTest {

    // Advances the looper clock by ms and runs every task due in that span; the timer's ticks are
    // such tasks.
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void frameTimerTicksEvery66msFirstReportingZeroAndStopsWhenEmpty() {
        FrameTimer timer = new FrameTimer();
        List<Long> deltas = new ArrayList<>();
        FrameListener l = deltas::add;
        timer.addFrameListener(l);
        // Ticks at 0, 66, 132 and 198 ms fall within 200 ms, hence four deltas; the first reports
        // 0 because no frame came before it.
        idle(200);
        assertEquals(Long.valueOf(0), deltas.get(0));
        assertEquals(Long.valueOf(66), deltas.get(1));
        assertEquals(4, deltas.size());
        // With its last listener removed, the timer stops scheduling frames: no more deltas arrive
        // and running turns false.
        timer.removeFrameListener(l);
        idle(200);
        assertEquals(4, deltas.size());
        assertFalse(timer.running);
    }

    @Test
    public void runsOverItsDurationThenFinishesAtTheEnd() {
        FrameTimer timer = new FrameTimer();
        TimedAnimation a = new TimedAnimation(timer, 1f, new LinearInterpolator(), 0, "NONE", 15);
        a.setRange(10f, 110f);
        int[] ends = {0};
        a.listeners.add(new AnimationListenerAdapter() {
            @Override public void onUpdate(TimedAnimation animation) {}
            @Override public void onEnd(TimedAnimation animation) { ends[0]++; }
        });
        a.start();
        // idle(0) runs the first frame, which has delta 0, so progress sits at the range start of
        // 10.
        idle(0);
        assertEquals(10f, a.progress, 0.01f);
        // 528 ms is 8 ticks of 66, so a frame lands exactly there: 10 + 100 * 528 / 1000 = 62.8.
        idle(528);
        assertEquals(10f + 52.8f, a.progress, 0.01f);
        // Another 600 ms passes the 1000 ms end, so progress clamps to 110, onEnd fires once, the
        // state is STOPPED and the animation has left the timer's listeners.
        idle(600);
        assertEquals(110f, a.progress, 0.01f);
        assertEquals(1, ends[0]);
        assertEquals(TimedAnimation.STATE_STOPPED, a.state);
        assertTrue(timer.frameListeners.isEmpty());
    }

    @Test
    public void indefiniteRepeatLoopsAndPauseHoldsTheValue() {
        FrameTimer timer = new FrameTimer();
        TimedAnimation a = new TimedAnimation(timer, 1f, new LinearInterpolator(),
                TimedAnimation.INDEFINITE, "NONE", 15);
        a.setRange(0f, 100f);
        a.start();
        idle(1254);
        // Below 50 after 1254 ms only if the run wrapped to its start after passing 1000 ms.
        assertTrue("looped: " + a.progress, a.progress < 50f);
        // pause freezes progress exactly: 500 ms later it is unchanged with zero tolerance.
        a.pause();
        float held = a.progress;
        idle(500);
        assertEquals(held, a.progress, 0f);
        assertEquals(TimedAnimation.STATE_PAUSED, a.state);
    }

    @Test
    public void finiteRepeatRunsAgainFromTheStartThenFinishes() {
        FrameTimer timer = new FrameTimer();
        TimedAnimation a = new TimedAnimation(timer, 1f, new LinearInterpolator(), 1, "NONE", 15);
        a.setRange(0f, 100f);
        a.start();
        idle(1254);
        // 19.8 is 198 ms into the second run: that run is timed from the 1056 ms tick, the first
        // past the 1000 ms end, so 1254 - 1056 = 198.
        assertEquals(19.8f, a.progress, 0.01f);
        idle(1000);
        assertEquals(100f, a.progress, 0f);
        assertEquals(TimedAnimation.STATE_STOPPED, a.state);
    }

    @Test
    public void clockwiseSpinPastHalfATurnKeepsTurningForward() {
        SpinAnimation spin = new SpinAnimation(new FrameTimer(), "NONE", 15);
        spin.setRange(0f, 350f);
        spin.start();
        // 3300 ms is 50 ticks of 66, so a frame lands exactly at the time used in the expected
        // value below.
        idle(3300);
        // Half a turn over 30 s: 350 + 180 * 3300 / 30000, on past 360.
        assertEquals(369.8f, spin.progress, 0.01f);
    }

    @Test
    public void skipToEndJumpsOnceWithoutRunning() {
        FrameTimer timer = new FrameTimer();
        TimedAnimation a = new TimedAnimation(timer, 1f, new LinearInterpolator(), 0, "NONE", 15);
        a.setRange(0f, 100f);
        DeferredPlayer player = new DeferredPlayer();
        player.animation = a;
        // play() before the animation's own start makes that first start jump to the end value and
        // stop without ticking; the second start runs normally, so the jump happens only once.
        player.play();
        a.start();
        assertEquals(100f, a.progress, 0f);
        assertEquals(TimedAnimation.STATE_STOPPED, a.state);
        a.start();
        assertEquals(TimedAnimation.STATE_RUNNING, a.state);
    }

    @Test
    public void interpolatorsByName() {
        // EASE_IN lags at the midpoint, EASE_OUT leads, and OVERSHOOT exceeds 1 near the end;
        // CUBIC_BEZIER needs four numbers, and only two numbers or an unknown name such as BOUNCE
        // fall back to linear.
        assertTrue(TimedAnimation.createInterpolator("EASE_IN", null).getInterpolation(0.5f) < 0.5f);
        assertTrue(TimedAnimation.createInterpolator("EASE_OUT", null).getInterpolation(0.5f) > 0.5f);
        assertTrue(TimedAnimation.createInterpolator("OVERSHOOT", null).getInterpolation(0.9f) > 1f);
        assertTrue(TimedAnimation.createInterpolator("CUBIC_BEZIER", "0.5,0,1,0.5")
                instanceof PathInterpolator);
        assertTrue(TimedAnimation.createInterpolator("CUBIC_BEZIER", "0.5,0")
                instanceof LinearInterpolator);
        assertTrue(TimedAnimation.createInterpolator("BOUNCE", null) instanceof LinearInterpolator);
    }
}
