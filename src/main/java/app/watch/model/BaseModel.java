/*
 * Base for data sources. It holds the Android context, the listener told of changed types, a
 * per-type enabled map and the visible flag. It turns visibility changes and connects into calls
 * to the subclass hooks, while subclasses supply value access and the type range through the
 * abstract methods.
 */
package app.watch.model;

import android.content.Context;

import app.watch.face.data.core.DataType;
import app.watch.face.data.core.FieldValue;

import java.util.HashMap;
import java.util.Map;

/**
 * A source of data fields: serves the types strictly between getType() and getMaxType(). The
 * registry connects a type when its first listener attaches (onConnected, then the type is marked
 * in enabled) and disconnects it when its last listener leaves.
 */
public abstract class BaseModel {
    public final Context context;
    public final ModelListener listener;
    /**
     * Holds only true entries: a type is present from connect to disconnect, so containsKey tells
     * whether the type is connected.
     */
    public final Map<DataType, Boolean> enabled = new HashMap<>();
    public boolean visible;

    public BaseModel(Context context, boolean visible, ModelListener listener) {
        this.context = context;
        this.visible = visible;
        this.listener = listener;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Visibility follows the watch face: showing resumes the model, hiding pauses it.
     */
    public void setVisible(boolean visible) {
        // Setting the same visibility again does nothing, so onResume and onPause always
        // alternate.
        if (this.visible != visible) {
            this.visible = visible;
            if (visible) {
                onResume();
            } else {
                onPause();
            }
        }
    }

    /**
     * True when this model serves the given type.
     */
    public boolean serves(DataType type) {
        // Both ends are excluded: with getType at ordinal 10 and getMaxType at 15, ordinals 11 to
        // 14 are served.
        return getType().ordinal() < type.ordinal() && type.ordinal() < getMaxType().ordinal();
    }

    public final void connect(DataType type) {
        // The type is not yet in enabled while onConnected runs, and disconnect removes it before
        // onDisconnected, so neither hook sees it marked.
        onConnected(type);
        enabled.put(type, true);
    }

    public final void disconnect(DataType type) {
        enabled.remove(type);
        onDisconnected(type);
    }

    public abstract void onDestroy();

    public abstract void setValue(DataType dataType, FieldValue fieldValue);

    /**
     * Ambient mode switched on or off; models that care override this.
     */
    public void onAmbientChanged(boolean ambientMode) {
    }

    public abstract DataType getType();

    public abstract FieldValue getValue(DataType dataType);

    public abstract boolean isEnabled(DataType dataType);

    public abstract void onPause();

    public abstract void onConnected(DataType dataType);

    public abstract void onResume();

    public abstract void onDisconnected(DataType dataType);

    public abstract DataType getMaxType();
}
