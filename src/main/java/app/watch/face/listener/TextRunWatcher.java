/*
 * One method receives true when animations turn on and false when they turn off.
 */
package app.watch.face.listener;

/**
 * Told when the host turns animations on or off (EditorHost.animationWatchers).
 */
public interface TextRunWatcher {
    void setAnimated(boolean animated);
}
