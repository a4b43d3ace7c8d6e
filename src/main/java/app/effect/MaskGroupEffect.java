/*
 * Masks the source canvas with an image drawn from a list of layers. apply renders each layer's
 * nodes into an offscreen bitmap sized to the canvas, with Node::isVisibleAndEnabled passed as the
 * filter, then composites that bitmap onto the canvas so that only covered areas keep their alpha.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.example.app.scene.Layer;
import com.example.app.scene.Node;

import java.util.ArrayList;

public class MaskGroupEffect extends ColorEffect {

    public Bitmap maskBitmap = null;
    public Canvas maskCanvas = null;
    public final ArrayList<Layer> layers;

    public final Paint maskPaint;

    public MaskGroupEffect(EffectHost host ) {
        super(host);
        layers = new ArrayList<>();
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    @Override
    public void apply(Canvas src, Bitmap outBitmap, ColorMatrix outMatrix) {

        // The mask bitmap is created on first use and created again whenever the canvas size
        // changes.
        if (maskBitmap == null ||
                (src.getWidth() != maskBitmap.getWidth() || src.getHeight() != maskBitmap.getHeight())) {

            maskBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            maskCanvas = new Canvas(maskBitmap);
        }

        // Clearing on every call keeps the previous mask out of this one; with an empty layers
        // list the mask stays transparent and DST_IN clears the whole canvas.
        maskCanvas.drawColor(Color.TRANSPARENT , PorterDuff.Mode.CLEAR);

        for (Layer lyr : layers) {
            lyr.visitForward((node) -> {
                // Only nodes with a transform are cast to Layer and drawn in MASK state; the
                // others just return true.
                if (node.hasTransform())
                    return ((Layer) node)
                            .draw(maskCanvas, Layer.RenderState.MASK);
                return true;
            }, Node::isVisibleAndEnabled);
        }

        // DST_IN keeps only the parts of the target covered by the mask
        src.drawBitmap(maskBitmap, 0, 0, maskPaint);
    }
}
