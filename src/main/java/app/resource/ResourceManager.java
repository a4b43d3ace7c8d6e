/*
 * Abstract loader that looks up resources first in a target package and then in the application's
 * own package, and that decodes and caches bitmaps. The constructor fixes both Resources objects
 * and resolves the target package name from meta-data; the string and id lookups then try the
 * target before the app. loadBitmap checks a shared LRU cache keyed by caller-supplied keys,
 * decodes through the subclass's image source, falls back to decodeBitmap on IOException, and
 * scales to the requested size. Lottie results and font names are turned into drawables and
 * typefaces, while asset access is left to subclasses.
 */
package app.resource;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.LruCache;
import android.util.Xml;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;
import com.wearable.common.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ResourceManager {
    public static final Rect EMPTY_RECT = new Rect();

    /**
     * While useNamePrefix is set, only names starting with one of these are resolved as string
     * resources; see hasResourcePrefix.
     */
    public static final String[] resourcePrefixes = {"WFS_ML_", "STR_"};

    public InputStream inputStream = null;

    public Resources appResources;
    public String packageName;
    public Context targetContext;
    public Resources targetResources;
    public String targetPackage;
    /**
     * Boxed and null until setUseNamePrefix runs; resolveStringId and getStringResource unbox it,
     * so calling them before setUseNamePrefix throws NullPointerException.
     */
    public Boolean useNamePrefix;

    /**
     * Static, so every ResourceManager instance shares one cache, and a key stored by one is seen
     * by all.
     */
    public static final LruCache<String, Bitmap> bitmapCache;

    static {
        bitmapCache = new LruCache<String, Bitmap>(30*1024*1024){ // 30 MB

            // Counting each bitmap's byte size makes the 30 MB limit a memory budget rather than
            // an entry count; the least recently used bitmaps are evicted once the total exceeds
            // it.
            @Override
            public int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
            @Override
            public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };
    }

    /**
     * Captures the Resources of both contexts once. The package used for target lookups comes from
     * a meta-data string on the target app, and falls back to the target's own package name when
     * that entry, the meta-data or the package itself is missing.
     */
    public ResourceManager(Context application, Context target) {
        appResources = application.getResources();
        packageName = application.getPackageName();

        targetContext = target;
        targetResources = target.getResources();

        String pkg = null;
        try {
            long getPackageStartTime = System.currentTimeMillis();
            ApplicationInfo applicationInfo = target.getPackageManager().getApplicationInfo(target.getPackageName(), PackageManager.GET_META_DATA);
            long getPackageTime = System.currentTimeMillis() - getPackageStartTime;
            Log.i("Watch:ResourceManager", "getPackageName : " + getPackageTime + " ms");
            if (applicationInfo.metaData != null) {
                pkg = applicationInfo.metaData.getString("com.samsung.android.watchfacestudio.runtime", target.getPackageName());
            }
        } catch(PackageManager.NameNotFoundException e) {
            Log.w("Watch:ResourceManager", "getPackageName: NameNotFoundException");
        }
        // pkg can only be null here when the meta-data was absent or the package lookup threw.
        if (pkg == null) {
            pkg = target.getPackageName();
        }
        targetPackage = pkg;
    }

    /**
     * Joins the parts with the path separator, e.g. joinPath("a", "b", "c.png") gives "a/b/c.png".
     */
    public String joinPath(String root, String... paths) {
        return Paths.get(root, paths).toString();
    }

    /**
     * -1 for both sizes means the image keeps its decoded size.
     */
    public Bitmap loadBitmapByName(String key, String imageName) {
        return loadBitmap(key, imageName,-1, -1);
    }

    /**
     * The cache is checked by key alone, so a hit returns the stored bitmap whatever width and
     * height are passed; keys must encode the size when one image is used at several sizes.
     * Scaling applies only when both sizes differ from -1, e.g. (120, -1) keeps the decoded size.
     */
    public Bitmap loadBitmap(String key, String imageName, int width, int height) {
        Bitmap bitmap = bitmapCache.get(key);
        if(bitmap != null) {
            // A recycled bitmap cannot be drawn, so it is evicted and then decoded again below.
            if(bitmap.isRecycled()) {
                bitmapCache.remove(key);
                bitmap = null;
            }
        }
        if (bitmap == null) {
            ImageDecoder.Source source = getImageSource(imageName);
            // When the subclass returns no source, nothing is decoded and the error is logged
            // below; decodeBitmap is tried only after an IOException.
            if (source != null) {
                try {
                    bitmap = ImageDecoder.decodeBitmap(source, (imageDecoder, imageInfo, src) -> {
                        if (width != -1 && height != -1) {
                            imageDecoder.setTargetSize(width, height);
                        }
                        // Forces a software-backed bitmap instead of a hardware one, so its pixels
                        // stay readable for later scaling.
                        imageDecoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
                    });
                } catch (IOException e) {
                    bitmap = decodeBitmap(imageName);
                    if (bitmap != null && width != -1 && height != -1) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                }
            }
            if (bitmap != null) {
                if (width != -1 && height != -1) {
                    // Covers a decoder result that does not match the requested size; after the
                    // fallback path the bitmap already matches and no second scale happens.
                    if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    }
                }
                // Only successful results are cached, so a name that fails to decode is tried
                // again on every call.
                bitmapCache.put(key,bitmap);
            } else {
                Log.e("Watch:ResourceManager", "failed to decode bitmap : " + imageName);
            }
        }
        return bitmap;
    }

    /**
     * Returns null when the stream is null or the parser rejects it. Namespace processing is off,
     * so prefixed tags keep their prefix in the name, and the null encoding lets the parser detect
     * the encoding itself.
     */
    public XmlPullParser parseXml(InputStream stream) {
        XmlPullParser parser = null;
        if (stream != null) {
            try {
                parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                parser.setInput(stream, null);
            } catch (XmlPullParserException e) {
                parser = null;
            }
        }
        return parser;
    }

    public void setUseNamePrefix(boolean use) {
        useNamePrefix = use;
    }

    /**
     * Tests starts-with against each prefix in turn, e.g. "STR_title" gives true and "title" gives
     * false.
     */
    public static boolean hasResourcePrefix(String key) {
        for (String prefix : resourcePrefixes) {
            if (key.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns 0 when prefix handling is off or the name lacks a prefix. Otherwise the target
     * package is searched before the app package, and 0 means neither defines the string.
     */
    public int resolveStringId(String name) {
        int stringId = 0;
        if (!useNamePrefix || !hasResourcePrefix(name)) {
            return stringId;
        }

        stringId = targetResources.getIdentifier(name, "string", targetPackage);
        if (stringId == 0) {
            stringId = appResources.getIdentifier(name, "string", packageName);
        }
        return stringId;
    }

    /**
     * A name that can be looked up as a resource: a letter or underscore, then letters, digits,
     * underscores or dots.
     */
    public static boolean isValidName(String name) {
        return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
    }

    public static boolean isPluralKey(String key) {
        return key.startsWith("PLURALS_");
    }

    /**
     * Uses the same target-then-app order as resolveStringId, but without any prefix check; 0
     * means the name is found in neither package.
     */
    public int getResourceId(String name, String type) {
        int resource = targetResources.getIdentifier(name, type, targetPackage);
        if (resource == 0) {
            resource = appResources.getIdentifier(name, type, packageName);
        }
        return resource;
    }

    /**
     * Falls back to the key itself whenever the lookup is skipped or fails, e.g. an undefined
     * "STR_x" comes back as "STR_x", so callers can show the result directly.
     */
    public String getStringResource(String key) {
        if (!useNamePrefix || !hasResourcePrefix(key)) {
            return key;
        }

        int resourceId = targetResources.getIdentifier(key, "string", targetPackage);
        if (resourceId != 0) {
            return targetResources.getString(resourceId);
        }

        resourceId = appResources.getIdentifier(key, "string", packageName);
        return (resourceId != 0) ? appResources.getString(resourceId) : key;
    }

    public abstract boolean existsAsset(String name);
    public abstract InputStream openStream(String name);

    public abstract Typeface loadTypeface(String family);
    public abstract Bitmap decodeBitmap(String fileName);

    /**
     * Bounds are set to the requested size, so the drawable paints at width by height; the method
     * returns null when loadScaledBitmap yields no bitmap.
     */
    public Drawable createDrawable(String key, int width, int height) {
        Bitmap bitmap = loadScaledBitmap(key, width, height);
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(targetResources, bitmap);
            drawable.setBounds(0, 0, width, height);
            return drawable;
        }
        return null;
    }

    public abstract ImageDecoder.Source getImageSource(String fileName);
    public abstract Bitmap loadBitmapFromAsset(String assetPath);
    public abstract Bitmap loadScaledBitmap(String key, int width, int height);
    public abstract LottieDrawable loadAnimation(String key, int width, int height);

    /**
     * Scales uniformly by the smaller ratio so the whole composition fits. For example, a 200 by
     * 100 composition placed into 100 by 100 gives scaleX 0.5 and scaleY 1.0, so the scale is 0.5.
     * On failure the error is logged and a drawable without a composition is still returned, never
     * null.
     */
    public LottieDrawable buildLottieDrawable(LottieResult<LottieComposition> result, int width, int height) {
        LottieDrawable drawable = new LottieDrawable();
        if (result.getValue() != null) {
            drawable.setComposition(result.getValue());
            Rect targetRect = result.getValue().getBounds();
            float scaleX = (float) width / targetRect.width();
            float scaleY = (float) height / targetRect.height();
            float scale = Math.min(scaleX, scaleY);
            drawable.setScale(scale);
        } else {
            Log.e("Watch:ResourceManager", "fail to load lottie resource ");
            if (result.getException() != null) {
                Log.e("Watch:ResourceManager", result.getException().getMessage());
            }
        }
        return drawable;
    }

    public abstract XmlPullParser openXml();

    /**
     * A drawable whose bounds equal the empty rect gets them set to its intrinsic size at origin
     * 0,0 before the rect is returned.
     */
    public static Rect getDrawableBounds(Drawable drawable) {
        Rect bounds = drawable.getBounds();
        if (bounds.equals(EMPTY_RECT)) {
            bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return bounds;
    }

    public final static String[] imageExtensions =
            { ".png", ".jpeg", ".jpg", ".gif", ".webp" };

    /**
     * Maps family names to fonts bundled in the app's resources; getTypeface consults this map
     * before trying a system font.
     */
    public static final Map<String, Integer> fontAliases = new HashMap<>();

    static {
        fontAliases.put("Moxie", R.font.moxie);

        fontAliases.put("SFitNum", R.font.sfitnum);

        fontAliases.put("SNum-3", R.font.snum_3);
        fontAliases.put("SNum-3L", R.font.snum_3l);
        fontAliases.put("SNum-3R", R.font.snum_3r);
        fontAliases.put("SNum-3T", R.font.snum_3t);
    }

    /**
     * Alias families are loaded from the app package, not the target package; any other name goes
     * to Typeface.create in the normal style.
     */
    public Typeface getTypeface(String family) {
        if (fontAliases.containsKey(family)) {
            return appResources.getFont(fontAliases.get(family));
        } else {
            // Creating Typeface to access system font
            return Typeface.create(family, Typeface.NORMAL);
        }
    }
}
