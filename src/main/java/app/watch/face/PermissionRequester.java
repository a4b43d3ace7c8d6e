/*
 * Lets EditorHost start permission requests without knowing how they reach the user.
 */
package app.watch.face;

/**
 * Asks the user for permissions and answers through the callback.
 */
public interface PermissionRequester {
    void request(String[] permissions, PermissionCallback callback);
}
