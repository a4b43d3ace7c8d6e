/*
 * Copy of a text element's name, text, bounds, paint and formatter, paired with a list of effects
 * that each produce a styled copy of a paint.
 */
package app.template.property;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public class EffectTextRun extends TextElement {
    public List<TextEffect> effects;

    public EffectTextRun(TextElement node, List<TextEffect> list) {
        name = node.name;
        text = node.text;
        bounds = new Rect(node.bounds);
        paint = new StyledPaint(node.paint);
        TextFormatter formatter = node.formatter;
        if (formatter != null) {
            // TextFormatter is an inner class, so the copy is bound to this run instead of the
            // source node.
            this.formatter = this.new TextFormatter(formatter.truncate, formatter.decimals,
                    formatter.minWidth, formatter.padChar);
        }
        effects = list;
    }

    public boolean isAllShadow() {
        boolean pass = true;
        // An empty effect list counts as all shadow, so this returns true.
        for (TextEffect tf: effects) {
            if (!tf.isShadow()) {
                pass = false;
                break;
            }
        }
        return pass;
    }

    public List<StyledPaint> applyEffects(StyledPaint p) {
        List<StyledPaint> list = new ArrayList<>();
        for (TextEffect tf: effects) {
            list.add(tf.applyCopy(p));
        }
        return list;
    }
}
