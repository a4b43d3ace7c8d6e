/*
 * Root of the scene tree: it has no parent, renders in the SOURCE state, and builds its local
 * matrix from a stored translation and scale. hitTest receives a node with its accumulated matrix
 * and checks whether the node is a Layer with a touch-accepting Selectable component. It maps the
 * layer's rect corners through that matrix and, on a hit, dispatches the event text to the layer's
 * components and remembers the layer. dumpTree logs the enabled nodes as an indented tree when
 * debugging is on.
 */
package com.example.app.scene;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;

import com.example.app.TouchEvent;
import com.example.app.action.component.ComponentList;
import com.example.app.action.component.Selectable;
import com.example.app.geometry.ScaleVector;

import java.util.EnumSet;
import java.util.stream.Stream;

public class RootNode extends SceneBase {
    /**
     * Once a hit sets this, isSelectable reports false for every node until the field is reset to
     * null.
     */
    public Layer touchedNode = null;

    public final ScaleVector scale = new ScaleVector(1.0f, 1.0f);
    public final PointF translation = new PointF(0.0f, 0.0f);

    public RootNode() {
        super(null);
        renderStates = EnumSet.of(Layer.RenderState.SOURCE);
    }

    public boolean isSelectable(Node node) {
        return this.touchedNode == null && node.isVisibleAndEnabled();
    }

    @Override
    public void onStart() {};

    @Override
    public void onStop() {};

    @Override
    public void onPause() {};

    @Override
    public void onResume() {};

    /**
     * The translation is set first and the scale is pre-applied, so points are scaled and then
     * moved. With scale 2 and translation (10, 0), the point (5, 5) becomes (10, 10) and then (20,
     * 10).
     */
    @Override
    public void applyTransform() {
        localMatrix.setTranslate(translation.x, translation.y);
        localMatrix.preScale(scale.x, scale.y);
    }

    /**
     * Only stores the factors; they reach localMatrix at the next applyTransform call.
     */
    @Override
    public void setScale(float x, float y) {
        this.scale.x = x;
        this.scale.y = y;
    }

    /**
     * Only nodes reporting hasTransform are handled, and they are cast to Layer. A layer is tested
     * only if one of its components is Selectable and acceptsTouch, and on a hit the event's
     * toString text is dispatched as the event name.
     */
    public void hitTest(TouchEvent event, Point point, Node node, Matrix matrix) {
        boolean hit = false;
        if (node.hasTransform()) {
            Layer layer = (Layer) node;
            String eventDesc = event.toString();
            boolean selectable = layer.components.items.stream()
                    .filter(component -> ComponentList.isInstance(Selectable.class, component))
                    .filter(Layer::acceptsTouch).findAny().isPresent();
            if (selectable) {
                // Tests whether the point lies inside the transformed rect of the layer.
                Rect rect = layer.getBounds();
                // The corners run top-left, top-right, bottom-right, bottom-left and are built
                // from the rect's width and height only, measured from the matrix's own origin.
                Point[] pts = new Point[4];
                {
                    float[] values = new float[9];
                    // Index 2 and 5 are the translate-x and translate-y entries. Pre-translating
                    // by a corner offset then applying matrix gives that corner's mapped
                    // position; values are truncated to int.
                    matrix.getValues(values);
                    pts[0] = new Point((int) values[Matrix.MTRANS_X], (int) values[Matrix.MTRANS_Y]);
                    Matrix tmp = new Matrix();
                    tmp.setTranslate(rect.width(), 0);
                    tmp.postConcat(matrix);
                    tmp.getValues(values);
                    pts[1] = new Point((int) values[Matrix.MTRANS_X], (int) values[Matrix.MTRANS_Y]);
                    tmp = new Matrix();
                    tmp.setTranslate(rect.width(), rect.height());
                    tmp.postConcat(matrix);
                    tmp.getValues(values);
                    pts[2] = new Point((int) values[Matrix.MTRANS_X], (int) values[Matrix.MTRANS_Y]);
                    tmp = new Matrix();
                    tmp.setTranslate(0, rect.height());
                    tmp.postConcat(matrix);
                    tmp.getValues(values);
                    pts[3] = new Point((int) values[Matrix.MTRANS_X], (int) values[Matrix.MTRANS_Y]);
                    boolean inside = false;
                    // The point counts as inside only if, for all four edges, the dot product of
                    // the edge direction with the vector from the edge start to the point is not
                    // negative. For a 100 by 50 rect at origin, (50, 25) passes every edge, while
                    // (150, 25) gives -5000 on the bottom edge and fails.
                    for (int i = 0; i < 4; i++) {
                        Point a = pts[i];
                        Point b = pts[(i + 1) % 4];
                        if (((b.x - a.x) * (point.x - a.x) + (b.y - a.y) * (point.y - a.y)) < 0) {
                            inside = false;
                            break;
                        } else {
                            inside = true;
                        }
                    }
                    if (inside) {
                        hit = true;
                        layer.components.dispatch(eventDesc);
                    }
                }
            }
            if (hit) {
                touchedNode = layer;
            }
        }
    }

    /**
     * Does nothing unless Layer.DEBUG is set. Each line is indented by one "|    " per ancestor,
     * found by walking up the parent links. Disabled nodes are not logged, but the visitor still
     * returns true, so the walk continues into their children.
     */
    public void dumpTree() {
        if (Layer.DEBUG) {
            Log.i("Watch:RootNode", "====================Tree of nodes (Scene)====================");
            visitForward(new NodeVisitor() {
                @Override
                public boolean visit(Node node) {
                    boolean isEnable = node.isVisibleAndEnabled();
                    String name = node.name;
                    String content =  String.format("%s[%s@%s][%s]%s %s",
                            Stream.iterate(node.parent, m -> m != null ,m -> m.parent).reduce(new StringBuilder(), (b, m) -> b.append("|    "), StringBuilder::append).toString(),
                            node.getClass().getSimpleName(), Integer.toHexString(System.identityHashCode(node)), isEnable ? "E" : "D",
                            (name == null || name.isEmpty()) ? "" : "<" + node.name + ">", node.describe());
                    if (isEnable) {
                        Log.i("Watch:RootNode", content);
                    }
                    return true;
                }
            }, AlwaysTruePredicate.INSTANCE);
            Log.i("Watch:RootNode", "=============================================================");
        }
    }
}
