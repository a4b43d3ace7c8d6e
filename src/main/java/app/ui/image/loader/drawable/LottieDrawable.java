/*
 * Wraps a Lottie animation drawable loaded through the resource manager, forwarding drawing,
 * progress, bounds, alpha and colour filter to it. Size, duration and frame count are read from
 * its composition, so every method needs loadResources to have run and release not to have run
 * since. Opacity is always reported as translucent.
 */
package app.ui.image.loader.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;

import app.watch.face.EditorHost;

public class LottieDrawable extends AnimationDrawableBase {
    public com.airbnb.lottie.LottieDrawable lottie;

    public LottieDrawable(String source, int width, int height, EditorHost host) {
        super(source, width, height, host);
    }

    @Override
    public int getHeight() {
        return lottie.getComposition().getBounds().height();
    }

    @Override
    public int getWidth() {
        return lottie.getComposition().getBounds().width();
    }

    @Override
    public float getDuration() {
        // Lottie gives the composition's duration in milliseconds.
        return lottie.getComposition().getDuration();
    }

    @Override
    public int getFrameCount() {
        // The fractional frame count is truncated, e.g. 59.9 becomes 59.
        return (int) lottie.getComposition().getDurationFrames();
    }

    @Override
    public void setProgress(float progress) {
        lottie.setProgress(progress);
    }

    @Override
    public void draw(Canvas canvas) {
        lottie.draw(canvas);
    }

    @Override
    public void loadResources() {
        lottie = loader.loadAnimation(source, width, height);
    }

    @Override
    public void release() {
        lottie = null;
    }

    @Override
    public int getAlpha() {
        return lottie.getAlpha();
    }

    @Override
    public int getOpacity() {
        lottie.getOpacity();
        // Reported as translucent whatever the animation contains, so the canvas always blends it.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        lottie.setAlpha(alpha);
        // Invalidating makes the new alpha show on the next draw.
        lottie.invalidateSelf();
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        lottie.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        lottie.setBounds(bounds);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        lottie.setColorFilter(colorFilter);
    }

    @Override
    public void reset() {
        // Progress 0 shows the first frame.
        lottie.setProgress(0);
    }
}
