/*
 * A piece of text with cached pixel bounds, its own copy of a paint, an optional formatter and a
 * dirty flag. setText and setPaint re-measure when they can and set dirty, and clone gives each
 * copy its own bounds and paint.
 */
package app.template.property;

import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

public class TextElement implements Cloneable {
    public String name = null;
    public String text = null;
    public Rect bounds = null;
    public StyledPaint paint = null;
    public TextFormatter formatter = null;
    public boolean dirty = true;

    public TextElement() {}

    public TextElement(String text) {
        setText(text);
    }

    /**
     * Fills bounds only when there is text and none are cached: width comes from measureText, and
     * top and bottom from the font's ascent (negative, above the baseline) and descent, each
     * truncated toward zero, so an ascent of -28.6 gives top -28.
     */
    public void measure(StyledPaint p) {
        if (this.text != null && this.bounds == null) {
            Paint.FontMetrics fm = p.getFontMetrics();
            this.bounds = new Rect();
            this.bounds.left = 0;
            this.bounds.right = (int) p.measureText(this.text);
            this.bounds.top = (int) fm.ascent;
            this.bounds.bottom = (int) fm.descent;
        }
    }

    public void setName(String name) {
        // Null or empty names are ignored and the previous name is kept.
        if (name != null && !name.isEmpty())
            this.name = name;
    }

    public void setText(String text) {
        // text must not be null. The check compares against the stored text after formatting, so
        // with a formatter that pads "5" to "05", each call with "5" formats, re-measures and
        // marks dirty again.
        if (!text.equals(this.text)) {
            this.text = this.formatter != null? this.formatter.format(text) : text;
            this.bounds = null;

            if (this.paint != null) measure(this.paint);

            this.dirty = true;
        }
    }

    public void setPaint(StyledPaint p) {
        // A private copy, so later changes to the caller's paint do not alter this element.
        this.paint = new StyledPaint(p);

        measure(this.paint);
        this.dirty = true;
    }

    @Override
    public Object clone() {
        TextElement el = null;
        try {
            // super.clone shares every field, so bounds and paint are replaced with copies; text,
            // name and formatter stay shared.
            el = (TextElement) super.clone();

            if(bounds != null) el.bounds = new Rect(this.bounds);

            if(paint != null) el.paint = new StyledPaint(this.paint);
        } catch (CloneNotSupportedException e) {
            Log.e("Watch:TextElement", e.getMessage());
        }
        return el;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this)) + "_\"" + this.text + "\"";
    }

    /**
     * Trims or pads the digits after a decimal point, then left-pads the result to a minimum
     * width.
     */
    public class TextFormatter {
        public boolean truncate;
        public int decimals;
        public int minWidth;
        public String padChar;

        public TextFormatter(boolean truncate, int decimals, int minWidth, String padChar) {
            this.truncate = truncate;
            this.decimals = decimals;
            this.minWidth = minWidth;
            this.padChar = padChar;
        }

        public String format(String text) {
            String result = text;
            if(truncate) {
                // Only text containing a '.' changes here: with decimals 2, "3.14159" gives "3.14"
                // and "3.1" gives "3.10"; with decimals 0 or less, "3.9" gives "3"; "42" stays
                // "42".
                int pointIndex = text.indexOf('.');
                if (pointIndex >= 0) {
                    if (decimals > 0) {
                        ++pointIndex;
                        // too few decimals: pad with zeros, otherwise cut off the rest
                        if(pointIndex + decimals > text.length()) {
                            StringBuilder sb = new StringBuilder(text);
                            int missing = (pointIndex + decimals) - text.length();
                            for(int i = 0; i < missing; ++i)
                                sb.append("0");
                            result = sb.toString();
                        }
                        else result = text.substring(0, pointIndex + decimals);
                    } else result = text.substring(0, pointIndex);
                }
            }

            // Padding uses only the first character of padChar: minWidth 3 and padChar "0" turn
            // "7" into "007".
            if(padChar.isEmpty() || minWidth <= 0 || result.length() >= minWidth) return result;

            for(int i = result.length(); i < minWidth; ++i)
                result = padChar.charAt(0) + result;
            return result;
        }
    }
}
