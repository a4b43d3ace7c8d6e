/*
 * Holds one digital text layer's bitmap font as four final references set by the constructor, and
 * toString summarises it by type, the number of digit rects and the on-screen top-left, for
 * logging.
 */
package com.watchface.engine.model;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;

import com.example.app.scene.SceneLayer;

import java.util.List;

/**
 * The bitmap font of one digital clock text layer: the strip of digits 0-9 (null when the layer
 * has no bitmap-font digits), each digit's size, the top-left of the text on screen and the type.
 */
public class GlyphInfo {
    public final Bitmap bitmap;
    public final List<Rect> rects;
    public final PointF pivot;
    public final SceneLayer type;

    public GlyphInfo(Bitmap bitmap, List<Rect> rects, PointF pivot, SceneLayer type) {
        this.bitmap = bitmap;
        this.rects = rects;
        this.pivot = pivot;
        this.type = type;
    }

    @Override
    public String toString() {
        return type + " glyphs " + rects.size() + " at " + pivot;
    }
}
