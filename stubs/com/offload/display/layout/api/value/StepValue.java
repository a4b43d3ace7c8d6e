package com.offload.display.layout.api.value;

/*
 * Stand-in for the display offload service's step (not on Maven Central): a source value v maps to
 * v * step + offset.
 */
public class StepValue {
    public final float step;
    public final float offset;

    public StepValue(float step, float offset) {
        this.step = step;
        this.offset = offset;
    }
}
