/*
 * Paint operation that sets a dash pattern from its intervals list, which starts empty; with fewer
 * than two intervals the paint keeps its previous path effect.
 */
package watch.shapes.model;

import com.example.app.scene.Node;

import java.util.ArrayList;

public class DashOperation
//========================
    extends PaintOperation
{
    public DashOperation(Node parent, float phase)
    //--------------------------------------------
    {
        super(parent);
        this.phase = phase;
    }

    @Override
    public void applyTo(ShapePaint paint)
    //-----------------------------------
    {
        paint.setDashIntervals(intervals, phase);
    }

    public final float phase;
    /** Collection of intervals for dash pattern. */
    public final ArrayList<Float> intervals = new ArrayList<>();
}//end DashOperation
