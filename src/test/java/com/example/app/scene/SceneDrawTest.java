/*
 * Draws scenes built in code into a 100x100 bitmap and checks pixels for layer placement,
 * rotation, opacity, visibility, tree order, ambient filtering, cache invalidation and effects.
 * rect builds a layer holding one filled rectangle whose colour comes from a ColorOperation. scene
 * starts from a black background, and draw renders the requested scene layer kinds into a fresh
 * bitmap each time. assertPixel compares only RGB within 8 per channel, so blending and rounding
 * do not fail a check.
 */
package com.example.app.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.example.app.display.ScreenMode;

import app.effect.FillEffect;
import app.effect.HslEffect;
import app.effect.HsvEffect;
import app.effect.MaskGroupEffect;
import app.watch.face.data.core.FieldValue;
import watch.shapes.ShapeRenderer;
import watch.shapes.model.ColorOperation;
import watch.shapes.model.RectShape;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;

/** Drawing a scene built in code: places, rotation, opacity, order, caching and effects. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SceneDrawTest {

    static ShapeRenderer rect(Node parent, int x, int y, int w, int h, int color) {
        // Bounds are given relative to the parent. The rectangle fills the layer, and the layer
        // listens to the shape so shape changes reach it.
        ShapeRenderer layer = new ShapeRenderer(parent);
        layer.setBounds(x, y, x + w, y + h);
        RectShape shape = new RectShape(layer, Paint.Style.FILL, Paint.Cap.BUTT, 0);
        shape.listener = layer;
        // The operation attaches itself to the shape, which is why its result is not kept.
        new ColorOperation(shape, color);
        return layer;
    }

    static SceneRenderer scene() {
        SceneRenderer sr = new SceneRenderer(100, 100);
        sr.background.color = Color.valueOf(Color.BLACK);
        return sr;
    }

    static Bitmap draw(SceneRenderer sr, EnumSet<SceneLayer> layers) {
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // A new bitmap per call means no pixels carry over between draws, except through the
        // renderer's own caches.
        sr.draw(new Canvas(b), layers);
        return b;
    }

    static void assertPixel(int expected, Bitmap b, int x, int y) {
        int p = b.getPixel(x, y);
        String msg = String.format("pixel %d,%d is %08x, want %08x", x, y, p, expected);
        // Alpha is ignored, and the tolerance below 8 absorbs blending such as 128/255 opacity.
        assertTrue(msg, Math.abs(Color.red(p) - Color.red(expected)) < 8
                && Math.abs(Color.green(p) - Color.green(expected)) < 8
                && Math.abs(Color.blue(p) - Color.blue(expected)) < 8);
    }

    @Test
    public void drawsVisibleLayersAtPlaceRotationOpacityInTreeOrder() {
        SceneRenderer sr = scene();
        Layer group = new GroupNode(sr.rootNode) { };
        group.setBounds(10, 10, 60, 60);
        rect(group, 5, 5, 20, 10, Color.RED);                  // screen 15..35 x 15..25
        // At 20 inside the group, green covers screen x 30..40, overlapping red's 15..35, so
        // (33,20) shows which sibling drew last.
        rect(group, 20, 5, 10, 10, Color.GREEN);               // later sibling draws over red
        Layer turned = rect(sr.rootNode, 50, 50, 40, 10, Color.BLUE);
        // Unrotated, the bar would cover (70,55). After turning, that point is black and (45,70)
        // is blue.
        turned.properties.values.put("rotation", 90f);         // about 0,0: screen 40..50 x 50..90
        turned.applyTransform();
        Layer faded = rect(sr.rootNode, 60, 0, 20, 20, Color.WHITE);
        // 128 of 255 over black gives roughly 128 grey.
        faded.properties.values.put("opacity", 128f);
        faded.applyTransform();
        // The hidden yellow layer would cover (10,90), which must stay black.
        rect(sr.rootNode, 0, 80, 20, 20, Color.YELLOW).setVisible(false);

        Bitmap b = draw(sr, EnumSet.allOf(SceneLayer.class));
        assertPixel(Color.RED, b, 20, 20);
        assertPixel(Color.GREEN, b, 33, 20);
        assertPixel(Color.BLACK, b, 40, 20);
        assertPixel(Color.BLUE, b, 45, 70);
        assertPixel(Color.BLACK, b, 70, 55);
        assertPixel(Color.rgb(128, 128, 128), b, 70, 10);
        assertPixel(Color.BLACK, b, 10, 90);

        // Only the requested kinds are drawn: here the background alone.
        Bitmap bg = draw(sr, EnumSet.of(SceneLayer.BACKGROUND));
        assertPixel(Color.BLACK, bg, 20, 20);
    }

    @Test
    public void ambientLayersAreCollectedApartFromInteractiveOnes() {
        SceneRenderer sr = scene();
        Layer hand = rect(sr.rootNode, 0, 0, 10, 10, Color.RED);
        hand.ambient = true;
        hand.sceneLayer = SceneLayer.ANALOG_HANDS_HOUR;
        Layer other = rect(sr.rootNode, 0, 0, 10, 10, Color.RED);
        other.sceneLayer = SceneLayer.ANALOG_HANDS_MIN;

        // Only the hour hand is ambient, so the ambient query lists only its layer kind.
        assertEquals(Collections.singletonList(SceneLayer.ANALOG_HANDS_HOUR),
                sr.getVisibleNodes(ScreenMode.AMBIENT));
        // collectNodes keeps the nodes of the listed kinds that match the mode: the ambient hand
        // for AMBIENT, the other for INTERACTIVE.
        assertEquals(Collections.singletonList(hand), sr.collectNodes(
                Arrays.asList(SceneLayer.ANALOG_HANDS_HOUR, SceneLayer.ANALOG_HANDS_MIN), ScreenMode.AMBIENT));
        assertEquals(Collections.singletonList(other), sr.collectNodes(
                Arrays.asList(SceneLayer.ANALOG_HANDS_HOUR, SceneLayer.ANALOG_HANDS_MIN), ScreenMode.INTERACTIVE));
    }

    @Test
    public void cacheIsRedrawnOnlyWhenDirtyAndChangesAskForRedraw() {
        SceneRenderer sr = scene();
        ShapeRenderer layer = rect(sr.rootNode, 0, 0, 50, 50, Color.RED);
        // The first draw fills the layer's cache with red.
        assertPixel(Color.RED, draw(sr, EnumSet.allOf(SceneLayer.class)), 10, 10);
        int[] redraws = {0};
        layer.callback = () -> redraws[0]++;

        RectShape shape = (RectShape) layer.children.get(0);
        // The later green operation is added without notifying the layer, so the next draw reuses
        // the cached red.
        new ColorOperation(shape, Color.GREEN);                 // no notification: cache stays
        assertPixel(Color.RED, draw(sr, EnumSet.allOf(SceneLayer.class)), 10, 10);

        // setValue goes through the shape's listener, the layer, which marks it dirty and calls
        // the redraw callback once. The next draw then picks up green.
        shape.setValue("thickness", new FieldValue(0f));        // notifies: dirty + redraw request
        assertEquals(1, redraws[0]);
        assertPixel(Color.GREEN, draw(sr, EnumSet.allOf(SceneLayer.class)), 10, 10);
    }

    @Test
    public void effectsRenderOffscreenInOrderAndSetValueRedraws() {
        SceneRenderer sr = scene();
        ShapeRenderer layer = rect(sr.rootNode, 0, 0, 40, 40, Color.WHITE);
        FillEffect fill = new FillEffect(layer, Color.rgb(0, 255, 255));
        MaskGroupEffect mask = new MaskGroupEffect(layer);
        // The mask layer is 20 wide, so it covers the left half of the 40-wide layer and reaches
        // below it to y=60.
        ShapeRenderer maskLayer = rect(sr.rootNode, 0, 0, 20, 60, Color.WHITE);
        maskLayer.renderStates = EnumSet.of(Layer.RenderState.MASK);
        mask.layers.add(maskLayer);
        // Fill runs before the mask, so the cyan fill is what the mask cuts.
        layer.effects.add(fill);
        layer.effects.add(mask);
        Layer lighter = rect(sr.rootNode, 60, 60, 20, 20, Color.RED);
        lighter.effects.add(new HslEffect(lighter, 0, 0, 50));  // lightness +50%
        Layer grey = rect(sr.rootNode, 60, 0, 20, 20, Color.RED);
        grey.effects.add(new HsvEffect(grey, 0, 0, 100));       // saturation 0: red's luma

        Bitmap b = draw(sr, EnumSet.allOf(SceneLayer.class));
        assertPixel(Color.CYAN, b, 10, 10);                     // filled, inside the mask
        assertPixel(Color.BLACK, b, 30, 10);                    // masked out
        assertPixel(Color.BLACK, b, 10, 50);                    // the mask layer itself is not drawn
        // Lightness +50% moves red (255,0,0) halfway to white, about (255,128,128).
        assertPixel(Color.rgb(255, 128, 128), b, 70, 70);
        // Removing saturation leaves red's luma, 0.299 x 255, about 76 in each channel.
        assertPixel(Color.rgb(76, 76, 76), b, 70, 10);

        int[] redraws = {0};
        layer.callback = () -> redraws[0]++;
        // With blue at 0, cyan (0,255,255) becomes green (0,255,0). The change notifies the layer,
        // so the callback counts one redraw.
        fill.setValue(FillEffect.FillParams.PARAM_BLUE, new FieldValue(0f));
        assertEquals(1, redraws[0]);
        assertPixel(Color.GREEN, draw(sr, EnumSet.allOf(SceneLayer.class)), 10, 10);
    }
}
