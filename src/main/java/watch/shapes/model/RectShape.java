/*
 * Model for a rectangle drawn in its bounds, inset for stroke thickness, with a diagonal linear
 * gradient when the stops are valid.
 */
package watch.shapes.model;

import android.graphics.Paint;
import android.graphics.PointF;

import com.example.app.scene.Node;

import app.draw.shape.Shape;

public class RectShape
//=====================
    extends BaseShape
{
    public RectShape(Node parent, Paint.Style style, Paint.Cap cap, float thickness)
    //------------------------------------------
    {
        super(parent, style, cap, thickness);
    }

    @Override
    public Shape createContent()
    //--------------------------
    {
        return new app.draw.shape.RectShape(paint, bounds);
    }//end createContent

    @Override
    public void updateGeometry()
    //-----------------------------
    {
        // Insets bounds in place, relying on ShapeRenderer assigning fresh bounds before each
        // call; otherwise the rectangle would shrink on every draw.
        this.bounds.inset(getValue("thickness") / 2, getValue("thickness") / 2);

        PointF start = new PointF(this.bounds.left, this.bounds.top);
        PointF end = new PointF(this.bounds.right, this.bounds.bottom);

        // The gradient runs corner to corner, from top-left to bottom-right.
        paint.setLinearGradient(start, end);
    }

}//end RectShape
