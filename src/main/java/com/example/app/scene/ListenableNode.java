package com.example.app.scene;

public abstract class ListenableNode extends Node {
    /**
     * {@link NodeChangeListener} instance to notify the change of node.
     */
    public NodeChangeListener listener;

    public ListenableNode(Node parent) {
        super(parent);
    }

    /**
     * Visibility and enabled changes thus reach the NodeChangeListener.
     */
    @Override
    public void onUpdate() {
        notifyListener();
    }

    public final void notifyListener() {
        if (listener != null) {
            listener.onChanged(this);
        }
    }
}
