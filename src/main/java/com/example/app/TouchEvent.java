/*
 * Immutable record of a touch: an event name and an integer x, y position. toString returns the
 * name alone, without the position.
 */
package com.example.app;

/**
 * A touch on the watch face. toString() gives the event name that RootNode.hitTest dispatches to
 * the touched layer's components.
 */
public class TouchEvent {
    public final String name;
    public final int x;
    public final int y;

    public TouchEvent(String name, int x, int y) {
        this.name = name;
        this.x = x;
        this.y = y;
    }

    @Override
    public String toString() {
        return name;
    }
}
