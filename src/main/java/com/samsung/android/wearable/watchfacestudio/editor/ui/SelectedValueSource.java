/*
 * Reads the selected option's value again on every call, so it follows later selection changes.
 * PageHost compares its options field by reference to tell whether the page's set changed.
 */
package com.samsung.android.wearable.watchfacestudio.editor.ui;

import com.wearable.common.option.OptionSet;

/**
 * Value source of one page: the value of the option currently selected in its option set.
 */
public class SelectedValueSource {
    public final OptionSet options;

    public SelectedValueSource(OptionSet options) {
        this.options = options;
    }

    public Object getValue() {
        return ValueExtractor.INSTANCE.apply(options.getSelected());
    }
}
