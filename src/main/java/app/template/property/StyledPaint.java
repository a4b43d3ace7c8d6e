package app.template.property;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import app.font.FontHolder;

import java.util.ArrayList;

/**
 * A Paint that records whether its colour or text changed. The copy constructor carries those
 * flags over to copies.
 */
public class StyledPaint extends Paint {
    public TextRunStyle source;
    public String text;
    public boolean sourced;
    public String fontFamily;

    public boolean colorChanged = false;
    public boolean textChanged = false;

    public StyledPaint(Paint paint) {
        super(paint);
    }

    public StyledPaint(StyledPaint src) {
        super(src);
        this.source = src.source;
        this.text = src.text;
        this.sourced = src.sourced;
        this.colorChanged = src.colorChanged;
        this.textChanged = src.textChanged;
    }

    public ArrayList<Drawable> loadDrawables(String language) {
        // Returns null unless sourced, and treats source as a FontHolder.
        if(!sourced) return null;
        return ((FontHolder) source).host.drawableLoader.load(this.text, (int) this.getTextSize(), language);
    }

    public void setText(String text) {
        this.text = text;
        this.textChanged = true;
    }

    @Override
    public void setColor(int color) {
        super.setColor(color);
        this.colorChanged = true;
    }
}
