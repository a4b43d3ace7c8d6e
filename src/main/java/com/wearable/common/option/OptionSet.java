/*
 * Holds one setting's key, its fixed choice list and a mutable selected index that getSelected
 * resolves against that list.
 */
package com.wearable.common.option;

import com.wearable.common.model.data.ValueModel;

import java.io.Serializable;
import java.util.List;

/**
 * One editable setting of the watch face: its settings key, the values it may take and the one
 * selected. With hideButton the editor shows no action button for it.
 */
public class OptionSet implements Serializable {
    public final String key;
    public final List<ValueModel> options;
    public final boolean hideButton;
    /**
     * The only non-final field, so the selection can change after construction while key and
     * options stay fixed.
     */
    public int selected;

    public OptionSet(String key, List<ValueModel> options, int selected, boolean hideButton) {
        this.key = key;
        this.options = options;
        this.selected = selected;
        this.hideButton = hideButton;
    }

    public ValueModel getSelected() {
        // selected is a zero-based index and is not range-checked here, so a value outside the
        // list throws IndexOutOfBoundsException.
        return options.get(selected);
    }
}
