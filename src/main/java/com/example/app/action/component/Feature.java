/*
 * Lets components be attached to a scene object through addListener.
 */
package com.example.app.action.component;

/**
 * A scene object that hands its events to attached components.
 */
public interface Feature {
    void addListener(Component c);
}
