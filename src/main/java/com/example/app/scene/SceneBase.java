/*
 * Abstract root group that declares the watch face lifecycle hooks and refreshes every node's
 * transforms in update.
 */
package com.example.app.scene;

/**
 * The top of a scene: a group layer with the watch face lifecycle.
 */
public abstract class SceneBase extends GroupNode {

    public SceneBase(Node parent) {
        super(parent);
    }

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onPause();

    public abstract void onResume();

    /**
     * Brings every layer's transforms up to date.
     */
    public void update() {
        // The predicate accepts every node, so no subtree is skipped.
        visitForward(UpdateVisitor.INSTANCE, AlwaysTruePredicate.INSTANCE);
    }

    /**
     * A layer rebuilds its local transform and then its accumulated matrix; other nodes are left
     * as they are.
     */
    public static void updateNode(Node node) {
        if (node.hasTransform()) {
            // applyTransform must come first, because updateMatrix starts from localMatrix.
            Layer layer = (Layer) node;
            layer.applyTransform();
            layer.updateMatrix();
        }
    }
}
