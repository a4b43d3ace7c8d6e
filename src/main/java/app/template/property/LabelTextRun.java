/*
 * Text node that, once laid out, sets its text size and font name on the paint and records its
 * style as the paint's font source.
 */
package app.template.property;

import app.font.FontHolder;
import com.example.app.scene.Node;

public class LabelTextRun extends TextNode {
    public String fontName;
    public float textSize;
    public TextRunStyle style;

    @Override public void prepare() {

    }

    /**
     * content becomes fontName, the name that describe prints before the text.
     */
    public LabelTextRun(Node parent, String content, float fontSize,
                        TextRunStyle font) {
        super(parent);
        fontName = content;
        textSize = fontSize;
        style = font;
    }

    @Override
    public String describe() {
        return String.format("%s: %s", fontName, getText());
    }

    @Override
    public void onStyle(StyledPaint paint) {
        // Before layout, the paint is left as it is, including its source and sourced flag.
        if (!laidOut) return;

        paint.setTextSize(textSize);

        paint.setFontName(fontName);
        paint.source = style;
        // The style must also be a FontHolder; sourced records whether it has a font of this
        // name.
        paint.sourced = ((FontHolder) paint.source).manager.fonts.supports(fontName);
    }
}
