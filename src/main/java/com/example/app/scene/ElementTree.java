package com.example.app.scene;

/**
 * A pass over the node tree that styles each node on the way down and collects its items on the
 * way up (TextLayer.LayoutPass collects text runs).
 */
public interface ElementTree {
    /**
     * Applies the style handed down by the parent to the node.
     */
    void applyStyle(Node element, Object style);

    /**
     * Returns the node's items given the items collected from its children.
     */
    Object collectItems(Node element, Object items);
}
