/*
 * Draws shapes with ShapeRenderer into a 100 by 100 ARGB bitmap under native Robolectric graphics
 * and checks chosen pixels, so every assertion names a place that must or must not be covered.
 * Shapes and operations are never added after construction, so they take effect through the
 * renderer or shape passed to their constructors. A renderer caches its picture, and the first
 * test shows that only setValue on a shape makes it draw again.
 */
package watch.shapes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import app.watch.face.data.core.FieldValue;
import watch.shapes.model.ArcShape;
import watch.shapes.model.BaseShape;
import watch.shapes.model.ColorOperation;
import watch.shapes.model.DashOperation;
import watch.shapes.model.GradientOperation;
import watch.shapes.model.LineShape;
import watch.shapes.model.RadialShape;
import watch.shapes.model.RectShape;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeRendererTest {

    static ShapeRenderer renderer(int w, int h) {
        ShapeRenderer r = new ShapeRenderer(null);
        // The renderer draws within these bounds, here the top left w by h of the bitmap.
        r.setBounds(0, 0, w, h);
        return r;
    }

    static Bitmap draw(ShapeRenderer r) {
        // The bitmap is always 100 by 100, so a renderer with smaller bounds leaves the rest
        // transparent.
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        r.draw(new Canvas(b));
        return b;
    }

    static void gradient(BaseShape shape, int from, int to) {
        // Two stops: from at offset 0 and to at offset 1. The color and offset lists pair up by
        // index, so they must be filled in the same order.
        GradientOperation g = new GradientOperation(shape, Shader.TileMode.CLAMP);
        g.stops.colors.add(from);
        g.stops.colors.add(to);
        g.stops.offsets.add(0f);
        g.stops.offsets.add(1f);
    }

    static boolean painted(Bitmap b, int x, int y) {
        // Only alpha above 200 counts as painted, so anti-aliased edges and half-transparent
        // pixels count as unpainted.
        return Color.alpha(b.getPixel(x, y)) > 200;
    }

    @Test
    public void arcRunsFromTwelveInItsDirectionAndRedrawsOnlyOnValueChange() {
        ShapeRenderer r = renderer(100, 100);
        // From 0 to 90 degrees, stroke 10, clockwise (last argument true): starting at twelve it
        // covers only the top right quarter of the ring.
        ArcShape arc = new ArcShape(r, Paint.Style.STROKE, Paint.Cap.BUTT, 0f, 90f, 10f, true);
        // Links the arc to the renderer so that setValue below can tell the renderer its picture
        // is stale.
        arc.listener = r;
        new ColorOperation(arc, Color.RED);
        Bitmap b = draw(r);
        assertEquals(Color.RED, b.getPixel(55, 5));
        assertTrue(painted(b, 95, 45));
        assertTrue(!painted(b, 5, 45) && !painted(b, 55, 95) && !painted(b, 50, 50));

        // A value changed behind the shape's back keeps the cached picture...
        arc.params.put("endAngle", 180f);
        assertTrue(!painted(draw(r), 55, 95));
        // ...setValue marks the cache stale.
        arc.setValue("endAngle", new FieldValue(180f));
        assertTrue(painted(draw(r), 55, 95));

        ShapeRenderer ccw = renderer(100, 100);
        // Counter-clockwise 270 degrees from twelve sweeps through nine, six and three, leaving
        // the top right quarter empty: (45,5), just left of twelve, is painted, while (55,5), just
        // right of it, is not.
        ArcShape back = new ArcShape(ccw, Paint.Style.STROKE, Paint.Cap.BUTT, 0f, 270f, 10f, false);
        new ColorOperation(back, Color.RED);
        b = draw(ccw);
        assertTrue(painted(b, 5, 45) && painted(b, 45, 5));
        assertTrue(!painted(b, 95, 45) && !painted(b, 55, 5));

        // A counter-clockwise full turn is a full ring too.
        ShapeRenderer ring = renderer(100, 100);
        // 360 degrees counter-clockwise must still produce a whole ring, so all four sides are
        // checked.
        new ColorOperation(new ArcShape(ring, Paint.Style.STROKE, Paint.Cap.BUTT, 0f, 360f, 10f, false), Color.RED);
        b = draw(ring);
        assertTrue(painted(b, 5, 45) && painted(b, 95, 45) && painted(b, 55, 5) && painted(b, 55, 95));
    }

    @Test
    public void uncachedOpacityFadesTheSameEachFrame() {
        ShapeRenderer r = renderer(100, 100);
        // With caching off, every draw renders again; getting alpha 128 on both draws shows the
        // opacity is applied once per frame and not compounded.
        r.cached = false;
        // Opacity is on a 0 to 255 scale: 128 applied to the opaque fill gives alpha 128.
        r.setValue("opacity", new FieldValue(128f));
        new RectShape(r, Paint.Style.FILL, Paint.Cap.BUTT, 0f);
        assertEquals(128, Color.alpha(draw(r).getPixel(50, 50)));
        assertEquals(128, Color.alpha(draw(r).getPixel(50, 50)));
    }

    @Test
    public void arcSweepGradientStartsAtTheArcStart() {
        ShapeRenderer r = renderer(100, 100);
        // A clockwise half arc from twelve to six with a sweep gradient: red just right of twelve
        // and blue just right of six show the gradient is turned to start at the arc's start, not
        // at three o'clock, where a SweepGradient begins.
        ArcShape arc = new ArcShape(r, Paint.Style.STROKE, Paint.Cap.BUTT, 0f, 180f, 10f, true);
        gradient(arc, Color.RED, Color.BLUE);
        Bitmap b = draw(r);
        int start = b.getPixel(53, 5), end = b.getPixel(53, 95);
        assertTrue(Color.red(start) > 200 && Color.blue(start) < 60);
        assertTrue(Color.blue(end) > 200 && Color.red(end) < 60);
    }

    @Test
    public void lineRectAndRadialDrawWithTheirOperations() {
        ShapeRenderer r = renderer(100, 10);
        // In a 100 by 10 area the horizontal line runs along y 5, red at its left end and blue at
        // its right; (50,20) lies below the 10 px bounds.
        LineShape line = new LineShape(r, Paint.Style.STROKE, Paint.Cap.BUTT, "HORIZONTAL");
        gradient(line, Color.RED, Color.BLUE);
        Bitmap b = draw(r);
        assertTrue(Color.red(b.getPixel(2, 5)) > 200 && Color.blue(b.getPixel(97, 5)) > 200);
        assertTrue(!painted(b, 50, 20));

        r = renderer(100, 100);
        // A stroked rect of width 10 with dashes of 20 on and 20 off from phase 0: (15,5) falls in
        // the first dash along the top edge, (35,5) in the first gap, and the centre is not
        // filled.
        RectShape rect = new RectShape(r, Paint.Style.STROKE, Paint.Cap.BUTT, 10f);
        new ColorOperation(rect, Color.GREEN);
        DashOperation dash = new DashOperation(rect, 0f);
        dash.intervals.add(20f);
        dash.intervals.add(20f);
        b = draw(r);
        assertEquals(Color.GREEN, b.getPixel(15, 5));
        assertTrue(!painted(b, 35, 5) && !painted(b, 50, 50));

        r = renderer(100, 100);
        // A filled oval with a white to black radial gradient: (50,2) near the top edge is dark
        // but still opaque, while the corner (3,3) lies outside the oval.
        RadialShape oval = new RadialShape(r, Paint.Style.FILL, Paint.Cap.BUTT, 0f);
        gradient(oval, Color.WHITE, Color.BLACK);
        b = draw(r);
        assertTrue(Color.red(b.getPixel(50, 50)) > 230);
        assertTrue(Color.red(b.getPixel(50, 2)) < 40 && painted(b, 50, 2));
        assertTrue(!painted(b, 3, 3));
    }
}
