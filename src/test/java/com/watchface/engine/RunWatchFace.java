/*
 * Runs the watch face service under Robolectric on a 450x450 surface and writes an interactive PNG
 * and an ambient PNG. start chooses either the app's own service or FileWatchFaceService. The
 * latter serves the watch face file, and the images and fonts beside it, from disk through the
 * static xml field, which must be set before the service is created. start then creates the
 * engine, sizes its surface and marks it visible. frame draws the face into a new bitmap, and
 * other tests reuse both start and frame.
 */
package com.watchface.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.SystemClock;

import app.resource.AssetResourceManager;
import app.resource.ResourceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.Instant;

/**
 * The start command: runs the watch face service at 450x450 and writes a frame and an ambient
 * frame as PNGs.
 * mvn -B -q test -Dtest=RunWatchFace [-Dwatchface.xml=path/watchface.xml] [-Dwatchface.png=out.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w450dp-h450dp-round-mdpi")
public class RunWatchFace {

    /** The service over a watch face file (its images and fonts next to it) instead of the assets. */
    public static class FileWatchFaceService extends WatchFaceService {
        /**
         * Shared between start and createResources. start creates this service only after setting
         * the field to a non-null file.
         */
        static File xml;

        @Override
        public ResourceManager createResources() {
            // Every resource resolves against the directory that holds the watch face file.
            File dir = xml.getAbsoluteFile().getParentFile();
            return new AssetResourceManager(getApplicationContext(), this) {
                File file(String path) {
                    // Strips ASSET_ROOT and the one separator after it. The WATCHFACE_XML name
                    // maps to the given file's own name, and any other name is looked up relative
                    // to the same directory. For example, with /tmp/face.xml, an asset path ending
                    // in red.png becomes /tmp/red.png.
                    String name = path.substring(ASSET_ROOT.length() + 1);
                    return new File(dir, name.equals(WATCHFACE_XML) ? xml.getName() : name);
                }

                @Override
                public boolean assetExists(String path) {
                    return file(path).isFile();
                }

                @Override
                public InputStream openStream(String name) {
                    try {
                        return new FileInputStream(file(assetPath(name)));
                    } catch (IOException e) {
                        return null;
                    }
                }

                @Override
                public Typeface typefaceAt(String path) {
                    // This path is already a full asset path, so it goes straight to file().
                    return Typeface.createFromFile(file(path));
                }

                @Override
                public ImageDecoder.Source getImageSource(String name) {
                    File f = file(assetPath(name));
                    // Returns null rather than a source when the image does not exist.
                    return f.isFile() ? ImageDecoder.createSource(f) : null;
                }
            };
        }
    }

    /** Starts the service's engine on a 450x450 surface; xml null runs the app's own watch face. */
    public static WatchFaceService.Engine start(String xml) {
        // Robolectric's native graphics set up their JNI tables on first use, which is not safe
        // from two threads at once: decode once here, before the face's loading threads start.
        try {
            File png = File.createTempFile("warm-up", ".png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ImageDecoder.decodeBitmap(ImageDecoder.createSource(png));
            png.delete();
        } catch (IOException e) {
            // A failed warm-up stops start, because the native decoder would not be ready.
            throw new IllegalStateException(e);
        }
        // The device's clock (which the engine's package reads, see robolectric.properties) shows
        // the time of day.
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
        // Set before setupService because creating the service's resources reads it. A null also
        // clears the file left by a previous call.
        FileWatchFaceService.xml = xml == null ? null : new File(xml);
        WatchFaceService service = xml == null ? Robolectric.setupService(WatchFaceService.class)
                : Robolectric.setupService(FileWatchFaceService.class);
        // The engine is created first, then sized, then made visible, which is the order a
        // wallpaper host uses. The 450x450 size matches the bitmaps that frame draws.
        WatchFaceService.Engine engine = (WatchFaceService.Engine) service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onSurfaceChanged(engine.getSurfaceHolder(), PixelFormat.RGBA_8888, 450, 450);
        // The wallpaper host reports the engine visible once its surface shows.
        ReflectionHelpers.setField(engine, "mReportedVisible", true);
        // This call runs after the flag is set, so the engine acts on the visible state.
        engine.onVisibilityChanged(true);
        return engine;
    }

    /**
     * Draws the face directly into a new 450x450 bitmap rather than through the surface, so each
     * call returns an independent image.
     */
    public static Bitmap frame(WatchFaceService.Engine engine) {
        Bitmap bitmap = Bitmap.createBitmap(450, 450, Bitmap.Config.ARGB_8888);
        engine.face.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Encodes at quality 100 and prints the absolute path, so the run shows where its output went.
     */
    static void write(Bitmap bitmap, String path) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + new File(path).getAbsolutePath());
    }

    @Test
    public void run() throws IOException {
        // The output defaults to target/watchface.png. When watchface.xml is unset, start receives
        // null and runs the app's own face.
        String png = System.getProperty("watchface.png", "target/watchface.png");
        WatchFaceService.Engine engine = start(System.getProperty("watchface.xml"));
        write(frame(engine), png);
        engine.onAmbientModeChanged(true, 0);
        // The regex swaps a trailing .png, or matches the empty end if there is none. So
        // target/watchface.png becomes target/watchface-ambient.png, and out becomes
        // out-ambient.png.
        write(frame(engine), png.replaceFirst("(\\.png)?$", "-ambient.png"));
        // Ends the engine so that its threads and timers do not outlive the run.
        engine.onDestroy();
    }
}
