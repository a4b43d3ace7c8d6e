/*
 * Runs one repeating timer shared by frame listeners and hands each of them the milliseconds since
 * the previous tick. Adding the first listener starts the timer and removing the last stops it.
 * The first tick after a start reports 0 because lastTick is reset.
 */
package watch.animation;

import android.util.Log;

import util.RepeatingTimer;

import java.util.ArrayList;
import java.util.List;

public class FrameTimer {

  public boolean running = false;
  public final List<FrameListener> frameListeners = new ArrayList<>();
  public long lastTick = 0;

  public RepeatingTimer ticker = new RepeatingTimer(0, 1000 / 15) {   // 16=60fps; 33=30fps; 66=15fps;
    @Override
    public void onTick() {
      long now = System.currentTimeMillis();
      // Iterating a copy lets a listener add or remove listeners, including itself, during its own
      // onFrame.
      List<FrameListener> listeners = new ArrayList<>(frameListeners);
      for (FrameListener l : listeners) {
        l.onFrame(lastTick == 0 ? 0 : now - lastTick);
      }
      lastTick = now;
    }
  };

  public void addFrameListener(FrameListener l) {
    // ticker is public and not final; once it is null, both methods only log and return.
    if(ticker == null) {
      Log.w("Watch::FrameTimer", "FrameTimer is reset, need to load watchface again");
      return;
    }
    if(!frameListeners.contains(l)) {
      frameListeners.add(l);
    }
    if(!running) {
      lastTick = 0;
      ticker.start();
      running = true;
    }
  }

  public void removeFrameListener(FrameListener l) {
    if(ticker == null) {
      Log.w("Watch::FrameTimer", "FrameTimer is reset, need to load watchface again");
      return;
    }
    frameListeners.remove(l);
    if(frameListeners.size() < 1) {
      ticker.stop();
      running = false;
    }
  }
}
