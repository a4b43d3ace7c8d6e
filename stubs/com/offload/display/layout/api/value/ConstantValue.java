package com.offload.display.layout.api.value;

/*
 * Stand-in for the display offload service's constant value (not on Maven Central).
 */
public class ConstantValue<T> implements ValueProvider<T> {
    public final T value;

    public ConstantValue(T value) {
        this.value = value;
    }
}
