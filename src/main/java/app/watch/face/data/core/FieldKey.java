/*
 * An immutable name used as a map key throughout the registry; equality and hashing rely on the
 * name alone.
 */
package app.watch.face.data.core;

/**
 * Names one data field: a DataType's fieldName(), or any other name such as a complication text
 * ("COMPLICATION.&lt;id&gt;.TEXT"). Keys with the same name are equal.
 */
public class FieldKey {
    public final String name;

    public FieldKey(String name) {
        this.name = name;
    }

    public String fieldName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        // name must not be null, since equals and hashCode dereference it. A key never equals a
        // plain String of the same text.
        return o instanceof FieldKey && name.equals(((FieldKey) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
