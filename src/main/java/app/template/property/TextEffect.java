package app.template.property;

public abstract class TextEffect {
    public int color;

    public TextEffect(int c) {
        color = c;
    }

    public abstract StyledPaint apply(StyledPaint paint);

    /**
     * The effect is applied to a new StyledPaint built from the given one, and that new paint is
     * returned.
     */
    public StyledPaint applyCopy(StyledPaint paint) {
        return apply(new StyledPaint(paint));
    }

    /**
     * Whether this effect works through the shadow layer of the paint.
     */
    public abstract boolean isShadow();
}
