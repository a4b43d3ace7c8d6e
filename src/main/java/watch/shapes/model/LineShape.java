/*
 * Model for a straight line that fills its bounds across one dimension. A strategy, chosen once
 * from the direction string, takes the line width from the bounds and places both endpoints along
 * the middle of that dimension. This width overrides any thickness, since the constructor passes
 * 0. The endpoints also orient the linear gradient, and createContent needs updateGeometry to have
 * set them first.
 */
package watch.shapes.model;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Pair;

import com.example.app.scene.Node;

import app.draw.shape.Shape;

public class LineShape
//=====================
    extends BaseShape
{
    public final LineStrategy strategy;
    public Pair<PointF, PointF> endpoints;

    public LineShape(Node parent, Paint.Style style, Paint.Cap cap, String direction)
    {
        super(parent, style, cap, 0.f);
        // Only "HORIZONTAL" picks the horizontal strategy; any other string, "VERTICAL" included,
        // draws a vertical line.
        strategy = direction.equals("HORIZONTAL") ? new LineShape.HorizontalLine() : new LineShape.VerticalLine();
    }

    @Override
    public Shape createContent()
    {
        return new app.draw.shape.LineShape(paint, endpoints.first, endpoints.second);
    }

    @Override
    public void updateGeometry()
    {
        float lineWidth = strategy.measure(bounds);
        paint.setStrokeWidth(lineWidth);
        // Example: horizontal on (0, 0, 200, 10) gives width 10 and endpoints (0, 5) to (200, 5).
        endpoints = strategy.createEndpoints(bounds, lineWidth / 2f);
        // The gradient runs along the line, from the start point to the end point.
        paint.setLinearGradient(endpoints.first, endpoints.second);
    }

    public abstract static class LineStrategy
    //----------------------------------------
    {
        public abstract float measure(RectF bounds);

        public abstract Pair<PointF, PointF> createEndpoints(RectF bounds, float inset);
    }

    public static class HorizontalLine
        extends LineStrategy
    {
        @Override
        public float measure(RectF bounds)
        //--------------------------------
        {
            return bounds.height();
        }

        @Override
        public Pair<PointF, PointF> createEndpoints(RectF bounds, float inset)
        //-------------------------------------------------
        {
            PointF start = new PointF(bounds.left, bounds.top + inset);
            PointF end = new PointF(bounds.right, bounds.top + inset);
            return new Pair<>(start, end);
        }
    }

    public static class VerticalLine
        extends LineStrategy
    {
        @Override
        public float measure(RectF bounds)
        //--------------------------------
        {
            return bounds.width();
        }

        @Override
        public Pair<PointF, PointF> createEndpoints(RectF bounds, float inset)
        //-------------------------------------------------
        {
            // Mirrors the horizontal case: bounds (0, 0, 8, 120) give width 8 and endpoints (4, 0)
            // to (4, 120).
            PointF start = new PointF(bounds.left + inset, bounds.top);
            PointF end = new PointF(bounds.left + inset, bounds.bottom);
            return new Pair<>(start, end);
        }
    }
}
