/*
 * Holds one ARGB colour for a text node, prints it as an rgba(...) string, and while children are
 * collected passes them a copy of the incoming paint that this node has styled.
 */
package app.template.property;

import app.text.TextLayer.LayoutPass;

import com.example.app.scene.ElementTree;
import com.example.app.scene.Node;

import java.util.ArrayList;
import java.util.Locale;
import java.util.function.Predicate;

public class ColorProperty extends TextNode {
    public int color;

    @Override
    public void prepare() {}

    @Override
    public String describe() {
        // Bytes are unpacked from ARGB order and alpha is printed last as 0 to 255, so 0x80FF0000
        // gives rgba(255, 0, 0, 128).
        return String.format(Locale.US, "rgba(%d, %d, %d, %d)",
                (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF , (color >> 24) & 0xFF);
    }

    public ColorProperty(Node parent, int color) {
        super(parent);
        this.color = color;
    }

    @Override
    public ArrayList<TextElement> collectChildren(ElementTree tree, Predicate<Node> filter,
                                                  StyledPaint oldPaint) {
        StyledPaint newPaint;
        // tree must be a LayoutPass or the cast throws ClassCastException. When the colour already
        // changed further up, styling is applied to a fresh copy; otherwise the incoming paint
        // itself is styled and then copied, so the children get the styled paint either way.
        if(oldPaint.colorChanged) {
            newPaint = new StyledPaint(oldPaint);
            ((LayoutPass) tree).applyStyle(this, newPaint);
        }
        else {
            ((LayoutPass) tree).applyStyle(this, oldPaint);
            newPaint = new StyledPaint(oldPaint);
        }
        return collectFromChildren(tree, filter, newPaint);
    }

    @Override
    public void onStyle(StyledPaint newPaint) {
        // The colour is written only once laidOut is set; StyledPaint.setColor also sets the
        // paint's colorChanged flag.
        if(this.laidOut) newPaint.setColor(this.color);
    }
}
