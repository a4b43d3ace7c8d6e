/*
 * Abstract Layer subtype that adds nothing beyond attaching to its parent.
 */
package com.example.app.scene;

public abstract class GroupNode extends Layer {
    public GroupNode(Node parent) {
        super(parent);
    }
}
