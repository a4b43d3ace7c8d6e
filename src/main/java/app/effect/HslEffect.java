/*
 * Shifts the hue, saturation and lightness of a bitmap in place, one pixel at a time. The three
 * offsets are stored as params h, s and l and read back as truncated ints by getHsl. apply reads
 * every pixel of outBitmap, converts each visible one through HSV, shifts it, and writes the whole
 * array back.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;

import app.anim.ValueMap;
import app.common.util.text.StringBuilders;

public class HslEffect extends ColorEffect {

    public static class HslParams extends ValueMap {
    }

    public HslEffect(EffectHost host, int initHue, int initSaturation, int initLuminance) {
        super(host);
        params = new HslParams();
        params.values.put("h", (float) initHue);
        params.values.put("s", (float) initSaturation);
        params.values.put("l", (float) initLuminance);
    }

    @Override
    public void apply(Canvas src, Bitmap outBitmap, ColorMatrix outMatrix) {
        final int[] hsl = getHsl();

        int width = outBitmap.getWidth();
        int height = outBitmap.getHeight();
        int[] intoPixels = new int[width * height];
        outBitmap.getPixels(intoPixels, 0, width, 0, 0, width, height);

        float[] hsv = new float[3];

        int a;
        float red, green, blue;

        // Shift hue, saturation and lightness of every non-transparent pixel
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                int pixelColor = intoPixels[index];

                a = Color.alpha(pixelColor);

                // Fully transparent pixels keep their value; for the rest the original alpha is
                // restored when the result is packed.
                if (a != 0) {
                    Color.colorToHSV(pixelColor, hsv);

                    {
                        // Hue is a degree offset wrapped only once; for example 350 plus 30 gives
                        // 380, which becomes 20.
                        hsv[0] = hsv[0] + (float) hsl[0];
                        if (hsv[0] > 360f) hsv[0] -= 360f;
                        if (hsv[0] < 0f) hsv[0] = hsv[0] + 360f;
                    }

                    // s is a percentage: positive values close that share of the gap to full
                    // saturation, so 0.4 with s 50 becomes 0.7, and negative values remove that
                    // share, so 0.4 with s -50 becomes 0.2.
                    if (hsl[1] > 0)
                        hsv[1] = hsv[1] + (1f - hsv[1]) * ((float) hsl[1] / 100f);
                    else if (hsl[1] < 0)
                        hsv[1] = hsv[1] + (hsv[1] * ((float) hsl[1] / 100f));




                    int nColor = Color.HSVToColor(hsv);
                    Color shifted = Color.valueOf(nColor);
                    red = shifted.red();
                    green = shifted.green();
                    blue = shifted.blue();


                    // l is a percentage applied to the RGB channels of the shifted color; when
                    // negative each channel is scaled by 1 plus l / 100, so 0.8 with l -25 becomes
                    // 0.6.
                    if (hsl[2] != 0) {
                        float f = (float) (hsl[2]) / 100f;
                        if (hsl[2] > 0) {
                            red = StringBuilders.blend(1f, red, f, red);
                            green = StringBuilders.blend(1f, green, f, green);
                            blue = StringBuilders.blend(1f, blue, f, blue);
                        } else {
                            red = red + (red * f);
                            green = green + (green * f);
                            blue = blue + (f * blue);
                        }
                    }

                    Color result = Color.valueOf(red, green, blue, a / 255f);
                    intoPixels[index] = result.toArgb();
                }
            }
        }
        // Writing the full array back replaces the bitmap's pixels in one call.
        outBitmap.setPixels(intoPixels, 0, width, 0, 0, width, height);
    }

    /**
     * Each float is truncated toward zero, so 12.7 becomes 12.
     */
    public int[] getHsl() {
        return new int[]{
                (int) params.values.get("h").floatValue(),
                (int) params.values.get("s").floatValue(),
                (int) params.values.get("l").floatValue()
        };
    }


}
