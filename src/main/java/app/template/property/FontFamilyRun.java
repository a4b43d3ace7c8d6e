/*
 * Text node that resolves a typeface from a family name, a style keyword, a weight name, a slant
 * and a width variant, then sets it on the paint together with the size. prepare builds the
 * typeface, and onStyle applies it only after the node is laid out. collectChildren styles either
 * a copy of the incoming paint or the paint itself, then gathers the children's runs with the
 * styled copy.
 */
package app.template.property;

import android.graphics.Typeface;

import app.text.TextLayer.LayoutPass;

import com.example.app.scene.ElementTree;
import com.example.app.scene.Node;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Predicate;

public class FontFamilyRun extends TextNode {
    /**
     * Maps uppercase weight names to numeric weights from 100 to 1000; the entries are filled in
     * the static block at the end.
     */
    public static final Map<String, Integer> FONT_WEIGHTS = new HashMap<>();
    /**
     * When slant is not empty, prepare expects it to be one of these keys, because the Boolean
     * result is unboxed.
     */
    public static final Map<String, Boolean> FONT_ITALICS;
    public static final Map<String, String> FONT_WIDTHS;

    public float size;
    public String slant;
    public String weightName;
    public String fontStyle;   // "bold", "regular" or "italic"
    public String variant;
    public String family;

    public Typeface typeface = null;

    public FontFamilyRun(Node parent, String face, float textSize, String font, String slant, String weightName, String variant) {
        super(parent);

        family = face;
        size = textSize;
        fontStyle = font;
        this.slant = slant;
        this.weightName = weightName;
        this.variant = variant;
    }

    @Override
    public String describe() {
        return String.format("%s: %s", family, getText());
    }

    @Override
    public void onStyle(StyledPaint paint) {
        if (!laidOut)   return;

        Typeface typeface = this.typeface;
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
        paint.setTextSize(size);
        paint.fontFamily = family;
        // The textChanged flag tells collectChildren to style a separate copy instead of the
        // caller's paint.
        paint.textChanged = true;
    }

    @Override
    public ArrayList<TextElement> collectChildren(ElementTree tree, Predicate<Node> filter, StyledPaint paint) {
        StyledPaint style = null;
        // When textChanged is already set, the style goes onto a copy and the incoming paint stays
        // as it was; otherwise the incoming paint itself is styled and then copied, so the change
        // also reaches the caller's paint.
        if (paint.textChanged) {
            style = new StyledPaint(paint);
            ((LayoutPass) tree).applyStyle(this, style);
        } else {
            ((LayoutPass) tree).applyStyle(this, paint);
            style = new StyledPaint(paint);
        }

        return collectFromChildren(tree, filter, style);
    }

    @Override
    public void prepare() {
        int style;
        int weight;

        // The style keyword is read only when there is no weight name; a weight name sets style to
        // IRRELEVANT instead, so "BOLD" gives weight 700 and style -1.
        if (weightName.isEmpty()) {
            if (!fontStyle.isEmpty()) {
                switch (fontStyle) {
                    case "bold":
                        style = Typeface.BOLD;
                        break;
                    case "regular":
                    default:
                        style = Typeface.NORMAL;
                }
            } else {
                style = IRRELEVANT;
            }
            weight = 0;
        } else {
            weight = FONT_WEIGHTS.get(weightName);
            style = IRRELEVANT;
        }

        boolean italic;
        if (slant.isEmpty()) {
            if (!fontStyle.isEmpty()) {
                // Any non-empty fontStyle with an empty slant leaves style at 0 or higher, so the
                // final step takes the style path and drops the weight; for example, weight "BOLD"
                // with "italic" ends as Typeface.ITALIC (0 + 2).
                if (style < 0) {
                    style = Typeface.NORMAL;
                }
                if ("italic".equals(fontStyle)) {
                    // merge style and italic
                    style += Typeface.ITALIC;
                }
            }
            italic = false;
        } else {
            // Any slant other than "NORMAL" turns italic on for the weighted path below.
            italic = FONT_ITALICS.get(slant);
        }

        boolean fromAssets;
        // When fromAssets is true, weighted faces are derived from the loaded typeface; otherwise they
        // are created from the family name.
        if (!isSystemFont() && FontCache.isAssetFamily(family)) {
            // a family in assets
            typeface = FontCache.getAssetTypeface(family);
            fromAssets = true;
        } else {
            // The "SYNC_TO_DEVICE" family uses the platform default; any other family is looked up
            // by name.
            typeface = isSystemFont()? Typeface.DEFAULT : FontCache.getTypeface(family);

            if (!isSystemFont() && !variant.isEmpty()) {
                String value = FONT_WIDTHS.get(variant);

                // Appends the width suffix to the family field; for example, "sans-serif" with
                // "CONDENSED" becomes "sans-serif-condensed". The typeface was already fetched
                // under the plain name, so the suffix affects only the faces created by name below
                // and the text shown by describe.
                family = new StringBuilder().append(family).append("-").toString();
                family = new StringBuilder().append(family).append(value).toString();
            }
            fromAssets = false;
        }

        Typeface result;
        // A plain style is applied to the resolved typeface; otherwise a weight above 0 builds a
        // weighted face, which takes italic from the slant.
        if (style > IRRELEVANT) {
            result = Typeface.create(typeface, style);
        } else {
            if (weight > 0) {
                result = Typeface.create(fromAssets? Typeface.create(typeface, Typeface.NORMAL) :
                        Typeface.create(family, Typeface.NORMAL), weight, italic);
            } else {
                if (!italic) {
                    // With no style, no weight and no italic slant, the typeface keeps the value
                    // resolved above.
                    return;
                }
                // An italic slant without a weight name uses the medium weight, 500.
                int medium = FONT_WEIGHTS.get("MEDIUM");
                result = Typeface.create(fromAssets? Typeface.create(typeface, Typeface.NORMAL) :
                        Typeface.create(family, Typeface.NORMAL), medium, true);
            }
        }
        typeface = result;
    }

    public final boolean isSystemFont() {
        // "SYNC_TO_DEVICE" is a marker family name meaning the device default, not a font on disk.
        return "SYNC_TO_DEVICE".equals(family);
    }

    /**
     * Marks style as unused, leaving the choice to the weight and italic path in prepare.
     */
    private static final int IRRELEVANT = -1;
    static {
        FONT_WEIGHTS.put("THIN", 100);
        FONT_WEIGHTS.put("ULTRA_LIGHT", 150);
        FONT_WEIGHTS.put("EXTRA_LIGHT", 200);
        FONT_WEIGHTS.put("LIGHT", 300);
        FONT_WEIGHTS.put("NORMAL", 400);
        FONT_WEIGHTS.put("MEDIUM", 500);
        FONT_WEIGHTS.put("SEMI_BOLD", 600);
        FONT_WEIGHTS.put("BOLD", 700);
        FONT_WEIGHTS.put("ULTRA_BOLD", 750);
        FONT_WEIGHTS.put("EXTRA_BOLD", 800);
        FONT_WEIGHTS.put("BLACK", 900);
        FONT_WEIGHTS.put("EXTRA_BLACK", 1000);

        FONT_ITALICS = new HashMap<>();
        FONT_ITALICS.put("NORMAL", false);
        FONT_ITALICS.put("OBLIQUE", true);
        FONT_ITALICS.put("ITALIC", true);

        FONT_WIDTHS = new HashMap<>();
        FONT_WIDTHS.put("NORMAL", "normal");
        FONT_WIDTHS.put("ULTRA_CONDENSED", "condensed-light");
        FONT_WIDTHS.put("EXTRA_CONDENSED", "condensed-light");
        FONT_WIDTHS.put("CONDENSED", "condensed");
        FONT_WIDTHS.put("SEMI_CONDENSED", "condensed-medium");
        FONT_WIDTHS.put("SEMI_EXPANDED", "normal");
        FONT_WIDTHS.put("EXPANDED", "normal");
        FONT_WIDTHS.put("EXTRA_EXPANDED", "normal");
        FONT_WIDTHS.put("ULTRA_EXPANDED", "normal");
    }
}
