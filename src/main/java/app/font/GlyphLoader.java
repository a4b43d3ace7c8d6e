/*
 * Maps font names to per-character image names and turns a string into a list of bounded
 * drawables, one for each character that has an image. Callers fill the map with addGlyph, test a
 * name with supports, then call load whenever text is drawn. Bitmaps come from the
 * ResourceManager, and a rescaled copy is requested under a size-qualified first argument.
 */
package app.font;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.resource.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The bitmap fonts of a watch face: for each font name, an image per character. Glyphs are
 * loaded through the ResourceManager and scaled to the text size, keeping their aspect ratio.
 */
public class GlyphLoader {
    public final ResourceManager resources;
    public final Map<String, Map<Character, String>> fonts = new HashMap<>();

    public GlyphLoader(ResourceManager resources) {
        this.resources = resources;
    }

    /**
     * Adds the image of one character to the named font.
     */
    public void addGlyph(String font, char c, String image) {
        // Creates the font's map on first use; a second image for the same character replaces the
        // first.
        fonts.computeIfAbsent(font, f -> new HashMap<>()).put(c, image);
    }

    /**
     * Whether a bitmap font of that name exists.
     */
    public boolean supports(String font) {
        return font != null && fonts.containsKey(font);
    }

    /**
     * The glyph images of the text in the named font, each with its bounds set: height size (the
     * image's own height when size is not positive). Characters without a glyph are left out;
     * null when the font does not exist.
     */
    public ArrayList<Drawable> load(String font, int size, String text) {
        Map<Character, String> glyphs = fonts.get(font);
        // An unknown font or null text gives null, which callers must tell apart from an empty
        // list: a font whose glyphs all fail to load yields an empty list instead.
        if (glyphs == null || text == null) return null;
        ArrayList<Drawable> list = new ArrayList<>();
        for (char c : text.toCharArray()) {
            String image = glyphs.get(c);
            if (image == null) continue;
            Bitmap bitmap = resources.loadBitmapByName(image, image);
            if (bitmap == null) continue;
            if (size > 0 && bitmap.getHeight() != size) {
                // Keeps the aspect ratio. A 20x40 image at size 30 gives round(20 * 30 / 40f) =
                // 15, and Math.max keeps a very narrow glyph at least 1 pixel wide.
                int width = Math.max(1, Math.round(bitmap.getWidth() * size / (float) bitmap.getHeight()));
                // The first argument differs per size (image@size), while the second still names
                // the source image.
                bitmap = resources.loadBitmap(image + "@" + size, image, width, size);
            }
            Drawable d = new BitmapDrawable(resources.targetResources, bitmap);
            // Bounds start at the origin at the bitmap's own size, so placing glyphs along a line
            // is left to the caller.
            d.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            list.add(d);
        }
        return list;
    }
}
