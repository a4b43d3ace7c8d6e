/*
 * Builds a color matrix from the params h, s and v and appends it to the caller's matrix, leaving
 * bitmap pixels alone. Hue is in degrees, while saturation and value are in percent.
 */
package app.effect;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;

import app.anim.ValueMap;

public class HsvEffect extends ColorEffect {

    public static class HsvParams extends ValueMap {
    }

    public HsvEffect(EffectHost host, int initHue, int initSaturation, int initValue) {
        super(host);
        params = new HsvParams();
        params.values.put("h", (float) initHue);
        params.values.put("s", (float) initSaturation);
        params.values.put("v", (float) initValue);
    }

    @Override
    public void apply(Canvas src, Bitmap outBitmap, ColorMatrix outMatrix) {
        ColorMatrix cm = new ColorMatrix();

        final int[] hsv = {
                (int) params.values.get("h").floatValue(),
                (int) params.values.get("s").floatValue(),
                (int) params.values.get("v").floatValue()
        };

        // Dividing by 180 and multiplying by pi converts degrees to radians.
        double h = hsv[0] / 180f * (float) Math.PI;
        float cosH = (float) Math.cos(h);
        float sinH = (float) Math.sin(h);

        float value = hsv[2] / 100f;
        // Saturation is scaled by value, so lowering value also shrinks every hue-dependent term.
        float saturationValue = hsv[1] / 100f * value;
        float cosSv = cosH * saturationValue;
        float sinSv = saturationValue * sinH;
        // With s 0 the sine and cosine terms vanish and each row becomes v times the luma weights
        // .299, .587 and .114, giving gray; with h 0, s 100 and v 100 the matrix is close to the
        // identity, the blue row off by about .001.
        float red = value * .299f;
        float green = value * .587f;
        float blue = value * .114f;
        float blueBase = blue - .114f * cosSv;

        // Hue rotation in YIQ space, scaled by saturation and value
        cm.postConcat(new ColorMatrix(new float[]{
                .168f * sinSv + (.701f * cosSv + red),
                .33f * sinSv + (green - .587f * cosSv),
                blueBase - .497f * sinSv,
                0, 0,
                red - .299f * cosSv - .328f * sinSv,
                .035f * sinSv + (.413f * cosSv + green),
                .292f * sinSv + blueBase,
                0, 0,
                1.25f * sinSv + (red - .3f * cosSv),
                green - .588f * cosSv - 1.05f * sinSv,
                cosSv * .886f + blue - sinSv * .203f,
                0, 0,
                0, 0, 0, 1, 0,
        }));


        // The result acts after whatever outMatrix already contains.
        outMatrix.postConcat(cm);
    }

}
