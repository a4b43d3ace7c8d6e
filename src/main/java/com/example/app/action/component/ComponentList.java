/*
 * Holds a Feature's components and hands each event to all of them, without stopping after the
 * first one that acts.
 */
package com.example.app.action.component;

import java.util.ArrayList;
import java.util.List;

/**
 * The components of one Feature, in the order they were added.
 */
public class ComponentList {
    public final List<Component> items = new ArrayList<>();

    /**
     * Hands the event to every component in order.
     *
     * @return true when at least one component acted on it.
     */
    public boolean dispatch(String event) {
        boolean handled = false;
        // Iterating a copy lets a component add or remove components while the event runs; such
        // changes take effect from the next dispatch.
        for (Component c : new ArrayList<>(items)) {
            if (c.onEvent(event)) {
                handled = true;
            }
        }
        return handled;
    }

    public static boolean isInstance(Class<?> type, Component component) {
        return type.isInstance(component);
    }
}
