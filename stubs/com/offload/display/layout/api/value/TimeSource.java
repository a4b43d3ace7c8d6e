package com.offload.display.layout.api.value;

/*
 * Stand-in for the display offload service's clock sources (not on Maven Central), each with the
 * range of its value: [min, max).
 */
public enum TimeSource {
    TIME_HOUR12(0, 12),
    TIME_HOUR24(0, 24),
    TIME_MIN(0, 60);

    public final int min;
    public final int max;

    TimeSource(int min, int max) {
        this.min = min;
        this.max = max;
    }
}
