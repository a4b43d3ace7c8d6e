/*
 * Base type pairing a paint with a draw method that each subclass overrides.
 */
package app.draw.shape;

import android.graphics.Canvas;

import watch.shapes.model.ShapePaint;

public class Shape {

    public ShapePaint paint;

    public Shape(ShapePaint paint) {
        this.paint = paint;
    }

    public void draw(Canvas canvas) {
        // On a plain Shape this throws a NullPointerException.
        throw null;
    }

}
