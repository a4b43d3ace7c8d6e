/*
 * Callback pair for named actions: onAction does the work, and isLooping, read right after each
 * call, decides whether the provider stays registered.
 */
package app.watch.face.action.provider;

/**
 * Receiver of a named host action (EditorHost.actions). Providers whose isLooping() is false are
 * dropped after their first run.
 */
public interface LoopingProvider {
    void onAction(String name);

    boolean isLooping();
}
