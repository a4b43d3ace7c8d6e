package com.offload.display.layout.api;

import android.graphics.Bitmap;

/*
 * Stand-in for the display offload service's bitmap item (not on Maven Central): a bitmap drawn at
 * a position, rotated about its anchor by the anchor's value.
 */
public class BitmapItem extends LayoutItem {
    public final Bitmap bitmap;
    public final Anchor anchor;

    public BitmapItem(Bitmap bitmap, Anchor anchor, Position position) {
        super(position);
        this.bitmap = bitmap;
        this.anchor = anchor;
    }

    @Override
    public String check() {
        if (bitmap == null || bitmap.isRecycled()) return "bitmap is missing";
        if (anchor == null) return "item has no anchor";
        if (anchor.x < 0 || anchor.y < 0 || anchor.x > bitmap.getWidth() || anchor.y > bitmap.getHeight()) {
            return "anchor is outside the bitmap";
        }
        return super.check();
    }
}
