package com.offload.display.layout.api.value;

/*
 * Stand-in for the display offload service's value type (not on Maven Central): a value the service
 * evaluates on its own while the app sleeps, e.g. a hand's rotation.
 */
public interface ValueProvider<T> {
}
