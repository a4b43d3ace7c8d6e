package com.offload.display.layout.api;

import com.offload.display.layout.api.value.ConstantValue;
import com.offload.display.layout.api.value.ValueProvider;

/*
 * Stand-in for the display offload service's anchor (not on Maven Central): the point of an item's
 * bitmap (in its pixels) it rotates about, and the value giving the rotation in degrees.
 */
public class Anchor {
    /** No rotation, about the top-left corner. */
    public static final Anchor DEFAULT = new Anchor(new ConstantValue<Float>(0.0f), 0.0f, 0.0f);

    public final ValueProvider rotation;
    public final float x;
    public final float y;

    public Anchor(ValueProvider rotation, float x, float y) {
        this.rotation = rotation;
        this.x = x;
        this.y = y;
    }
}
