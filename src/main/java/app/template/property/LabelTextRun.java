package app.template.property;

import app.font.FontHolder;
import com.example.app.scene.Node;

public class LabelTextRun extends TextNode {
    public String text;
    public float textSize;
    public TextRunStyle style;

    @Override public void prepare() {

    }

    public LabelTextRun(Node parent, String content, float fontSize,
                        TextRunStyle font) {
        super(parent);
        text = content;
        textSize = fontSize;
        style = font;
    }

    @Override
    public String describe() {
        return String.format("%s: %s", text, getText());
    }

    @Override
    public void onStyle(StyledPaint paint) {
        // Before layout the paint is left untouched.
        if (!laidOut) return;

        paint.setTextSize(textSize);

        StyledPaint sp = paint;
        String ns = text;
        TextRunStyle rs = style;
        sp.setText(ns);
        sp.source = rs;
        // The style must also be a FontHolder; sourced records whether its fonts support this
        // text.
        sp.sourced = ((FontHolder) sp.source).manager.fonts.supports(ns);
    }
}
