/*
 * Robolectric tests that bind a shape property to the step-percent field through PropertyTween and
 * ArcTween and check how values are applied: animated toward each new value with TO, added at once
 * with BY, held while the host is paused, spun by a SpinAnimation, and mapped onto clockwise or
 * counter-clockwise ranges. Time passes only through idle, and because watch.animation is
 * instrumented its timing follows that looper clock. setUp gives each test a fresh registry, host,
 * 100 by 100 layer and arc, with the step value at 25.
 */
package app.anim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Paint;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.watch.face.EditorHost;
import app.watch.face.data.LocaleRegistry;
import app.watch.face.data.binding.ValueBinding;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldValue;
import com.watchface.engine.RunWatchFace;
import com.watchface.engine.WatchFace;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import watch.animation.FrameTimer;
import watch.animation.SpinAnimation;
import watch.animation.TimedAnimation;
import watch.shapes.ShapeRenderer;
import watch.shapes.model.ArcShape;

/** A progress arc's end angle bound to the step percent; watch.animation runs on the looper clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"watch.animation"})
public class PropertyTweenTest {
    static final FieldKey STEPS = new FieldKey("HEALTH_STEP_PERCENT");
    LocaleRegistry registry;
    EditorHost host;
    ArcShape arc;
    // Shared by every animation created in one test.
    FrameTimer timer = new FrameTimer();

    @Before
    public void setUp() {
        registry = new LocaleRegistry();
        host = new EditorHost(RuntimeEnvironment.getApplication(), null, registry,
                EditorHost.HostMode.WATCHFACE);
        ShapeRenderer layer = new ShapeRenderer(null);
        layer.setBounds(0, 0, 100, 100);
        arc = new ArcShape(layer, Paint.Style.STROKE, Paint.Cap.BUTT, 0f, 0f, 10f, true);
        registry.setValue(STEPS, new FieldValue(25f));
    }

    static void idle(long ms) {
        // Advances the main looper clock by ms and runs everything that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    PropertyTween tween(String mode, int repeat) {
        PropertyTween t = new PropertyTween("endAngle", new ValueBinding(STEPS.name, registry, null),
                mode, arc, host);
        // 99 is a sentinel for no animation, so the tween applies values directly; the timings
        // below expect a linear one-second run.
        if (repeat != 99) {
            t.attach(new TimedAnimation(timer, 1f, new LinearInterpolator(), repeat, "NONE", 15));
        }
        t.start();
        return t;
    }

    @Test
    public void toTweenAnimatesTowardsEachNewValue() {
        tween("TO", 0);
        // Long enough for the first run to finish at 25.
        idle(1200);
        assertEquals(25f, arc.getValue("endAngle"), 0f);
        registry.setValue(STEPS, new FieldValue(50f));
        idle(528);
        // 528 ms into a linear run from 25 to 50: 25 + 25 × 0.528 = 38.2.
        assertEquals(25f + 25f * 0.528f, arc.getValue("endAngle"), 0.01f);
        // 528 + 600 = 1128 ms passes the end, so the value rests exactly on 50.
        idle(600);
        assertEquals(50f, arc.getValue("endAngle"), 0f);
    }

    @Test
    public void byTweenWithoutAnimationAddsAtOnce() {
        arc.params.put("endAngle", 90f);
        tween("BY", 99);
        // BY adds the bound value to the current one: 90 + 25 = 115.
        assertEquals(115f, arc.getValue("endAngle"), 0f);
        // Each new value is added again: 115 + 10 = 125.
        registry.setValue(STEPS, new FieldValue(10f));
        assertEquals(125f, arc.getValue("endAngle"), 0f);
    }

    @Test
    public void pausingTheHostStopsTheTweenAndResumingRestartsIt() {
        // INDEFINITE repeat keeps the animation running across the pause and resume.
        PropertyTween t = tween("TO", TimedAnimation.INDEFINITE);
        idle(528);
        host.setPaused(true);
        float held = arc.getValue("endAngle");
        idle(500);
        assertEquals(held, arc.getValue("endAngle"), 0f);
        host.setPaused(false);
        // After resuming it moves on at the same 25-per-second rate: 198 ms adds 4.95.
        idle(198);
        assertEquals(held + 25f * 0.198f, arc.getValue("endAngle"), 0.01f);
        // Turning animations off stops it the same way; a paused host applies values at once.
        host.setAnimated(false);
        assertEquals(TimedAnimation.STATE_PAUSED, t.animation.state);
        host.setPaused(true);
        // With the host paused, the action applies the current value 25 at once instead of
        // animating.
        t.onAction("HEALTH_STEP_PERCENT");
        assertEquals(25f, arc.getValue("endAngle"), 0f);
    }

    @Test
    public void spinTurnsTheLayerFromItsFirstStart() {
        ShapeRenderer layer = new ShapeRenderer(null);
        PropertyTween t = new PropertyTween("rotation", new ValueBinding(STEPS.name, registry, null),
                "TO", layer, host);
        t.attach(new SpinAnimation(timer, "NONE", 15));
        t.start();
        idle(1056);
        // Half a turn over 30 s from the bound value: 25 + 180 * 1056 / 30000.
        assertEquals(31.336f, layer.getValue("rotation"), 0.01f);
    }

    @Test
    public void arcTweenRangesFollowTheAnimationDirection() {
        ArcTween cw = new ArcTween("endAngle", STEPS.name, "TO", arc, host);
        cw.attach(new TimedAnimation(timer, 1f, new LinearInterpolator(), 0, "CLOCKWISE", 15));
        // Clockwise from 350 to 10 lifts the end by 360 to 370, a 20 degree move forward.
        cw.setPosition(350f, 10f);
        assertEquals(370f, cw.animation.endValue, 0f);
        ArcTween ccw = new ArcTween("endAngle", STEPS.name, "TO", arc, host);
        ccw.attach(new TimedAnimation(timer, 1f, new LinearInterpolator(), 0, "COUNTER_CLOCKWISE", 15));
        // Counter-clockwise from 10 to 350 lowers the end to -10, 20 degrees back.
        ccw.setPosition(10f, 350f);
        assertEquals(-10f, ccw.animation.endValue, 0f);
        // From 10 to 90 it still goes backwards: 90 - 360 = -270, a 280 degree move.
        ccw.setPosition(10f, 90f);
        assertEquals(-270f, ccw.animation.endValue, 0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void arcTweenWithAFactorEndsOnTheValueTimesTheFactor() throws Exception {
        File xml = File.createTempFile("arc", ".xml");
        xml.deleteOnExit();
        // factor 3.6 maps a 0-100 percent onto 0-360 degrees.
        Files.writeString(xml.toPath(), "<WatchFace width='450' height='450'><ShapeRenderer width='450' height='450'>"
                + "<ArcShape style='STROKE'><ArcTween key='endAngle' stateKey='HEALTH_STEP_PERCENT' factor='3.6'>"
                + "<TimedAnimation direction='CLOCKWISE'/></ArcTween></ArcShape></ShapeRenderer></WatchFace>");
        WatchFace face = RunWatchFace.start(xml.getPath()).face;
        // Paused, each value is applied at once as the animation's end.
        face.host.setPaused(true);
        // Two updates in a row: only the last, 10, should decide the end angle.
        face.registry.setValue(STEPS, new FieldValue(30));
        face.registry.setValue(STEPS, new FieldValue(10));
        // 30% to 10% clockwise turns on to 10 * 3.6 degrees.
        assertEquals(36f, ((ArcShape) face.layers.get(0).children.get(0)).getValue("endAngle") % 360f, 0.01f);
    }
}
