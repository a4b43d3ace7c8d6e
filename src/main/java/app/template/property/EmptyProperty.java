/*
 * A text node that adds no content and needs no preparation.
 */
package app.template.property;

import com.example.app.scene.Node;

public class EmptyProperty extends TextNode {
    @Override
    public void prepare() {}

    public EmptyProperty(Node parent) {
        super(parent);
    }
}
