/*
 * Function mapping a ValueModel to its value field; the private constructor leaves INSTANCE as the
 * only instance.
 */
package com.samsung.android.wearable.watchfacestudio.editor.ui;

import com.wearable.common.model.data.ValueModel;

import java.util.function.Function;

/**
 * Callback to extract the value from the object.
 */
public final class ValueExtractor implements Function<ValueModel, Object> {
    public static final ValueExtractor INSTANCE = new ValueExtractor();

    private ValueExtractor() {
    }

    @Override
    public Object apply(final ValueModel uniqueValueModel) {
        return uniqueValueModel.value;
    }
}
