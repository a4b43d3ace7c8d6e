/*
 * Base drawable for animated images loaded through the host's resource manager. Subclasses load
 * their content in loadResources, which initialize runs at most once before logging size, frame
 * count and duration. setProgress and reset choose the shown frame and release drops loaded
 * content. The frame field is a separate still drawable filled by loadDrawable, which
 * AsyncImageProperty shows until loading finishes.
 */
package app.ui.image.loader.drawable;

import android.graphics.drawable.Drawable;
import android.util.Log;

import app.resource.ResourceManager;

import app.watch.face.EditorHost;

public abstract class AnimationDrawableBase extends Drawable {
    public static final String TAG = AnimationDrawableBase.class.getSimpleName();
    public ResourceManager loader;
    public EditorHost host;
    public String source;
    public int width;
    public int height;
    /**
     * Filled only by loadDrawable; AsyncImageProperty returns it while the animation is not
     * loaded.
     */
    public Drawable frame = null;
    public boolean initialized = false;

    public AnimationDrawableBase(String source, int width, int height, EditorHost host) {
        this.source = source;
        this.host = host;
        // host must be non-null here; the resource manager is captured once at construction.
        this.loader = host.resourceManager;
        this.width = width;
        this.height = height;
    }

    public void loadDrawable(String source) {
        // A null or empty source leaves frame as it was.
        if (source != null && !source.isEmpty()) {
            frame = this.loader.createDrawable(source, width, height);
        }
    }

    /**
     * Gives next, the frame that replaces shown, the bounds, alpha and colour filter that the
     * setters gave shown. Either may be null.
     */
    public static Drawable keepState(Drawable shown, Drawable next) {
        // When either drawable is null nothing is copied and next is returned as given.
        if (shown != null && next != null) {
            next.setBounds(shown.getBounds());
            next.setAlpha(shown.getAlpha());
            next.setColorFilter(shown.getColorFilter());
        }
        return next;
    }

    abstract public void setProgress(float progress);

    abstract public void loadResources();

    abstract public void reset();

    abstract public void release();

    public void initialize() {
        // initialized is set only after loadResources returns, so a load that throws is retried on
        // the next call. The log reads size and frame count afterwards because subclasses derive
        // them from loaded content.
        if (!initialized) {
            loadResources();
            Log.i(TAG, this.getClass().getSimpleName() + " : " + source + " ("
                        + getWidth() + "x" + getHeight()
                        + ", #:" + getFrameCount()
                        + ", " + getDuration() + "ms)"
            );

            initialized = true;
        }
    }

    abstract public int getWidth();
    abstract public int getHeight();
    abstract public int getFrameCount();
    abstract public float getDuration();
}
