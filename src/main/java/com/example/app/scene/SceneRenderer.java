/*
 * Owns a scene tree sized to the screen, together with a background, and draws or queries that
 * tree per Scene Layer. draw paints the background if it is requested, then walks the tree forward
 * and lets each Layer in the requested set draw itself, its return value deciding whether its
 * children are visited. getVisibleNodes and collectNodes walk backward over visible, enabled
 * Layers and filter by ambient flag, listing Scene Layers or matching Layers. The static helpers
 * do the per-node work for the collector visitors.
 */
package com.example.app.scene;

import android.graphics.Canvas;

import com.example.app.display.ScreenMode;
import com.example.app.geometry.ScaleVector;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.function.Predicate;

public class SceneRenderer implements Renderer {
    public final RootNode rootNode = new RootNode();
    public final int width;
    public final int height;
    public final ScaleVector scale = new ScaleVector(1, 1);

    public Background background = new Background();

    public SceneRenderer(int width, int height) {
        this.width = width;
        this.height = height;
        // The root's bounds span the whole screen.
        rootNode.setBounds(0, 0, width, height);
    }

    // Collect Scene Layer ID for displayed in given ambient mode
    public List<SceneLayer> getVisibleNodes(ScreenMode mode) {
        // The backward walk visits children last-to-first and each parent after its children, so
        // the list is in reverse drawing order and holds one entry per matching Layer, duplicates
        // included.
        ArrayList<SceneLayer> collector = new ArrayList<>();
        boolean isAmbient = (mode == ScreenMode.AMBIENT);
        FlagCollector visitor = new FlagCollector(isAmbient, collector);
        // A node failing this filter cuts off its whole subtree, so only Layers whose chain of
        // ancestors all pass are reached.
        Predicate<Node> filter = n -> n.isVisibleAndEnabled() && n.hasTransform();
        rootNode.visitBackward(visitor, filter);
        return collector;
    }

    // Collect the Layers of the requested Scene Layers for the given ambient mode
    public final List<Layer> collectNodes(List<SceneLayer> requestedLayers, ScreenMode mode) {
        ArrayList<Layer> collectedNodes = new ArrayList<>();
        boolean isAmbient = (mode == ScreenMode.AMBIENT);
        FilterCollector visitor = new FilterCollector(isAmbient, requestedLayers, collectedNodes);
        Predicate<Node> filter = n -> n.isVisibleAndEnabled() && n.hasTransform();
        rootNode.visitBackward(visitor, filter);
        return collectedNodes;
    }

    /**
     * Render scene objects to target Canvas
     * @param canvas: target canvas
     * @param layers: Scene Layers to be rendered
     */
    public void draw(Canvas canvas, EnumSet<SceneLayer> layers) {
        if (layers.contains(SceneLayer.BACKGROUND)) {
            background.draw(canvas);
        }

        // A Layer in the requested set returns its own draw result, and false stops descent into
        // its children. All other nodes return true so the walk goes on.
        NodeVisitor visitor = n -> {
            if (n.hasTransform()) {
                Layer layer = (Layer) n;
                if (layers.contains(layer.sceneLayer)) {
                    return layer.draw(canvas);
                }
            }
            return true;
        };
        // Unlike the collectors, this filter does not require hasTransform, so non-Layer nodes are
        // walked through rather than pruned.
        Predicate<Node> filter = Node::isVisibleAndEnabled;
        rootNode.visitForward(visitor, filter);
    }

    /**
     * Casts without checking, so callers must only pass nodes that are Layers, as the hasTransform
     * filter ensures.
     */
    public static boolean addByFlag(boolean isAmbient, List list, Node node) {
        Layer layer = (Layer) node;
        if (layer.ambient == isAmbient) {
            list.add(layer.sceneLayer);
        }
        return true;
    }

    /**
     * Adds the Layer only when its ambient flag matches and its Scene Layer appears in
     * requestedLayer.
     */
    public static boolean addIfListed(boolean isAmbient, List requestedLayer, List collectedNodes, Node node) {
        Layer layer = (Layer) node;
        if (layer.ambient == isAmbient && requestedLayer.contains(layer.sceneLayer)) {
            collectedNodes.add(layer);
        }
        return true;
    }

    /**
     * Non-Layer nodes return true so traversal continues past them.
     */
    public static boolean drawNode(Canvas c, Node n) {
        return n.hasTransform() ? ((Layer) n).draw(c) : true;
    }

    /**
     * Behaves exactly like drawNode.
     */
    public static boolean drawChildNode(Canvas c, Node n) {
        return n.hasTransform() ? ((Layer) n).draw(c) : true;
    }
}
