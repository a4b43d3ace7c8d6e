package com.offload.display.layout.api;

import android.graphics.Bitmap;

/*
 * Stand-in for the display offload service's glyph strip (not on Maven Central): a bitmap holding
 * count equal cells, side by side when horizontal, else stacked.
 */
public class BitmapGlyph {
    public final Bitmap bitmap;
    public final int count;
    public final boolean horizontal;

    public BitmapGlyph(Bitmap bitmap, int count, boolean horizontal) {
        this.bitmap = bitmap;
        this.count = count;
        this.horizontal = horizontal;
    }
}
