package watch.shapes.model;

import com.example.app.scene.ListenableNode;
import com.example.app.scene.Node;

/**
 * Base class for operations that change the paint of a shape.
 */
public abstract class PaintOperation
    extends ListenableNode
{
    public PaintOperation(Node parent) { super(parent); }

    /**
     * Called once per draw for each child, in order.
     */
    public abstract void applyTo(ShapePaint paint);
}
