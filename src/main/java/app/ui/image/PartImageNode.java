/*
 * Draws an image node's current drawable into the canvas, either directly or through an offscreen
 * cache. Each onDraw asks image for a drawable at this node's bounds size and copies an
 * AsyncImageProperty's dirty flag onto this node. It draws nothing when image is hidden or gives
 * no drawable, and otherwise turns the drawable into a bitmap. When cached, that bitmap is redrawn
 * into the cache only while dirty. onChanged sets dirty and asks for a redraw so the next draw
 * refreshes the cache; image must be assigned before the first draw.
 */
package app.ui.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.ui.image.loader.AsyncImageProperty;
import app.ui.image.loader.FrameImageNode;

import com.example.app.scene.GroupNode;
import com.example.app.scene.Layer;
import com.example.app.scene.ListenableNode;
import com.example.app.scene.NodeChangeListener;
import com.example.app.scene.Node;

public class PartImageNode extends GroupNode implements NodeChangeListener {

    /**
     * Dereferenced on every onDraw without a null check, so it must be set before this node is
     * first drawn.
     */
    public FrameImageNode image;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Holds the drawable fetched by the latest onDraw and is overwritten on each draw, with null
     * too when image gives none.
     */
    public Drawable drawable = null;
    public String cacheKey = null;

    public PartImageNode(Node parent) {
        super(parent);
    }

    @Override
    public boolean onDraw(Canvas canvas, Layer.RenderState renderContext) {
        var bounds = getBounds();
        var w = bounds.width();
        var h = bounds.height();

        // The drawable is requested at the node's own size; FrameImageNode.getDrawable also sets
        // its bounds to 0,0,w,h.
        drawable = image.getDrawable(w, h);
        // The async flag only ever sets this node's flag and is never cleared here, so while it
        // stays true a cached node rebuilds its cache on every draw.
        if (image instanceof AsyncImageProperty) {
            if (((AsyncImageProperty) image).dirty) {
                dirty = true;
            }
        }

        // Returning early leaves dirty as it was, so a pending cache rebuild still happens once
        // the image is shown and has a drawable.
        if (!image.shown) {
            return true;
        }

        if (drawable == null) {
            return true;
        }

        if (cached) {
            // Redraw into the cache only when the content changed
            if (dirty) {
                resizeCache(canvas.getWidth(), canvas.getHeight());
                // The bitmap goes into the cache with paint and matrix, and the cache reaches the
                // canvas with layerPaint at 0,0; in the uncached branch paint is not used at all.
                cacheCanvas.drawBitmap(toBitmap(drawable), matrix, paint);
                releaseCache();
                dirty = false;
            }
            canvas.drawBitmap(cachedBitmap, 0, 0, layerPaint);
        } else {
            canvas.drawBitmap(toBitmap(drawable), matrix, layerPaint);
        }

        return true;
    }

    /**
     * Reuses the drawable's own bitmap only when it is a BitmapDrawable exactly the node's size,
     * e.g. a 100x50 bitmap for 100x50 bounds. Anything else is rendered into a new ARGB_8888
     * bitmap of the node's size on every call.
     */
    public final Bitmap toBitmap(Drawable drawable) {
        var rect = getBounds();
        var w = rect.width();
        var h = rect.height();

        if (drawable instanceof BitmapDrawable && drawable.getIntrinsicWidth() == w && drawable.getIntrinsicHeight() == h) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Overwrites any bounds the drawable had, so it fills the new bitmap from its top-left
        // corner.
        drawable.setBounds(new Rect(0, 0, w, h));
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onChanged(ListenableNode node) {
        // Setting dirty before the redraw request makes the cached branch re-render instead of
        // reusing the old cache.
        dirty = true;
        requestRedraw();
    }
}
