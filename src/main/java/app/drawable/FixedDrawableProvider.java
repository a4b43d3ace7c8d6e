/*
 * Returns whatever drawable was assigned to the shared field, whatever size is requested; the
 * image node is only stored.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import app.ui.image.loader.FrameImageNode;

public class FixedDrawableProvider extends DrawableProvider {
    public final FrameImageNode source;

    public FixedDrawableProvider(FrameImageNode image) {
        source = image;
    }

    @Override
    public Drawable getDrawable(int width, int height) {
        return drawable;
    }
}
