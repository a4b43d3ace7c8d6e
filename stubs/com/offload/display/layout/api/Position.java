package com.offload.display.layout.api;

/*
 * Stand-in for the display offload service's position (not on Maven Central): where an item's
 * top-left corner sits on the screen, in pixels.
 */
public class Position {
    public static final Position ZERO = new Position(0.0f, 0.0f);

    public final float x;
    public final float y;

    public Position(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
