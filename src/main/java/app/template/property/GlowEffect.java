/*
 * Sets a shadow layer with no offset on the paint, using the given color and radius, so a halo
 * surrounds the glyphs.
 */
package app.template.property;

public class GlowEffect extends TextEffect {
    public float radius;

    public GlowEffect(int c, float r) {
        super(c);
        radius = r;
    }

    @Override
    public StyledPaint apply(StyledPaint paint) {
        paint.setShadowLayer(radius, 0f, 0f, color);
        return paint;
    }

    @Override
    public boolean isShadow() {
        return true;
    }
}
