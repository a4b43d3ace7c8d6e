/*
 * Upper-cases the text of each element copied from this node and its children, skipping null or
 * empty text and using the default locale.
 */
package app.template.property;

import com.example.app.scene.Node;

import java.util.ArrayList;

public class UppercaseTextRun extends TextNode {

    public UppercaseTextRun(Node node) {
        super(node);
    }

    @Override public void prepare() {

    }

    @Override
    public ArrayList<TextElement> copyWithItem(ArrayList<TextElement> items) {
        ArrayList<TextElement> copy = super.copyWithItem(items);

        for (TextElement e : copy) {
            String text = e.text;
            if (text != null && !text.isEmpty()) {
                e.setText(text.toUpperCase());
            }
        }
        return copy;
    }
}
