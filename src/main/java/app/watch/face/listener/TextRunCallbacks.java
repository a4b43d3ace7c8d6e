/*
 * One method receives true when the host pauses and false when it resumes.
 */
package app.watch.face.listener;

/**
 * Told when the host is paused or resumed (EditorHost.pauseWatchers).
 */
public interface TextRunCallbacks {
    void setPaused(boolean paused);
}
