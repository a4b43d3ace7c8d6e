/*
 * Draws its drawables side by side on a canvas, each fitted to w by h and shifted right by an
 * equal share of the canvas width for each text entry. It keeps the run list and bounds that the
 * layer held at construction.
 */
package app.text;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.template.property.TextElement;

import com.example.app.geometry.ScaleVector;

import java.util.List;

public class TextLayerRenderer {
    public final TextLayer textLayer;
    public final ScaleVector scale;
    public final List<String> texts;
    public List<Drawable> drawables;
    public final List<TextElement> runList;
    public final Rect bounds;

    public TextLayerRenderer(TextLayer t, List<String> content, ScaleVector scale) {
        textLayer = t;
        runList = t.getRunsAndBounds().first;
        bounds = t.bounds;
        texts = content;
        this.scale = scale;
    }

    public final void draw(Canvas canvas, int w, int h) {
        // For example, a canvas 300 pixels wide with three texts steps 100 pixels; drawables must
        // be assigned before draw, and an empty texts list makes this division throw.
        int xOffset = canvas.getWidth() / texts.size();
        // The canvas is restored afterwards, so the steps do not shift later drawing.
        canvas.save();
        for (Drawable d: drawables) {
            d.setBounds(new Rect(0, 0, w, h));
            d.draw(canvas);
            canvas.translate(xOffset, 0);
        }
        canvas.restore();
    }
}
