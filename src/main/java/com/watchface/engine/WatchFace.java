/*
 * Runs one watch face. The constructor wires the editor host, data context and complication feed,
 * and loads the face's XML into the scene renderer through WatchFaceLoader. It then sets
 * interactive mode and the current time, marks the face ready and picks an offload controller from
 * the ambient layers. After that, setTime, tick and refresh push data in, and setAmbient and
 * setVisible switch mode and pause the host. draw renders a frame, tap hit-tests the scene, and
 * node redraw requests go through requestRedraw to redrawListener until destroy.
 */
package com.watchface.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.SystemClock;

import app.display.offload.AnalogOffloadController;
import app.display.offload.DigitalOffloadController;
import app.display.offload.DisplayOffloadController;
import app.display.stats.FpsStats;
import app.resource.ResourceManager;
import app.template.property.FontCache;
import app.text.TextLayer;
import app.watch.face.ComplicationFeed;
import app.watch.face.EditorHost;
import app.watch.face.WatchfaceContext;
import app.watch.face.data.LocaleRegistry;
import app.watch.face.data.core.DataType;
import app.watch.model.BaseModel;

import com.example.app.RedrawListener;
import com.example.app.TouchEvent;
import com.example.app.scene.Layer;
import com.example.app.scene.Renderer;
import com.example.app.scene.RootNode;
import com.example.app.scene.SceneLayer;
import com.example.app.scene.SceneRenderer;

import watch.animation.FrameTimer;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * A running watch face for one surface size: loads res/watchface.xml from the target package
 * into a scene, feeds it the time and the models' data, and draws it on request.
 */
public class WatchFace implements RedrawListener {

    /**
     * What the offload controllers draw from: the scene renderer and screen-size snapshots of it.
     */
    public class RenderHost {
        public final Renderer renderer;

        public RenderHost(Renderer renderer) {
            this.renderer = renderer;
        }

        /**
         * A new screen-size bitmap with only the given scene layers drawn.
         */
        public Bitmap render(EnumSet<SceneLayer> layers) {
            // The cast holds because the constructor always passes its SceneRenderer; each call
            // makes a new bitmap, which belongs to the caller.
            SceneRenderer sr = (SceneRenderer) renderer;
            Bitmap bitmap = Bitmap.createBitmap(sr.width, sr.height, Bitmap.Config.ARGB_8888);
            sr.draw(new Canvas(bitmap), layers);
            return bitmap;
        }
    }

    public final Context context;
    public final ResourceManager resources;
    public final LocaleRegistry registry = new LocaleRegistry();
    public final EditorHost host;
    public final WatchfaceContext watchfaceContext;
    public final ComplicationFeed complications;
    public final FrameTimer frameTimer = new FrameTimer();
    public final SceneRenderer renderer;
    public final RenderHost renderHost;
    /** The FPS counter drawn over each frame while Layer.DEBUG is on. */
    public final FpsStats fps = new FpsStats();
    /** The layers and text layers the loader created. */
    public final List<Layer> layers = new ArrayList<>();
    public final List<TextLayer> textLayers = new ArrayList<>();
    /** The layers written visible="false": hidden in both modes. */
    public final Set<Layer> hiddenLayers = new HashSet<>();
    public DisplayOffloadController offload;
    /** Whether the offload controller took the current ambient layout (else the face draws it). */
    public boolean offloaded = false;
    /** Told whenever the face needs a new frame (the Engine). */
    public RedrawListener redrawListener;
    public boolean ready = false;
    public boolean ambient = false;
    public boolean visible = true;

    public WatchFace(Context context, ResourceManager resources, int width, int height) {
        this.context = context;
        this.resources = resources;
        host = new EditorHost(context, resources, registry, EditorHost.HostMode.WATCHFACE);
        watchfaceContext = new WatchfaceContext(host);
        watchfaceContext.addModels(true);
        complications = new ComplicationFeed(watchfaceContext);
        // This field is static, so it holds the resources of the most recently constructed face.
        FontCache.resourceManager = resources;
        renderer = new SceneRenderer(width, height);
        renderHost = new RenderHost(renderer);
        try {
            new WatchFaceLoader(this).load(resources.openXml());
        } catch (Exception e) {
            // Any load failure, including a missing XML, ends the constructor with an
            // IllegalStateException that keeps the cause.
            throw new IllegalStateException("cannot load watchface.xml: " + e.getMessage(), e);
        }
        renderer.rootNode.dumpTree();
        // This runs while offload is still null, so here it sets only layer visibility, models,
        // host pause and text layout.
        setAmbient(false);
        tick();
        ready = true;
        // Created last, after the loader has filled layers and their ambient flags.
        offload = createOffload();
    }

    /**
     * The analog controller for ambient hour and minute hands, else the digital one for ambient
     * digit layers; null when the face has neither.
     */
    public DisplayOffloadController createOffload() {
        EnumSet<SceneLayer> types = EnumSet.noneOf(SceneLayer.class);
        for (Layer layer : layers) {
            if (layer.ambient) types.add(layer.sceneLayer);
        }
        DisplayOffloadController controller = null;
        // Analog takes precedence: a face whose ambient layers include both an ANALOG_HANDS_ and a
        // DIGITAL_CLOCK_ scene layer gets the analog controller.
        if (types.stream().anyMatch(t -> t.name().startsWith("ANALOG_HANDS_"))) {
            controller = new AnalogOffloadController(context, this);
        } else if (types.stream().anyMatch(t -> t.name().startsWith("DIGITAL_CLOCK_"))) {
            controller = new DigitalOffloadController(context, this);
        }
        if (controller != null) {
            // Of the types the controller can take, it gets only those the face actually has among
            // its ambient layers.
            for (SceneLayer t : controller.getRequiredTypes()) {
                if (types.contains(t)) controller.addComponent(t);
            }
        }
        return controller;
    }

    @Override
    public void requestRedraw() {
        // Requests are dropped while no listener is set, which is before the engine attaches one
        // and after destroy.
        if (redrawListener != null) redrawListener.requestRedraw();
    }

    /**
     * Sets the clock and brings the scene up to it at once: the time fields tell their hands and
     * texts, and the text layers lay out their new text.
     */
    public void setTime(ZonedDateTime time) {
        registry.setTime(time);
    }

    /** Sets the clock to the system's time. */
    public void tick() {
        setTime(ZonedDateTime.ofInstant(Instant.ofEpochMilli(System.currentTimeMillis()), ZoneId.systemDefault()));
    }

    /**
     * Reads the time and every model's data again.
     */
    public void refresh() {
        registry.onDataChanged(Arrays.asList(DataType.values()));
        tick();
    }

    /**
     * Draws a frame: in ambient the offload controller's picture when it has one, else the layers
     * of the current mode.
     */
    public void draw(Canvas canvas) {
        // A full draw follows when the face is not offloaded or when drawAmbient returns false.
        // All scene layers are passed because layer visibility already selects the current mode's
        // layers.
        if (ambient && offload != null && offloaded && offload.drawAmbient(canvas, registry.zoned)) {
            return;
        }
        renderer.draw(canvas, EnumSet.allOf(SceneLayer.class));
        fps.onFrame(canvas, SystemClock.uptimeMillis());
    }

    /**
     * A tap at screen point x, y: the topmost selectable layer under it gets the event.
     */
    public boolean tap(int x, int y) {
        RootNode root = renderer.rootNode;
        TouchEvent event = new TouchEvent("TAP", x, y);
        Stack<Matrix> matrices = new Stack<>();
        matrices.push(new Matrix());
        // touchedNode is cleared before and after the traversal, so the result reflects only this
        // tap and no node stays marked as touched.
        root.touchedNode = null;
        root.traverseBackward((n, m) -> root.hitTest(event, new Point(x, y), n, m), root::isSelectable, matrices);
        boolean hit = root.touchedNode != null;
        root.touchedNode = null;
        return hit;
    }

    /**
     * Ambient shows the layers flagged ambient and hides the others; the background, the models
     * and the offload controller follow.
     */
    public void setAmbient(boolean ambient) {
        this.ambient = ambient;
        renderer.background.useAmbient = ambient;
        for (Layer layer : layers) {
            // Example: a layer flagged ambient shows only in ambient mode, a plain layer only in
            // interactive mode, and a layer in hiddenLayers in neither.
            layer.setVisible(layer.ambient == ambient && !hiddenLayers.contains(layer));
        }
        for (BaseModel model : registry.models) {
            model.onAmbientChanged(ambient);
        }
        // Host timing runs only while the face is interactive and visible; setVisible applies the
        // same rule.
        host.setPaused(ambient || !visible);
        if (offload != null) {
            offload.ambientMode = ambient;
            // offloaded is true only in ambient mode and only when updateLayout accepts the
            // current layout; leaving ambient mode always clears it.
            offloaded = ambient && offload.updateLayout();
        }
        for (TextLayer textLayer : textLayers) {
            // Each text layer is told of a change so it lays out again for the new mode.
            textLayer.onChanged(null);
        }
        requestRedraw();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        for (BaseModel model : registry.models) {
            model.setVisible(visible);
        }
        host.setPaused(ambient || !visible);
        // Becoming visible brings the clock up to date so the first frame shows the current time.
        if (visible) tick();
    }

    public void destroy() {
        // The face is marked not ready before anything is torn down; redrawListener is cleared
        // last, so later requestRedraw calls are dropped.
        ready = false;
        if (offload != null) offload.terminate();
        for (BaseModel model : registry.models) {
            model.onDestroy();
        }
        frameTimer.frameListeners.clear();
        frameTimer.ticker.stop();
        redrawListener = null;
    }
}
