/*
 * Pairs a display label with an untyped value, and is Serializable so it can sit inside a
 * serialized OptionSet.
 */
package com.wearable.common.model.data;

import java.io.Serializable;

/**
 * One value an editable setting of the watch face may take, with the label shown for it.
 */
public class ValueModel implements Serializable {
    public final String label;
    public final Object value;

    public ValueModel(String label, Object value) {
        this.label = label;
        this.value = value;
    }
}
