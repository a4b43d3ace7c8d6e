/*
 * Text element that carries drawables beside or instead of text and keeps them tinted to match the
 * paint it is given. Its bounds come from a given rectangle or from the drawables laid side by
 * side.
 */
package app.template.property;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.resource.ResourceManager;

import java.util.ArrayList;

public class DrawableTextRun extends TextElement {
    public ArrayList<Drawable> drawables = new ArrayList<>();
    public Integer tint = null;
    /** How the image sits against the text line. */
    public int alignment;

    /**
     * Gives true only when the element's paint is marked sourced, which LabelTextRun sets when its
     * style's font manager supports the font name; a null paint gives false.
     */
    public static boolean hasImageSource(TextElement elem) {
        return elem.paint != null && elem.paint.sourced;
    }

    /**
     * Tints the paint and the drawables with the tint, or with the paint's color
     * when the color of the given paint changed.
     */
    @Override
    public void setPaint(StyledPaint p) {
        super.setPaint(p);
        PorterDuffColorFilter filter;
        // An explicit tint takes precedence over the paint's own color; when neither applies,
        // filters already set on the paint and drawables are kept rather than cleared.
        if (tint != null) {
            filter = new PorterDuffColorFilter(tint, PorterDuff.Mode.MULTIPLY);
        } else if (p.colorChanged) {
            filter = new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.MULTIPLY);
        } else {
            filter = null;
        }

        if (filter != null) {
            paint.setColorFilter(filter);
            for (Drawable drawable : drawables) {
                drawable.setColorFilter(filter);
            }
        }
    }

    /**
     * Run without text; the rectangle is copied, so later changes to the caller's Rect do not move
     * this run.
     */
    public DrawableTextRun(Drawable drawable, Rect rect) {
        drawables.add(drawable);
        bounds = new Rect(rect);
    }

    public DrawableTextRun(ArrayList<Drawable> list, String text) {
        super(text);
        drawables.addAll(list);
        if (drawables.size() > 0) {
            int w = 0;
            int h = 0;
            // Widths add up side by side, but the height is that of the last drawable, not the
            // tallest; for example, 10x20 followed by 30x15 gives bounds of 40x15.
            for (Drawable d: drawables) {
                Rect r = ResourceManager.getDrawableBounds(d);
                w += r.width();
                h = r.height();
            }
            bounds = new Rect(0, 0, w, h);
        }
    }

    @Override public void measure(StyledPaint p) {  }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (drawables != null && drawables.size() > 0) {
            sb.append("[").append(drawables.size()).append(" bitmaps").append("]");
        }
        return super.toString() + sb.toString();
    }
}
