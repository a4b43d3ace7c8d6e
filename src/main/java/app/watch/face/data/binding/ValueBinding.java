/*
 * Attaches itself to one field at construction, caches the latest non-null value and forwards
 * every notification to the optional listener. Construction both attaches and reads the current
 * value, so getValue has an answer at once even though attaching notifies no one.
 */
package app.watch.face.data.binding;

import app.locale.field.LocaleAware;
import app.watch.face.data.LocaleRegistry;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Follows one data field of a registry: values holds the field's value once it has one, and the
 * optional listener hears each change.
 */
public class ValueBinding implements LocaleAware {
    public final FieldKey key;
    public final LocaleRegistry registry;
    public final LocaleAware listener;
    public final Map<FieldKey, FieldValue> values = new LinkedHashMap<>();

    public ValueBinding(String key, LocaleRegistry registry, LocaleAware listener) {
        this.key = new FieldKey(key);
        this.registry = registry;
        this.listener = listener;
        // Attaching before reading means a model field's model is connected, or a time field
        // computed, before getValue runs.
        registry.lookup(this.key).attach(this.key, this);
        FieldValue value = registry.getValue(this.key);
        if (value != null) {
            values.put(this.key, value);
        }
    }

    public FieldValue getValue() {
        return values.get(key);
    }

    @Override
    public void applyLocale(FieldKey key, FieldValue value) {
        // A null notification keeps the last cached value but is still forwarded.
        if (value != null) {
            values.put(key, value);
        }
        if (listener != null) {
            listener.applyLocale(key, value);
        }
    }
}
