/*
 * Lowercases the text of each element produced by TextNode's copyWithItem, leaving null or empty
 * texts alone.
 */
package app.template.property;

import com.example.app.scene.Node;

import java.util.ArrayList;

public class LowerCaseProperty extends TextNode {
    @Override
    public ArrayList<TextElement> copyWithItem(ArrayList<TextElement> original)
    {
        ArrayList<TextElement> copy = super.copyWithItem(original);

        for (TextElement item : copy)
        {
            String text = item.text;
            // toLowerCase() follows the default locale's rules.
            if (text != null && !text.isEmpty())
                item.setText(text.toLowerCase());
        }

        return copy;
    }

    public LowerCaseProperty(Node parent)
    {
        super(parent);
    }

    @Override
    public void prepare() { }
}
