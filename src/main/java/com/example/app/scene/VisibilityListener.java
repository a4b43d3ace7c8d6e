/*
 * Receives a node's combined visible-and-enabled state when the node notifies it.
 */
package com.example.app.scene;

public interface VisibilityListener {
    void onVisibilityChanged(boolean visible);
}
