/*
 * Callback pair for animations: one call per value change, one at completion.
 */
package watch.animation;

public interface AnimationListener
//===================================
{
    void onUpdate(TimedAnimation animation);
    void onEnd(TimedAnimation animation);
}//end AnimationListener
