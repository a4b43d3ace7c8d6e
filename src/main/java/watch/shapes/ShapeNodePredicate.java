/*
 * Stream filter that accepts shape-model nodes; elements must be Nodes, since the cast throws
 * ClassCastException on anything else.
 */
package watch.shapes;

import com.example.app.scene.Node;

import watch.shapes.model.BaseShape;

import java.util.function.Predicate;

public final class ShapeNodePredicate
    implements Predicate<Object>
{
    public static final ShapeNodePredicate INSTANCE = new ShapeNodePredicate();

    @Override
    public final boolean test(Object node)
    { return (Node) node instanceof BaseShape; }

    private ShapeNodePredicate() {}
}
