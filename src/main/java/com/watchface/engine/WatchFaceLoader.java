/*
 * Turns the face's XML into a scene graph in two passes. First, load reads the root element's
 * design size to scale the root node. children and element then walk the tree depth-first, making
 * one object per element under its parent element's object and the nearest enclosing layer. node
 * copies the shared node attributes and records layers, text layers and hidden layers on the face.
 * Second, once the whole tree exists, wire sets redraw callbacks and change listeners, binds texts
 * to their data fields, starts the tweens and lays out the text.
 */
package com.watchface.engine;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import app.anim.ArcTween;
import app.anim.PropertyTween;
import app.anim.ValueAccessor;
import app.drawable.AssetDrawableProvider;
import app.effect.ColorEffect;
import app.effect.FillEffect;
import app.effect.HslEffect;
import app.effect.HsvEffect;
import app.effect.MaskGroupEffect;
import app.font.FontHolder;
import app.font.GlyphLoader;
import app.template.property.*;
import app.text.TextLayer;
import app.text.render.CurvedText;
import app.text.render.EllipseTextNode;
import app.text.render.TextRenderer;
import app.ui.image.PartImageNode;
import app.ui.image.loader.AsyncImageProperty;
import app.ui.image.loader.FrameImageNode;
import app.ui.image.loader.ImageLoadListener.LoadState;
import app.ui.image.loader.drawable.AnimationDrawableBase;
import app.ui.image.loader.drawable.FramesAnimationDrawable;
import app.ui.image.loader.drawable.GifAnimationDrawable;
import app.ui.image.loader.drawable.LottieDrawable;
import app.ui.image.loader.drawable.WebpAnimationDrawable;
import app.watch.face.WatchfaceContext;
import app.watch.face.data.binding.ValueBinding;
import app.watch.face.data.core.FieldValue;

import com.example.app.action.component.Feature;
import com.example.app.action.component.Selectable;
import com.example.app.data.expression.ExpressionDef;
import com.example.app.scene.AlwaysTruePredicate;
import com.example.app.scene.ExpressionNode;
import com.example.app.scene.GroupNode;
import com.example.app.scene.Layer;
import com.example.app.scene.ListenableNode;
import com.example.app.scene.Node;
import com.example.app.scene.NodeChangeListener;
import com.example.app.scene.RootNode;
import com.example.app.scene.SceneLayer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import watch.animation.AnimationListenerAdapter;
import watch.animation.SpinAnimation;
import watch.animation.TimedAnimation;
import watch.shapes.ShapeRenderer;
import watch.shapes.model.ArcShape;
import watch.shapes.model.ColorOperation;
import watch.shapes.model.DashOperation;
import watch.shapes.model.GradientOperation;
import watch.shapes.model.LineShape;
import watch.shapes.model.RadialShape;
import watch.shapes.model.RectShape;

/**
 * Builds a watch face's scene from its XML: each element creates the class it is named after,
 * its attributes are that class's constructor parameters and fields, and its children are nested
 * as the objects are. The root element WatchFace gives the design size (width, height).
 */
public class WatchFaceLoader {
    public final WatchFace face;
    public final FontHolder fontHolder;
    /** The text nodes in document order, with the data field each one shows (null for none). */
    public final Map<TextNode, String> texts = new LinkedHashMap<>();
    /**
     * Collected during parsing but started only in wire, once every node and binding exists.
     */
    public final List<PropertyTween> tweens = new ArrayList<>();
    /**
     * Set by load; every attribute helper reads from it, so the helpers return the current
     * element's values only while the parser sits on that element's start tag.
     */
    public XmlPullParser parser;
    /** The placeholder of the AsyncImageProperty being read. */
    public String placeholder;

    public WatchFaceLoader(WatchFace face) {
        this.face = face;
        // There is one FontHolder for the whole face: FontHolder elements return it, and glyph
        // elements add images to its loader.
        this.fontHolder = new FontHolder(new GlyphLoader(face.resources));
    }

    public void load(XmlPullParser parser) throws Exception {
        // A face without its XML fails here; the WatchFace constructor wraps this in an
        // IllegalStateException.
        if (parser == null) throw new XmlPullParserException("no res/watchface.xml");
        this.parser = parser;
        // Skips the prolog so the parser sits on the root element while its width and height are
        // read.
        while (parser.next() != XmlPullParser.START_TAG) { }
        RootNode root = face.renderer.rootNode;
        // Example: a 450 pixel surface with a design width of 360 gives a scale of 1.25; a missing
        // width or height falls back to the surface size, which gives a scale of 1.
        root.setScale(face.renderer.width / floatAttr("width", face.renderer.width),
                face.renderer.height / floatAttr("height", face.renderer.height));
        root.applyTransform();
        // The root is both the parent and the enclosing layer for the top-level elements.
        children(root, root);
        // Wiring waits for the whole tree, because listeners are found among ancestors and
        // bindings reach nodes anywhere in the tree.
        wire(root);
    }

    public void children(Object parent, Layer layer) throws Exception {
        // This is the depth of the element whose children are read; the loop stops at that
        // element's own end tag or at the end of the document.
        int depth = parser.getDepth();
        int type;
        while ((type = parser.next()) != XmlPullParser.END_DOCUMENT
                && !(type == XmlPullParser.END_TAG && parser.getDepth() == depth)) {
            // element consumes each child's whole subtree through its own children call, so this
            // loop sees only the start tags of direct children; text and other events are skipped.
            if (type == XmlPullParser.START_TAG) element(parent, layer);
        }
    }

    /**
     * Creates one element's object under parent (layer: the nearest enclosing layer), then its
     * children.
     */
    public void element(Object parent, Layer layer) throws Exception {
        // When the parent object is not a Node, new nodes hang from the enclosing layer instead.
        Node p = parent instanceof Node ? (Node) parent : layer;
        Object o;
        switch (parser.getName()) {
            // layers and scene
            case "GroupNode": o = new GroupNode(p) { }; break;
            case "TextLayer": o = new TextLayer(p); break;
            case "ShapeRenderer": o = new ShapeRenderer(p); break;
            case "PartImageNode": o = new PartImageNode(p); break;
            case "ExpressionNode": o = new ExpressionNode(p, new ExpressionDef(attr("expression", "")), face.registry); break;
            // Each renderer has one background; this element only sets its two colors, which are
            // black when absent, and the element's children get the background as their parent.
            case "Background":
                face.renderer.background.color = Color.valueOf(colorAttr("color", Color.BLACK));
                face.renderer.background.ambientColor = Color.valueOf(colorAttr("ambientColor", Color.BLACK));
                o = face.renderer.background;
                break;
            // Must sit inside an element whose object is a Feature; that parent receives the
            // Selectable as a listener, and the action runs through the host's actions.
            case "Selectable": o = new Selectable(attr("action", ""), face.host.actions::run); ((Feature) parent).addListener((Selectable) o); break;
            case "config": o = config(); break;
            // text
            case "TextRenderer": o = engine((TextLayer) parent, new TextRenderer(align(), boolAttr("ellipsize"), intAttr("maxLines", 1))); break;
            case "CurvedText": o = engine((TextLayer) parent, new CurvedText(layer, align(), boolAttr("ellipsize"), direction(),
                    intAttr("centerX", 0), intAttr("centerY", 0), floatAttr("zeroAlign", 0), floatAttr("stretchLength", 0), floatAttr("radius", -1))); break;
            case "EllipseTextNode": o = engine((TextLayer) parent, new EllipseTextNode(layer, align(), boolAttr("ellipsize"), direction(),
                    intAttr("centerX", 0), intAttr("centerY", 0), floatAttr("startOfAngle", 0), floatAttr("degree", 0), floatAttr("radiusX", 0), floatAttr("radiusY", 0))); break;
            case "PlainProperty": o = new PlainProperty(p); break;
            case "EmptyProperty": o = new EmptyProperty(p); break;
            case "ConcatProperty": o = new ConcatProperty(p); break;
            case "FilterProperty": o = new FilterProperty(p); break;
            case "LayoutTextNode": o = new LayoutTextNode(p); break;
            case "LowerCaseProperty": o = new LowerCaseProperty(p); break;
            case "UppercaseTextRun": o = new UppercaseTextRun(p); break;
            case "TextEffectGroup": o = new TextEffectGroup(p); break;
            case "TemplateProperty": o = new TemplateProperty(p, attr("text", ""), boolAttr("plural"));
                ((TemplateProperty) o).costomResource = new CustomResource(face.resources); break;
            case "ColorProperty": o = new ColorProperty(p, colorAttr("color", Color.WHITE)); break;
            case "NumberFormatProperty": o = new NumberFormatProperty(p, intAttr("digits", 0), attr("pattern", ""), boolAttr("grouping"), intAttr("decimals", 0)); break;
            case "AnimatedNumberRun": o = new AnimatedNumberRun(p, intAttr("index", 0), attr("percent", ""), boolAttr("dp"), intAttr("decimals", 0), face.host); break;
            case "DrawableProperty": o = new DrawableProperty(p, intAttr("width", 0), intAttr("height", 0), intAttr("leftOffset", 0),
                    intAttr("rightOffset", 0), attr("fname", ""), intAttr("alignment", 0)); break;
            case "FontFamilyRun": o = new FontFamilyRun(p, attr("face", "SYNC_TO_DEVICE"), floatAttr("textSize", 24), attr("font", ""),
                    attr("slant", ""), attr("weightName", ""), attr("variant", "")); break;
            case "IcuDateProperty": o = new IcuDateProperty(p, attr("skeleton", "AUTO"), attr("tags", ""), attr("defaultLocale", "en_US"),
                    boolAttr("useBestPattern"), boolAttr("localizeDigits"), attr("pattern", "HH:mm"), face.host); break;
            case "LabelTextRun": o = new LabelTextRun(p, attr("content", ""), floatAttr("fontSize", 24), fontHolder); break;
            // Text effects must sit inside a TextEffectGroup, which takes each one in document
            // order.
            case "GlowEffect": o = new GlowEffect(colorAttr("c", Color.WHITE), floatAttr("r", 0)); ((TextEffectGroup) parent).addEffect((TextEffect) o); break;
            case "ShadowOffsetEffect": o = new ShadowOffsetEffect(colorAttr("c", Color.BLACK), floatAttr("x", 0), floatAttr("y", 0), floatAttr("r", 0)); ((TextEffectGroup) parent).addEffect((TextEffect) o); break;
            case "StrokeEffect": o = new StrokeEffect(colorAttr("c", Color.BLACK), floatAttr("s", 1)); ((TextEffectGroup) parent).addEffect((TextEffect) o); break;
            case "FontHolder": o = fontHolder; break;
            // Maps one character of the named font to an image; only the first character of c
            // counts, and c defaults to a space.
            case "glyph": fontHolder.host.drawableLoader.addGlyph(attr("font", ""), attr("c", " ").charAt(0), attr("image", "")); o = fontHolder; break;
            // shapes
            case "RectShape": o = new RectShape(p, style(), cap(), floatAttr("thickness", 0)); break;
            case "RadialShape": o = new RadialShape(p, style(), cap(), floatAttr("thickness", 0)); break;
            case "LineShape": o = new LineShape(p, style(), cap(), attr("direction", "VERTICAL")); break;
            case "ArcShape": o = new ArcShape(p, style(), cap(), floatAttr("startAngle", 0), floatAttr("endAngle", 360), floatAttr("thickness", 0), boolAttr("isClockwise")); break;
            case "ColorOperation": o = new ColorOperation(p, colorAttr("color", Color.WHITE)); break;
            case "DashOperation":
                o = new DashOperation(p, floatAttr("phase", 0));
                // The list is comma-separated: for example, intervals="10,5" appends 10 and then
                // 5.
                for (String v : list("intervals")) ((DashOperation) o).intervals.add(Float.valueOf(v));
                break;
            case "GradientOperation":
                o = new GradientOperation(p, Shader.TileMode.valueOf(attr("tileMode", "CLAMP")));
                // offsets and colors are read as two separate lists and appended in the order
                // written.
                for (String v : list("offsets")) ((GradientOperation) o).stops.offsets.add(Float.valueOf(v));
                for (String v : list("colors")) ((GradientOperation) o).stops.colors.add(Color.parseColor(v));
                break;
            // images
            case "FrameImageNode": o = image(parent, new FrameImageNode(p)); break;
            // An empty placeholder gives no fallback drawable; otherwise the drawable is sized to
            // the enclosing layer's bounds, and the name stays in the placeholder field for the
            // animated drawables nested here.
            case "AsyncImageProperty": placeholder = attr("placeholder", ""); o = image(parent, new AsyncImageProperty(p, placeholder.isEmpty() ? null
                    : face.resources.createDrawable(placeholder, layer.getBounds().width(), layer.getBounds().height()), boolAttr("cached")));
                // A failed load shows the placeholder.
                ((AsyncImageProperty) o).listeners.add((image, state) -> ((AsyncImageProperty) image).preferFallback = state == LoadState.LOADING_FAILED);
                break;
            // Adds one frame to the enclosing FrameImageNode, in document order.
            case "AssetDrawableProvider": o = new AssetDrawableProvider(attr("name", ""), face.resources); ((FrameImageNode) parent).addFrame((AssetDrawableProvider) o); break;
            case "FramesAnimationDrawable":
                // Animated drawables must sit inside an AsyncImageProperty; frame attaches them
                // there.
                o = frame(parent, new FramesAnimationDrawable(attr("source", ""), intAttr("width", 0), intAttr("height", 0), face.host));
                // framePaths keep their listed order, and repeatCount defaults to 1.
                for (String v : list("framePaths")) ((FramesAnimationDrawable) o).framePaths.add(v);
                ((FramesAnimationDrawable) o).repeatCount = intAttr("repeatCount", 1);
                break;
            case "GifAnimationDrawable": o = frame(parent, new GifAnimationDrawable(attr("source", ""), intAttr("width", 0), intAttr("height", 0), face.host)); break;
            case "LottieDrawable": o = frame(parent, new LottieDrawable(attr("source", ""), intAttr("width", 0), intAttr("height", 0), face.host)); break;
            case "WebpAnimationDrawable": o = frame(parent, new WebpAnimationDrawable(attr("source", ""), intAttr("width", 0), intAttr("height", 0), face.host)); break;
            // effects
            case "FillEffect": o = effect(layer, new FillEffect(layer, colorAttr("color", Color.WHITE))); break;
            case "HslEffect": o = effect(layer, new HslEffect(layer, intAttr("initHue", 0), intAttr("initSaturation", 0), intAttr("initLuminance", 0))); break;
            case "HsvEffect": o = effect(layer, new HsvEffect(layer, intAttr("initHue", 0), intAttr("initSaturation", 100), intAttr("initValue", 100))); break;
            case "MaskGroupEffect": o = effect(layer, new MaskGroupEffect(layer)); break;
            // animations and tweens
            case "PropertyTween": o = tween(parent, layer, new PropertyTween(attr("key", ""), new ValueBinding(attr("state", ""), face.registry, null),
                    attr("mode", "TO"), store(parent, layer), face.host)); break;
            // factor is read twice from the same attribute: once into the tween's own field, and
            // once in store, which scales the values the tween writes.
            case "ArcTween": o = tween(parent, layer, new ArcTween(attr("key", ""), attr("stateKey", ""), attr("mode", "TO"), store(parent, layer), face.host));
                ((ArcTween) o).factor = floatAttr("factor", 1); break;
            // The animation runs on the face's shared frameTimer, whose listeners destroy clears.
            case "TimedAnimation": o = animation(parent, new TimedAnimation(face.frameTimer, floatAttr("duration", 1),
                    TimedAnimation.createInterpolator(attr("interpolator", "LINEAR"), attr("points", "")), intAttr("repeat", 0), attr("direction", "NONE"), intAttr("frameRate", 15))); break;
            case "SpinAnimation": o = animation(parent, new SpinAnimation(face.frameTimer, attr("direction", "NONE"), intAttr("frameRate", 15))); break;
            // An unknown element stops the whole load, and the exception reports the element name
            // and parser position.
            default: throw new XmlPullParserException("unknown element " + parser.getName(), parser, null);
        }
        // Node attributes are read while the parser is still on this element's start tag, before
        // its children move the parser on.
        if (o instanceof Node) node((Node) o, layer);
        // A layer directly inside a mask effect renders as a mask and is added to that effect's
        // layers.
        if (o instanceof Layer && parent instanceof MaskGroupEffect) {
            ((Layer) o).renderStates = EnumSet.of(Layer.RenderState.MASK);
            ((MaskGroupEffect) parent).layers.add((Layer) o);
        }
        // A layer becomes the enclosing layer for its own subtree; any other object passes the
        // current enclosing layer down.
        children(o, o instanceof Layer ? (Layer) o : layer);
    }

    /**
     * What every node reads: name, visible, text, key (a data field whose value becomes the text);
     * a layer also its properties, sceneLayer, ambient (inherited) and cached.
     */
    public void node(Node n, Layer layer) {
        // name is null when the attribute is absent.
        n.name = attr("name", null);
        if (n instanceof Layer) {
            Layer l = (Layer) n;
            for (int k = 0; k < parser.getAttributeCount(); k++) {
                // Only attributes whose names are already keys in the layer's property map are
                // taken, each parsed as a float. For example, if the map holds a key for x, then
                // x="12" stores 12f; other attributes are left to their own readers.
                if (l.properties.values.containsKey(parser.getAttributeName(k))) {
                    l.properties.values.put(parser.getAttributeName(k), Float.valueOf(parser.getAttributeValue(k)));
                }
            }
            // Applied after the properties are copied, so the transform uses them.
            l.applyTransform();
            l.sceneLayer = SceneLayer.valueOf(attr("sceneLayer", "NORMAL"));
            // Without its own ambient attribute, a layer inherits the enclosing layer's flag, so
            // marking a group ambient marks its whole subtree.
            l.ambient = parser.getAttributeValue(null, "ambient") != null ? boolAttr("ambient") : layer.ambient;
            // cached is true when the attribute is absent or is "true" in any letter case; any
            // other value gives false.
            l.cached = parser.getAttributeValue(null, "cached") == null || boolAttr("cached");
            face.layers.add(l);
            if (l instanceof TextLayer) face.textLayers.add((TextLayer) l);
        }
        if (n instanceof TextNode) {
            TextNode t = (TextNode) n;
            t.localeResolver = face.resources;
            if (parser.getAttributeValue(null, "text") != null) t.setText(attr("text", ""));
            // Every text node is recorded, with null for a missing key, so wire also sets up its
            // locale.
            texts.put(t, attr("key", null));
        }
        if (parser.getAttributeValue(null, "visible") != null) n.setVisible(boolAttr("visible"));
        // Checked after the visible attribute; a layer that is not visible here stays hidden in
        // both modes through setAmbient.
        if (n instanceof Layer && !n.visible) face.hiddenLayers.add((Layer) n);
    }

    /**
     * After loading: every node redraws through the face, tells its nearest changing ancestor
     * (text layer, shape renderer, image layer) of its changes, texts resolve their locale and
     * take their data, tweens start and the text layers lay out.
     */
    public void wire(RootNode root) {
        root.visitForward(n -> {
            // Every node, layers included, reports its redraws to the face.
            n.callback = face;
            if (n instanceof ListenableNode && !(n instanceof Layer)) {
                // Walks up to the nearest ancestor that listens for node changes; when there is
                // none, the listener is set to null.
                Node a = n.parent;
                while (a != null && !(a instanceof NodeChangeListener)) a = a.parent;
                ((ListenableNode) n).listener = (NodeChangeListener) a;
            }
            return true;
        }, AlwaysTruePredicate.INSTANCE);
        texts.forEach((t, key) -> {
            t.setupLocale(face.registry);
            if (key != null) {
                // The binding calls setText on each later change of the field.
                ValueBinding binding = new ValueBinding(key, face.registry, (k, v) -> setText(t, v));
                // A counting number shows its first value at once; it counts from the next change.
                if (t instanceof AnimatedNumberRun && binding.getValue() != null) t.setText(binding.getValue().asString());
                // Sets the current value at once instead of waiting for the first change.
                setText(t, binding.getValue());
            }
        });
        for (PropertyTween tween : tweens) tween.start();
        root.update();
        // Text layers lay out last, after every text holds its first value.
        for (TextLayer t : face.textLayers) t.onChanged(null);
    }

    public static void setText(TextNode t, FieldValue v) {
        // A null value shows as an empty string.
        String text = v == null ? "" : v.asString();
        if (t instanceof AnimatedNumberRun) {
            ((AnimatedNumberRun) t).setValue(text);
        } else {
            t.setText(text);
            // Tells the change listener that wire found among the node's ancestors.
            t.notifyListener();
        }
    }

    public Object config() {
        WatchfaceContext context = face.watchfaceContext;
        // The element's name is the setting key, and its value is the default, both read as text.
        String key = attr("name", "");
        String value = attr("value", "");
        // Saved settings win over the watch face's own defaults.
        if (!face.context.getSharedPreferences(WatchfaceContext.PREFERENCES, Context.MODE_PRIVATE).contains(key)) {
            Object old = context.config.get(key);
            // Type rule: an existing Long stays Long; an existing Integer, or a value of digits
            // with an optional minus, gives Integer; "true" or "false" gives Boolean; anything
            // else stays a String. For example, "8000" with no entry gives Integer 8000. A digit
            // string outside the int range throws NumberFormatException, and so does a non-number
            // where a Long or Integer already was.
            context.config.put(key, old instanceof Long ? (Object) Long.valueOf(value) : old instanceof Integer || value.matches("-?\\d+")
                    ? (Object) Integer.valueOf(value) : value.equals("true") || value.equals("false") ? (Object) Boolean.valueOf(value) : value);
        }
        // The config map is returned so that any child elements get it as their parent object.
        return context.config;
    }

    public TextRenderer engine(TextLayer layer, TextRenderer engine) {
        // The layer lays out with the engine and also listens to it as its arcListener.
        layer.layoutEngine = engine;
        engine.arcListener = layer;
        return engine;
    }

    public FrameImageNode image(Object parent, FrameImageNode image) {
        // Inside a PartImageNode, the frame image becomes that node's image.
        if (parent instanceof PartImageNode) ((PartImageNode) parent).image = image;
        String action = attr("action", null);
        // An action attribute registers the image with the host's actions under that name.
        if (action != null) face.host.actions.register(action, image);
        return image;
    }

    /**
     * Uses the placeholder of the most recently read AsyncImageProperty, which is empty when that
     * element had none; the parent must be an AsyncImageProperty.
     */
    public AnimationDrawableBase frame(Object parent, AnimationDrawableBase drawable) {
        // The image's placeholder is the animation's still frame while it loads.
        drawable.loadDrawable(placeholder);
        ((AsyncImageProperty) parent).addFrame(drawable);
        return drawable;
    }

    public ColorEffect effect(Layer layer, ColorEffect effect) {
        // Effects keep their document order in the layer's list.
        layer.effects.add(effect);
        return effect;
    }

    /**
     * The values a tween writes: its parent's (a layer, shape or effect), scaled by factor when
     * given (e.g. 30 degrees per hour).
     */
    public ValueAccessor store(Object parent, Layer layer) {
        // Writes go to the parent when it can take values, and otherwise to the enclosing layer.
        ValueAccessor store = parent instanceof ValueAccessor ? (ValueAccessor) parent : layer;
        float factor = floatAttr("factor", 1);
        // A factor of exactly 1 returns the target without a wrapper.
        if (factor == 1) return store;
        return new ValueAccessor() {
            @Override
            public void setValue(String key, FieldValue value) {
                // Example: with a factor of 30, a written 2 is stored as 60, and reading 60 back
                // gives 2.
                store.setValue(key, new FieldValue(value.floatValue() * factor));
            }

            @Override
            public float getValue(String key) {
                return store.getValue(key) / factor;
            }
        };
    }

    /**
     * The nearest node is the parent when it is a Node, and otherwise the enclosing layer, as in
     * element.
     */
    public PropertyTween tween(Object parent, Layer layer, PropertyTween tween) {
        (parent instanceof Node ? (Node) parent : layer).visibilityListeners.add(tween);
        String action = attr("action", null);
        if (action != null) face.host.actions.register(action, tween);
        // Kept so that wire can start it after loading.
        tweens.add(tween);
        return tween;
    }

    public TimedAnimation animation(Object parent, TimedAnimation animation) {
        // An animation inside a tween drives that tween, and one inside a counting number becomes
        // that number's animation.
        if (parent instanceof PropertyTween) ((PropertyTween) parent).attach(animation);
        if (parent instanceof AnimatedNumberRun) ((AnimatedNumberRun) parent).animation = animation;
        if (parent instanceof AsyncImageProperty) {
            // An animated image shows its animation's progress once loaded; it runs from the start.
            AsyncImageProperty image = (AsyncImageProperty) parent;
            animation.listeners.add(new AnimationListenerAdapter() {
                @Override
                public void onUpdate(TimedAnimation t) {
                    // Updates that arrive before the image has loaded are skipped, while the
                    // animation keeps running.
                    if (!image.isReady()) return;
                    image.animation.setProgress(t.progress);
                    image.refresh();
                }
            });
            // Started at once, unlike tweens, which wait for wire.
            animation.start();
        }
        return animation;
    }

    public String attr(String name, String def) {
        String v = parser.getAttributeValue(null, name);
        // A missing attribute gives def, which may be null.
        return v == null ? def : v;
    }

    public float floatAttr(String name, float def) {
        String v = parser.getAttributeValue(null, name);
        // A malformed number throws NumberFormatException, which stops the load.
        return v == null ? def : Float.parseFloat(v);
    }

    public int intAttr(String name, int def) {
        String v = parser.getAttributeValue(null, name);
        return v == null ? def : Integer.parseInt(v);
    }

    public boolean boolAttr(String name) {
        // True only for "true" in any letter case; an absent attribute or any other value gives
        // false.
        return Boolean.parseBoolean(parser.getAttributeValue(null, name));
    }

    public int colorAttr(String name, int def) {
        String v = parser.getAttributeValue(null, name);
        // Color.parseColor accepts #RRGGBB, #AARRGGBB or a color name; anything else throws
        // IllegalArgumentException.
        return v == null ? def : Color.parseColor(v);
    }

    public String[] list(String name) {
        String v = attr(name, "");
        // Splits on commas without trimming; an empty or missing attribute gives no items.
        return v.isEmpty() ? new String[0] : v.split(",");
    }

    public Paint.Align align() {
        // The enum helpers need exact constant names, and an unknown name throws
        // IllegalArgumentException; the defaults are CENTER, CW, FILL and BUTT.
        return Paint.Align.valueOf(attr("align", "CENTER"));
    }

    public Path.Direction direction() {
        return Path.Direction.valueOf(attr("direction", "CW"));
    }

    public Paint.Style style() {
        return Paint.Style.valueOf(attr("style", "FILL"));
    }

    public Paint.Cap cap() {
        return Paint.Cap.valueOf(attr("cap", "BUTT"));
    }
}
