/*
 * Turns the paint into an outline of the given color and stroke width; this effect does not use
 * the shadow layer.
 */
package app.template.property;

import android.graphics.Paint;

public class StrokeEffect extends TextEffect {
    public float strokeWidth;

    public StrokeEffect(int c, float s) {
        super(c);
        strokeWidth = s;
    }

    @Override
    public StyledPaint apply(StyledPaint paint) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        return paint;
    }

    @Override
    public boolean isShadow() {
        return false;
    }
}
