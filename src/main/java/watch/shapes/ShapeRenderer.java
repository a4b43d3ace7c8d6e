/*
 * Scene group that draws its first BaseShape child, either straight onto the canvas each frame or
 * into a cached bitmap that is redrawn only after a change. A change notice marks the cache dirty
 * and asks for a redraw. Drawing sizes the shape to this group's bounds, applies its paint
 * operations, rebuilds its geometry and draws the result.
 */
package watch.shapes;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import com.example.app.scene.GroupNode;
import com.example.app.scene.Layer;
import com.example.app.scene.ListenableNode;
import com.example.app.scene.Node;
import com.example.app.scene.NodeChangeListener;

import watch.shapes.model.BaseShape;

public class ShapeRenderer
//========================
    extends GroupNode
    implements NodeChangeListener
{
    public ShapeRenderer(Node parent)
    //-------------------------------
    {
        super(parent);
    }//end ShapeRenderer

    @Override
    public void onChanged(ListenableNode node)
    //----------------------------------------
    {
        dirty = true;
        requestRedraw();
    }//end onChanged

    public final void drawShapes(Canvas canvas)
    //------------------------------------
    {
        // Only the first BaseShape child is drawn; any later shape children are ignored.
        this.children.stream().filter(ShapeNodePredicate.INSTANCE).findFirst()
            .ifPresent((Node node) -> {
                BaseShape shape = (BaseShape) node;
                Rect size = getBounds();
                // Fresh bounds at the origin on every draw, so shapes that inset their bounds in
                // place do not shrink frame after frame.
                shape.bounds = new RectF(0, 0, size.width(), size.height());
                // Stroke width starts from the thickness parameter; updateGeometry may override
                // it, as LineShape does.
                shape.paint.setStrokeWidth(shape.getValue("thickness"));

                // Operations are reapplied on every draw in child order, so a later operation of
                // the same kind wins.
                shape.children.forEach(child -> shape.applyOperation(child));

                shape.updateGeometry();

                // Uncached drawing scales alpha by opacity: alpha 200 at opacity 128 becomes
                // round(200 * 0.502) = 100; cached drawing keeps full alpha.
                float fadeFactor = cached ? 1.f : (getOpacity() / 255f);

                int alpha = shape.paint.getAlpha();
                shape.paint.setAlpha(Math.round(alpha * fadeFactor));
                canvas.setMatrix(matrix);
                shape.createContent().draw(canvas);
                // The paint keeps its own alpha, so the fade does not add up over frames.
                shape.paint.setAlpha(alpha);
                // The identity matrix restores the canvas for whatever draws next.
                canvas.setMatrix(new Matrix());
            });
    }

    @Override
    public boolean onDraw(Canvas canvas, Layer.RenderState state)
    //--------------------------------------------------------------
    {
        if (this.cached)
        {
            // Redrawn only when dirty; otherwise the stored bitmap is reused as it is.
            if (dirty)
            {
                resizeCache(canvas.getWidth(), canvas.getHeight());
                drawShapes(cacheCanvas);
                notifyChanged(false);

                dirty = false;
            }

            canvas.drawBitmap(cachedBitmap, 0, 0, layerPaint);
        }
        else
        {
            drawShapes(canvas);
        }

        return true;
    }//end onDraw

}//end ShapeRenderer
