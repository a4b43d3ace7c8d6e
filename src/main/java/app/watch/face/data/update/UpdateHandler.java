/*
 * Subscribes a handler to the registry field its ValueBinding names and forwards each change to
 * the subclass's onValueUpdated.
 */
package app.watch.face.data.update;

import app.watch.face.data.LocaleRegistry;
import app.watch.face.data.binding.ValueBinding;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldValue;

/**
 * Calls onValueUpdated each time the binding's field changes; key names that field.
 */
public abstract class UpdateHandler {
    public final String key;
    public final ValueBinding binding;

    public UpdateHandler(LocaleRegistry registry, ValueBinding binding) {
        this.binding = binding;
        this.key = binding.key.name;
        // Both fields are set before attaching, so onValueUpdated can read binding and key from
        // the first change on.
        registry.lookup(binding.key).attach(binding.key, (k, v) -> onValueUpdated(k, v));
    }

    public abstract void onValueUpdated(FieldKey key, FieldValue value);
}
