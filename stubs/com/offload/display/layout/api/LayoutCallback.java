package com.offload.display.layout.api;

/*
 * Stand-in for the display offload service's result callback (not on Maven Central).
 */
public interface LayoutCallback {
    void onSuccess();

    /** item: index of the rejected item (-1 for the whole request). */
    void onFailure(int item, String reason);
}
