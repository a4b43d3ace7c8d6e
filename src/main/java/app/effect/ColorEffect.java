/*
 * Base for color effects whose parameters live in a string-keyed float map. Subclasses fill params
 * in their constructors and turn it into pixel or matrix changes in apply, while setValue writes a
 * parameter and asks the host to redraw.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;

import app.anim.ValueAccessor;
import app.anim.ValueMap;
import app.watch.face.data.core.FieldValue;
import com.example.app.scene.Layer;

public abstract class ColorEffect implements ValueAccessor {
    public ValueMap params;
    public final EffectHost host;

    public ColorEffect(EffectHost host) {
        this.host = host;
    }

    public abstract void apply(Canvas src, Bitmap outBitmap, ColorMatrix outMatrix);

    @Override
    public void setValue(String key, FieldValue value) {
        // params must already be set by the subclass constructor; the value is stored as a float.
        params.values.put(key, value.floatValue());
        invalidate();
    }

    @Override
    public float getValue(String key) {
        return params.values.get(key).floatValue();
    }

    public void invalidate() {
        // The host must be a Layer, or this cast throws a ClassCastException.
        Layer layer = (Layer) host;
        layer.dirty = true;
        layer.requestRedraw();
    }
}
