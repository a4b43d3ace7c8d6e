/*
 * Image node that loads an animation drawable on a background thread and supplies a placeholder,
 * the animation's still frame, or the animation itself to the renderer. The first addFrame makes
 * its drawable the animation and starts loading; later calls only append to pending. The load
 * thread runs initialize and sets the volatile loaded flag. It posts a listener notification plus
 * LOADING_STARTED and then LOADING_DONE or LOADING_FAILED to the main looper. getDrawable picks
 * what to show from the placeholder preferences and loaded.
 */
package app.ui.image.loader;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import app.ui.image.loader.drawable.AnimationDrawableBase;

import app.watch.editor.engine.loading.LoadCallback;
import com.example.app.scene.Node;

import java.util.ArrayList;
import java.util.List;

public class AsyncImageProperty extends FrameImageNode implements LoadCallback {
    public boolean dirty = false;
    /**
     * With a placeholder set, true makes getDrawable always return the placeholder; it also lets
     * startAsyncLoad skip loading when animation.frame already exists.
     */
    public final boolean preferCached;
    public boolean preferFallback = false;

    public final Drawable placeholder;
    public AnimationDrawableBase animation;

    public volatile boolean loaded = false;
    /**
     * Only its size is read here, to detect the first addFrame; the first drawable is added after
     * it has become animation.
     */
    public final List<AnimationDrawableBase> pending = new ArrayList<>();
    public int loadCount = 0;
    public final ArrayList<ImageLoadListener> listeners = new ArrayList<>();

    public void addFrame(AnimationDrawableBase drawable) {
        if (pending.size() == 0) {
            animation = drawable;
            startAsyncLoad();
        }
        pending.add(drawable);
    }

    @Override
    public Drawable getDrawable(int w, int h) {
        // Checks run in order: a preferred placeholder wins, then the still frame while not
        // loaded, then the animation. Example: preferCached with no placeholder and a non-null
        // frame returns the frame even after loading.
        if ((placeholder != null) && (preferCached || preferFallback)) {
            return placeholder;
        }

        if (animation != null && ((!loaded) || (preferCached && animation.frame != null))) {
            return animation.frame;
        }

        // The animation is resized only once loaded and only when its intrinsic size differs. With
        // no animation this returns null, which PartImageNode draws as nothing.
        if (isReady() && (animation.getIntrinsicWidth() != w || animation.getIntrinsicHeight() != h)) {
            animation.setBounds(0, 0, w, h);
        }

        return animation;
    }

    /**
     * Listeners run on the calling thread; startAsyncLoad calls this only from main-looper posts.
     */
    public final void notifyLoadState(ImageLoadListener.LoadState state) {
        listeners.forEach(listener -> listener.onLoadStateChanged(this, state));
    }

    public void refresh() {
        notifyListener();
    }

    public final boolean isReady() {
        return ((animation != null) && loaded);
    }

    public final void startAsyncLoad() {
        // When preferCached and a frame already exists, nothing loads and loaded keeps its value,
        // so getDrawable goes on returning that frame.
        if (animation != null && (!preferCached || animation.frame == null)) {

            // Cleared before the thread starts, so getDrawable shows the still frame until loading
            // ends.
            loaded = false;
            final var uiThreadHandler = new Handler(Looper.getMainLooper());
            // Loads the animation off the main thread and reports the state on it
            var loadThread = new Thread(() -> {
                // Both posts go through the same main-looper handler in order, so listeners see
                // LOADING_STARTED before LOADING_DONE or LOADING_FAILED.
                uiThreadHandler.post(() -> notifyLoadState(ImageLoadListener.LoadState.LOADING_STARTED));

                try {
                    animation.initialize();
                    // loaded is written on the load thread and read on the main thread; being
                    // volatile, it also publishes the loaded animation.
                    loaded = true;
                } catch (Exception e) {
                    // Only Exception is caught; errors thrown by initialize end the thread with
                    // nothing posted after LOADING_STARTED.
                    Log.w("Watch:ImageAnimationProperty", "Failed to async load : " + animation);
                    loaded = false;
                }

                uiThreadHandler.post(() -> {
                    // Runs on the main thread, where the renderer reads the new loaded state.
                    notifyListener();
                    notifyLoadState(loaded ? ImageLoadListener.LoadState.LOADING_DONE : ImageLoadListener.LoadState.LOADING_FAILED);
                });
            });

            loadThread.start();
        }
    }

    public AsyncImageProperty(Node parent, Drawable placeholder, boolean cached) {
        super(parent);
        this.placeholder = placeholder;
        // The constructor's cached argument becomes preferCached and cannot change later.
        this.preferCached = cached;
    }
}
