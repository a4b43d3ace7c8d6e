package com.example.app.scene;

import android.graphics.Matrix;

import com.example.app.RedrawListener;
import app.template.property.StyledPaint;
import app.template.property.TextElement;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;
import java.util.function.Predicate;

/**
 * A node constructed with a parent adds itself to that parent's children, so calling addChild
 * again for it adds a duplicate entry.
 */
public abstract class Node implements NodeTag {
    public String name;
    /**
     * The parent of this Node.
     *
     * Will be {@code null} if not having parent, i.e.
     * unattached to Scene Tree.
     */
    public Node parent;

    /**
     * The children of this Node.
     *
     * Will be empty if not having any children.
     */
    public List<Node> children = new ArrayList<>();

    /**
     * Indicates whether this Node is visible or not.
     */
    public boolean visible = true;

    /**
     * Indicates whether this Node is enabled or not.
     */
    public boolean enabled = true;

    /**
     * The list of registered {@link VisibilityListener} instances.
     */
    public final List<VisibilityListener> visibilityListeners = new ArrayList<>();

    /**
     * {@link RedrawListener} instance notified when this Node changes.
     */
    public RedrawListener callback = null;

    public Node(Node parent) {
        this.parent = parent;
        if (parent != null) {
            parent.addChild(this);
        }
    }

    /**
     * Check is this node visible and enabled.
     */
    public boolean isVisibleAndEnabled() {
        return (visible && enabled);
    }

    /**
     * Returns the extra information for debugging this node.
     */
    public String describe() {
        return "";
    }

    public void addChild(Node child) {
        children.add(child);
    }

    public boolean hasTransform() {
        return false;
    }

    public final void notifyVisibility() {
        for (VisibilityListener listener : visibilityListeners) {
            listener.onVisibilityChanged(isVisibleAndEnabled());

        }
    }

    public void notifyChanged(boolean force) {
        // force asks for a redraw even while the node is hidden or disabled.
        if (callback != null && (force || isVisibleAndEnabled())) {
            callback.requestRedraw();
        }
    }

    public void onUpdate() {}

    /**
     * Order matters: this node updates first, then children take the new enabled state, then
     * listeners see the final state. Setting the current value does nothing.
     */
    public final void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;

            onUpdate();

            propagateEnabled(visible);

            notifyVisibility();
        }
    }

    /**
     * Every direct child's enabled flag is set, but an invisible child stops the walk: its
     * descendants keep their old state and no update or notification is sent for it.
     */
    public final void propagateEnabled(boolean value) {
        for (Node n : children) {
            n.enabled = value;

            if (!n.visible) continue;

            n.onUpdate();

            boolean propagate = value && this.visible;
            n.propagateEnabled(propagate);

            n.notifyVisibility();
        }
    }

    public ArrayList<TextElement> collectChildren(ElementTree collector, Predicate<Node> filter, StyledPaint style) {
        ArrayList<TextElement> childElems = new ArrayList<>();
        for (Node node : children) {
            ArrayList<TextElement> elems = node.collectForward(collector, filter, style);
            if (elems != null) {
                childElems.addAll(elems);
            }
        }
        return childElems;
    }

    public enum Direction {
        FORWARD, BACKWARD
    }

    public void onTraverse(Direction direction) {}

    public final void visitForward(NodeVisitor visitor, Predicate<Node> filter) {
        // A node failing the filter prunes its whole subtree.
        if (!filter.test(this)) return;
        onTraverse(Direction.FORWARD);
        visitChildren(visitor, filter);
    }

    public void visitChildren(NodeVisitor visitor, Predicate<Node> filter) {
        // A false return from visit skips this node's children.
        if (visitor.visit(this)) {
            for (ListIterator<Node> it = children.listIterator(); it.hasNext();) {
                Node child = it.next();
                child.visitForward(visitor, filter);
            }
        }
    }

    /**
     * Post-order in reverse child order, so the last child is visited first and a parent after all
     * its descendants. The visitor's return value is ignored.
     */
    public final void visitBackward(NodeVisitor visitor, Predicate<Node> filter) {
        if (!filter.test(this)) return;
        onTraverse(Direction.BACKWARD);
        for (ListIterator<Node> it = children.listIterator(children.size()); it.hasPrevious();) {
            Node child = it.previous();
            child.visitBackward(visitor, filter);
        }

        if (filter.test(this)) {
            visitor.visit(this);
        }
    }

    /**
     * Collects the {@link TextElement} instances of this Node's subtree.
     * Subclasses may override {@link #collectChildren} if needed in any way.
     *
     * @param collector The {@link ElementTree} that collects hierarchy.
     * @param filter The Predicate that guides the collection.
     * @return List of {@link TextElement} instances to be returned.
     */
    public final ArrayList<TextElement> collectForward(ElementTree collector, Predicate<Node> filter, StyledPaint style) {
        ArrayList<TextElement> elems = new ArrayList<>();
        if (filter.test(this)) {
            onTraverse(Direction.FORWARD);
            elems = collectChildren(collector, filter, style);
        }
        return elems;
    }

    /**
     * The stack must hold at least one matrix; both peek calls throw on an empty stack. Any node
     * whose hasTransform() is true must be a Layer.
     */
    public final void traverseBackward(MatrixVisitor visitor, Predicate<Node> filter, Stack<Matrix> matrices) {
        if (!filter.test(this)) return;

        onTraverse(Direction.BACKWARD);
        Matrix scope = null;

        if (hasTransform()) {
            /*
              If current node has transform for children then
              generate, save and keep the one for render children and
              remove later.
            */
            scope = new Matrix(matrices.peek());
            // preConcat applies this layer's transform before the inherited one, so children see
            // parent * transform.
            scope.preConcat(((Layer) this).localMatrix);
            matrices.push(scope);
        }

        for (ListIterator<Node> it = children.listIterator(children.size()); it.hasPrevious();) {
            Node child = it.previous();
            child.traverseBackward(visitor, filter, matrices);
        }

        // NOTE: Pop and Peek should not be called before child's recursion end.
        scope = hasTransform() ? matrices.pop() : matrices.peek();

        if (filter.test(this)) {
            visitor.visit(this, scope);
        }
    }
}
