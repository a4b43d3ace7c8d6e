/*
 * Base for drawable scene nodes. A layer stores its geometry as named floats in properties, turns
 * them into localMatrix and layerPaint's alpha in applyTransform, and combines its ancestors'
 * local matrices into matrix in updateMatrix just before each draw. draw(Canvas) either goes
 * straight to draw(Canvas, RenderState) or, when colour effects are attached, through a reused
 * offscreen bitmap; subclasses draw their content in onDraw. setValue rebuilds the transform and
 * asks for a redraw, and the dirty flag tells a caching subclass to repaint its cache.
 */
package com.example.app.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.example.app.action.component.Component;
import com.example.app.action.component.ComponentList;
import com.example.app.action.component.Feature;
import com.example.app.action.component.Selectable;

import app.anim.ValueAccessor;
import app.anim.ValueMap;
import app.effect.ColorEffect;
import app.effect.EffectHost;
import app.watch.face.data.core.FieldValue;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * A node with a place, size, rotation, scale and opacity that draws itself onto the screen.
 *
 * <p>The properties (x, y, width, height, pivotX, pivotY, rotation, scaleX, scaleY, opacity 0-255)
 * give localMatrix, the transform relative to the parent layer; matrix is the accumulated
 * transform from the screen to this layer's own area, whose bounds are 0,0,width,height. Layers
 * draw on an untransformed screen canvas through matrix, so a cache is a screen-size bitmap that
 * is blitted at 0,0.
 */
public abstract class Layer extends ListenableNode implements EffectHost, ValueAccessor, Feature {

    /**
     * Turns on the debug output: RootNode.dumpTree and the FPS counter.
     */
    public static boolean DEBUG = false;

    /**
     * What a layer is drawn for: SOURCE is the normal pass, MASK the pass in which a
     * MaskGroupEffect collects its mask.
     */
    public enum RenderState {
        SOURCE,
        MASK
    }

    public SceneLayer sceneLayer = SceneLayer.NORMAL;
    /**
     * Layers flagged ambient are drawn in ambient mode, the others in interactive mode.
     */
    public boolean ambient = false;
    /**
     * The passes this layer draws in.
     */
    public EnumSet<RenderState> renderStates = EnumSet.of(RenderState.SOURCE);

    public final ComponentList components = new ComponentList();
    /**
     * Keyed by property name; values are always floats, with texts and flags converted by
     * setValue.
     */
    public final ValueMap properties = new ValueMap();
    /**
     * Applied in list order in draw; with an empty list, the layer draws straight to the target
     * canvas.
     */
    public final List<ColorEffect> effects = new ArrayList<>();

    /**
     * The transform relative to the parent layer, built by applyTransform.
     */
    public final Matrix localMatrix = new Matrix();
    /**
     * The accumulated transform to the screen, refreshed by updateMatrix.
     */
    public final Matrix matrix = new Matrix();

    /**
     * Cache state: a caching layer redraws cachedBitmap only when dirty.
     */
    public boolean cached = true;
    /**
     * Starts true so the first draw fills the cache; it is set again by invalidateLayout and
     * whenever matrix changes.
     */
    public boolean dirty = true;
    public boolean needsLayout = true;
    /**
     * Null until resizeCache first runs, and releaseCache needs cacheCanvas to exist.
     */
    public Bitmap cachedBitmap = null;
    public Canvas cacheCanvas = null;
    /**
     * Carries the layer's opacity as alpha.
     */
    public final Paint layerPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Screen-size scratch bitmap for effects, kept between frames and recreated only when the
     * target size changes.
     */
    public Bitmap effectBitmap = null;
    public Canvas effectCanvas = null;
    public final Paint effectPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public Layer(Node parent) {
        super(parent);
        // These defaults give an identity transform and full opacity, which a fresh localMatrix
        // and layerPaint already have, so no applyTransform is needed yet.
        properties.values.put("x", 0f);
        properties.values.put("y", 0f);
        properties.values.put("width", 0f);
        properties.values.put("height", 0f);
        properties.values.put("pivotX", 0f);
        properties.values.put("pivotY", 0f);
        properties.values.put("rotation", 0f);
        properties.values.put("scaleX", 1f);
        properties.values.put("scaleY", 1f);
        properties.values.put("opacity", 255f);
    }

    /**
     * A tappable layer has a Selectable component that is switched on.
     */
    public static boolean acceptsTouch(Component component) {
        return component instanceof Selectable && ((Selectable) component).enabled;
    }

    @Override
    public boolean hasTransform() {
        // updateMatrix casts any ancestor that answers true here to Layer, so only Layers should
        // answer true.
        return true;
    }

    @Override
    public void addListener(Component c) {
        components.items.add(c);
    }

    /**
     * Builds localMatrix from the properties: scale and rotation about the pivot, then the move
     * to x, y. The opacity goes into layerPaint.
     */
    public void applyTransform() {
        float px = getValue("pivotX");
        float py = getValue("pivotY");
        // setScale replaces the whole matrix, dropping earlier content, and the post calls then
        // apply rotation and the move after the scale. With pivot 50,50, scale 2 and x 10, the
        // point 0,0 goes to -50,-50 and then to -40,-50.
        localMatrix.setScale(getValue("scaleX"), getValue("scaleY"), px, py);
        localMatrix.postRotate(getValue("rotation"), px, py);
        localMatrix.postTranslate(getValue("x"), getValue("y"));
        // getOpacity clamps and rounds: 300 gives 255, and 127.6 gives 128.
        layerPaint.setAlpha(getOpacity());
    }

    /**
     * Recomputes matrix from this layer's and its ancestors' local transforms. A change marks the
     * cache dirty, since the cache holds screen pixels.
     */
    public final void updateMatrix() {
        // Starts from the local transform and post-concatenates each ancestor's local matrix from
        // the nearest upward, so parents apply after children: a child moved by 10 under a parent
        // moved by 100 lands at 110.
        Matrix world = new Matrix(localMatrix);
        for (Node n = parent; n != null; n = n.parent) {
            if (n.hasTransform()) {
                // Only each ancestor's localMatrix is read, so the result is current only if
                // applyTransform has already run on the ancestors.
                world.postConcat(((Layer) n).localMatrix);
            }
        }
        // Comparing first keeps an unchanged layer's cache valid from frame to frame.
        if (!world.equals(matrix)) {
            matrix.set(world);
            dirty = true;
        }
    }

    public void setBounds(int left, int top, int right, int bottom) {
        properties.values.put("x", (float) left);
        properties.values.put("y", (float) top);
        // setBounds(10, 20, 110, 70) stores x 10, y 20, width 100 and height 50; no redraw is
        // requested here.
        properties.values.put("width", (float) (right - left));
        properties.values.put("height", (float) (bottom - top));
        applyTransform();
    }

    /**
     * The layer's own area, from 0,0; its place on screen is in matrix.
     */
    public Rect getBounds() {
        // Width and height round to the nearest pixel, so 99.6 gives 100.
        return new Rect(0, 0, Math.round(getValue("width")), Math.round(getValue("height")));
    }

    public void setScale(float x, float y) {
        properties.values.put("scaleX", x);
        properties.values.put("scaleY", y);
        applyTransform();
    }

    /**
     * The view scale that a layer's own geometry applies: none, since layers draw in their own
     * units through matrix, which already holds the root's scale from scene units to the screen.
     */
    public PointF getScale() {
        return new PointF(1f, 1f);
    }

    /**
     * Opacity on a 0-255 scale.
     */
    public int getOpacity() {
        return Math.round(Math.max(0f, Math.min(255f, getValue("opacity"))));
    }

    @Override
    public void setValue(String key, FieldValue value) {
        // Every value is stored as a float: true becomes 1 and a non-numeric text becomes 0; keys
        // beyond the ten defaults are stored as well.
        properties.values.put(key, value.floatValue());
        applyTransform();
        requestRedraw();
    }

    @Override
    public float getValue(String key) {
        Float v = properties.values.get(key);
        return v == null ? 0f : v;
    }

    /**
     * Marks the content stale; text layers also drop their layout.
     */
    public void invalidateLayout() {
        dirty = true;
    }

    /**
     * Marks the content stale and asks the RedrawListener for a new frame.
     */
    public void requestRedraw() {
        invalidateLayout();
        notifyChanged(false);
    }

    /**
     * Makes cachedBitmap a cleared width x height bitmap with cacheCanvas over it.
     */
    public void resizeCache(int width, int height) {
        // Bitmap.createBitmap rejects sizes below 1, so an empty area still gets a 1 x 1 cache.
        width = Math.max(1, width);
        height = Math.max(1, height);
        if (cachedBitmap == null || cachedBitmap.getWidth() != width || cachedBitmap.getHeight() != height) {
            cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cachedBitmap);
        } else {
            // A reused bitmap is cleared to transparent; a new one already starts transparent.
            cacheCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
    }

    /**
     * Ends a redraw of the cache: the cache canvas goes back to an identity matrix.
     */
    public void releaseCache() {
        // Must follow resizeCache, since cacheCanvas is null until then.
        cacheCanvas.setMatrix(null);
    }

    /**
     * Draws this layer in the SOURCE pass. With effects the content is drawn offscreen on a
     * screen-size bitmap, each effect is applied in order, and the result is drawn with the
     * effects' colour matrix as filter.
     *
     * @return whether the layer's children are drawn.
     */
    public boolean draw(Canvas canvas) {
        if (effects.isEmpty()) {
            return draw(canvas, RenderState.SOURCE);
        }
        // The offscreen bitmap matches the target canvas, because the layer draws in screen
        // coordinates through matrix.
        int w = Math.max(1, canvas.getWidth());
        int h = Math.max(1, canvas.getHeight());
        if (effectBitmap == null || effectBitmap.getWidth() != w || effectBitmap.getHeight() != h) {
            effectBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            effectCanvas = new Canvas(effectBitmap);
        } else {
            effectCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        boolean result = draw(effectCanvas, RenderState.SOURCE);
        // Starts as identity and is handed, together with the offscreen canvas and bitmap, to each
        // effect in list order.
        ColorMatrix cm = new ColorMatrix();
        for (ColorEffect effect : effects) {
            effect.apply(effectCanvas, effectBitmap, cm);
        }
        effectPaint.setColorFilter(new ColorMatrixColorFilter(cm));
        // Drawn at 0,0 because the bitmap already holds pixels placed for the screen.
        canvas.drawBitmap(effectBitmap, 0, 0, effectPaint);
        return result;
    }

    /**
     * Draws this layer for the given pass; a layer that does not take part in the pass draws
     * nothing.
     */
    public boolean draw(Canvas canvas, RenderState state) {
        if (!renderStates.contains(state)) {
            // Returning true lets the children still be drawn even though this layer sits out the
            // pass.
            return true;
        }
        // The matrix is refreshed before onDraw so the content uses this frame's transform.
        updateMatrix();
        return onDraw(canvas, state);
    }

    /**
     * Draws the layer's own content through matrix. A plain layer (a group) draws nothing.
     */
    public boolean onDraw(Canvas canvas, RenderState state) {
        return true;
    }
}
