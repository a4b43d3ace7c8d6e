package com.offload.display.layout.api;

/*
 * Stand-in for the display offload service's layout item (not on Maven Central): something the
 * service draws at a position.
 */
public abstract class LayoutItem {
    public final Position position;

    protected LayoutItem(Position position) {
        this.position = position;
    }

    /** Null when the item can be drawn, else what is wrong with it. */
    public String check() {
        return (position == null) ? "item is not placed" : null;
    }
}
