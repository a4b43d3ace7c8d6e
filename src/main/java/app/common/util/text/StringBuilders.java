/*
 * Provides one static float helper that shifts a base by a fraction of a difference; the class
 * cannot be instantiated.
 */
package app.common.util.text;

/**
 * Small number helpers.
 */
public final class StringBuilders {
    private StringBuilders() {}

    /**
     * Returns base + (to - from) * f. blend(1, c, f, c) moves c toward 1 by the fraction f: at
     * f = 0.5, 0.4 becomes 0.7.
     */
    public static float blend(float to, float from, float f, float base) {
        return base + (to - from) * f;
    }
}
