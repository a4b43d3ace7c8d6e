/*
 * Normalizes a start and end angle into a signed sweep for the chosen direction, then stores
 * start, end and sweep as final fields.
 */
package app.watch.face.geometry;

/**
 * An arc from startAngle to endAngle in degrees, running in the given direction. sweepAngle is
 * positive clockwise and negative counter-clockwise, at most one full turn; endAngle is
 * startAngle + sweepAngle. Clockwise from 350 to 10 gives a sweep of 20 and an end of 370;
 * counter-clockwise from 0 to 90 gives a sweep of -270.
 */
public class ArcAngles
{
    public ArcAngles(float startAngle, float endAngle, ArcDirection direction)
    {
        float sweep = endAngle - startAngle;

        // Clockwise keeps the sweep within 0..360: 10 to 350 gives 340, 0 to 720 gives 360, and
        // equal start and end give 0.
        if (direction == ArcDirection.CLOCKWISE)
        {
            while (sweep < 0f) sweep += 360f;
            while (sweep > 360f) sweep -= 360f;
        }
        else
        {
            // A whole turn stays one (360 gives -360, not 0), as it does clockwise.
            if (sweep > 0f) sweep = sweep % 360f - 360f;
            while (sweep < -360f) sweep += 360f;
        }

        this.startAngle = startAngle;
        this.sweepAngle = sweep;
        // endAngle is not wrapped, so it may go past 360 or below 0.
        this.endAngle = startAngle + sweep;
    }

    public final float startAngle;
    public final float endAngle;
    public final float sweepAngle;
}
