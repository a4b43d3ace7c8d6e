/*
 * Moves a digital watch face's hour and minute digits to the display offload layer as bitmap
 * fonts. On the first updateLayout call after resetComponents, it renders each registered text
 * layer's digits 0 to 9 side by side into one strip. It also records each digit's size and an
 * on-screen anchor point. The layout is accepted only with exactly two layers whose ten digits all
 * share one size. It then submits a background without the digit layers, followed by one glyph
 * item per layer, placed according to the layer type's ordinal.
 */
package app.display.offload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;

import support.util.CalendarUtil;

import com.offload.display.layout.api.BitmapItem;
import com.offload.display.layout.api.LayoutCallback;
import com.offload.display.layout.api.Anchor;
import com.offload.display.layout.api.Position;
import com.offload.display.layout.api.BitmapGlyph;
import com.offload.display.layout.api.glyph.DigitGlyphs;
import com.offload.display.layout.api.builder.LayoutBuilder;
import com.watchface.engine.WatchFace;
import com.watchface.engine.model.GlyphInfo;
import com.example.app.display.ScreenMode;
import com.example.app.scene.Layer;
import com.example.app.scene.SceneLayer;
import com.example.app.scene.SceneRenderer;
import app.text.TextLayer;
import app.text.TextLayerRenderer;
import app.template.property.StyledPaint;
import app.effect.ColorEffect;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * 디지털 시계의 시/분 숫자 글리프를 비트맵 폰트로 만들어 오프로드 레이어로 옮기는 컨트롤러.
 * - 텍스트 레이어에서 0~9 숫자 글리프를 모아 {@link GlyphInfo}로 만든다.
 */
public class DigitalOffloadController extends DisplayOffloadController {

    private static final String TAG = "DisplayOffloadDigital";

    public List<GlyphInfo> digitGlyphs = null;         // 시/분 레이어별 비트맵 폰트 정보
    public final EnumSet<SceneLayer> digitTypes;       // 시/분(12/24/lz) 레이어 타입 집합

    public DigitalOffloadController(final Context context, final WatchFace watchFace) {
        super(context, watchFace);
        // Only these types are left out of the background. The glyph sets themselves come from
        // componentTypes.
        digitTypes = EnumSet.of(
                SceneLayer.DIGITAL_CLOCK_HOUR_12, SceneLayer.DIGITAL_CLOCK_HOUR_12_LEADING_ZERO,
                SceneLayer.DIGITAL_CLOCK_HOUR_24, SceneLayer.DIGITAL_CLOCK_HOUR_24_LEADING_ZERO,
                SceneLayer.DIGITAL_CLOCK_MINUTE, SceneLayer.DIGITAL_CLOCK_MINUTE_LEADING_ZERO);
    }

    @Override
    public boolean updateLayout() {
        // The glyph sets are cached in digitGlyphs. resetComponents clears them, and only then are
        // they built again.
        if (this.digitGlyphs == null) { // 텍스트 레이어의 숫자 글리프 만들기
            final SceneRenderer sr = (SceneRenderer) this.dataSource;
            // 신경쓰는 타입 리스트와 앰비언트 여부를 넘깁니다.
            final List<Layer> layers = sr.collectNodes(componentTypes, ScreenMode.AMBIENT);
            final List<GlyphInfo> digitGlyphs = new ArrayList<>();
            for (final Layer layer : layers) {
                final SceneLayer type = layer.sceneLayer;
                // A layer that is not a TextLayer adds no glyph set, even when its type is
                // registered.
                if (componentTypes.contains(type) && layer instanceof TextLayer) {
                    final TextLayer tl = (TextLayer) layer;
                    final TextLayerRenderer tlb = new TextLayerRenderer(tl, Arrays.asList("0","1","2","3","4","5","6","7","8","9"), sr.scale);
                    final List<Drawable> ds = new ArrayList<>();
                    if (!tlb.runList.isEmpty()) {
                        final StyledPaint style = tlb.runList.get(0).paint;
                        // Only sourced styles produce digit drawables. Otherwise ds stays empty,
                        // which gives a null bitmap and no rects, and the ten-rect check below
                        // then rejects the layer.
                        if (style.sourced) {
                            for (String s : tlb.texts) {
                                final List<Drawable> locs = style.loadDrawables(s);
                                if (locs != null) {
                                    // Keeps the first drawable for each digit. A digit with no
                                    // drawable is skipped, which leaves fewer than ten rects.
                                    if (!locs.isEmpty()) ds.add(locs.get(0));
                                }
                            }
                        }
                    } tlb.drawables = ds;
                    final Bitmap b =
                            tlb.drawables.isEmpty()
                                    ? null
                                    : getBitmapFont(tlb);
                    final ArrayList<Rect> bounds = new ArrayList<>();
                    if (!tlb.drawables.isEmpty()) {
                        for (final Drawable d : tlb.drawables) {
                            bounds.add(
                                    new Rect(
                                            0, 0,
                                            d.getIntrinsicWidth(),
                                            d.getIntrinsicHeight()));
                        }
                    }
                    // Without a text run, the glyphs are anchored at the origin.
                    final PointF pivot = (tlb.runList.isEmpty())? new PointF(0.0f, 0.0f) : pivot(tlb);
                    digitGlyphs.add(new GlyphInfo(b, bounds, pivot, type));
                }
            }
            this.digitGlyphs = digitGlyphs;
            // Reversed in place, so the layout items follow the opposite order to the one in which
            // the layers were collected.
            Collections.reverse(this.digitGlyphs);
        }
        if (this.digitGlyphs == null || this.digitGlyphs.size() != 2) {
            Log.e(TAG, "missing Hour or Minute Hands, can not apply offloading");
            return false;
        }
        for (final GlyphInfo glyphInfo : this.digitGlyphs) {
            // A glyph set without all ten digits also falls through to the error below.
            if (glyphInfo.rects.size() == 10) {
                // Every digit must have the same intrinsic size as digit 0, because the bitmap
                // font below cuts its strip into ten equal cells.
                final int width  = glyphInfo.rects.get(0).width();
                final int height = glyphInfo.rects.get(0).height();
                boolean result = true;
                for (Rect rect : glyphInfo.rects) {
                    if (!(rect.width() == width && rect.height() == height)) {
                        result = false;
                        break;
                    }
                }
                if (result) continue;
            }
            Log.e(TAG, "bitmap fonts for digital clock are not the same size, can't take offload");
            return false;
        }
        // 배경 이미지(디지털 시계 레이어 제외)
        final Bitmap background =
                this.displayHost.ready
                        ? this.displayHost.renderHost.render(EnumSet.complementOf(digitTypes))
                        : null;
        // Rejected when missing or when it differs from the screen size. Unlike the hand glyphs,
        // this background is rendered anew on every call.
        if (background == null || background.getWidth () != screenSize.getWidth() || background.getHeight() != screenSize.getHeight()) {
            Log.e(TAG, "failed to get background for display offloading");
            return false;
        }
        // --- 레이어 묶음 생성 ---
        // 첫 아이템은 배경(DEFAULT anchor / ZERO position)
        final LayoutBuilder layoutBuilder = new LayoutBuilder();
        final Anchor defaultAnchor = Anchor.DEFAULT;
        final Position defaultPosition = Position.ZERO;
        // Index 0 keeps the background beneath the glyph items.
        layoutBuilder.items.add(0 , new BitmapItem(background, defaultAnchor, defaultPosition));
        Log.i(TAG, "set background : " + background.getWidth() + " x " + background.getHeight());
        for (final GlyphInfo glyphInfo : this.digitGlyphs) {
            final Bitmap bitmap = glyphInfo.bitmap;
            // A glyph set without a bitmap adds no item, but this does not stop the submission.
            if (bitmap != null) {
                // 숫자 글리프 아이템 구성(0~9 숫자 10개)
                final DigitGlyphs item = new DigitGlyphs(
                        new BitmapGlyph( bitmap,
                                10, true),
                        new char[] {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'},
                        null);
                // The anchor point comes from pivot(): the layer's translation plus its aligned
                // text box.
                final float x = glyphInfo.pivot.x;
                final float y = glyphInfo.pivot.y;
                // 레이어 타입의 서수(23~28)에 따라 배치 메서드와 플래그를 고른다(x,y는 앵커 위치)
                switch (glyphInfo.type.ordinal()) {
                    // Ordinals 23, 24 and 25 go to addFirst, addSecond and addThird with the flag
                    // false. Ordinals 26, 27 and 28 go to the same methods with true. Any other
                    // ordinal adds nothing, although it is still logged.
                    case 23:
                        layoutBuilder.addFirst(false, item, x, y, null);
                        break;
                    case 24:
                        layoutBuilder.addSecond(false, item, x, y, null);
                        break;
                    case 25:
                        layoutBuilder.addThird(false, item, x, y, null);
                        break;
                    case 26:
                        layoutBuilder.addFirst(true, item, x, y, null);
                        break;
                    case 27:
                        layoutBuilder.addSecond(true, item, x, y, null);
                        break;
                    case 28:
                        layoutBuilder.addThird(true, item, x, y, null);
                        break;
                    default:
                        break;
                } Log.i(TAG, "set layout[" + glyphInfo + "]");
            }
        }
        // Success is reported through the callback; the true returned below means only that the
        // request was submitted.
        layoutUpdater.apply(context, layoutBuilder.build(), new LayoutCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "update layout is Succeeded");
            }

            @Override
            public void onFailure(int n, String reason) {
                // Sets the flag shared with the base class; the shown updateLayout of this class
                // does not read it.
                offloadDisabled = true;
                Log.w(TAG, "update layout is fail item[" + n + " ] : " + reason);
            }
        }, layoutUpdater.forceUpdate);
        return true;
    }

    /**
     * 숫자 글리프를 가로로 이어 붙인 비트맵 폰트를 만든다.
     */
    private Bitmap getBitmapFont(final TextLayerRenderer tlb) {
        final Drawable drawable = tlb.drawables.get(0);
        // The glyph size comes from the first drawable and the renderer's scale. For example, a
        // 20x30 drawable at scale 1.5 gives 30x45, so ten digits make a 300x45 strip.
        final int glyphWidth = Math.round(drawable.getIntrinsicWidth() * tlb.scale.x);
        final int glyphHeight = Math.round(drawable.getIntrinsicHeight() * tlb.scale.y);
        final Bitmap bitmap = Bitmap.createBitmap(tlb.texts.size() * glyphWidth, glyphHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        // Clears the new bitmap so that pixels outside the glyphs stay fully transparent.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        if (tlb.textLayer.effects.size() > 0) {
            // 별도 비트맵에 그린 뒤 레이어 효과를 ColorMatrix 필터로 적용
            final Bitmap effectBitmap = Bitmap.createBitmap(tlb.texts.size() * glyphWidth, glyphHeight, Bitmap.Config.ARGB_8888);
            final Canvas effectCanvas = new Canvas(effectBitmap);
            effectCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            tlb.draw(effectCanvas, glyphWidth, glyphHeight);
            final ColorMatrix matrix = new ColorMatrix();
            matrix.reset();
            // Each effect can draw onto the effect bitmap and change the shared color matrix, so
            // the effects add up in list order.
            for (final ColorEffect effect : tlb.textLayer.effects) {
                effect.apply(effectCanvas, effectBitmap, matrix);
            }
            final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
            // The effect bitmap is drawn once through the combined filter, so the color matrix
            // applies to the whole strip.
            canvas.drawBitmap(effectBitmap, 0.0f, 0.0f, paint);
        } else {
            // Without effects, the glyphs are drawn straight into the result.
            tlb.draw(canvas, glyphWidth, glyphHeight);
        }
        Log.i("Watch::TextGlyph",
                "create bitmap font scaledWidth:" + (drawable.getIntrinsicWidth() * tlb.scale.x)
                        + " Scale : " + tlb.scale.x + ", " + tlb.scale.y);
        return bitmap;
    }

    /**
     * 텍스트 레이어의 이동값과 정렬된 영역으로 글리프 배치 위치를 구한다.
     */
    private PointF pivot(final TextLayerRenderer tlb) {
        final PointF translation = CalendarUtil.getTranslation(tlb.textLayer.matrix);
        final TextLayer textLayer = tlb.textLayer;
        // Positions the text box inside the layer bounds according to the layer's layout engine.
        final RectF aligned = textLayer.layoutEngine.getDrawableBounds(textLayer.getBounds(), tlb.bounds);
        // Centres the text vertically in the layer. For example, a layer 100 tall holding text 60
        // tall moves down by (100-60)*0.5 = 20.
        aligned.offset(0.0f, (tlb.textLayer.getBounds().height() - tlb.bounds.height()) * 0.5f);
        final float x = translation.x + aligned.left;
        final float y = translation.y + aligned.top;
        return new PointF(x, y);
    }

    @Override
    public void resetComponents() {
        // The next updateLayout call then rebuilds the glyph sets from the current layers.
        this.digitGlyphs = null;
    }

    @Override
    public EnumSet<SceneLayer> getRequiredTypes() {
        return digitTypes;
    }

    @Override
    public boolean drawAmbient(Canvas screen, final ZonedDateTime time) {
        // Draws nothing and still reports success, so the caller treats the ambient frame as
        // handled.
        return true;
    }
}
