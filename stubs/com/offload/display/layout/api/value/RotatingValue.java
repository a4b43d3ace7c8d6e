package com.offload.display.layout.api.value;

/*
 * Stand-in for the display offload service's rotating value (not on Maven Central): either a clock
 * source with its range, or another value mapped through a step and wrapped into [min, max).
 */
public class RotatingValue<T> implements ValueProvider<T> {
    public final TimeSource time;
    public final ValueProvider<?> source;
    public final StepValue step;
    public final float min;
    public final float max;

    public RotatingValue(TimeSource time) {
        this.time = time;
        this.source = null;
        this.step = null;
        this.min = time.min;
        this.max = time.max;
    }

    public RotatingValue(ValueProvider<?> source, StepValue step, float min, float max) {
        this.time = null;
        this.source = source;
        this.step = step;
        this.min = min;
        this.max = max;
    }
}
