/*
 * Model for an oval that fills its bounds, inset for stroke thickness, with an optional radial
 * gradient centered on the bounds.
 */
package watch.shapes.model;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;

import com.example.app.scene.Node;

import app.draw.shape.OvalShape;
import app.draw.shape.Shape;

public class RadialShape
//======================
    extends BaseShape
{
    public RadialShape(
        Node parent,
        Paint.Style style,
        Paint.Cap cap,
        float thickness)
    //--------------------------------------------
    {
        super(parent, style, cap, thickness);
    }

    @Override
    public void updateGeometry()
    //-----------------------------
    {
        // A copy, so the inset leaves bounds unchanged between draws.
        ovalBounds = new RectF(bounds);
        ovalBounds.inset(getValue("thickness") / 2, getValue("thickness") / 2);

        PointF center = new PointF(bounds.centerX(), bounds.centerY());
        // The radius follows the longer side: on 200 x 100 bounds it is 100, so the gradient
        // reaches the ends of the long axis.
        float radius = Math.max(bounds.width() / 2f, bounds.height() / 2f);

        // Without valid stops the shader stays as it was.
        if (paint.stops.isValid())
        {
            paint.setShader(new RadialGradient(center.x, center.y, radius,
                paint.stops.colorsArray(), paint.stops.offsetsArray(), paint.tileMode));
        }
    }

    @Override
    public Shape createContent()
    //--------------------------
    {
        // updateGeometry must run first to set ovalBounds.
        return new OvalShape(paint, ovalBounds);
    }//end createContent

    public RectF ovalBounds;
}//end RadialShape
