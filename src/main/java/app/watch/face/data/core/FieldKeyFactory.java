/*
 * Maps each DataType to a FieldKey through the type's fieldName. The reverse lookup uses the TYPES
 * table, which is filled once when the class loads.
 */
package app.watch.face.data.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Converts between DataTypes and the FieldKeys that name them.
 */
public final class FieldKeyFactory {
    public static final Map<String, DataType> TYPES = new HashMap<>();

    static {
        for (DataType type : DataType.values()) {
            // A later constant with the same fieldName replaces an earlier one in the map.
            TYPES.put(type.fieldName(), type);
        }
    }

    public static FieldKey forType(DataType type) {
        return new FieldKey(type.fieldName());
    }

    /**
     * The type a key names, or null for a key that names no DataType.
     */
    public static DataType dataTypeOf(FieldKey key) {
        return TYPES.get(key.name);
    }
}
