/*
 * Robolectric tests that build a watch face from inline XML and from digit PNGs written into a
 * temporary folder, switch it to ambient mode, and check what its offload controller handed to the
 * shared LayoutUpdater. Every face comes from face(), which wraps the given hand or digit elements
 * and the glyph list from glyphs(); the fields w9 and missing change the glyphs before a face is
 * built. The updater is a singleton whose applied request outlives a test, so clearLayout empties
 * it first. drawAt and at render a face and read back pixels by clock angle and radius.
 */
package app.display.offload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.os.Looper;

import app.resource.AssetResourceManager;

import com.offload.display.layout.api.BitmapItem;
import com.offload.display.layout.api.LayoutRequest;
import com.offload.display.layout.api.LayoutUpdater;
import com.offload.display.layout.api.builder.LayoutBuilder;
import com.offload.display.layout.api.value.RotatingValue;
import com.watchface.engine.WatchFace;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.util.List;

/** Ambient offload of a running watch face: analog hands, bitmap-font digits, the noon/midnight alarm. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w450dp-h450dp-round-mdpi")
public class OffloadTest {
    /**
     * A fresh folder for each test: glyphs() writes the PNGs here and getImageSource reads them
     * back by name.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    final Context context = RuntimeEnvironment.getApplication();
    /**
     * One instance is shared by all tests, which is why clearLayout has to run before each of
     * them.
     */
    final LayoutUpdater updater = LayoutUpdater.getInstance();
    /** Width of the glyph of 9 (the others are 20 wide). */
    int w9 = 20;
    /** A digit that has no glyph image (none when -1). */
    int missing = -1;

    /**
     * Builds one rectangular hand as ShapeRenderer XML, with a rotation tween of factor degrees
     * per unit of the given state; values go in single quotes so the string needs no escaping.
     */
    static String hand(String type, int x, int y, int w, int h, int px, int py, String color, String state, int factor) {
        return "<ShapeRenderer x='" + x + "' y='" + y + "' width='" + w + "' height='" + h + "' pivotX='" + px
                + "' pivotY='" + py + "' sceneLayer='" + type + "'><RectShape><ColorOperation color='" + color
                + "'/></RectShape><PropertyTween key='rotation' state='" + state + "' factor='" + factor + "'/></ShapeRenderer>";
    }

    /**
     * The pivot lands on the face centre: 220 + 5 = 225 across and 110 + 115 = 225 down, so the
     * hand reaches 115 above the centre and 10 below it.
     */
    static final String HOUR = hand("ANALOG_HANDS_HOUR", 220, 110, 10, 125, 5, 115, "#FFFF0000", "HOUR_0_11_FLOAT", 30);
    /**
     * Also pivoted on the centre (221 + 4, 55 + 170): 170 above the centre and 10 below, longer
     * than the hour hand.
     */
    static final String MINUTE = hand("ANALOG_HANDS_MIN", 221, 55, 8, 180, 4, 170, "#FF00FF00", "MINUTE_FLOAT", 6);

    /** A watch face whose ambient layers are the given elements, on a black background. */
    WatchFace face(String ambient) throws Exception {
        // The bitmap font goes in FontHolder and only the GroupNode with ambient='true' holds the
        // elements under test, so the background is the only other item the offload can pick up.
        String xml = "<WatchFace width='450' height='450'><Background color='#FF000000' ambientColor='#FF000000'/>"
                + "<FontHolder>" + glyphs() + "</FontHolder>"
                + "<GroupNode ambient='true' width='450' height='450'>" + ambient + "</GroupNode></WatchFace>";
        File root = dir.getRoot();
        // The overrides serve the XML from the string and images from the temporary folder; a name
        // with no PNG file yields a null source.
        AssetResourceManager resources = new AssetResourceManager(context, context) {
            @Override
            public org.xmlpull.v1.XmlPullParser openXml() {
                // A new stream over the same bytes on every call, so the XML can be read more than
                // once.
                return parseXml(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
            }

            @Override
            public ImageDecoder.Source getImageSource(String name) {
                File f = new File(root, name + ".png");
                return f.isFile() ? ImageDecoder.createSource(f) : null;
            }
        };
        return new WatchFace(context, resources, 450, 450);
    }

    /** Digit glyph images d0..d9 of 20x40 (d9 of width w9), each in its own shade of white. */
    String glyphs() throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int d = 0; d < 10; d++) {
            // Only the glyph of 9 takes its width from w9; every glyph is 40 high.
            Bitmap b = Bitmap.createBitmap(d == 9 ? w9 : 20, 40, Bitmap.Config.ARGB_8888);
            // Each digit gets grey 150 + 10d, from 150 for 0 to 240 for 9, so the position of a
            // digit in the glyph strip can be read from its colour.
            b.eraseColor(Color.rgb(150 + d * 10, 150 + d * 10, 150 + d * 10));
            // The width is part of the file name (g20d0, g30d9, ...), so faces built with
            // different w9 values never read each other's files.
            try (FileOutputStream out = new FileOutputStream(new File(dir.getRoot(), "g" + w9 + "d" + d + ".png"))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // The PNG of the missing digit is still written, but no glyph element names it, so
            // that character is absent from the font.
            if (d != missing) sb.append("<glyph font='digits' c='").append(d).append("' image='g").append(w9).append("d").append(d).append("'/>");
        }
        return sb.toString();
    }

    /**
     * A 60x50 text layer at y 200 with centred text, drawn in the 'digits' bitmap font at size 40
     * from a date pattern such as HH or mm.
     */
    static String digits(String type, int x, String pattern) {
        return "<TextLayer x='" + x + "' y='200' width='60' height='50' sceneLayer='" + type + "'><TextRenderer align='CENTER'/>"
                + "<LabelTextRun content='digits' fontSize='40'><IcuDateProperty pattern='" + pattern + "'/></LabelTextRun></TextLayer>";
    }

    /**
     * Seconds are set to 0 so the time is exactly hour:minute before the whole 450x450 face is
     * drawn.
     */
    static Bitmap drawAt(WatchFace face, int hour, int minute) {
        face.setTime(ZonedDateTime.now().withHour(hour).withMinute(minute).withSecond(0));
        Bitmap b = Bitmap.createBitmap(450, 450, Bitmap.Config.ARGB_8888);
        face.draw(new Canvas(b));
        return b;
    }

    /** A point at distance r from the centre 225,225 in the direction of a clock angle. */
    static int at(Bitmap b, double degrees, double r) {
        // Clock angles start at 12 o'clock and run clockwise; screen y grows downwards, hence the
        // minus. For example 90 degrees at r 80 reads pixel 305,225.
        double a = Math.toRadians(degrees);
        return b.getPixel((int) Math.round(225 + r * Math.sin(a)), (int) Math.round(225 - r * Math.cos(a)));
    }

    @Before
    public void clearLayout() {
        // Drops any layout left by an earlier test, so a null applied means nothing was submitted
        // during this test.
        updater.clear(0);
    }

    @Test
    public void analogFaceInAmbientSubmitsBackgroundAndTwoHandsAndDrawsThemAt1010() throws Exception {
        WatchFace face = face(HOUR + MINUTE);
        // Two hands in the ambient group select the analog controller; this is checked before
        // setAmbient, when the request is submitted.
        assertTrue(face.offload instanceof AnalogOffloadController);
        face.setAmbient(true);

        LayoutRequest applied = updater.applied;
        assertNotNull("layout accepted", applied);
        assertFalse(face.offload.offloadDisabled);
        // In order: the full-screen background, then the hour hand, then the minute hand.
        assertEquals(3, applied.items.size());
        BitmapItem background = (BitmapItem) applied.items.get(0);
        assertEquals(450, background.bitmap.getWidth());
        BitmapItem hour = (BitmapItem) applied.items.get(1);
        BitmapItem minute = (BitmapItem) applied.items.get(2);
        // each hand at its place, anchored at its pivot, turned 30 degrees an hour / 6 a minute
        assertEquals(220, hour.position.x, 0);
        assertEquals(5, hour.anchor.x, 0.5);
        assertEquals(115, hour.anchor.y, 0.5);
        assertEquals(30, ((RotatingValue<?>) hour.anchor.rotation).step.step, 0);
        assertEquals(170, minute.anchor.y, 0.5);
        assertEquals(6, ((RotatingValue<?>) minute.anchor.rotation).step.step, 0);
        // the hands bitmaps were captured at 00:00, pointing up
        assertEquals(Color.RED, hour.bitmap.getPixel(5, 20));

        // The face's own time is 3:00, but the hands must appear at the 10:10 passed to
        // drawAmbient, so that method draws at its argument's time.
        face.setTime(ZonedDateTime.now().withHour(3).withMinute(0));
        Bitmap screen = Bitmap.createBitmap(450, 450, Bitmap.Config.ARGB_8888);
        assertTrue(face.offload.drawAmbient(new Canvas(screen), ZonedDateTime.now().withHour(10).withMinute(10).withSecond(0)));
        // At 10:10 the hour hand is at 10 × 30 + 10 × 0.5 = 305 degrees, and at r 80 it is inside
        // its 115 length; the minute hand is at 10 × 6 = 60 degrees, and r 120 is past the hour
        // hand's reach.
        assertEquals(Color.RED, at(screen, 305, 80));
        assertEquals(Color.GREEN, at(screen, 60, 120));
        // Twelve o'clock at r 100 and six o'clock at r 60 are covered by neither hand (each
        // reaches only 10 below the pivot), so they keep the black background.
        assertEquals(Color.BLACK, at(screen, 0, 100));
        assertEquals(Color.BLACK, at(screen, 180, 60));
    }

    @Test
    public void oneHandFaceFallsBackToItsOwnAmbientDrawing() throws Exception {
        // A single hand is not enough to offload: nothing reaches the updater and drawAmbient
        // reports false, leaving the face to draw itself.
        WatchFace face = face(HOUR);
        face.setAmbient(true);
        assertNull(updater.applied);
        assertFalse(face.offload.drawAmbient(new Canvas(Bitmap.createBitmap(450, 450, Bitmap.Config.ARGB_8888)), null));
        // the scene draws the hand itself
        assertEquals(Color.RED, at(drawAt(face, 3, 0), 90, 80));
    }

    @Test
    public void transparentHandFallsBack() throws Exception {
        // The minute colour's alpha byte is 00, so the hand is fully transparent; that is enough
        // to stop the offload.
        WatchFace face = face(HOUR + MINUTE.replace("#FF00FF00", "#0000FF00"));
        face.setAmbient(true);
        assertNull(updater.applied);
        assertFalse(face.offload.drawAmbient(new Canvas(Bitmap.createBitmap(450, 450, Bitmap.Config.ARGB_8888)), null));
    }

    @Test
    public void failedSubmissionTurnsOffloadingOff() throws Exception {
        // a pivot outside the hand bitmap is rejected by the service
        WatchFace face = face(HOUR.replace("pivotY='115'", "pivotY='400'") + MINUTE);
        face.setAmbient(true);
        assertNull(updater.applied);
        // A rejected request sets offloadDisabled, and any later updateLayout call returns false
        // instead of submitting again.
        assertTrue(face.offload.offloadDisabled);
        assertFalse(face.offload.updateLayout());
    }

    @Test
    public void digitalFaceWithBitmapFontSubmitsItsGlyphLayout() throws Exception {
        // Two-digit hour and minute layers side by side, at x 150 and x 240.
        WatchFace face = face(digits("DIGITAL_CLOCK_HOUR_24_LEADING_ZERO", 150, "HH")
                + digits("DIGITAL_CLOCK_MINUTE_LEADING_ZERO", 240, "mm"));
        assertTrue(face.offload instanceof DigitalOffloadController);
        face.setAmbient(true);

        LayoutRequest applied = updater.applied;
        assertNotNull("layout accepted", applied);
        // The background, then one digit item for the hour layer and one for the minute layer.
        assertEquals(3, applied.items.size());
        List<?> items = applied.items;
        LayoutBuilder.DigitItem hour = (LayoutBuilder.DigitItem) items.get(1);
        LayoutBuilder.DigitItem minute = (LayoutBuilder.DigitItem) items.get(2);
        assertTrue(hour.leadingZero);
        assertEquals("TIME_HOUR24", hour.time.name());
        assertEquals("TIME_MIN", minute.time.name());
        // a strip of ten 20x40 digits, 0 to 9 from left to right
        Bitmap strip = hour.glyphs.glyphs.bitmap;
        // Ten 20-wide glyphs side by side give 200 x 40; x 10 lies in digit 0 (grey 150) and x 190
        // in digit 9 (grey 240).
        assertEquals(200, strip.getWidth());
        assertEquals(40, strip.getHeight());
        assertEquals(Color.rgb(150, 150, 150), strip.getPixel(10, 20));
        assertEquals(Color.rgb(240, 240, 240), strip.getPixel(190, 20));
        // where the face draws them itself: centred in the 60x50 layers at x 150 and 240
        assertEquals(160, hour.position.x, 0);
        assertEquals(205, hour.position.y, 0);
        assertEquals(250, minute.position.x, 0);
    }

    @Test
    public void digitalFaceWithGlyphsOfMixedSizesOrAMissingDigitFallsBack() throws Exception {
        // Each pair is {w9, missing}: {30, -1} makes the 9 wider than the other digits, and {20,
        // 5} keeps all widths equal but leaves 5 out of the font.
        for (int[] glyphs : new int[][] {{30, -1}, {20, 5}}) {
            w9 = glyphs[0];
            missing = glyphs[1];
            WatchFace face = face(digits("DIGITAL_CLOCK_HOUR_24_LEADING_ZERO", 150, "HH")
                    + digits("DIGITAL_CLOCK_MINUTE_LEADING_ZERO", 240, "mm"));
            face.setAmbient(true);
            assertNull(updater.applied);
            // destroy clears the applied layout, cancels the alarm and unregisters the receiver,
            // as the alarm test checks, so the next face in the loop starts clean.
            face.destroy();
        }
    }

    @Test
    public void noonMidnightAlarmIsScheduledAndRescheduledWhenItFires() throws Exception {
        WatchFace face = face(HOUR + MINUTE);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ZonedDateTime now = ZonedDateTime.now();
        // The next half-day boundary: noon today before 12:00, otherwise midnight tomorrow; at
        // 15:20 it is 00:00 of the next day.
        ZonedDateTime next = now.getHour() >= 12
                ? now.plusDays(1).withHour(0) : now.withHour(12);
        // The trigger is half a second after the boundary itself.
        long expected = next.withMinute(0).withSecond(0).withNano(500_000_000).toInstant().toEpochMilli();
        // The alarm already exists after construction, before the face ever enters ambient mode.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(expected, alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // other apps cannot send the alarm's action
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(r ->
                r.intentFilter.hasAction("DisplayOffloadController.ACTION_ON_ALARM")
                        && r.flags == Context.RECEIVER_NOT_EXPORTED));

        face.setAmbient(true);
        // Cleared so that the layout checked below can only come from the alarm's handling.
        updater.clear(0);
        alarms.fireAlarm(alarm);
        // The fired broadcast is handled on the main looper, so it has to be run before checking.
        shadowOf(Looper.getMainLooper()).idle();
        // the alarm re-rendered and resubmitted, and the next one is set
        assertNotNull(updater.applied);
        // Exactly one alarm: the fired one is gone and one replacement is set, with the same
        // trigger because the test clock has not passed that boundary.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(expected, alarms.peekNextScheduledAlarm().getTriggerAtMs());

        // Tear-down undoes all three: the submitted layout, the pending alarm and the broadcast
        // receiver.
        face.destroy();
        assertNull(updater.applied);
        assertNull(alarms.peekNextScheduledAlarm());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent("DisplayOffloadController.ACTION_ON_ALARM")).isEmpty());
    }
}
