package com.example.app.scene;

/**
 * A Tag interface for Scene classes.
 *
 * <p>
 * Used to mark scene classes such as {@link Node} generically.
 */
public interface NodeTag {

}
