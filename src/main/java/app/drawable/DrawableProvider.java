/*
 * Base for drawable sources asked for a size; subclasses may keep the result in drawable.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

public abstract class DrawableProvider {
    public Drawable drawable;

    public abstract Drawable getDrawable(int w, int h);
}
