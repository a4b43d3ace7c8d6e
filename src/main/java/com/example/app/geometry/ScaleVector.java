/*
 * Mutable holder of two float scale factors, one per axis.
 */
package com.example.app.geometry;

/**
 * A pair of scale factors, x and y.
 */
public class ScaleVector {
    public float x;
    public float y;

    public ScaleVector(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
