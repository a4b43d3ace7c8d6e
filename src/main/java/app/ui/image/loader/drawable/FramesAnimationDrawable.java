/*
 * Animation made from a list of frame image paths played repeatCount times. setProgress maps
 * progress to an index across all repeats and loads that path through the loader, carrying bounds,
 * alpha and colour filter over from the previous frame. Drawing and every setter go to
 * currentFrame, so loadResources must run first.
 */
package app.ui.image.loader.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.watch.face.EditorHost;

import java.util.ArrayList;
import java.util.List;

public class FramesAnimationDrawable extends AnimationDrawableBase {
    /**
     * Defaults to 0, which makes getFrameCount and getDuration 0 until it is set.
     */
    public int repeatCount;
    public int frameIndex = 0;
    public List<String> framePaths = new ArrayList<>();
    public Drawable currentFrame;

    public FramesAnimationDrawable(String source, int width, int height, EditorHost host) {
        super(source, width, height, host);
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void setProgress(float progress) {
        // Example: 4 paths repeated 2 times give 8 frames; progress 0.6 gives floor(4.8) = 4 and
        // path 4 % 4 = 0, and progress 1.0 gives 8, which also wraps to path 0. An empty path list
        // throws ArithmeticException.
        frameIndex = (int) Math.floor(progress * getFrameCount());
        currentFrame = keepState(currentFrame,
                loader.createDrawable(framePaths.get(frameIndex % framePaths.size()), width, height));
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public float getDuration() {
        // Fixed per-frame time: 8 frames give 528 ms.
        return getFrameCount() * 66.0F;
    }

    @Override
    public int getFrameCount() {
        return framePaths.size() * repeatCount;
    }

    @Override
    public void draw(Canvas canvas) {
        currentFrame.draw(canvas);
    }

    @Override
    public void loadResources() {
        // The first frame shown comes from source, not from framePaths.
        currentFrame = loader.createDrawable(source, width, height);
    }

    @Override
    public void release() {
        currentFrame = null;
    }

    @Override
    public int getAlpha() {
        return currentFrame.getAlpha();
    }

    @Override
    public int getOpacity() {
        return currentFrame.getOpacity();
    }

    @Override
    public void reset() {
        frameIndex = 0;
    }

    @Override
    public void setAlpha(int alpha) {
        currentFrame.setAlpha(alpha);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        currentFrame.setBounds(left, top, right, bottom);
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        currentFrame.setBounds(bounds);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // The filter goes only to the current frame; setProgress carries it on through keepState.
        currentFrame.setColorFilter(colorFilter);
    }
}
