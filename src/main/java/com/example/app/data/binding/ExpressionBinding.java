/*
 * Ties an ExpressionDef to registry fields. The constructor attaches one listener per field name
 * the condition references. Each listener stores its field's float in the condition and reports
 * the new result to onValueChanged, which subclasses override.
 */
package com.example.app.data.binding;

import app.watch.face.data.LocaleRegistry;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldValue;

import com.example.app.data.expression.ExpressionDef;

/**
 * Keeps an ExpressionDef up to date: it listens to every field the condition names and, on each
 * change, re-evaluates the condition and passes the result as a boolean FieldValue to
 * onValueChanged. Values the fields already hold are taken at construction.
 */
public class ExpressionBinding {
    public final ExpressionDef condition;
    public final LocaleRegistry registry;

    public ExpressionBinding(LocaleRegistry registry, ExpressionDef condition) {
        this.registry = registry;
        this.condition = condition;
        for (String name : condition.fieldNames) {
            FieldKey key = new FieldKey(name);
            LocaleRegistry.Field field = registry.lookup(key);
            field.attach(key, (k, value) -> {
                // A field cleared to null counts as 0, the same as a field that was never set.
                condition.setValue(name, value == null ? 0f : value.floatValue());
                // The key passed on belongs to the field that changed, not to the condition.
                onValueChanged(k, new FieldValue(condition.isTrue()));
            });
            // A field that already holds a value counts from the start.
            if (field.value != null) {
                condition.setValue(name, field.value.floatValue());
            }
        }
    }

    /**
     * Receives the condition's new result after a field it names changed.
     */
    public void onValueChanged(FieldKey key, FieldValue value) {
    }
}
