/*
 * Receives the outcome of one request; grantResults lines up index by index with permissions.
 */
package app.watch.face;

/**
 * Answer to a permission request: the permissions asked and their PackageManager grant results.
 */
public interface PermissionCallback {
    void onResult(String[] permissions, int[] grantResults);
}
