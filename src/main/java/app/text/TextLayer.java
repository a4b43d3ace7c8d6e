package app.text;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Pair;

import app.template.property.StyledPaint;
import app.template.property.TextElement;
import app.template.property.TextNode;
import app.text.render.ArcListener;
import app.text.render.TextRenderer;

import com.example.app.scene.ElementTree;
import com.example.app.scene.GroupNode;
import com.example.app.scene.ListenableNode;
import com.example.app.scene.Node;
import com.example.app.scene.NodeChangeListener;
import com.example.app.scene.Layer.RenderState;

import java.util.ArrayList;
import java.util.function.Predicate;

/**
 * A group node that joins its children's text runs into one string, lays them out and draws the
 * result into a cached layer bitmap.
 */
public class TextLayer extends GroupNode implements NodeChangeListener, ArcListener {
    public Rect bounds;
    public StyledPaint textPaint;
    public String text;
    public TextRenderer layoutEngine;
    public ArrayList<TextElement> runs;

    @Override
    public void requestRedraw() {
        super.requestRedraw();
    }

    /**
     * Renders the runs with their effects into the layer bitmap when a layout is pending,
     * then draws the layer bitmap.
     */
    @Override
    public boolean draw(Canvas cnt, RenderState state) {
        updateMatrix();
        // Layout runs at most once per invalidation; the flag is cleared only after the engine has
        // drawn and listeners were notified.
        if (needsLayout) {
            Rect dst = getBounds();
            // The layer is sized to the current bounds before the engine draws into it.
            resizeCache(dst.width(), dst.height());

            // draw effects onto this layer
            layoutEngine.draw(cacheCanvas, layerPaint, getBounds(), bounds, runs);
            notifyListener();
            needsLayout = false;
        }
        // The cached bitmap is drawn on every call, whether or not layout ran.
        cnt.drawBitmap(cachedBitmap, matrix, layerPaint);

        return true;
    }

    public Pair<ArrayList<TextElement>, Rect> getRunsAndBounds() {
        return new Pair<>(runs, bounds);
    }

    public void onLayoutChanged(TextRenderer engine) {
        notifyChanged(false);
    }

    /**
     * Invalidates the existing layout result by setting {@code needsLayout} true.
     */
    @Override
    public void invalidateLayout() {
        needsLayout = true;
        layoutEngine.reset();
    }

    /**
     * Collect (duplicated) text runs into an ArrayList,
     * where they will be combined into a text string and piece together
     * to re-compute the bounds of the whole text sequence
     */
    @Override
    public void onChanged(ListenableNode element) {
        // A fresh pass is created on each change, so no collection state carries over between
        // calls.
        ElementTree runCollector = new LayoutPass();

        // Only visible and enabled nodes are collected
        Predicate<Node> f = new Predicate<Node>() {
            @Override
            public boolean test(Node element) {
                return element.isVisibleAndEnabled();
            }
        };

        ArrayList<TextElement> elements = new ArrayList<>();
        // Runs are appended in child order; a child that yields null adds nothing.
        for (Node top : children) {
            ArrayList<TextElement> items = top.collectForward(runCollector, f, textPaint);
            if (items != null) {
                elements.addAll(items);
            }
        }

        StringBuilder sb = new StringBuilder();
        boolean changed = false;
        // One dirty run is enough to force an update, even when the joined text is unchanged.
        for (TextElement elem : elements) {
            if (elem.dirty) changed = true;
            sb.append(elem.text);
        }

        // a new layout is needed when a run is dirty or the text changed
        if (changed || (!text.equals(sb.toString()))) {
            text = sb.toString();
            runs.clear();

            // For empty text the runs stay cleared and the bounds keep their previous value.
            if (!text.isEmpty()) {
                bounds = layoutEngine.measureBounds(elements, runs);
            }
            changed = true;
        }

        // An update is requested only when a run was dirty or the joined text differs from the
        // stored text.
        if (changed) super.requestRedraw();
    }

    public TextLayer(Node parent) {
        super(parent);
        cached = true;
        textPaint = new StyledPaint(layerPaint);

        runs = new ArrayList<>();
        // Starting with empty text means the first change with non-empty runs always triggers a
        // layout.
        text = "";
        bounds = new Rect();
    }

    public class LayoutPass implements ElementTree {
        /**
         * Apply style to the node itself, then to its item.
         * @param element   the node to apply style
         * @param style     text style
         */
        @Override
        public void applyStyle(Node element, Object style) {
            // Only text nodes take a style; other nodes are left unchanged.
            if (element instanceof TextNode) {
                TextNode node = (TextNode) element;
                // The style passed in must be a StyledPaint, or the cast throws.
                StyledPaint s = (StyledPaint) style;
                node.onStyle(s);

                TextElement item = node.item;
                if (item != null) {
                    item.setPaint(s);
                }
            }
        }

        @Override
        public Object collectItems(Node n, Object items) {
            // Non-text nodes contribute no items and return null.
            if (n instanceof TextNode) {
                TextNode elem = (TextNode) n;
                return elem.copyWithItem((ArrayList) items);
            }
            return null;
        }
    }
}
