/*
 * Receives load state changes; AsyncImageProperty passes itself as object.
 */
package app.ui.image.loader;

public interface ImageLoadListener {
    public static enum LoadState {
        LOADING_STARTED,
        LOADING_DONE,
        LOADING_FAILED
    }
    void onLoadStateChanged(Object object, LoadState state);
}
