/*
 * Exercises the engine end to end through RunWatchFace.start and frame. The tests cover the app's
 * own face (hands at a set time, step data, per-minute layout, ambient) and faces written to a
 * temporary face.xml (drawing, taps, expressions, ambient, pausing, tweens, complications,
 * ticking, saved config, parse errors, debug output, ambient fallback). Design sizes scale to the
 * 450 px surface: a 225 design doubles and a 300 design scales by 1.5. Where antialiasing or fonts
 * make exact values unreliable, pixel checks use distance thresholds or countNear instead.
 */
package com.watchface.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;

import app.text.TextLayer;
import app.watch.face.ComplicationFeed;
import app.watch.face.WatchfaceContext;

import com.example.app.scene.Layer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w450dp-h450dp-round-mdpi")
public class WatchFaceTest {
    /**
     * A fresh folder for each test holds face.xml and the images that FileWatchFaceService
     * resolves beside it.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * At design size 225, everything doubles on screen. The button covers 50..150 and alternates
     * red and blue on next, the green shape covers 250..350 across and 50..150 down, and the text
     * band starts at y 250. The magenta square at 0..50 across and 400..450 down shows only when
     * step count exceeds 100, and the ambient blue band covers y 350..450.
     */
    static final String FACE = "<WatchFace width='225' height='225'>"
            + "<Background color='#FF000000' ambientColor='#FF000000'/>"
            + "<config name='STEP_GOAL' value='8000'/>"
            + "<PartImageNode name='button' x='25' y='25' width='50' height='50'>"
            + "<FrameImageNode action='next'><AssetDrawableProvider name='red'/><AssetDrawableProvider name='blue'/></FrameImageNode>"
            + "<Selectable action='next'/></PartImageNode>"
            + "<ShapeRenderer x='125' y='25' width='50' height='50'>"
            + "<RectShape><ColorOperation color='#FFFFFFFF'/></RectShape><FillEffect color='#FF00FF00'/></ShapeRenderer>"
            + "<TextLayer name='text' x='0' y='125' width='225' height='40'><TextRenderer/>"
            + "<FontFamilyRun textSize='30'><ColorProperty color='#FFFFFF00'><PlainProperty text='HELLO'/></ColorProperty></FontFamilyRun></TextLayer>"
            + "<ExpressionNode expression='[HEALTH_STEP_COUNT] &gt; 100'><ShapeRenderer x='0' y='200' width='25' height='25'>"
            + "<RectShape><ColorOperation color='#FFFF00FF'/></RectShape></ShapeRenderer></ExpressionNode>"
            + "<ShapeRenderer ambient='true' x='0' y='175' width='225' height='50'>"
            + "<RectShape><ColorOperation color='#FF0000FF'/></RectShape></ShapeRenderer></WatchFace>";

    /**
     * This is the sum of absolute RGB channel differences, ranging from 0 to 765, with alpha
     * ignored. For example, pure red against pure blue gives 510.
     */
    static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b))
                + Math.abs(Color.blue(a) - Color.blue(b));
    }

    /** The colour at the given angle (degrees clockwise from 12) and radius from the centre. */
    static int at(Bitmap b, double degrees, double radius) {
        // Centred at 225,225, x adds radius times sin and y subtracts radius times cos, because
        // screen y grows downward. For example, 90 degrees at radius 100 gives 325,225.
        double r = Math.toRadians(degrees);
        return b.getPixel((int) Math.round(225 + radius * Math.sin(r)), (int) Math.round(225 - radius * Math.cos(r)));
    }

    @Test
    public void sampleDrawsHandsAtTheTimeAndItsData() {
        // A null path runs the app's own face rather than a file.
        WatchFaceService.Engine engine = RunWatchFace.start(null);
        WatchFace face = engine.face;
        face.setTime(ZonedDateTime.of(2024, 5, 6, 10, 10, 30, 0, ZoneId.systemDefault()));
        Bitmap b = RunWatchFace.frame(engine);
        // A point at the left edge, mid-height, serves as the reference background colour.
        int background = b.getPixel(5, 225);
        // minute hand at 10 min + 30 s = 63 degrees, hour hand at 10:10 = 305, second hand at 180
        assertTrue(distance(at(b, 63, 120), Color.parseColor("#E0FBFC")) < 40);
        assertTrue(distance(at(b, 305, 80), Color.WHITE) < 40);
        assertTrue(distance(at(b, 180, 150), Color.parseColor("#EE6C4D")) < 40);
        // No hand points toward 120 degrees, so that spot must match the background.
        assertTrue(distance(at(b, 120, 175), background) < 40);

        // the step count comes through the health model and shows in its text
        new ComplicationFeed(face.watchfaceContext).deliver(ComplicationFeed.STEP_COMPLICATION, "1,234 steps today");
        // The delivered string is "1,234 steps today", but the layer named steps must show "1234
        // steps".
        TextLayer steps = face.textLayers.stream().filter(t -> "steps".equals(t.name)).findFirst().get();
        assertEquals("1234 steps", steps.text);
        // a new minute lays out again only the text that shows it
        RunWatchFace.frame(engine);
        face.setTime(ZonedDateTime.of(2024, 5, 6, 10, 11, 0, 0, ZoneId.systemDefault()));
        // Among non-ambient layers, only the one named time may need layout again.
        for (TextLayer t : face.textLayers) if (!t.ambient) assertEquals(t.name, "time".equals(t.name), t.needsLayout);

        engine.onAmbientModeChanged(true, 0);
        Bitmap ambient = RunWatchFace.frame(engine);
        // In ambient, the background turns black, the second hand's spot matches black, and a
        // region below the centre must hold over 100 near-gray pixels.
        assertEquals(Color.BLACK, ambient.getPixel(5, 225));
        assertTrue(distance(at(ambient, 180, 150), Color.BLACK) < 40);
        assertTrue(countNear(ambient, 100, 280, 250, 64, Color.GRAY) > 100);
    }

    @Test
    public void writtenFaceDrawsAsWrittenTapsAndSwitchesToAmbient() throws Exception {
        // The names match the AssetDrawableProvider names in FACE, and image writes them as
        // red.png and blue.png beside face.xml.
        image("red", Color.RED);
        image("blue", Color.BLUE);
        File xml = dir.newFile("face.xml");
        Files.writeString(xml.toPath(), FACE);
        WatchFaceService.Engine engine = RunWatchFace.start(xml.getPath());
        Bitmap b = RunWatchFace.frame(engine);
        assertEquals(Color.RED, b.getPixel(100, 100));
        assertEquals(Color.GREEN, b.getPixel(300, 100));
        // The magenta square is still hidden, since step count has not passed 100.
        assertEquals(Color.BLACK, b.getPixel(20, 420));
        // Yellow HELLO falls in the doubled text band starting at y 250.
        assertTrue(countNear(b, 0, 250, 450, 80, Color.YELLOW) > 200);
        // The config element's value is parsed into the context.
        assertEquals(8000, engine.face.watchfaceContext.config.get("STEP_GOAL"));

        // a tap outside the button changes nothing, one on it shows its next frame
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 100, 0));
        assertEquals(Color.RED, RunWatchFace.frame(engine).getPixel(100, 100));
        // The point 60,140 lies inside the button's 50..150 square, which is 25..75 in design.
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 140, 0));
        assertEquals(Color.BLUE, RunWatchFace.frame(engine).getPixel(100, 100));

        // an expression shows its layer once the data makes it true
        new ComplicationFeed(engine.face.watchfaceContext).deliver(ComplicationFeed.STEP_COMPLICATION, "500");
        // 500 > 100 makes the expression true, so the square at 20,420 shows.
        assertEquals(Color.MAGENTA, RunWatchFace.frame(engine).getPixel(20, 420));

        engine.onAmbientModeChanged(true, 0);
        Bitmap ambient = RunWatchFace.frame(engine);
        // The ambient band covers 350..450, while the non-ambient button is no longer drawn.
        assertEquals(Color.BLUE, ambient.getPixel(225, 400));
        assertEquals(Color.BLACK, ambient.getPixel(100, 100));
        // hidden layers take no taps
        engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 60, 140, 0));
        engine.onAmbientModeChanged(false, 0);
        // Had the ambient tap reached the button, it would have advanced back to red.
        assertEquals(Color.BLUE, RunWatchFace.frame(engine).getPixel(100, 100));

        // hidden, the face pauses its animations; shown again it resumes
        engine.onVisibilityChanged(false);
        assertTrue(engine.face.host.paused);
        engine.onVisibilityChanged(true);
        assertFalse(engine.face.host.paused);
    }

    @Test
    public void textsFollowTweensDataAndTheTickingClockAtAnotherDesignSize() throws Exception {
        File xml = dir.newFile("face.xml");
        Files.writeString(xml.toPath(), "<WatchFace width='300' height='300'><Background color='#FF0000FF'/>"
                + "<ShapeRenderer visible='false' width='300' height='300'><RectShape/></ShapeRenderer>"
                + "<TextLayer name='mover' y='200' width='60' height='40'><TextRenderer/><FontFamilyRun textSize='30'>"
                + "<PlainProperty text='II'/><AnimatedNumberRun key='HEALTH_STEP_COUNT'/></FontFamilyRun>"
                + "<PropertyTween key='x' state='SECOND' factor='4'/></TextLayer>"
                + "<TextLayer name='curved' width='300' height='300'>"
                + "<CurvedText centerX='150' centerY='150' radius='120' zeroAlign='330' stretchLength='30'/>"
                + "<FontFamilyRun textSize='20'><PlainProperty text='ARC'/></FontFamilyRun></TextLayer>"
                + "<TextLayer name='weather' width='300' height='40'><TextRenderer/><FontFamilyRun textSize='20'>"
                + "<PlainProperty key='COMPLICATION.weather.TEXT'/></FontFamilyRun></TextLayer>"
                + "<ExpressionNode expression='[COMPLICATION.weather.TEXT] &gt; 20'><ShapeRenderer y='250' width='50' height='50'>"
                + "<RectShape><ColorOperation color='#FF00FF00'/></RectShape></ShapeRenderer></ExpressionNode></WatchFace>");
        WatchFaceService.Engine engine = RunWatchFace.start(xml.getPath());
        WatchFace face = engine.face;
        // Captured before setTime so that the ticking checks later compare against the face's
        // starting time.
        ZonedDateTime start = face.registry.zoned;
        face.setTime(ZonedDateTime.of(2024, 5, 6, 10, 10, 10, 0, ZoneId.systemDefault()));
        TextLayer mover = face.textLayers.get(0);
        // "II" is followed by the step count, which starts at 0.
        assertEquals("II0", mover.text);
        // At second 10 with factor 4, the tween gives x 40, so the text lands at 60..150 across
        // and 300..360 down.
        Bitmap b = RunWatchFace.frame(engine);
        // x 40 at design 300 is 60 on screen; the arc's top is at 225, 45; the hidden layer stays hidden
        assertTrue(countNear(b, 60, 300, 90, 60, Color.BLACK) > 50);
        assertEquals(0, countNear(b, 0, 300, 55, 60, Color.BLACK));
        assertTrue(countNear(b, 195, 20, 60, 45, Color.BLACK) > 30);
        assertEquals(0, countNear(b, 150, 150, 150, 70, Color.BLACK));
        // The weather text 21 satisfies 21 > 20, which shows the green square at design y 250, or
        // screen 375..450, under 20,420.
        new ComplicationFeed(face.watchfaceContext).deliver("weather", "21");
        assertEquals("21", face.textLayers.get(2).text);
        assertEquals(Color.GREEN, RunWatchFace.frame(engine).getPixel(20, 420));

        // the started face ticks: the looper's seconds reach the time, in ambient once a minute
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two looper seconds advance the registry time by two seconds, truncated to whole seconds.
        assertEquals(start.plusSeconds(2).truncatedTo(ChronoUnit.SECONDS), face.registry.zoned);
        engine.onAmbientModeChanged(true, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        // In ambient, the clock ticks once a minute, so one more minute gives the starting time
        // plus 62 seconds, truncated to the minute.
        assertEquals(start.plusSeconds(62).truncatedTo(ChronoUnit.MINUTES), face.registry.zoned);
    }

    @Test
    public void savedSettingWinsAndUnknownElementsFail() throws Exception {
        // The saved 5000 must win over the file's 8000.
        WatchfaceContext.saveConfig(RuntimeEnvironment.getApplication(), "STEP_GOAL", 5000);
        File xml = dir.newFile("face.xml");
        Files.writeString(xml.toPath(), "<WatchFace><config name='STEP_GOAL' value='8000'/></WatchFace>");
        assertEquals(5000, RunWatchFace.start(xml.getPath()).face.watchfaceContext.config.get("STEP_GOAL"));

        // Group is not a known element, so start must throw an IllegalStateException that names
        // it. fail() throws an AssertionError, which this catch does not take.
        Files.writeString(xml.toPath(), "<WatchFace><GroupNode><Group/></GroupNode></WatchFace>");
        try {
            RunWatchFace.start(xml.getPath());
            fail();
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("unknown element Group"));
        }
    }

    @Test
    public void debugFlagDumpsTheTreeAndDrawsTheFpsCounter() throws Exception {
        File xml = dir.newFile("face.xml");
        Files.writeString(xml.toPath(), "<WatchFace><GroupNode name='dot'/></WatchFace>");
        Bitmap plain = RunWatchFace.frame(RunWatchFace.start(xml.getPath()));
        // Without the flag, RootNode writes no log.
        assertTrue(ShadowLog.getLogsForTag("Watch:RootNode").isEmpty());
        // The flag is static and affects every face afterward, so finally resets it even when an
        // assertion fails.
        Layer.DEBUG = true;
        try {
            Bitmap debug = RunWatchFace.frame(RunWatchFace.start(xml.getPath()));
            assertTrue(ShadowLog.getLogsForTag("Watch:RootNode").stream().anyMatch(l -> l.msg.contains("<dot>")));
            // The debug frame must differ from the plain one because the fps counter is drawn.
            assertFalse(debug.sameAs(plain));
        } finally {
            Layer.DEBUG = false;
        }
    }

    @Test
    public void ambientFaceThatCannotOffloadDrawsItsOwnAmbientLayers() throws Exception {
        File xml = dir.newFile("face.xml");
        Files.writeString(xml.toPath(), "<WatchFace><ShapeRenderer ambient='true' width='50' height='50' "
                + "sceneLayer='DIGITAL_CLOCK_MINUTE'><RectShape><ColorOperation color='#FF0000FF'/></RectShape></ShapeRenderer></WatchFace>");
        WatchFaceService.Engine engine = RunWatchFace.start(xml.getPath());
        engine.onAmbientModeChanged(true, 0);
        // The ambient layer sits on DIGITAL_CLOCK_MINUTE, but the face is not offloaded, so it
        // must draw that layer itself.
        assertFalse(engine.face.offloaded);
        assertEquals(Color.BLUE, RunWatchFace.frame(engine).getPixel(25, 25));
    }

    /**
     * Writes a 20x20 single-colour PNG as name.png in the folder root, where FileWatchFaceService
     * looks for images.
     */
    void image(String name, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(new File(dir.getRoot(), name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Counts the pixels in the w by h rectangle at x0,y0 whose distance to the colour is under 60.
     * The rectangle must lie inside the bitmap, because getPixel throws outside it.
     */
    static int countNear(Bitmap b, int x0, int y0, int w, int h, int color) {
        int n = 0;
        for (int y = y0; y < y0 + h; y++) {
            for (int x = x0; x < x0 + w; x++) {
                if (distance(b.getPixel(x, y), color) < 60) n++;
            }
        }
        return n;
    }
}
