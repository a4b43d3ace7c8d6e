/*
 * Draws an axis-aligned rectangle from stored bounds with the shape's paint.
 */
package app.draw.shape;

import android.graphics.Canvas;
import android.graphics.RectF;

import watch.shapes.model.ShapePaint;

public class RectShape extends Shape {

    public final RectF bounds;

    public RectShape(ShapePaint paint, RectF bounds) {
        super(paint);
        this.bounds = bounds;
    }

    @Override
    public void draw(Canvas canvas) {
        // The four edges are read at draw time, so edits to bounds show on the next draw.
        canvas.drawRect(bounds.left, bounds.top, bounds.right, bounds.bottom, paint);
    }
}
