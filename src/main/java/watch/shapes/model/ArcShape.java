/*
 * Model for an arc drawn inside either the layer bounds or a given rectangle scaled by the parent
 * layer. The angles live in the params map, so setValue can change them, and each updateGeometry
 * call turns them into an ArcAngles sweep. When the paint holds valid stops, a sweep gradient is
 * built that spans just the arc and starts where drawing starts. createContent reads arcBounds and
 * sweep, so updateGeometry must run first.
 */
package watch.shapes.model;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.SweepGradient;

import support.util.CalendarUtil;

import app.watch.face.geometry.ArcAngles;
import app.watch.face.geometry.ArcDirection;
import com.example.app.scene.Layer;
import com.example.app.scene.Node;

import app.draw.shape.Shape;

public class ArcShape
//===================
    extends BaseShape
{
    public ArcShape(
        Node parent,
        Paint.Style style,
        Paint.Cap cap,
        float startAngle,
        float endAngle,
        float thickness,
        boolean isClockwise)
    //--------------------------------------------------------------------
    {
        super(parent, style, cap, thickness);
        // Fixed for the shape's life; it sets both the arc direction and the color order of the
        // gradient.
        this.clockwise = isClockwise;

        /* start and end angle in degrees */
        this.params.put("startAngle", startAngle);
        this.params.put("endAngle", endAngle);
    }

    public ArcShape(
        Node parent,
        Paint.Style style,
        Paint.Cap cap,
        RectF rectF,
        float startAngle,
        float endAngle,
        float thickness,
        boolean isClockwise)
    //--------------------------------------------------------------------
    {
        this(parent, style, cap, startAngle, endAngle, thickness, isClockwise);

        /* use the given rect instead of the layer bounds */
        if (rectF != null)
        {
            // A null rect leaves sourceRect null, so the arc falls back to the bounds.
            this.sourceRect = rectF;
        }
    }//end ArcShape

    @Override
    public void updateGeometry()
    //-----------------------------
    {
        /* without a source rect the arc fills the layer bounds */
        RectF rect;

        if (sourceRect != null)
        {
            PointF factor = new PointF(1f, 1f);

            // Source rects are in unscaled layer units: at scale (2, 2), (10, 10, 50, 50) becomes
            // (20, 20, 100, 100).
            if (parent instanceof Layer)
            {
                factor = ((Layer) parent).getScale();
            }

            rect = new RectF(
                sourceRect.left * factor.x,
                sourceRect.top * factor.y,
                sourceRect.right * factor.x,
                sourceRect.bottom * factor.y
            );
        }
        else
        {
            // A copy, so the inset below leaves bounds itself untouched.
            rect = new RectF(bounds);
        }

        arcBounds = rect;
        // Half the thickness is inset so a centered stroke stays inside: thickness 10 on (0, 0,
        // 100, 100) gives (5, 5, 95, 95).
        arcBounds.inset(getValue("thickness") / 2, getValue("thickness") / 2);

        /* start and end angle can be changed through setValue() */
        float startAngle = -90.0f;  /* shift so that 0 degrees is at the 12 o'clock position */
        float endAngle = -90.0f;

        startAngle += getValue("startAngle");
        // Example: params 0 and 90 become -90 and 0.
        endAngle += getValue("endAngle");

        sweep = CalendarUtil.toArcAngles(
            startAngle,
            endAngle,
            this.clockwise ? ArcDirection.CLOCKWISE : ArcDirection.COUNTER_CLOCKWISE);

        PointF center = new PointF(arcBounds.centerX(), arcBounds.centerY());

        if (paint.stops.isValid())
        {
            // Counterclockwise arcs reverse the colors so that the first color still lies where
            // drawing begins.
            int[] colors = clockwise ? paint.stops.colorsArray() : paint.stops.reversedColorsArray();

            float totalAngle = sweep.sweepAngle;

            float[] positions = new float[paint.stops.offsets.size()];
            // Offsets are squeezed into the arc's share of the circle: 0 and 1 on a 180-degree
            // sweep become 0 and 0.5. The offsets and colors must match in count, as SweepGradient
            // requires.
            for (int p = 0; p < paint.stops.offsets.size(); p++)
            {
                float abs = Math.abs(totalAngle);
                positions[p] = paint.stops.offsets.get(p).floatValue() * abs / 360.f;
            }

            SweepGradient shader = new SweepGradient(center.x, center.y, colors, positions);

            Matrix rotationOfStartPoint = new Matrix();
            // SweepGradient starts at angle 0 (3 o'clock); rotating it to sweep.startAngle, or to
            // sweep.endAngle when counterclockwise, moves the first color there.
            rotationOfStartPoint.setRotate(clockwise ? sweep.startAngle : sweep.endAngle, center.x, center.y);

            shader.setLocalMatrix(rotationOfStartPoint);
            paint.setShader(shader);
        }

    }//end updateGeometry

    @Override
    public Shape createContent()
    //--------------------------
    {
        return new app.draw.shape.ArcShape(paint, arcBounds, sweep);
    }//end createContent

    public RectF sourceRect = null;
    public RectF arcBounds;
    public ArcAngles sweep;

    /* draw direction of the arc */
    public final boolean clockwise;
}//end ArcShape
