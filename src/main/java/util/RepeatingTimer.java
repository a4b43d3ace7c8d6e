/*
 * Abstract periodic timer on a main-looper Handler: subclasses supply onTick, start schedules the
 * first tick after delayMs, and each tick reposts itself periodMs later. Each delay counts from
 * when the previous tick ran, so any lateness adds up rather than holding a fixed schedule.
 */
package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Calls onTick on the main looper, first after delayMs, then every periodMs until stopped.
 */
public abstract class RepeatingTimer
{
    public RepeatingTimer(long delayMs, long periodMs)
    {
        this.delayMs = delayMs;
        this.periodMs = periodMs;
    }

    public abstract void onTick();

    /** (Re)starts the ticks; a pending tick is dropped first. */
    public void start()
    {
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, delayMs);
    }

    public void stop()
    {
        handler.removeCallbacks(tick);
    }

    // The next tick is posted before onTick, so a stop() inside onTick cancels it.
    private final Runnable tick = new Runnable() {
        @Override
        public void run()
        {
            handler.postDelayed(this, periodMs);
            onTick();
        }
    };

    private final Handler handler = new Handler(Looper.getMainLooper());
    public final long delayMs;
    public final long periodMs;
}
