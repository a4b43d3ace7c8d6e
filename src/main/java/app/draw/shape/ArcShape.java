/*
 * Holds an oval's bounding rectangle and a pair of angles, and draws the arc between them with the
 * inherited paint.
 */
package app.draw.shape;

import android.graphics.Canvas;
import android.graphics.RectF;

import app.watch.face.geometry.ArcAngles;
import watch.shapes.model.ShapePaint;

public class ArcShape extends Shape{

    public final RectF bounds;
    public final ArcAngles angles;

    public ArcShape(ShapePaint paint, RectF bounds, ArcAngles angles) {
        super(paint);
        this.bounds = bounds;
        this.angles = angles;
    }

    @Override
    public void draw(Canvas canvas) {
        // Passing false for useCenter draws only the curved edge, with no lines back to the oval's
        // center.
        canvas.drawArc(bounds, angles.startAngle, angles.sweepAngle, false, paint);
    }
}
