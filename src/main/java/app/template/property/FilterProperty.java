/*
 * Lays out its children with strike-through text: it applies its own style to the paint, then
 * passes a flagged copy of that paint down to the children.
 */
package app.template.property;

import android.graphics.Paint;

import com.example.app.scene.ElementTree;
import com.example.app.scene.Node;
import app.text.TextLayer;

import java.util.ArrayList;
import java.util.function.Predicate;

public class FilterProperty extends TextNode
{
    @Override
    public ArrayList<TextElement> collectChildren(
            ElementTree tree, Predicate<Node> exclusions, StyledPaint paint)
    {
        // tree must be a TextLayer.LayoutPass, or this throws ClassCastException.
        ElementTree pass = (TextLayer.LayoutPass) tree;
        pass.applyStyle(this, paint);
        // Styling comes first so the copy carries this node's style, and copying keeps the
        // strike-through flag off the caller's paint, so it reaches only this node's children.
        StyledPaint copy = new StyledPaint(paint);
        // strike-through
        copy.setFlags(copy.getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        return collectFromChildren(pass, exclusions, copy);
    }

    public FilterProperty(Node parent)
    {
        super(parent);
     }

    @Override
    public void prepare() { }
}
