package watch.animation;

/**
 * Makes an animation jump to its end value, or remembers the request while no animation is set.
 */
public class DeferredPlayer
//=========================
{
    public DeferredPlayer()
    //---------------------
    {
        pending = false;
        animation = null;
    }

    /**
     * With an animation set, the next start() jumps to its end value. Otherwise only pending is
     * set, and this class never clears it.
     */
    public void play()
    //-------------------
    {
        if (animation != null)
        {
            // The next start() jumps straight to the end value.
            animation.setSkipToEnd(true);
        }
        else
        {
            pending = true;
        }
    }

    /** Flag for the deferred command. */
    public boolean pending;
    /** Current animation, can be null. */
    public TimedAnimation animation;
}//end DeferredPlayer
