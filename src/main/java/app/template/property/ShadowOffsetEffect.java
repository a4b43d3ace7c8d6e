/*
 * Sets a shadow layer of the given color and radius on the paint, shifted by dx and dy.
 */
package app.template.property;

public class ShadowOffsetEffect extends TextEffect {
    public float dx, dy, radius;

    public ShadowOffsetEffect(int c, float x, float y, float r) {
        super(c);
        dx = x;
        dy = y;
        radius = r;
    }

    @Override
    public StyledPaint apply(StyledPaint paint) {
        // When both offsets are zero, no shadow is added, even if the radius is non-zero.
        if (dx == 0f && dy == 0f)   return paint;
        paint.setShadowLayer(radius, dx, dy, color);
        return paint;
    }

    @Override
    public boolean isShadow() {
        return true;
    }
}
