/*
 * Unit tests of the text property nodes: each builds a small tree of nodes under a TextLayer,
 * feeds it text, a number, a time or a locale, and checks the composed text, the run paints or the
 * drawn pixels. layer() gives a left-aligned layer at text size 20, and ready() sets laidOut on a
 * node. Time and language arrive through a LocaleRegistry, either by registering a node with
 * setupLocale or by calling onLocaleEvent directly; the animated number reads its paused state
 * from an EditorHost.
 */
package app.template.property;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.icu.util.ULocale;

import app.font.FontHolder;
import app.font.GlyphLoader;
import app.resource.AssetResourceManager;
import app.resource.ResourceManager;
import app.text.TextLayer;
import app.text.render.TextRenderer;
import app.watch.face.EditorHost;
import app.watch.face.data.LocaleRegistry;
import app.watch.face.data.core.DataType;
import app.watch.face.data.core.FieldKey;
import app.watch.face.data.core.FieldKeyFactory;
import app.watch.face.data.core.FieldValue;

import com.example.app.scene.Layer.RenderState;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import watch.animation.FrameTimer;
import watch.animation.TimedAnimation;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextPropertiesTest {
    /**
     * A parentless layer with fixed bounds and a left-aligned renderer with no ellipsizing.
     */
    static TextLayer layer(int w, int h) {
        TextLayer layer = new TextLayer(null);
        layer.setBounds(0, 0, w, h);
        layer.textPaint.setTextSize(20);
        layer.layoutEngine = new TextRenderer(Paint.Align.LEFT, false);
        return layer;
    }

    /**
     * Returns its argument so a node can be made ready inside the expression that creates it.
     */
    static <T extends TextNode> T ready(T node) {
        node.laidOut = true;
        return node;
    }

    @Test
    public void numberFormatAndTemplatePatterns() {
        // As the two assertions show: "3.14159" becomes 6 characters padded with "0" and 2
        // decimals, "003.14", while "7" becomes "000007" with no decimals.
        NumberFormatProperty number = new NumberFormatProperty(null, 6, "0", true, 2);
        number.setText("3.14159");
        assertEquals("003.14", number.getText());
        number.setText("7");
        assertEquals("000007", number.getText());

        TextLayer layer = layer(300, 40);
        // The grouping flag and two decimals turn 1234.5 into "1,234.50".
        TemplateProperty money = ready(new TemplateProperty(layer, "%,.2f", false));
        ready(new PlainProperty(money)).setText("1234.5");
        layer.onChanged(null);
        assertEquals("1,234.50", layer.text);

        // one value for two specifiers
        ready(new TemplateProperty(layer, "%d of %d", false));
        // The layer joins its top-level nodes in order: the first template's "1,234.50", then
        // "Error" from the second template, which has no values for its specifiers.
        layer.onChanged(null);
        assertEquals("1,234.50Error", layer.text);

        // a plurals resource filled with the quantity of its one child
        TemplateProperty steps = new TemplateProperty(null, "PLURALS_STEPS", true);
        steps.costomResource = new CustomResource(new AssetResourceManager(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication()));
        TextElement two = new TextElement("2");
        assertEquals("2 steps", steps.copyWithItem(new ArrayList<>(Arrays.asList(two))).get(0).text);

        // a conversion that takes no text value shows Error
        assertEquals("Error", new TemplateProperty(null, "%c", false)
                .copyWithItem(new ArrayList<>(Arrays.asList(two))).get(0).text);
    }

    @Test
    public void icuDateFollowsTimeAndLocale() {
        LocaleRegistry registry = new LocaleRegistry();
        EditorHost host = new EditorHost(RuntimeEnvironment.getApplication(), null, registry,
                EditorHost.HostMode.WATCHFACE);
        ZonedDateTime time = ZonedDateTime.of(2024, 3, 5, 12, 9, 0, 0, ZoneId.systemDefault());

        TextLayer layer = layer(300, 40);
        // Attached to the layer and listening to it, so a registry event reaches layer.text
        // without an explicit onChanged.
        IcuDateProperty date = ready(new IcuDateProperty(layer, "AUTO", "en", "en", false, false,
                "EEE d MMM HH:mm", host));
        date.listener = layer;
        IcuDateProperty ja = new IcuDateProperty(null, "AUTO", "ja", "ja", false, false, "h:mm", host);
        IcuDateProperty ar = new IcuDateProperty(null, "AUTO", "ar-EG", "ar-EG", false, true, "HH:mm", host);
        // Only date registers with the registry; ja and ar are just prepared, so the loop below
        // has to hand them the minute event itself.
        date.setupLocale(registry);
        ja.prepare();
        ar.prepare();
        // a field event formats the registry's time
        registry.setTime(time);
        FieldKey minute = FieldKeyFactory.forType(DataType.MINUTE);
        assertEquals("Tue 5 Mar 12:09", layer.text);
        for (IcuDateProperty p : new IcuDateProperty[] {ja, ar}) {
            p.onLocaleEvent(minute, registry.getValue(minute));
        }
        assertEquals("Tue 5 Mar 12:09", date.getText());
        // ja: 0-11 hours, other languages 1-12; ar: localized digits back to ASCII
        assertEquals("0:09", ja.getText());
        ja.setLocale(ULocale.ENGLISH);
        assertEquals("12:09", ja.getText());
        // Java's \D also matches non-ASCII digits, so "1209" remaining proves the Arabic digits
        // were turned into ASCII.
        assertEquals("1209", ar.getText().replaceAll("\\D", ""));
        // One minute later the registry pushes the new time to date, so the layer shows 12:10
        // without another onChanged.
        registry.setTime(time.plusMinutes(1));
        assertEquals("Tue 5 Mar 12:10", layer.text);
    }

    @Test
    public void localizedNameFollowsLanguage() {
        // A one-element array so the anonymous resource manager sees later changes to the
        // language.
        String[] language = {"en"};
        ResourceManager resources = new AssetResourceManager(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication()) {
            @Override
            public String getStringResource(String key) {
                // The language prefix shows which lookup produced the text.
                return language[0] + ":" + super.getStringResource(key);
            }
        };
        LocaleRegistry registry = new LocaleRegistry();
        TextLayer layer = layer(300, 40);
        PlainProperty name = new PlainProperty(layer);
        name.localeResolver = resources;
        name.listener = layer;
        // The text is a resource key that is resolved through localeResolver, not shown as is.
        name.setText("WFS_ML_STEPS");
        name.setupLocale(registry);
        layer.onChanged(null);
        assertEquals("en:Steps", layer.text);
        language[0] = "de";
        // Changing the language through the registry makes the key resolve again, and the layer
        // updates by itself.
        registry.setValue(FieldKeyFactory.forType(DataType.LANGUAGE_LOCALE_NAME), new FieldValue("de"));
        assertEquals("de:Steps", layer.text);
    }

    @Test
    public void animatedNumberCountsOrJumps() {
        EditorHost host = new EditorHost(RuntimeEnvironment.getApplication(), null, new LocaleRegistry(),
                EditorHost.HostMode.WATCHFACE);
        AnimatedNumberRun run = new AnimatedNumberRun(null, 0, "", false, 0, host);
        // A linear interpolator, so progress maps directly to the fraction of the count.
        run.animation = new TimedAnimation(new FrameTimer(), 1, TimedAnimation.createInterpolator("LINEAR", ""),
                0, "NONE", 15);
        run.setValue("10");
        // running and animated: counts from 0 to 10 with the animation
        assertEquals(TimedAnimation.STATE_RUNNING, run.animation.state);
        // From 0 towards 10 at progress 0.25 the value is 2.5, shown as "2" since the target is
        // whole.
        run.animation.setProgress(0.25f);
        assertEquals("2", run.getText());
        // a decimal target counts in fractions, with one listener for the latest value
        run.setValue("12.5");
        run.animation.setProgress(0.5f);
        assertEquals("11.25", run.getText());
        // Two setValue calls but one listener, so the animation does not pile up listeners.
        assertEquals(1, run.animation.listeners.size());
        // paused: the new value shows at once and the animation stops
        host.setPaused(true);
        run.setValue("20");
        assertEquals("20", run.getText());
        assertEquals(TimedAnimation.STATE_PAUSED, run.animation.state);
    }

    @Test
    public void styleNodesShapeTheirRuns() {
        TextLayer layer = layer(300, 40);
        // A chain: colour, then filter, then uppercase, then the plain "abc"; a second top-level
        // branch lowercases "DEF".
        ColorProperty red = ready(new ColorProperty(layer, Color.RED));
        FilterProperty struck = ready(new FilterProperty(red));
        UppercaseTextRun upper = ready(new UppercaseTextRun(struck));
        ready(new PlainProperty(upper)).setText("abc");
        LowerCaseProperty lower = ready(new LowerCaseProperty(layer));
        ready(new PlainProperty(lower)).setText("DEF");
        layer.onChanged(null);

        assertEquals("ABCdef", layer.text);
        TextElement first = layer.runs.get(0);
        assertEquals(Color.RED, first.paint.getColor());
        assertTrue((first.paint.getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        // The strike-through flag from the filter stays in the first run; the lowercased run has
        // no strike-through.
        assertEquals(0, layer.runs.get(1).paint.getFlags() & Paint.STRIKE_THRU_TEXT_FLAG);
    }

    @Test
    public void fontFamilyResolvesWeightSlantAndWidth() {
        // With no resource manager only system families can be resolved.
        FontCache.resourceManager = null;
        // The condensed width turns "sans-serif" into "sans-serif-condensed", BOLD gives weight
        // 700, and ITALIC an italic face.
        FontFamilyRun run = ready(new FontFamilyRun(null, "sans-serif", 30f, "", "ITALIC", "BOLD", "CONDENSED"));
        run.prepare();
        assertEquals("sans-serif-condensed", run.family);
        assertEquals(700, run.typeface.getWeight());
        assertTrue(run.typeface.isItalic());
        StyledPaint paint = new StyledPaint(new Paint());
        // onStyle puts the resolved typeface and the size of 30 on the paint.
        run.onStyle(paint);
        assertSame(run.typeface, paint.getTypeface());
        assertEquals(30f, paint.getTextSize(), 0f);

        // The SYNC_TO_DEVICE family name is kept as it is, and the lower-case "bold" argument
        // still gives a bold typeface.
        FontFamilyRun device = new FontFamilyRun(null, "SYNC_TO_DEVICE", 20f, "bold", "", "", "CONDENSED");
        device.prepare();
        assertEquals("SYNC_TO_DEVICE", device.family);
        assertTrue(device.typeface.isBold());
    }

    @Test
    public void bitmapFontLabelAndInlineImageDrawImages() {
        ResourceManager resources = new AssetResourceManager(RuntimeEnvironment.getApplication(),
                RuntimeEnvironment.getApplication());
        // Glyph bitmaps go straight into the static bitmapCache, so the lookups by name need no
        // asset files.
        for (String name : new String[] {"glyph1", "glyph2"}) {
            Bitmap glyph = Bitmap.createBitmap(12, 20, Bitmap.Config.ARGB_8888);
            glyph.eraseColor(Color.GREEN);
            ResourceManager.bitmapCache.put(name, glyph);
        }
        GlyphLoader loader = new GlyphLoader(resources);
        loader.addGlyph("digits", '1', "glyph1");
        loader.addGlyph("digits", '2', "glyph2");
        FontHolder font = new FontHolder(loader);

        TextLayer layer = layer(100, 40);
        // Every character of "12" has a glyph in "digits", so the run becomes one image run 2 × 12
        // = 24 wide.
        LabelTextRun label = ready(new LabelTextRun(layer, "digits", 20f, font));
        ready(new PlainProperty(label)).setText("12");
        // No glyphs are registered for "other", so "3" stays an ordinary text run.
        LabelTextRun unknown = ready(new LabelTextRun(layer, "other", 20f, font));
        ready(new PlainProperty(unknown)).setText("3");
        Bitmap dot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        dot.eraseColor(Color.BLUE);
        ResourceManager.bitmapCache.put("dot", dot);
        DrawableProperty image = ready(new DrawableProperty(layer, 10, 10, 0, 0, "dot", 0));
        image.localeResolver = resources;
        image.prepare();
        layer.onChanged(null);

        assertTrue(layer.runs.get(0) instanceof DrawableTextRun);
        assertEquals(24, layer.runs.get(0).bounds.width());
        assertFalse(layer.runs.get(1) instanceof DrawableTextRun);

        Bitmap screen = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        layer.draw(new Canvas(screen), RenderState.SOURCE);
        // glyphs centred vertically: rows 10..29, columns 0..23
        assertEquals(Color.GREEN, screen.getPixel(18, 20));
        assertEquals(0, screen.getPixel(18, 5));
        // the inline image follows the text, centred too: rows 15..24
        int x = 24 + layer.runs.get(1).bounds.right + 5;
        assertEquals(Color.BLUE, screen.getPixel(x, 20));
        assertEquals(0, screen.getPixel(x, 12));
    }
}
