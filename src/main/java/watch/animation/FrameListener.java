/*
 * Receives each timer tick with the milliseconds passed since the previous tick.
 */
package watch.animation;

public interface FrameListener {

  void onFrame(long passedTime);

}
