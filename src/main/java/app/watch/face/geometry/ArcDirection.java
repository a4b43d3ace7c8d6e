/*
 * Two constants choose whether ArcAngles wraps a sweep to a positive or a negative value.
 */
package app.watch.face.geometry;

/**
 * Direction an arc runs from its start angle.
 */
public enum ArcDirection
{
    CLOCKWISE,
    COUNTER_CLOCKWISE,
}
