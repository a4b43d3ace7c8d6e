package app.display.stats;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.example.app.scene.Layer;

/**
 * FPS 표시에 쓰이는 값과 HUD에 그릴 텍스트·Paint를 보관합니다.
 */
public class FpsStats {

    public long frameCount = 0;
    public long lastUpdateTime = 0;
    /**
     * Starts as "0 fps" so the HUD has text to draw before the first measurement.
     */
    public String fpsText = "0 fps";
    public Paint paint = null;

    /**
     * Counts a drawn frame and, while Layer.DEBUG is on, draws the FPS text at the top centre of
     * the canvas. The text is refreshed once a second from the frames counted since.
     */
    public void onFrame(Canvas canvas, long nowMs) {
        if (!Layer.DEBUG) {
            return;
        }
        frameCount++;
        if (lastUpdateTime == 0) {
            lastUpdateTime = nowMs;
        } else if (nowMs - lastUpdateTime >= 1000) {
            fpsText = (frameCount * 1000 / (nowMs - lastUpdateTime)) + " fps";
            frameCount = 0;
            lastUpdateTime = nowMs;
        }
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.GREEN);
            paint.setTextSize(24f);
            paint.setTextAlign(Paint.Align.CENTER);
        }
        canvas.drawText(fpsText, canvas.getWidth() / 2f, 40f, paint);
    }
}
