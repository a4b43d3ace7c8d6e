/*
 * Paint that also carries gradient stops and a tile mode, which gradient operations set and shapes
 * read when they build shaders, plus helpers for linear gradients and dash patterns.
 */
package watch.shapes.model;

import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;

import java.util.List;

public class ShapePaint
    extends Paint
{
    public ShapePaint(int flags)
    //--------------------------
    {
        super(flags);
    }

    public void setLinearGradient(PointF start, PointF end)
    //---------------------------
    {
        // Invalid stops leave any existing shader in place.
        if (stops.isValid())
        {
            Shader shader = new LinearGradient(start.x, start.y, end.x, end.y,
                stops.colorsArray(), stops.offsetsArray(), tileMode);

            this.setShader(shader);
        }
    }//end setLinearGradient

    public void setDashIntervals(List<Float> intervals, float phase)
    //-------------------------------------------------------------
    {
        // DashPathEffect expects an even count of at least two alternating on and off lengths;
        // shorter lists leave the path effect unchanged.
        if (intervals.size() >= 2)
        {
            float[] converted = new float[intervals.size()];
            for (int i = 0; i < intervals.size(); i++) converted[i] = intervals.get(i).floatValue();

            this.setPathEffect(new DashPathEffect(converted, phase));
        }
    }

    public Shader.TileMode tileMode = Shader.TileMode.CLAMP;
    /**
     * Empty until a gradient operation replaces it, so by default no gradient is applied.
     */
    public GradientStops stops = new GradientStops();
}//end ShapePaint
