package watch.animation;

import java.util.function.IntFunction;

/**
 * Creates Float[] arrays for stream toArray calls.
 */
public final class FloatArrayFactory
//---------------------------
    implements IntFunction
{
    /**
     * Returns a Float[] of the requested size, so Stream.toArray yields Float[] and not Object[].
     */
    @Override
    public Object apply(int size)
    { return new Float[size]; }

    public static final FloatArrayFactory INSTANCE = new FloatArrayFactory();

    private FloatArrayFactory() {}
}//end FloatArrayFactory
