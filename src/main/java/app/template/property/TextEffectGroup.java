package app.template.property;

import com.example.app.scene.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Text node that applies its list of effects to the text runs collected from it.
 * Drawable runs are passed on unchanged.
 */
public class TextEffectGroup extends TextNode {
    public List<TextEffect> effects;

    @Override public void prepare() {

    }

    @Override
    public ArrayList<TextElement> copyWithItem(ArrayList<TextElement> items) {
        // With no effects the items, with this node's own run, pass through unwrapped.
        if (effects.size() < 1) return super.copyWithItem(items);
        ArrayList<TextElement> copies = super.copyWithItem(items);
        ArrayList<TextElement> result = new ArrayList<>();
        for (TextElement e: copies) {
            // Drawable runs are kept as they are. Every other run is wrapped and shares this
            // group's effects list, so later addEffect calls reach those runs.
            if (e instanceof DrawableTextRun) {
                result.add(e);
            } else {
                // send effects to copied TextElements
                result.add(new EffectTextRun(e, effects));
            }
        }
        return result;
    }

    public void addEffect(TextEffect effect) {
        // Null effects are ignored.
        if (effect != null) {
            effects.add(effect);
        }
    }

    public TextEffectGroup(Node parent) {
        super(parent);
        effects = new ArrayList<>();
    }
}
