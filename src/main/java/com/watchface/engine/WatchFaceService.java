/*
 * Runs one wallpaper engine per surface that builds a WatchFace sized to that surface, keeps its
 * clock ticking and draws it on the main looper. onSurfaceChanged creates the face, or rebuilds it
 * when the size changes, registers the engine as its redraw listener, copies the ambient mode and
 * starts ticking; each tick advances the face and asks for a redraw. requestRedraw and drawFrame
 * share drawPending so at most one frame is queued at a time, and onDestroy cancels both runnables
 * before dropping the face.
 */
package com.watchface.engine;

import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.resource.AssetResourceManager;
import app.resource.ResourceManager;

import com.example.app.RedrawListener;

/**
 * The watch face service: each Engine runs a WatchFace for its surface.
 */
public class WatchFaceService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new Engine();
    }

    /**
     * The resources the watch face is read from: this package's assets.
     */
    public ResourceManager createResources() {
        return new AssetResourceManager(getApplicationContext(), this);
    }

    public class Engine extends WallpaperService.Engine implements RedrawListener {
        /**
         * Bound to the main looper, so tick and drawFrame always run on the main thread, one after
         * another.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());
        public WatchFace face;
        public boolean drawPending = false;

        /** Draws one frame. */
        public final Runnable drawFrame = () -> {
            // Cleared first, so a redraw requested while face.draw runs queues one more frame
            // instead of being lost; a frame skipped below is retried on the next request.
            drawPending = false;
            SurfaceHolder holder = getSurfaceHolder();
            if (face == null || holder.getSurface() == null || !holder.getSurface().isValid()) return;
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) return;
            try {
                face.draw(canvas);
            } finally {
                // In finally so the canvas is posted and the surface unlocked even if draw throws.
                holder.unlockCanvasAndPost(canvas);
            }
        };

        /** Ticks the time once a second (once a minute in ambient), on the second. */
        public final Runnable tick = new Runnable() {
            @Override
            public void run() {
                if (face == null) return;
                face.tick();
                requestRedraw();
                long period = face.ambient ? 60000 : 1000;
                // Aligns the next tick to the boundary: at 750 ms past a second the delay is 1000
                // - 750 = 250 ms; in ambient, 45 s into a minute gives 15000 ms.
                handler.postDelayed(this, period - System.currentTimeMillis() % period);
            }
        };

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
            setTouchEventsEnabled(true);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            if (face != null && face.renderer.width == width && face.renderer.height == height) return;
            if (face != null) face.destroy();
            face = new WatchFace(WatchFaceService.this, createResources(), width, height);
            face.redrawListener = this;
            // The new face is told the current ambient mode, since onAmbientModeChanged only
            // reaches a face that already exists.
            face.setAmbient(isInAmbientMode());
            startTicks();
        }

        @Override
        public void requestRedraw() {
            if (!drawPending) {
                drawPending = true;
                handler.post(drawFrame);
            }
        }

        public void startTicks() {
            // tick reposts itself, so removing it first keeps a single chain; without this each
            // call would add another chain.
            handler.removeCallbacks(tick);
            if (face != null && isVisible()) handler.post(tick);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (face == null) return;
            face.setVisible(visible);
            startTicks();
            requestRedraw();
        }

        @Override
        public void onAmbientModeChanged(boolean inAmbientMode, long animationDuration) {
            super.onAmbientModeChanged(inAmbientMode, animationDuration);
            if (face == null) return;
            face.setAmbient(inAmbientMode);
            // Restarting switches the period between 1 s and 60 s at once instead of after the
            // pending delay.
            startTicks();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Only the lift of a touch counts as a tap; coordinates are truncated to whole pixels.
            if (face != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                face.tap((int) event.getX(), (int) event.getY());
            }
        }

        @Override
        public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
            super.onSurfaceRedrawNeeded(holder);
            requestRedraw();
        }

        @Override
        public void onDestroy() {
            // Cancelled before the face is destroyed and nulled, so no queued runnable can reach
            // the destroyed face.
            handler.removeCallbacks(tick);
            handler.removeCallbacks(drawFrame);
            if (face != null) face.destroy();
            face = null;
            super.onDestroy();
        }
    }
}
