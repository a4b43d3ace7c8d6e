/*
 * Tints content by multiplying each channel, alpha included, by a stored fill color. The color is
 * kept as four parameters on a 0 to 255 scale, so setValue can change one channel at a time, and
 * apply turns them back into a diagonal ColorMatrix appended to the caller's matrix.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;

import app.anim.ValueMap;
import support.util.CalendarUtil;

public class FillEffect extends ColorEffect {

    public static class FillParams extends ValueMap {

        public FillParams() {}

        /**
         * Each Color component is a float from 0 to 1; scaling by 255 and truncating turns red 0.5
         * into 127, and the result is then passed to CalendarUtil.clamp with bounds 0 and 255.
         */
        public void fillFromColor(Color color) {
            int value;
            value = (int) (color.alpha() * 255);
            values.put(PARAM_ALPHA, CalendarUtil.clamp(value, 0f, 255f));
            value = (int) (color.red() * 0xFF);
            values.put(PARAM_RED, CalendarUtil.clamp(value, 0f, 255f));
            value = (int) (color.green() * 0xFF);
            values.put(PARAM_GREEN, CalendarUtil.clamp(value, 0f, 255f));
            value = (int) (color.blue() * 0xFF);
            values.put(PARAM_BLUE, CalendarUtil.clamp(value, 0f, 255f));
        }


        public static final String
                PARAM_RED = "r",
                PARAM_GREEN = "g",
                PARAM_BLUE = "b",
                PARAM_ALPHA = "a";



    }

    public FillEffect(EffectHost host, int color) {
        super(host);
        params = new FillParams();
        setColor(Color.valueOf(color));
    }

    /**
     * Overwrites all four channel parameters at once; unlike setValue it does not call invalidate.
     */
    public void setColor(Color color) {
        ((FillParams) params).fillFromColor(color);
    }

    @Override
    public void apply(Canvas src, Bitmap outBitmap, ColorMatrix outMatrix) {
        // Dividing by 255 returns each channel to the 0 to 1 range that the float form of
        // Color.argb expects, alpha first.
        final float factorA = params.values.get(FillParams.PARAM_ALPHA) / 255f;
        final float factorR = params.values.get(FillParams.PARAM_RED) / 255f;
        final float factorG = params.values.get(FillParams.PARAM_GREEN) / 255f;
        final float factorB = params.values.get(FillParams.PARAM_BLUE) / 255f;

        int fillColor = Color.argb(
                factorA, factorR, factorG, factorB
        );


        // Alpha is read back from the packed int like the other channels, so a stored 127 scales
        // source alpha by about 0.498.
        float a = Color.alpha(fillColor);

        // Scales every channel by the fill color, quantized through a packed ARGB value
        float matrixValues[] = new float[]{
                Color.red(fillColor) / 255f, 0, 0, 0, 0,
                        0, Color.green(fillColor) / 255f, 0, 0, 0,
                        0, 0, Color.blue(fillColor) / 255f, 0, 0,
                        0, 0, 0, a / 255f, 0};


        ColorMatrix matrix = new ColorMatrix(matrixValues);




        // postConcat makes this scaling act after whatever outMatrix already holds, so earlier
        // effects in the chain apply first.
        outMatrix.postConcat( matrix);

    }


}
