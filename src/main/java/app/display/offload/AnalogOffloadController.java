/*
 * Moves an analog watch face's ambient hour and minute hands to the display offload layer, or
 * draws them in software as a fallback. buildHands renders each hand layer once at midnight into
 * its own bitmap, cropped, with a pivot in bitmap pixels. The result is cached in hands until
 * resetComponents clears it. updateLayout sends the offload layer a background rendered without
 * the hand layers, plus one rotating bitmap item per hand. drawAmbient uses the same hands and
 * background but rotates and draws them itself onto the given canvas.
 */
package app.display.offload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.Log;
import android.util.Size;

import com.offload.display.layout.api.BitmapItem;
import com.offload.display.layout.api.LayoutCallback;
import com.offload.display.layout.api.LayoutItem;
import com.offload.display.layout.api.LayoutRequest;
import com.offload.display.layout.api.Anchor;
import com.offload.display.layout.api.Position;
import com.offload.display.layout.api.value.ConstantValue;
import com.offload.display.layout.api.value.RotatingValue;
import com.offload.display.layout.api.value.StepValue;
import com.offload.display.layout.api.value.TimeSource;
import com.offload.display.layout.api.value.ValueProvider;
import com.watchface.engine.WatchFace;
import com.watchface.engine.model.AnalogHand;
import com.example.app.display.ScreenMode;
import com.example.app.geometry.ScaleVector;
import com.example.app.scene.Layer;
import com.example.app.scene.Node;
import com.example.app.scene.SceneLayer;
import com.example.app.scene.SceneRenderer;

import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * 아날로그 워치페이스의 핸즈를 앱이 아닌 오프로드 레이어로 옮기기 위한 컨트롤러.
 * - 배경(핸즈 제외)과 시/분 핸즈를 비트맵으로 분석해 레이아웃에 등록
 */
public class AnalogOffloadController extends DisplayOffloadController {

    private static final String TAG = "DisplayOffloadAnalog";

    public List<AnalogHand> hands = null;         // 분석된 핸즈 비트맵/피벗 목록
    public final EnumSet<SceneLayer> handTypes;   // 핸즈 레이어 타입 집합(시/분 등)
    public Bitmap            background = null;   // 배경 비트맵
    /**
     * Shared by drawAmbient for both the background and the hands; bitmap filtering smooths the
     * pixels of hands drawn at non-right angles.
     */
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public AnalogOffloadController(final Context context, final WatchFace watchFace) {
        super(context, watchFace);
        // This set is both what getRequiredTypes reports and, through its complement in
        // createBackground, the set of layers left out of the background.
        handTypes = EnumSet.of(
                SceneLayer.ANALOG_HANDS_HOUR,
                SceneLayer.ANALOG_HANDS_HOUR_MIN,
                SceneLayer.ANALOG_HANDS_MIN,
                SceneLayer.ANALOG_HANDS_MIN_SEC);
    }

    @Override
    public boolean updateLayout() {
        // The failure callback below sets offloadDisabled, and from then on this method and
        // drawAmbient return false without doing any work.
        if (offloadDisabled) return false;
        // Hand analysis is costly and runs only while the cache is empty; the background below, by
        // contrast, is rendered again on every call.
        if (hands == null) {
            this.hands = buildHands();              // 핸즈 비트맵/피벗/영역 분석
        }
        // buildHands returns null when any hand is transparent at its sampled pixels. A face with
        // an extra hand type, or with only one hand, also fails this check.
        if (hands == null || hands.size() != 2) {   // 시/분 핸즈 2개가 나오지 않으면 적용하지 않음
            Log.e(TAG, "missing Hour or Minute Hands, can not apply offloading");
            return false;
        }
        background = createBackground();            // 배경(핸즈 제외) 비트맵 생성
        if (isBackgroundMissing()) return false;
        final ArrayList<LayoutItem> layoutItems = new ArrayList<>(); // 오프로드 모듈에 전달할 아이템들
        // Inserted at index 0 so that it lies beneath the hand items added after it.
        layoutItems.add(0, new BitmapItem(background, Anchor.DEFAULT, Position.ZERO)); // 배경(기본 앵커, 원점 위치)
        Log.i(TAG, "set background : " + background.getWidth() + " x " + background.getHeight());
        for (final AnalogHand hand: hands) { // 핸즈 아이템 구성
            final ValueProvider provider;
            switch (hand.type) {
                case ANALOG_HANDS_HOUR:
                case ANALOG_HANDS_HOUR_MIN: {
                    final RotatingValue source = new RotatingValue<>(TimeSource.TIME_HOUR12);
                    // The hour source is wrapped with a 30-degree step, the same factor that
                    // drawAmbient applies per hour, and is kept within the source's own min/max
                    // range.
                    provider = new RotatingValue<>(source, new StepValue( 30.0f, 0.0f), source.min, source.max);
                    break;
                }
                case ANALOG_HANDS_MIN:
                case ANALOG_HANDS_MIN_SEC: {
                    final RotatingValue source = new RotatingValue<>(TimeSource.TIME_MIN);
                    // The minute source uses a 6-degree step, the same factor that drawAmbient
                    // applies per minute.
                    provider = new RotatingValue<>(source, new StepValue( 6.0f, 0.0f), source.min, source.max);
                    break;
                }
                default:
                    // Any other layer type gets a constant angle of zero, so it would be shown
                    // unrotated.
                    provider = new ConstantValue<Float>(0.0f);
                    break;
            }
            // 피벗 위치를 앵커로 사용하여 핸즈 회전(시간 값 provider에 따라 회전)
            final Anchor anchor = new Anchor(provider,
                    hand.pivot.x, hand.pivot.y);
            // 핸즈 그리기 기준점(Bounds의 좌상단이 그리기 시작점)
            final Position position = new Position(hand.bounds.left, hand.bounds.top);
            Log.i(TAG, "set hands [" + hand + " ]");
            // The anchor rotates the bitmap about its pivot, while the position places the
            // bitmap's top-left corner at the hand's crop origin on screen.
            layoutItems.add(new BitmapItem(hand.bitmap, anchor, position));
        }
        // 외부 오프로드 레이어에 레이아웃 제출(실패 콜백에서 오프로드 비활성화)
        final LayoutRequest request = new LayoutRequest();
        for (final LayoutItem item : layoutItems) request.items.add(item);
        // The result arrives through the callback, so the true returned below means only that the
        // request was submitted. forceUpdate is passed through from the updater as it stands.
        layoutUpdater.apply(context, request, new LayoutCallback() {
            @Override
            public void onSuccess() {
                Log.i(TAG, "update layout is Succeeded");
            }

            @Override
            public void onFailure(int n, String reason) {
                // One failed item is enough to stop every later offload attempt by this
                // controller.
                offloadDisabled = true;
                Log.w(TAG, "update layout is fail item[" + n + " ] : " + reason);
            }
        }, layoutUpdater.forceUpdate);
        return true;
    }

    @Override
    public void resetComponents() {
        // Forces the next updateLayout or drawAmbient call to run the hand analysis again.
        this.hands = null;
    }

    @Override
    public EnumSet<SceneLayer> getRequiredTypes() {
        return handTypes;
    }

    @Override
    public boolean drawAmbient(Canvas screen, final ZonedDateTime time) {
        if (offloadDisabled) return false;
        Log.i(TAG, "draw ambient mode with display offload controller");
        if (hands == null) {
            this.hands = buildHands();
        }
        if (hands == null || hands.size() != 2) {
            return false;
        }
        background = createBackground();
        if (isBackgroundMissing()) return false;
        // The background fills the canvas from its origin; isBackgroundMissing has already made
        // sure it matches the screen size.
        screen.drawBitmap(this.background, 0.0f, 0.0f, this.paint);
        final ZonedDateTime now = (time != null) ? time : ZonedDateTime.now();
        for (final AnalogHand hand : hands) {
            Log.i(TAG, "draw hands [" + hand + " ]");
            final int hr = now.getHour();
            final int mn = now.getMinute();
            final int sc = now.getSecond();
            final Matrix matrix = new Matrix();
            final double degrees;
            if (hand.type == SceneLayer.ANALOG_HANDS_MIN || hand.type == SceneLayer.ANALOG_HANDS_MIN_SEC) {
                // For example, at 3:30:20 the minute hand turns 30*6 + 20*0.1 = 182 degrees, and
                // the hour hand turns 3*30 + 30*0.5 = 105 degrees. Hours 12 to 23 give angles
                // above 360, which rotate the same way as the angle minus 360.
                degrees = (mn * 6) + (sc * 0.1f);
            } else if (hand.type == SceneLayer.ANALOG_HANDS_HOUR || hand.type == SceneLayer.ANALOG_HANDS_HOUR_MIN) {
                degrees = (hr * 30) + (mn * 0.5f);
            } else {
                continue;
            }
            // Math.floor drops the fractional degrees. The rotation is about the pivot in the
            // bitmap's own coordinates, and the translation then moves the bitmap to its crop
            // origin, so the pivot lands where it sat on screen.
            matrix.setRotate((float) Math.floor(degrees), hand.pivot.x, hand.pivot.y);
            final Matrix tm = new Matrix();
            tm.setTranslate(hand.bounds.left, hand.bounds.top);
            matrix.postConcat(tm);
            screen.drawBitmap(hand.bitmap, matrix, this.paint);
        }
        return true;
    }

    /**
     * Ambient용 배경을 렌더링(핸즈 제외).
     * - Renderer에 "핸즈가 아닌" 레이어만 그리도록 EnumSet.complementOf 사용.
     */
    public final Bitmap createBackground() {
        // The complement of the hand types covers every other layer, so the rendered background
        // holds all of the face except the hands.
        final EnumSet<SceneLayer> exclude = EnumSet.complementOf(handTypes);
        // 준비된 경우에만 배경만 그리기
        return (this.displayHost.ready) ? this.displayHost.renderHost.render(exclude) : null;
    }

    /**
     * 각 핸즈 레이어를 개별 비트맵으로 렌더/저장(회전축/경계/타입 포함).
     * - 투명 비트맵이 하나라도 있으면 null 반환.
     */
    public final List<AnalogHand> buildHands() {
        // 임시로 0시 0분 0초로 설정
        final ZonedDateTime time = ZonedDateTime.now().withHour(0).withMinute(0).withSecond(0);
        // The clock is set to midnight so that each hand is captured at zero rotation. drawAmbient
        // and the offload anchors both measure their rotation from this pose.
        this.displayHost.setTime(time);
        final SceneRenderer sr = (SceneRenderer) this.dataSource;
        // 신경쓰는 타입 리스트와 앰비언트 여부를 넘깁니다.
        final List<Layer> layers = sr.collectNodes(componentTypes, ScreenMode.AMBIENT);
        final List<AnalogHand> hands = new ArrayList<>();
        for (final Layer layer : layers) {
            final SceneLayer type = layer.sceneLayer;
            // Only layer types registered through addComponent are turned into hands; any other
            // collected layer is ignored.
            if (componentTypes.contains(type)) {
                final ScaleVector s = sr.scale;
                final Size screenSize =
                        new Size(
                                (int) (sr.width  * s.x),
                                (int) (sr.height * s.y));
                // Each layer is drawn alone onto a transparent bitmap the size of the scaled
                // screen. It includes only nodes that are visible and enabled.
                final Bitmap layerBitmap =
                        Bitmap.createBitmap(
                                screenSize.getWidth(), screenSize.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas layerCanvas = new Canvas(layerBitmap);
                // 이 레이어만 비트맵에 렌더
                layer.visitForward(node -> SceneRenderer.drawChildNode(layerCanvas, node), Node::isVisibleAndEnabled);
                // 뷰포트: 전체 비트맵
                final Rect viewport = new Rect( 0,
                        0,
                        layerBitmap.getWidth(),
                        layerBitmap.getHeight());
                // 레이어 행렬의 이동/스케일 값
                final float[] v = new float[16];
                layer.matrix.getValues(v);
                // The translation gives the crop origin in screen pixels, and the scale factors
                // convert the layer's logical size into pixels.
                final float  x     = v[Matrix.MTRANS_X];
                final float  y     = v[Matrix.MTRANS_Y];
                final float  scaleX = v[Matrix.MSCALE_X];
                final float  scaleY = v[Matrix.MSCALE_Y];
                final Rect logicalBounds = layer.getBounds();
                // 핸즈 영역: 좌상단과 함께 right/bottom 자리에 너비/높이를 담는다
                final Rect bounds =
                        new Rect(
                                (int) (x),
                                (int) (y),
                                (int) (logicalBounds.width()  * scaleX),
                                (int) (logicalBounds.height() * scaleY));
                // 전체 영역과 다르면 해당 영역만 잘라냄
                final Bitmap bitmap =
                        (viewport.equals(bounds)) ? layerBitmap : Bitmap.createBitmap(
                                layerBitmap,
                                bounds.left, bounds.top, bounds.right, bounds.bottom);
                final PointF pivot = new PointF( layer.properties.values.get("pivotX").floatValue(),
                        layer.properties.values.get(     "pivotY").floatValue());
                final Rect tmpRect = layer.getBounds();
                // Converts the pivot from layer units into crop pixels. For example, pivotX 50 in
                // a layer 100 units wide, cropped to 80 pixels, gives 50*80/100 = 40.
                pivot.x = (pivot.x * bitmap.getWidth())  / tmpRect.width();
                pivot.y = (pivot.y * bitmap.getHeight()) / tmpRect.height();
                hands.add(new AnalogHand(bitmap, bounds, pivot, type));
            }
        }
        // 현재 시간으로 복원
        this.displayHost.setTime(ZonedDateTime.now());
        // A hand counts as transparent when its bitmap is null, or when every sampled pixel is
        // fully transparent. Breaking out of the inner loop leaves result false, and no later
        // column can set it back to true.
        final boolean hasTransparentHand =
                hands.stream().anyMatch(
                        hand -> {
                            boolean result = true;
                            final Bitmap bitmap = hand.bitmap;
                            if (bitmap != null) {
                                // 표본 픽셀 중 하나라도 투명하지 않으면 result=false
                                final int xStep         = Math.max(1, bitmap.getWidth ()/ 16);
                                final int yStep         = Math.max(1, bitmap.getHeight()/ 16);
                                for (int y = 0; y < bitmap.getHeight(); y += yStep) {
                                    for (int x = 0; x < bitmap.getWidth(); x += xStep) {
                                        if (bitmap.getPixel(x, y) != Color.TRANSPARENT) {
                                            result = false;
                                            break;
                                        }
                                    }
                                }
                            } return result;
                        });
        if (hasTransparentHand) {
            Log.e(TAG, " Component has transparent bitmap, takes fallback");
            // A null return makes both updateLayout and drawAmbient give up, because they need
            // exactly two hands.
            return null;
        }
        // Reverses the order in which the layers were collected, and so the order in which the
        // hand items are stacked after the background.
        Collections.reverse(hands); // 레이어 순서를 뒤집는다
        return hands;
    }

    /**
     * 배경이 누락/크기 불일치 등으로 오프로드에 사용할 수 없을 때 true 반환.
     */
    public final boolean isBackgroundMissing() {
        final Bitmap background = this.background;
        // The background is rejected if it does not exactly match the display metrics taken in the
        // base constructor, as well as when it is null.
        final boolean missing =
                background == null ||
                        background.getWidth ()!= screenSize.getWidth () ||
                        background.getHeight()!= screenSize.getHeight();
        if (missing) {
            Log.e(TAG, "failed to get background for display offloading");
        } return missing;
    }
}
