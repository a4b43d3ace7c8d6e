/*
 * Thirty-second linear spin with no repeat, built on the keyframe animation; a "NONE" direction
 * runs as clockwise.
 */
package watch.animation;

import android.view.animation.LinearInterpolator;

public class SpinAnimation
//========================
    extends KeyframeAnimation
{
    public SpinAnimation(
        FrameTimer timer,
        String direction,
        int frameRate)
    //------------------------------------------------
    {
        super(
            timer,
            30.0F,   // duration in seconds
            new LinearInterpolator(),
            TimedAnimation.NO_REPEAT,
            direction.equals("NONE") ? "CLOCKWISE" : direction,
            frameRate);

    }//end SpinAnimation

    @Override
    public void setRange(float start, float end)
    //------------------------------------------------
    {
        // Counterclockwise spins store negated angles: setRange(90, 180) stores 90 and 180 when
        // clockwise, but -90 and -180 otherwise.
        if (direction == Direction.CLOCKWISE)
        {
            this.startValue = start;
            this.endValue = end;
        }
        else /* COUNTER_CLOCKWISE */
        {
            this.startValue = -start;
            this.endValue = -end;
        }

    }//end setRange
}
