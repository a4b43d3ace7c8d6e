package watch.animation;

/**
 * Subclasses must still implement onUpdate; onEnd defaults to doing nothing.
 */
public abstract class AnimationListenerAdapter
//============================================
    implements AnimationListener
{
    @Override
    public void onEnd(TimedAnimation animation)
    //-----------------------------------------
    {
        // By default do nothing on end, override in specific implementation
    }
}
