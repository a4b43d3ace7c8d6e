/*
 * Holds one captured analog hand as four final references set by the constructor; since bounds
 * keeps width and height in right and bottom, Rect.width() on it gives width minus left, not the
 * hand's width.
 */
package com.watchface.engine.model;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.example.app.scene.SceneLayer;

/**
 * One analog hand captured for display offload: its bitmap at 00:00:00, where it sits on the
 * screen (left/top, with width/height in right/bottom), its pivot in bitmap pixels and its type.
 */
public class AnalogHand {
    public final Bitmap bitmap;
    public final Rect bounds;
    public final PointF pivot;
    public final SceneLayer type;

    public AnalogHand(Bitmap bitmap, Rect bounds, PointF pivot, SceneLayer type) {
        this.bitmap = bitmap;
        this.bounds = bounds;
        this.pivot = pivot;
        this.type = type;
    }

    @Override
    public String toString() {
        return type + " bounds " + bounds + " pivot " + pivot;
    }
}
