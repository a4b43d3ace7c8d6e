package watch.animation;

import android.animation.Keyframe;
import android.util.Log;
import android.view.animation.Interpolator;

import support.util.CalendarUtil;

public abstract class KeyframeAnimation
//=====================================
    extends TimedAnimation
{
    public KeyframeAnimation(
        FrameTimer timer,
        float duration,
        Interpolator interpolator,
        int repeat,
        String direction,
        int frameRate)
    //-----------------------------------------------
    {
        super(
            timer,
            duration,
            interpolator,
            repeat,
            direction,
            frameRate
        );

    }//end KeyframeAnimation

    @Override
    public void applyInterpolated(float value)
    //--------------------------------------------
    {
        // With fewer than two keyframes there is no segment, so the value jumps to the end.
        if ((this.keyframes == null) || (this.keyframes.length < 2))
        {
            Log.w("Watch::KeyframeAnimation", "No key frames were initialized");
            this.setProgress(this.endValue);
            return;
        }

        // Clamped so overshooting interpolators stay inside the keyframe range.
        float progress = CalendarUtil.clamp(value, 0.0f, 1.0f);
        int start = 0;

        /* Find the keyframe segment containing the progress 0..1 */
        for (Keyframe kf:this.keyframes)
        {
            // Counts keyframes lying strictly before progress. With fractions 0, 0.5, 1 and
            // progress 0.7 the count is 2; stepping back below gives segment 1..2.
            if (kf.getFraction() < progress)
            {
                start++;
            }
        }

        if (start > 0) start--;
        int end = start + 1;

        float startFraction = this.keyframes[start].getFraction();
        float endFraction = this.keyframes[end].getFraction();
        float frameFraction = endFraction - startFraction;
        float startProgress = (Float)this.keyframes[start].getValue();
        float endProgress = (Float)this.keyframes[end].getValue();

        // Linear blend between the segment's two values. It gives startProgress at startFraction
        // and endProgress at endFraction.
        float startPart = ((endFraction - progress) / frameFraction) * startProgress;
        progress = ((progress - startFraction) / frameFraction) * endProgress + startPart;

        this.setProgress(progress);
    }//______________________________________________________________________________________________ applyInterpolated

    @Override
    public void start()
    //-----------------
    {
        // Precondition: the instance must be a SpinAnimation, or a ClassCastException is thrown.
        SpinAnimation anim = (SpinAnimation) this;
        anim.keyframes = new Keyframe[3];

        float end = anim.endValue;

        // Only one turn is removed, e.g. 400 becomes 40, but 800 becomes 440.
        if (end > 360.0f)
        {
            end -= 360.0f;
        }

        anim.keyframes[0] = Keyframe.ofFloat(0.0f, end);
        float intermediateValue;

        if (anim.direction == Direction.CLOCKWISE)
        {
            // Clockwise target is half a turn ahead. For end 270, keyframe 1 is at 0.5 with 360
            // and the final value is 450. For end 90, keyframe 1 is at 0.5 with 180 and the final
            // value is 270.
            intermediateValue = end + 180.0f;

            // At 360 the wrap would sit at fraction 0, a segment of no width; the halfway point
            // serves instead.
            if (end > 180.0f && end < 360.0f)
            {
                anim.keyframes[1] = Keyframe.ofFloat((360.0f - end) / 180.0f, 360.0f);
            }
            else
            {
                float normStart = end;
                float normEnd = intermediateValue;
                float half = 0.5f;
                float midValue =  ((normEnd - normStart) * half) + normStart;

                anim.keyframes[1] = Keyframe.ofFloat(half, midValue);
            }
        }
        else
        {
            // Counter-clockwise target is half a turn back. For end 90, keyframe 1 is at 0.5 with
            // 0 and the final value is -90. For end 270, it is at 0.5 with 180 and the final value
            // is 90.
            intermediateValue = end - 180.0f;

            // Likewise at 0, where the wrap would sit at fraction 0.
            if (end > 0.0f && end < 180.0f)
            {
                anim.keyframes[1] = Keyframe.ofFloat(1.0f - ((180.0f - end) / 180.0f), 0.0f);
            }
            else
            {
                float normStart = end;
                float normEnd = intermediateValue;
                float half = 0.5f;
                float midValue =  ((normEnd - normStart) * (half)) + normStart;

                anim.keyframes[1] = Keyframe.ofFloat(half, midValue);
            }
        }

        anim.keyframes[2] = Keyframe.ofFloat(1.0f, intermediateValue);

        // Three keyframes: the current end angle, the point where the angle wraps
        // past 360/0 (or the halfway point), and half a turn further.
        super.start();

        // Elapsed time starts at minus the time since the last frame (0 before the first frame).
        this.elapsed = this.lastFrameTime == 0 ? 0 : this.lastFrameTime - System.currentTimeMillis();
    }//______________________________________________________________________________ start

    /**
     * Rebuilt on every start() from the current endValue.
     */
    public Keyframe[] keyframes;
}//end KeyframeAnimation
