/*
 * Draws an oval inscribed in a stored rectangle using the shape's paint.
 */
package app.draw.shape;

import android.graphics.Canvas;
import android.graphics.RectF;

import watch.shapes.model.ShapePaint;

public class OvalShape extends Shape{

    /**
     * Unlike the other shapes this field is not final, so the rectangle can be swapped.
     */
    public RectF bounds;

    public OvalShape(ShapePaint paint, RectF bounds) {
        super(paint);
        this.bounds = bounds;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(bounds, paint);
    }
}
