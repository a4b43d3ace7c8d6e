/*
 * Singleton visitor running SceneBase.updateNode on each node, always continuing into children.
 */
package com.example.app.scene;

public final class UpdateVisitor implements NodeVisitor {
    public static final UpdateVisitor INSTANCE = new UpdateVisitor();

    private UpdateVisitor() {}

    @Override
    public final boolean visit(Node node) {
        SceneBase.updateNode(node);
        return true;
    }
}
