/*
 * Keeps a list of drawable providers and an index into it; getDrawable asks the current provider
 * for a drawable at the requested size and remembers it in currentDrawable. With no providers the
 * remembered drawable, initially null, is returned unchanged.
 */
package app.ui.image.loader;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import app.drawable.DrawableProvider;

import app.watch.face.action.provider.LoopingProvider;
import com.example.app.scene.ListenableNode;
import com.example.app.scene.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Node that cycles through drawable providers. onAction moves to the next one and notifies
 * listeners.
 */
public class FrameImageNode extends ListenableNode implements LoopingProvider {

    public boolean shown = true;
    public Drawable currentDrawable = null;
    public final List<DrawableProvider> frames = new ArrayList<>();
    /**
     * Must stay below frames.size(); onAction wraps it and nothing else changes it here.
     */
    public int frameIndex = 0;

    public FrameImageNode(Node parent) {
        super(parent);
    }

    public void addFrame(DrawableProvider provider) {
        frames.add(provider);
    }

    public Drawable getDrawable(int width, int height) {
        DrawableProvider provider = null;
        if (!frames.isEmpty()) {
            provider = frames.get(frameIndex);
        }
        if (provider != null) {
            currentDrawable = provider.getDrawable(width, height);
        }
        // Bounds are reset to 0,0,width,height on every call, including for the remembered
        // drawable.
        if (currentDrawable != null) {
            currentDrawable.setBounds(new Rect(0, 0, width, height));
        }
        return currentDrawable;
    }

    @Override
    public void onAction(String name) {
        // With 3 frames the index goes 0, 1, 2, 0; with an empty list the modulo by zero throws
        // ArithmeticException.
        frameIndex = (frameIndex + 1) % frames.size();
        notifyListener();
    }

    @Override
    public boolean isLooping() {
        // Always reports looping, matching the wrap-around in onAction.
        return true;
    }
}
