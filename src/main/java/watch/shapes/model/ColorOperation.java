/*
 * Paint operation that sets a fixed ARGB color on a shape's paint; its alpha byte replaces the
 * paint's alpha too.
 */
package watch.shapes.model;

import com.example.app.scene.Node;

public class ColorOperation
//=========================
    extends PaintOperation
{
    public ColorOperation(Node parent, int color)
    //-------------------------------------------
    {
        super(parent);
        this.color = color;
    }

    @Override
    public void applyTo(ShapePaint paint)
    //-----------------------------------
    {
        paint.setColor(color);
    }

    public final int color;
}//end ColorOperation
