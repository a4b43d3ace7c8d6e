package com.offload.display.layout.api.glyph;

import com.offload.display.layout.api.BitmapGlyph;

/*
 * Stand-in for the display offload service's digit font (not on Maven Central): a glyph strip and
 * the character each cell shows; advances gives per-character widths, null for equal cells.
 */
public class DigitGlyphs {
    public final BitmapGlyph glyphs;
    public final char[] chars;
    public final int[] advances;

    public DigitGlyphs(BitmapGlyph glyphs, char[] chars, int[] advances) {
        this.glyphs = glyphs;
        this.chars = chars;
        this.advances = advances;
    }

    /** Null when the font can be used, else what is wrong with it. */
    public String check() {
        if (glyphs == null || glyphs.bitmap == null || glyphs.bitmap.isRecycled()) return "glyph bitmap is missing";
        if (chars == null || chars.length != glyphs.count) return "glyph count does not match the characters";
        final int length = glyphs.horizontal ? glyphs.bitmap.getWidth() : glyphs.bitmap.getHeight();
        if (length % glyphs.count != 0) return "glyph strip does not split into equal cells";
        return null;
    }
}
