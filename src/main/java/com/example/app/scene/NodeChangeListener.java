package com.example.app.scene;

/**
 * ListenableNode invokes this from onUpdate, on visibility and enabled changes.
 */
public interface NodeChangeListener {
    /**
     * Called when the Node has been updated.
     * */
    void onChanged(ListenableNode n);
}
