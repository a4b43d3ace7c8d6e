package app.watch.editor.engine.loading;

/**
 * Marks an image node that loads its content asynchronously and reports the load state to its
 * listeners (see AsyncImageProperty).
 */
public interface LoadCallback {
}
