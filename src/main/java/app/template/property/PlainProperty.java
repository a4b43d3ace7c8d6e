/*
 * Adds nothing to TextNode beyond a constructor and an empty prepare step.
 */
package app.template.property;

import com.example.app.scene.Node;

public class PlainProperty extends TextNode {
    public PlainProperty(Node parent)
    {
        super(parent);
    }

    @Override
    public void prepare() { }
}
