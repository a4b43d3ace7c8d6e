package com.offload.display.layout.api;

import java.util.ArrayList;
import java.util.List;

/*
 * Stand-in for the display offload service's layout request (not on Maven Central): the ordered
 * items the service draws, first item at the bottom.
 */
public class LayoutRequest {
    public final List<LayoutItem> items = new ArrayList<>();
}
