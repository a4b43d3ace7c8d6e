/*
 * Keyed float store that PropertyTween reads and writes.
 */
package app.anim;

import app.watch.face.data.core.FieldValue;

public interface ValueAccessor {
    void setValue(String key, FieldValue fieldValue);

    float getValue(String key);
}
