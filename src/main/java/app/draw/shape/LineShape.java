/*
 * Keeps two end points and draws a straight segment between them with the inherited paint.
 */
package app.draw.shape;

import android.graphics.Canvas;
import android.graphics.PointF;

import watch.shapes.model.ShapePaint;

public class LineShape extends Shape{

    public final PointF start, end;

    public LineShape(ShapePaint paint, PointF start, PointF end) {
        super(paint);
        this.start = start;
        this.end = end;
    }

    @Override
    public void draw(Canvas canvas) {
        // The points are stored by reference, so moving them changes what the next draw shows.
        canvas.drawLine(start.x, start.y, end.x, end.y, paint);
    }
}
