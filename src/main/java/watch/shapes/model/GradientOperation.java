package watch.shapes.model;

import android.graphics.Shader;

import com.example.app.scene.Node;

/**
 * Model class for the gradient parameters. Holds the color stops of the gradient
 * and tile mode.
 */
public class GradientOperation
    extends PaintOperation
{
    public GradientOperation(Node parent, Shader.TileMode tileMode)
    //-------------------------------------------------------------
    {
        super(parent);
        this.tileMode = tileMode;
    }

    @Override
    public void applyTo(ShapePaint paint)
    //-----------------------------------
    {
        // tileMode is read by the linear and radial gradient builders.
        paint.tileMode = this.tileMode;
        // Shares this stops object rather than copying it, so later edits to stops reach the
        // paint.
        paint.stops = this.stops;
    }

    public final Shader.TileMode tileMode;
    public final GradientStops stops = new GradientStops();
}//end GradientOperation
