/*
 * An Android Paint that also carries font lookup data, plus flags recording whether its colour or
 * font name was set through its own setters; the copy constructor carries those flags forward so
 * nodes further down can see them.
 */
package app.template.property;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import app.font.FontHolder;

import java.util.ArrayList;

public class StyledPaint extends Paint {
    public TextRunStyle source;
    public String fontName;
    public boolean sourced;
    public String fontFamily;

    public boolean colorChanged = false;
    public boolean textChanged = false;

    /**
     * A plain Paint starts with both change flags false and no font source.
     */
    public StyledPaint(Paint paint) {
        super(paint);
    }

    public StyledPaint(StyledPaint src) {
        super(src);
        this.source = src.source;
        this.fontName = src.fontName;
        this.sourced = src.sourced;
        this.colorChanged = src.colorChanged;
        this.textChanged = src.textChanged;
    }

    public ArrayList<Drawable> loadDrawables(String text) {
        // Returns null unless sourced is set; source must then be a FontHolder, and the text size
        // is truncated to an int, so 13.7 becomes 13.
        if(!sourced) return null;
        return ((FontHolder) source).host.drawableLoader.load(this.fontName, (int) this.getTextSize(), text);
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
        this.textChanged = true;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        this.colorChanged = true;
    }
}
