/*
 * Resolves watch-face names to files under the target package's asset root and serves them as
 * streams, bitmaps, image sources, typefaces, Lottie drawables and the face's XML. Nearly every
 * loader goes through assetPath, which tries the exact path and then each image extension, and
 * through openStream, which logs a missing asset and returns null. Callers therefore handle null
 * rather than exceptions. Existence is tested by opening and closing the asset, so one lookup may
 * open files several times.
 */
package app.resource;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.Typeface;
import android.util.Log;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieResult;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;

/**
 * ResourceManager over the target package's assets. Every name is a path below the asset root
 * "res": images as named (or with one of the image extensions appended), fonts as
 * res/fonts/FAMILY.ttf or .otf, Lottie animations as JSON files, and the watch face itself as
 * res/watchface.xml. Name prefixes for string resources are on until setUseNamePrefix says
 * otherwise.
 */
public class AssetResourceManager extends ResourceManager {
    public static final String ASSET_ROOT = "res";
    public static final String WATCHFACE_XML = "watchface.xml";
    public static final String[] fontExtensions = {".ttf", ".otf"};

    public final AssetManager assets;

    public AssetResourceManager(Context application, Context target) {
        super(application, target);
        assets = target.getAssets();
        setUseNamePrefix(true);
    }

    /**
     * The asset path of a name: the name itself when that asset exists, else the first image
     * extension that exists, else the name itself.
     */
    public String assetPath(String name) {
        // For the name "bg" this is res/bg; when that asset is missing, res/bg plus each entry of
        // imageExtensions is tried in their order.
        String path = joinPath(ASSET_ROOT, name);
        if (assetExists(path)) {
            return path;
        }
        for (String extension : imageExtensions) {
            if (assetExists(path + extension)) {
                return path + extension;
            }
        }
        // Falling back to the bare path lets the later open fail with an IOException, which
        // openStream turns into null.
        return path;
    }

    public boolean assetExists(String path) {
        // Opening is the only existence test. try-with-resources closes the stream at once, and
        // any IOException, not only a missing file, counts as absent.
        try (InputStream stream = assets.open(path)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean existsAsset(String name) {
        return assetExists(assetPath(name));
    }

    /**
     * Returns null when the asset cannot be opened.
     */
    @Override
    public InputStream openStream(String name) {
        try {
            // assetPath has already resolved the extension, so a name given without one still
            // opens an image asset.
            return assets.open(assetPath(name));
        } catch (IOException e) {
            Log.w("Watch:ResourceManager", "no asset : " + name);
            return null;
        }
    }

    /**
     * A family is an asset font when res/fonts holds a file of that name; null otherwise.
     */
    @Override
    public Typeface loadTypeface(String family) {
        for (String extension : fontExtensions) {
            // .ttf is tried before .otf, so when both files exist the .ttf one is used.
            String path = joinPath(ASSET_ROOT, "fonts", family + extension);
            if (assetExists(path)) {
                return typefaceAt(path);
            }
        }
        return null;
    }

    public Typeface typefaceAt(String path) {
        return Typeface.createFromAsset(assets, path);
    }

    @Override
    public Bitmap decodeBitmap(String fileName) {
        InputStream stream = openStream(fileName);
        if (stream == null) {
            return null;
        }
        // try (stream) closes the stream once decoding ends. BitmapFactory returns null for
        // undecodable data, and that null is passed through.
        try (stream) {
            return BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public ImageDecoder.Source getImageSource(String fileName) {
        String path = assetPath(fileName);
        // Checking existence first turns a missing asset into null rather than a source whose
        // failure would surface only when it is decoded.
        return assetExists(path) ? ImageDecoder.createSource(assets, path) : null;
    }

    @Override
    public Bitmap loadBitmapFromAsset(String assetPath) {
        // The path serves as both of the first two arguments, with -1 for both dimensions.
        return loadBitmap(assetPath, assetPath, -1, -1);
    }

    @Override
    public Bitmap loadScaledBitmap(String key, int width, int height) {
        return loadBitmap(key, key, width, height);
    }

    @Override
    public LottieDrawable loadAnimation(String key, int width, int height) {
        InputStream stream = openStream(key);
        // A missing stream becomes a failed LottieResult carrying FileNotFoundException, so
        // buildLottieDrawable gets one result type in both cases.
        LottieResult<LottieComposition> result = (stream == null)
                ? new LottieResult<>(new FileNotFoundException(key))
                : LottieCompositionFactory.fromJsonInputStreamSync(stream, key);
        return buildLottieDrawable(result, width, height);
    }

    @Override
    public XmlPullParser openXml() {
        // When watchface.xml is missing, openStream's null goes straight to parseXml.
        return parseXml(openStream(WATCHFACE_XML));
    }
}
