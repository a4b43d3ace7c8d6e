/*
 * Joins the text of the given elements into this node's own text and returns a one-element list
 * holding a clone of the node's item.
 */
package app.template.property;

import com.example.app.scene.Node;

import java.util.ArrayList;

public class ConcatProperty extends TextNode {

    @Override
    public ArrayList<TextElement> copyWithItem(ArrayList<TextElement> children)
    {
        StringBuilder builder = new StringBuilder();

        // Null or empty children fall back to the node's current text; otherwise null and empty
        // texts are skipped, so "a", null, "b" gives "ab".
        if (children != null && children.size() != 0)
        {
            for (TextElement item : children)
            {
                String text = item.text;
                if (text != null && !text.isEmpty())
                    builder.append(text);
            }
        }
        else
            builder.append(getText());

        // super.setText is called rather than the override, so no listener is notified from here.
        super.setText(builder.toString());

        ArrayList<TextElement> result = new ArrayList<>();

        result.add((TextElement) item.clone());

        return result;
    }

    public ConcatProperty(Node parent)
    {
        super(parent);
    }

    @Override
    public void setText(String s) {
        super.setText(s);
        notifyListener();
    }

    @Override
    public void prepare() { }
}
