/*
 * Wraps one GlyphLoader so text-run code can reach it under two access paths. Both FontHolder
 * fields point to the same Glyphs, whose two fields point to the same loader.
 */
package app.font;

import app.template.property.TextRunStyle;

/**
 * A bitmap-font style for LabelTextRun: text drawn with it is drawn as glyph images, one per
 * character, which its GlyphLoader supplies.
 */
public class FontHolder implements TextRunStyle {
    /** Where the paint loads the glyph images from (host.drawableLoader). */
    public final Glyphs host;
    /** Where the label asks whether a font exists (manager.fonts). */
    public final Glyphs manager;

    public FontHolder(GlyphLoader loader) {
        host = new Glyphs(loader);
        // manager shares host's instance, so a font added to the loader is seen alike by the paint
        // and by the label's existence check.
        manager = host;
    }

    /**
     * The glyph loader under the names its users reach it by.
     */
    public static class Glyphs {
        public final GlyphLoader drawableLoader;
        public final GlyphLoader fonts;

        public Glyphs(GlyphLoader loader) {
            drawableLoader = loader;
            fonts = loader;
        }
    }
}
