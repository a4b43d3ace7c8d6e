/*
 * Tests of how a TextLayer lays out and draws its text through TextRenderer, including effects,
 * ellipsizing, line wrapping and the curved and ellipse engines. CountingRenderer counts real
 * layout draws, which shows when the layer reuses its cached bitmap instead; RecordingCanvas
 * records the text, paint style and shadow radius of every drawText call so the order of effect
 * passes can be checked. ink counts non-transparent pixels in a rectangle and is used to find
 * where text landed.
 */
package app.text;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;

import app.template.property.EffectTextRun;
import app.template.property.GlowEffect;
import app.template.property.NumberFormatProperty;
import app.template.property.StrokeEffect;
import app.template.property.StyledPaint;
import app.template.property.TemplateProperty;
import app.template.property.TextEffect;
import app.template.property.TextElement;
import app.text.render.CurvedText;
import app.text.render.EllipseTextNode;
import app.text.render.TextRenderer;

import com.example.app.scene.Layer.RenderState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextLayerTest {
    /** Counts the layouts drawn into the layer bitmap. */
    static class CountingRenderer extends TextRenderer {
        /**
         * Counts draw calls, each of which redraws the layer bitmap.
         */
        int draws;
        CountingRenderer() { super(Paint.Align.LEFT, false); }
        @Override
        public void draw(Canvas c, Paint p, Rect s, Rect t, List<TextElement> nodes) {
            draws++;
            // Still draws, so pixel checks and counts can be made on the same layer.
            super.draw(c, p, s, t, nodes);
        }
    }

    /** Records each drawText call: its text and paint style. */
    static class RecordingCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();
        final List<Paint.Style> styles = new ArrayList<>();
        /**
         * The shadow layer radius of each call, which shows a glow.
         */
        final List<Float> glows = new ArrayList<>();
        RecordingCanvas(Bitmap b) { super(b); }
        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            styles.add(paint.getStyle());
            glows.add(paint.getShadowLayerRadius());
            super.drawText(text, x, y, paint);
        }
    }

    static NumberFormatProperty number(TemplateProperty parent, TextLayer layer) {
        // With these arguments the number is passed through unchanged, "3" stays "3", so the
        // template output is easy to predict.
        NumberFormatProperty n = new NumberFormatProperty(parent, 0, "", false, 0);
        n.laidOut = true;
        // The layer listens to the node, so each setText recomposes layer.text.
        n.listener = layer;
        return n;
    }

    static TextLayer layer(int w, int h, TextRenderer engine) {
        TextLayer layer = new TextLayer(null);
        layer.setBounds(0, 0, w, h);
        layer.textPaint.setTextSize(20);
        layer.textPaint.setColor(Color.WHITE);
        layer.layoutEngine = engine;
        return layer;
    }

    /**
     * Counts pixels with any alpha, anti-aliased edges included, over columns l to r and rows t to
     * bottom, both ends excluded.
     */
    static int ink(Bitmap b, int l, int t, int r, int bottom) {
        int n = 0;
        for (int y = t; y < bottom; y++)
            for (int x = l; x < r; x++)
                if (Color.alpha(b.getPixel(x, y)) > 0) n++;
        return n;
    }

    @Test
    public void templateOverTwoNumbersRendersAndRedrawsOnlyOnChange() {
        CountingRenderer engine = new CountingRenderer();
        TextLayer layer = layer(200, 40, engine);
        TemplateProperty template = new TemplateProperty(layer, "%d of %d", false);
        template.laidOut = true;
        NumberFormatProperty a = number(template, layer);
        NumberFormatProperty b = number(template, layer);
        // The children fill the %d specifiers in the order they were attached: a, then b.
        a.setText("3");
        b.setText("10");
        assertEquals("3 of 10", layer.text);

        Bitmap screen = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        layer.draw(canvas, RenderState.SOURCE);
        assertEquals(1, engine.draws);
        // Any fair amount of ink shows the text was drawn; more than 50 pixels is a loose bound.
        assertTrue(ink(screen, 0, 0, 200, 40) > 50);
        // A copy, because screen is drawn into again below.
        Bitmap first = screen.copy(Bitmap.Config.ARGB_8888, false);

        // nothing changed: the cached bitmap is drawn again
        layer.draw(canvas, RenderState.SOURCE);
        // No text changed, so the cached bitmap is drawn again and the count stays at 1.
        assertEquals(1, engine.draws);

        a.setText("4");
        assertEquals("4 of 10", layer.text);
        // Erased so the comparison reflects only the new draw.
        screen.eraseColor(0);
        layer.draw(canvas, RenderState.SOURCE);
        assertEquals(2, engine.draws);
        assertFalse(screen.sameAs(first));
    }

    @Test
    public void singleLineDrawsEffectsUnderTextAndEllipsizesLongRuns() {
        StyledPaint paint = new StyledPaint(new Paint(Paint.ANTI_ALIAS_FLAG));
        paint.setTextSize(20);
        TextElement plain = new TextElement("Stroked");
        plain.setPaint(paint);
        EffectTextRun stroked = new EffectTextRun(plain,
                Arrays.<TextEffect>asList(new StrokeEffect(Color.RED, 2)));
        TextRenderer engine = new TextRenderer(Paint.Align.LEFT, false);
        RecordingCanvas canvas = new RecordingCanvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
        List<TextElement> runs = new ArrayList<>();
        // Lays out the given runs into runs and returns their bounds, which draw then uses as its
        // text rect.
        Rect bounds = engine.measureBounds(Arrays.asList(stroked), runs);
        engine.draw(canvas, paint, new Rect(0, 0, 200, 40), bounds, runs);
        assertEquals(Arrays.asList("Stroked", "Stroked"), canvas.texts);
        // The stroke pass comes first, so the outline lies under the filled text.
        assertEquals(Arrays.asList(Paint.Style.STROKE, Paint.Style.FILL), canvas.styles);

        // a glow is all shadow: the text is drawn once, glowing
        EffectTextRun glowing = new EffectTextRun(plain, Arrays.<TextEffect>asList(new GlowEffect(Color.CYAN, 6)));
        canvas = new RecordingCanvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
        runs.clear();
        engine.draw(canvas, paint, new Rect(0, 0, 200, 40), engine.measureBounds(Arrays.asList(glowing), runs), runs);
        // A single drawText call with shadow radius 6 and no separate stroke or fill pass.
        assertEquals(Arrays.asList(6f), canvas.glows);

        TextElement longRun = new TextElement("A very long line of text");
        longRun.setPaint(paint);
        // The second argument turns on ellipsizing, so text too wide for the 80-pixel rect is cut.
        TextRenderer ellipsizing = new TextRenderer(Paint.Align.LEFT, true);
        canvas = new RecordingCanvas(Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888));
        runs.clear();
        bounds = ellipsizing.measureBounds(Arrays.asList(longRun), runs);
        ellipsizing.draw(canvas, paint, new Rect(0, 0, 80, 40), bounds, runs);
        String shown = canvas.texts.get(0);
        // The shown text keeps the start of the line, ends in "..." and fits within the 80-pixel
        // width.
        assertTrue(shown, shown.startsWith("A ") && shown.endsWith("..."));
        assertTrue(paint.measureText(shown) <= 80);
    }

    @Test
    public void multiLineTextWrapsIntoLinesAlignedAsAsked() {
        int[] left = new int[2];
        Paint.Align[] aligns = {Paint.Align.LEFT, Paint.Align.RIGHT};
        for (int i = 0; i < 2; i++) {
            // Six words cannot fit one 120-wide line, so they wrap over the three lines checked
            // below.
            TextLayer layer = layer(120, 90, new TextRenderer(aligns[i], true, 3));
            new TemplateProperty(layer, "one two three four five six", false).laidOut = true;
            layer.onChanged(null);
            Bitmap screen = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            layer.draw(new Canvas(screen), RenderState.SOURCE);
            // Each line band, l × fontSpacing to (l + 1) × fontSpacing, must hold some ink.
            float line = layer.textPaint.getFontSpacing();
            for (int l = 0; l < 3; l++) {
                assertTrue("line " + l, ink(screen, 0, (int) (l * line), 120, (int) ((l + 1) * line)) > 0);
            }
            // Ink in the leftmost 20 columns: left-aligned lines start there, while right-aligned
            // ones mostly end near the right edge.
            left[i] = ink(screen, 0, 0, 20, 90);
        }
        assertTrue(left[0] > left[1]);
    }

    @Test
    public void curvedAndEllipseTextFollowTheirArc() {
        TextLayer circle = layer(200, 200, null);
        // The centre 100,100 is the middle of the 200x200 layer.
        circle.layoutEngine = new CurvedText(circle, Paint.Align.CENTER, false, Path.Direction.CW,
                100, 100, 0f, 90f, 80f);
        // as the loader joins them: the engine tells its layer when its arc layout changes
        circle.layoutEngine.arcListener = circle;
        new TemplateProperty(circle, "CURVED", false).laidOut = true;
        circle.onChanged(null);
        Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(screen), RenderState.SOURCE);
        // 0 to 90 degrees from 12 o'clock: the upper right, along the circle
        assertTrue(ink(screen, 100, 0, 200, 100) > 50);
        assertEquals(0, ink(screen, 0, 100, 200, 200) + ink(screen, 70, 70, 130, 130));
        // one anchor angle that lies on the arc origin (3 o'clock)
        assertTrue(new CurvedText(circle, Paint.Align.CENTER, false, Path.Direction.CW,
                100, 100, 90f, 90f, 80f).isValid());

        TextLayer ellipse = layer(200, 200, null);
        // Another arc about the same centre, from −40 to 40 degrees, that is, across the top.
        ellipse.layoutEngine = new EllipseTextNode(ellipse, Paint.Align.CENTER, false, Path.Direction.CW,
                100, 100, -40f, 40f, 180f, 80f);
        ellipse.layoutEngine.arcListener = ellipse;
        new TemplateProperty(ellipse, "OVAL", false).laidOut = true;
        ellipse.onChanged(null);
        screen.eraseColor(0);
        ellipse.draw(new Canvas(screen), RenderState.SOURCE);
        // the top of a flat ellipse (semi-axes 90 and 40): near y = 60, not up at the circle's 10
        assertTrue(ink(screen, 50, 40, 150, 75) > 30);
        assertEquals(0, ink(screen, 0, 0, 200, 35) + ink(screen, 0, 100, 200, 200));
    }
}
