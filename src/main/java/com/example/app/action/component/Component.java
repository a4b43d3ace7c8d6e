package com.example.app.action.component;

/**
 * Something attached to a scene object that reacts to its named events (touch, ENABLE, DISABLE,
 * START, END).
 */
public interface Component {
    /**
     * @return true when the component acted on the event.
     */
    boolean onEvent(String event);
}
