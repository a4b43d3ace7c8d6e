/*
 * Wraps one boxed number, flag or text and converts it on demand to a float, a string or a
 * boolean. Equality and hash go by the boxed object, so a registry can compare an old and a new
 * value to see a change.
 */
package app.watch.face.data.core;

import java.util.Objects;

/**
 * One value of a data field: a number, a flag or a text. Values compare by content, so the
 * registry can tell whether a field changed.
 */
public class FieldValue {
    public final Object value;

    public FieldValue(int value) {
        this.value = value;
    }

    public FieldValue(long value) {
        this.value = value;
    }

    public FieldValue(float value) {
        this.value = value;
    }

    public FieldValue(boolean value) {
        this.value = value;
    }

    public FieldValue(String value) {
        this.value = value;
    }

    /**
     * Numbers give their value, flags 1 or 0, texts their parsed number (0 when not numeric).
     */
    public float floatValue() {
        if (value instanceof Number) {
            // A long beyond float precision is rounded: 16777217L gives 16777216f.
            return ((Number) value).floatValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1f : 0f;
        }
        try {
            // Text is trimmed first, so " 3.5 " gives 3.5, while "abc" gives 0.
            return value == null ? 0f : Float.parseFloat(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0f;
        }
    }

    public String asString() {
        return value == null ? null : value.toString();
    }

    /**
     * Flags give themselves, numbers true when not 0, texts true for "true".
     */
    public boolean asBoolean() {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).floatValue() != 0f;
        }
        // Parsing ignores case, so "TRUE" is true, while "yes" or a null text is false.
        return Boolean.parseBoolean(asString());
    }

    public String describe() {
        return (value == null ? "null" : value.getClass().getSimpleName()) + ":" + value;
    }

    @Override
    public boolean equals(Object o) {
        // The boxed kinds must match as well: new FieldValue(1) and new FieldValue(1L) are not
        // equal, and neither are 1 and 1f.
        return o instanceof FieldValue && Objects.equals(value, ((FieldValue) o).value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return asString();
    }
}
