package com.example.app.scene;

/**
 * Marker for the object that renders a scene (a SceneRenderer).
 */
public interface Renderer {
}
