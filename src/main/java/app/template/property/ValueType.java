/*
 * The kinds a value can take, with INVALID as the fallback.
 */
package app.template.property;

public enum ValueType {
    INVALID,
    INTEGER,
    FLOAT,
    STRING,
    BOOLEAN
}
