/*
 * Has one callback that takes no arguments; what the redraw covers is up to the implementer.
 */
package com.example.app;

/**
 * Asked by a Node to redraw the screen after it changed.
 */
public interface RedrawListener {
    void requestRedraw();
}
