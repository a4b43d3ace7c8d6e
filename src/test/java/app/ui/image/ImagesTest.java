/*
 * Builds a small watch-face package at test time and checks how its images load, animate and draw
 * under Robolectric's native graphics. setUp writes PNG, GIF, WebP and Lottie assets plus a face
 * layout and a font into a temporary zip, then serves it through a context whose AssetManager
 * reads that zip. AssetResourceManager and EditorHost are shared by every test. The load helper
 * drives an AsyncImageProperty until it reports two states, and pixel samples the centre of an 8x6
 * render. The gif and webp helpers assemble animated files byte by byte, because the platform
 * encoder writes only still images.
 */
package app.ui.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import app.drawable.AssetDrawableProvider;
import app.resource.AssetResourceManager;
import app.resource.ResourceManager;
import app.template.property.CustomResource;
import app.template.property.PlainProperty;
import app.template.property.TemplateProperty;
import app.template.property.TextElement;
import app.ui.image.loader.AsyncImageProperty;
import app.ui.image.loader.FrameImageNode;
import app.ui.image.loader.ImageLoadListener.LoadState;
import app.ui.image.loader.drawable.AnimationDrawableBase;
import app.ui.image.loader.drawable.FramesAnimationDrawable;
import app.ui.image.loader.drawable.GifAnimationDrawable;
import app.ui.image.loader.drawable.LottieDrawable;
import app.ui.image.loader.drawable.WebpAnimationDrawable;
import app.watch.face.EditorHost;
import app.watch.face.data.LocaleRegistry;
import com.watchface.engine.WatchFace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Images of a watch face whose assets (res/...) are built here into a package file. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagesTest {
    /**
     * Expected colours for the first and second frame of every test animation.
     */
    static final int RED = Color.RED, BLUE = Color.BLUE;
    /**
     * An 8x6 Lottie scene with one rectangle whose fill switches colour at frame 10 of a 30-frame
     * loop, so progress 0.5 lands on the second colour.
     */
    static final String LOTTIE = "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":8,\"h\":6,\"layers\":[{\"ind\":1,"
            + "\"ty\":4,\"ks\":{\"p\":{\"a\":0,\"k\":[4,3,0]}},\"ip\":0,\"op\":30,\"st\":0,\"shapes\":["
            + "{\"ty\":\"rc\",\"d\":1,\"s\":{\"a\":0,\"k\":[8,6]},\"p\":{\"a\":0,\"k\":[0,0]},\"r\":{\"a\":0,\"k\":0}},"
            + "{\"ty\":\"fl\",\"o\":{\"a\":0,\"k\":100},\"c\":{\"a\":1,\"k\":[{\"t\":0,\"s\":[1,0,0,1],\"h\":1},"
            + "{\"t\":10,\"s\":[0,0,1,1],\"h\":1}]}}]}]}";

    /**
     * Reads from the temporary package that setUp builds; it is rebuilt for each test.
     */
    AssetResourceManager resources;
    EditorHost host;

    @Before
    public void setUp() throws Exception {
        // The bitmap cache is a static field shared by every test in the JVM, so bitmaps decoded
        // from an earlier test's package could otherwise be returned here.
        ResourceManager.bitmapCache.evictAll();
        Context app = RuntimeEnvironment.getApplication();
        File apk = File.createTempFile("face", ".apk");
        apk.deleteOnExit();
        // The zip must be closed before the AssetManager opens it, which is why the try block ends
        // before the asset path is added.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            put(zip, "red.png", png(RED));
            put(zip, "blue.png", png(BLUE));
            put(zip, "anim.gif", gif());
            put(zip, "anim.webp", webp(RED, BLUE));
            put(zip, "anim.json", LOTTIE.getBytes());
            // Left part: a two-frame red/blue list on a repeating timed animation. Right part: a
            // GIF that does not exist, with "blue" as its placeholder.
            put(zip, "watchface.xml", ("<WatchFace width=\"16\" height=\"6\"><PartImageNode width=\"8\" height=\"6\">"
                    + "<AsyncImageProperty><FramesAnimationDrawable source=\"red\" width=\"8\" height=\"6\" "
                    + "framePaths=\"red,blue\"/><TimedAnimation duration=\"1\" repeat=\"-1\"/>"
                    + "</AsyncImageProperty></PartImageNode><PartImageNode x=\"8\" width=\"8\" height=\"6\">"
                    + "<AsyncImageProperty placeholder=\"blue\"><GifAnimationDrawable source=\"none.gif\" width=\"8\" "
                    + "height=\"6\"/></AsyncImageProperty></PartImageNode></WatchFace>").getBytes());
            // The font is copied from the project's own resources so loadTypeface has a real file
            // under fonts/.
            put(zip, "fonts/Face.ttf", java.nio.file.Files.readAllBytes(new File("src/main/res/font/moxie.ttf").toPath()));
        }
        // Reflection builds an AssetManager over the zip alone, so the face reads only the assets
        // written above.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        // Only getAssets is overridden. Everything else, such as resources and system services,
        // still comes from the application context.
        Context target = new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
        resources = new AssetResourceManager(app, target);
        host = new EditorHost(app, resources, new LocaleRegistry(), EditorHost.HostMode.WATCHFACE);
    }

    @Test
    public void eachAnimatedKindShowsFirstThenLaterFrame() {
        // The source and first frame are red. "blue" has no extension, so this also checks that a
        // bare name resolves to blue.png.
        FramesAnimationDrawable frames = new FramesAnimationDrawable("red.png", 8, 6, host);
        frames.framePaths.addAll(Arrays.asList("red.png", "blue"));
        // One repeat makes the frame list loop the same way as the other kinds for the progress
        // values below.
        frames.repeatCount = 1;
        for (AnimationDrawableBase animation : new AnimationDrawableBase[] {
                new GifAnimationDrawable("anim.gif", 8, 6, host),
                new WebpAnimationDrawable("anim.webp", 8, 6, host),
                new LottieDrawable("anim.json", 8, 6, host), frames}) {
            // A fresh property per kind keeps each animation's load states separate.
            AsyncImageProperty image = new AsyncImageProperty(null, null, false);
            assertEquals(Arrays.asList(LoadState.LOADING_STARTED, LoadState.LOADING_DONE), load(image, animation));
            assertEquals(animation.getClass().getSimpleName(), RED, pixel(image.getDrawable(8, 6)));
            // Progress is a fraction of one loop. With two frames, 0.5 selects the second frame,
            // and for Lottie it is frame 15, past the colour switch at 10.
            animation.setProgress(0.5f);
            assertEquals(animation.getClass().getSimpleName(), BLUE, pixel(image.getDrawable(8, 6)));
            // The next loop starts over; a loop's last tick (past 1) returns.
            animation.setProgress(0.3f);
            assertEquals(animation.getClass().getSimpleName(), RED, pixel(image.getDrawable(8, 6)));
            // Progress past 1 is followed by a return to an earlier point below, so the alpha must
            // survive that backward step.
            animation.setProgress(1.1f);
            // an earlier frame keeps the alpha that the drawable was given
            animation.setAlpha(0);
            animation.setProgress(0.3f);
            assertEquals(animation.getClass().getSimpleName(), 0, pixel(image.getDrawable(8, 6)));
        }
    }

    @Test
    public void loadedFaceImageFollowsItsTimedAnimation() throws Exception {
        // The face reads watchface.xml from the resources, so its two parts are the ones written
        // in setUp.
        WatchFace face = new WatchFace(RuntimeEnvironment.getApplication(), resources, 16, 6);
        Bitmap screen = Bitmap.createBitmap(16, 6, Bitmap.Config.ARGB_8888);
        List<Integer> seen = new ArrayList<>();
        // The loop stops as soon as the left part shows blue, or after 60 steps of about 2 seconds
        // in all.
        for (int i = 0; i < 60 && !seen.contains(BLUE); i++) {
            // The real sleep lets background decoding run, and idleFor advances the main looper's
            // clock so the timed animation sees time pass.
            Thread.sleep(33);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(33));
            face.draw(new Canvas(screen));
            // (4,3) is the centre of the left 8-wide part, and (12,3) is the centre of the right
            // part, which starts at x=8.
            seen.add(screen.getPixel(4, 3));
            // A missing image shows its placeholder while it loads and once it failed.
            assertEquals(BLUE, screen.getPixel(12, 3));
        }
        // The frame list shows its first image, then the second as the animation runs.
        assertEquals(RED, (int) seen.stream().filter(c -> c != 0).findFirst().get());
        // The loop ends on blue, so the last sample is the second frame unless all 60 steps passed
        // without reaching it.
        assertEquals(BLUE, (int) seen.get(seen.size() - 1));
        face.destroy();
    }

    @Test
    public void missingFileFailsAndKeepsPlaceholder() {
        // A plain colour drawable serves as the placeholder, so assertSame can check that the same
        // object is handed back after the failure.
        Drawable placeholder = new ColorDrawable(Color.GRAY);
        AsyncImageProperty image = new AsyncImageProperty(null, placeholder, true);
        assertEquals(Arrays.asList(LoadState.LOADING_STARTED, LoadState.LOADING_FAILED),
                load(image, new GifAnimationDrawable("missing.gif", 8, 6, host)));
        assertFalse(image.isReady());
        assertSame(placeholder, image.getDrawable(8, 6));
    }

    @Test
    public void partSwitchesImageOnTap() {
        PartImageNode part = new PartImageNode(null);
        // Bounds are left, top, right, bottom: 8x6 pixels from (2,2), with the right and bottom
        // edges exclusive.
        part.setBounds(2, 2, 10, 8);
        part.image = new FrameImageNode(part);
        // With the part as the listener, a frame change reaches the part, so the next draw shows
        // it.
        part.image.listener = part;
        part.image.addFrame(new AssetDrawableProvider("red", resources));
        part.image.addFrame(new AssetDrawableProvider("blue.png", resources));
        // Registering the image under "tap" lets host.actions.run switch its frame the same way a
        // face action would.
        host.actions.register("tap", part.image);
        Bitmap screen = Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888);
        part.draw(new Canvas(screen));
        // (9,7) is the last pixel inside the part, and (1,1) lies outside it, so it stays
        // transparent.
        assertEquals(RED, screen.getPixel(9, 7));
        assertEquals(0, screen.getPixel(1, 1));
        host.actions.run("tap");
        part.draw(new Canvas(screen));
        // One tap advances from the red frame to the blue one. The corner pixel shows it is drawn
        // at the part's own origin.
        assertEquals(BLUE, screen.getPixel(2, 2));
    }

    @Test
    public void resourceManagerRules() throws Exception {
        // Bitmaps are resized to the request; missing files give no drawable.
        Drawable small = resources.createDrawable("blue.png", 4, 3);
        // The drawable's bounds take the requested 4x3, not the 8x6 of the file.
        assertEquals(4, small.getBounds().width());
        assertEquals(3, resources.loadScaledBitmap("blue.png", 4, 3).getHeight());
        assertNull(resources.createDrawable("none.png", 4, 3));
        // Lottie keeps its aspect ratio inside the box: 8x6 into 4x4 is scaled by 0.5.
        assertEquals(3, resources.loadAnimation("anim.json", 4, 4).getIntrinsicHeight());
        // A missing Lottie file still gives a drawable, only one without a composition, unlike the
        // null returned for a missing bitmap.
        assertNull(resources.loadAnimation("none.json", 4, 4).getComposition());
        // The first start tag of the package's layout XML is its root element.
        assertEquals("WatchFace", nextTag(resources));
        // Asset fonts by family from res/fonts; a family without a file is none.
        assertNotNull(resources.loadTypeface("Face"));
        assertNull(resources.loadTypeface("None"));
    }

    @Test
    public void prefixedStringAndPluralResolve() {
        PlainProperty label = new PlainProperty(null);
        label.localeResolver = resources;
        // The prefixed key resolves to "Steps" once setupLocale runs, while the bare name given to
        // getStringResource below comes back as "STEPS".
        label.setText("WFS_ML_STEPS");
        label.setupLocale(new LocaleRegistry());
        assertEquals("Steps", label.getText());
        assertEquals("STEPS", resources.getStringResource("STEPS"));

        TemplateProperty count = new TemplateProperty(null, "PLURALS_STEPS", true);
        // costomResource gives the template access to the package's resources for plural lookup.
        count.costomResource = new CustomResource(resources);
        // The element "3" is the count, and it selects the "3 steps" form of PLURALS_STEPS.
        List<TextElement> text = count.copyWithItem(new ArrayList<>(List.of(new TextElement("3"))));
        assertEquals("3 steps", text.get(0).text);
    }

    static String nextTag(AssetResourceManager resources) throws Exception {
        // nextTag skips the XML prolog and whitespace up to the first start tag, so getName
        // returns the root element's name.
        var parser = resources.openXml();
        parser.nextTag();
        return parser.getName();
    }

    /**
     * Adds the animation to the image, then waits until its listener has seen two load states. If
     * loading never finishes, fewer states come back, and the caller's list comparison reports it.
     */
    static List<LoadState> load(AsyncImageProperty image, AnimationDrawableBase animation) {
        List<LoadState> states = new ArrayList<>();
        image.listeners.add((source, state) -> states.add(state));
        image.addFrame(animation);
        // 500 rounds of 10 ms cap the wait at about 5 seconds.
        for (int i = 0; i < 500 && states.size() < 2; i++) {
            // Listener callbacks posted to the main looper run only when it is idled, and the
            // sleep gives loader threads time to finish.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Wrapping the interruption keeps this helper free of checked exceptions, so each
                // test can call it inline.
                throw new AssertionError(e);
            }
        }
        return states;
    }

    /**
     * Every image here is 8x6, so (4,3) is its centre and lies away from edge effects of scaling.
     */
    static int pixel(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(4, 3);
    }

    static void put(ZipOutputStream zip, String name, byte[] bytes) throws Exception {
        // Entries go under assets/res/, which makes a name such as "red.png" reachable by the
        // resource manager under that folder.
        zip.putNextEntry(new ZipEntry("assets/res/" + name));
        zip.write(bytes);
        zip.closeEntry();
    }

    /**
     * Encodes a one-colour 8x6 bitmap in the given format; the animated formats reuse it for their
     * frames.
     */
    static byte[] compress(int color, Bitmap.CompressFormat format) {
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, 100, out);
        return out.toByteArray();
    }

    static byte[] png(int color) {
        return compress(color, Bitmap.CompressFormat.PNG);
    }

    /** An animated WebP: the VP8L chunk of a still WebP per frame, 100 ms each, no blending. */
    static byte[] webp(int... colors) {
        // Little-endian order matches RIFF's integer fields. The 4096-byte buffer bounds the whole
        // file, and more frames than fit would throw BufferOverflowException.
        ByteBuffer out = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is written as 0 here and patched once every chunk has been written.
        out.put("RIFF".getBytes()).putInt(0).put("WEBP".getBytes());
        out.put("VP8X".getBytes()).putInt(10).putInt(0x12).put(new byte[] {7, 0, 0, 5, 0, 0});
        out.put("ANIM".getBytes()).putInt(6).putInt(0).putShort((short) 0);
        for (int color : colors) {
            byte[] still = compress(color, Bitmap.CompressFormat.WEBP_LOSSLESS);
            // ISO-8859-1 maps each byte to one char, so the string index of "VP8L" equals its byte
            // offset in the encoded still.
            int at = new String(still, java.nio.charset.StandardCharsets.ISO_8859_1).indexOf("VP8L");
            // The frame chunk's size counts its 16 header bytes plus the still's bytes from the
            // VP8L chunk to the end. The still's own RIFF and WEBP header is dropped.
            out.put("ANMF".getBytes()).putInt(16 + still.length - at).put(new byte[6])
                    .put(new byte[] {7, 0, 0, 5, 0, 0, 100, 0, 0, 2}).put(still, at, still.length - at);
        }
        // The RIFF size counts every byte after the 8 bytes of "RIFF" and the size field itself,
        // hence position minus 8 at offset 4.
        out.putInt(4, out.position() - 8);
        // Only the bytes written so far are kept, not the rest of the 4096-byte backing array.
        return Arrays.copyOf(out.array(), out.position());
    }

    /** A two-frame 8x6 GIF (red, then blue), 4-colour palette, 3-bit LZW codes with a clear code every two pixels. */
    public static byte[] gif() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {'G', 'I', 'F', '8', '9', 'a', 8, 0, 6, 0, (byte) 0x81, 0, 0,
                0, 0, 0, (byte) 255, 0, 0, 0, 0, (byte) 255, 0, 0, 0});
        // Each frame's pixel code is its frame number, so frame 1 uses palette entry 1 and frame 2
        // uses entry 2.
        for (int frame = 1; frame <= 2; frame++) {
            out.writeBytes(new byte[] {0x21, (byte) 0xF9, 4, 0x04, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 8, 0, 6, 0, 0, 2});
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            // acc holds unwritten bits, and bits counts how many are valid. Codes are appended
            // above the existing bits, least significant first.
            int acc = 0, bits = 0;
            // i runs over the 48 pixels of 8x6. Even pixels are preceded by a clear code, and the
            // extra step at i == 48 writes the closing code.
            for (int i = 0; i <= 48; i++) {
                int[] codes = i == 48 ? new int[] {5} : i % 2 == 0 ? new int[] {4, frame} : new int[] {frame};
                for (int code : codes) {
                    acc |= code << bits;
                    // Each time 8 or more bits are pending, the low byte is emitted and shifted
                    // out. Three codes, for example, make 9 bits: one byte is written and 1 bit
                    // carries over.
                    for (bits += 3; bits >= 8; bits -= 8, acc >>>= 8) {
                        data.write(acc & 0xFF);
                    }
                }
            }
            // Writes the leftover partial byte. In total 73 codes of 3 bits make 219 bits, so the
            // data fits one sub-block and the single length byte below.
            data.write(acc & 0xFF);
            out.write(data.size());
            out.writeBytes(data.toByteArray());
            out.write(0);
        }
        out.write(0x3B);
        return out.toByteArray();
    }
}
