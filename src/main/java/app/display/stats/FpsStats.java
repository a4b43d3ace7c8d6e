package app.display.stats;

import android.graphics.Paint;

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
}
