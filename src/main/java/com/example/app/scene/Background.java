/*
 * Fills the canvas with one solid color: the ambient color when useAmbient is set, otherwise the
 * normal color; if the chosen color is null, the canvas is left untouched.
 */
package com.example.app.scene;

import android.graphics.Canvas;
import android.graphics.Color;

public class Background {
    public Color color;
    public boolean useAmbient = false;
    public Color ambientColor;

    public void draw(Canvas canvas)
    {
        Color c = null;
        if (!useAmbient) {
            if (color != null) {
                c = color;
            }
        } else if (ambientColor != null) {
            c = ambientColor;
        }
        if (c != null) {
            canvas.drawColor(c.toArgb());
        }
    }
}
