/*
 * Base model for drawable shapes: named float parameters, a ShapePaint and drawing bounds. Values
 * are read and written by name through the ValueAccessor methods, and each write notifies
 * listeners. Subclasses build their geometry in updateGeometry and return the drawable from
 * createContent, which should come after it.
 */
package watch.shapes.model;

import android.graphics.Paint;
import android.graphics.RectF;

import support.util.CalendarUtil;

import app.watch.face.data.core.FieldValue;
import com.example.app.scene.Layer;
import com.example.app.scene.ListenableNode;
import com.example.app.scene.Node;

import app.draw.shape.Shape;
import app.anim.ValueAccessor;

import java.util.HashMap;

public abstract class BaseShape
//=============================
    extends ListenableNode
    implements ValueAccessor
{
    public BaseShape(Node parent, Paint.Style style, Paint.Cap cap, float thickness)
    //------------------------------------------
    {
        super(parent);
        this.paint.setStyle(style);
        this.paint.setStrokeCap(cap);

        // Only stroked shapes keep a thickness; fill styles store 0, so no inset is applied.
        this.params.put("thickness", style == Paint.Style.STROKE ? thickness : 0);

        // A parent with a transform is taken to be a Layer; any other Node type that reports a
        // transform would fail the cast.
        if (parent.hasTransform())
        {
            this.bounds = new RectF(((Layer) parent).getBounds());
        }

    }//end BaseShape

    @Override
    public float getValue(String name)
    //--------------------------------
    {
        Float value = this.params.get(name);
        // Names never set read as 0.
        return value != null ? value : 0.0f;
    }

    @Override
    public void setValue(String name, FieldValue value)
    //------------------
    {
        float fValue = value.floatValue();
        if ("thickness".equals(name))
        {
            // Thickness stays between 1 and half the shorter side: on 100 x 60 bounds, 50 becomes
            // 30 and 0 becomes 1.
            fValue = CalendarUtil.clamp(
                fValue,
                1f,
                Math.min(this.bounds.width() / 2, this.bounds.height() / 2));
        }

        this.params.put(name, fValue);
        notifyListener();
    }//end setValue

    public void applyOperation(Node model)
    //------------------------------------
    {
        // Children that are not paint operations are skipped.
        if (model instanceof PaintOperation)
        {
            PaintOperation operation = (PaintOperation) model;
            operation.applyTo(this.paint);
        }
    }

    public abstract void updateGeometry();

    /* Factory method */
    public abstract Shape createContent();

    /**
     * Collection of parameter values for the model in effect. This object is reused.
     */
    public final HashMap<String, Float> params = new HashMap<>();
    /**
     * Anti-aliased paint that every operation changes and that is reused across draws.
     */
    public ShapePaint paint = new ShapePaint(Paint.ANTI_ALIAS_FLAG);
    public RectF bounds = new RectF();
}//end BaseShape
