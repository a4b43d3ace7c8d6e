/*
 * Supplies a drawable loaded by asset name, reusing the cached one while its intrinsic size
 * matches the requested size and loading a new one through the resource manager otherwise.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import app.resource.ResourceManager;

public class AssetDrawableProvider extends DrawableProvider {
    public final String assetName;
    public final ResourceManager loader;

    public AssetDrawableProvider(String name, ResourceManager resourceManager) {
        assetName = name;
        loader = resourceManager;
    }

    @Override
    public Drawable getDrawable(int width, int height) {
        // A null cache also forces a load; for example, a cached 64x64 drawable requested at 64x32
        // is rebuilt.
        boolean rebuild = drawable == null
                        || drawable.getIntrinsicWidth() != width
                        || drawable.getIntrinsicHeight() != height;
        if (rebuild) {
            drawable = loader.createDrawable(assetName, width, height);
        }
        return drawable;
    }
}
