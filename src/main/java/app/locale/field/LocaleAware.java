/*
 * Declares the single callback through which the registry pushes a changed field value to each
 * attached listener.
 */
package app.locale.field;

import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldValue;

/**
 * Listener of one or more data fields: told each field's new value as it changes.
 */
public interface LocaleAware {
    void applyLocale(FieldKey key, FieldValue value);
}
