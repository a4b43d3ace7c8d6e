/*
 * Stand-in for WebpDecoder of Glide's WebP integration (com.github.zjupure:webpdecoder). The real
 * decoder renders frames in native code built for Android devices, which cannot load on the JVM.
 * This one decodes each frame of a WebpImage (itself a still WebP file) with Android's own
 * BitmapFactory and composes the frames on the canvas as the WebP format says (offset, blending,
 * disposal). Members the app does not use throw UnsupportedOperationException.
 */
package com.bumptech.glide.integration.webp.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.integration.webp.WebpImage;

import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * GifDecoder over the frames of a WebpImage. Decoded frames are kept (the ALL strategy), and the
 * canvas is composed up to the current frame, going on from the last frame rendered when it can.
 */
public class WebpDecoder implements GifDecoder {
    private final BitmapProvider bitmapProvider;
    private final WebpImage image;
    private final ByteBuffer rawData;
    private final int sampleSize;
    /**
     * Kept but never read: every decoded frame stays in frameBitmaps whatever strategy is passed,
     * unlike Glide's decoder, which decides from this strategy which frames to keep.
     */
    private final WebpFrameCacheStrategy cacheStrategy;
    private final Bitmap[] frameBitmaps;
    private Bitmap.Config config = Bitmap.Config.ARGB_8888;
    private Bitmap canvasBitmap;
    private int composedIndex = -1;
    private int framePointer = -1;

    public WebpDecoder(BitmapProvider provider, WebpImage webPImage, ByteBuffer rawData,
                       int sampleSize, WebpFrameCacheStrategy cacheStrategy) {
        this.bitmapProvider = provider;
        this.image = webPImage;
        this.rawData = rawData;
        this.sampleSize = Math.max(1, sampleSize);
        this.cacheStrategy = cacheStrategy;
        this.frameBitmaps = new Bitmap[webPImage.getFrameCount()];
    }

    @Override
    public int getWidth() {
        return image.getWidth() / sampleSize;
    }

    @Override
    public int getHeight() {
        return image.getHeight() / sampleSize;
    }

    @Override
    public ByteBuffer getData() {
        return rawData;
    }

    @Override
    public int getStatus() {
        return STATUS_OK;
    }

    @Override
    public void advance() {
        framePointer = (framePointer + 1) % getFrameCount();
    }

    @Override
    public int getDelay(int n) {
        return (n >= 0 && n < getFrameCount()) ? image.getFrame(n).duration : -1;
    }

    @Override
    public int getNextDelay() {
        return getDelay(framePointer);
    }

    @Override
    public int getFrameCount() {
        return image.getFrameCount();
    }

    @Override
    public int getCurrentFrameIndex() {
        return framePointer;
    }

    @Override
    public void resetFrameIndex() {
        framePointer = -1;
    }

    @Override
    public int getLoopCount() {
        return image.getLoopCount();
    }

    @Override
    public int getNetscapeLoopCount() {
        return image.getLoopCount();
    }

    @Override
    public int getTotalIterationCount() {
        return image.getLoopCount() == 0 ? TOTAL_ITERATION_COUNT_FOREVER : image.getLoopCount();
    }

    @Override
    public int getByteSize() {
        return rawData.limit();
    }

    /**
     * The canvas after the current frame, as a new bitmap; null before the first advance.
     */
    @Override
    public Bitmap getNextFrame() {
        if (framePointer < 0) {
            return null;
        }
        if (canvasBitmap == null) {
            canvasBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(canvasBitmap);
        if (framePointer <= composedIndex) {
            composedIndex = -1;
        }
        if (composedIndex < 0) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        }
        for (int i = composedIndex + 1; i <= framePointer; i++) {
            if (i > 0 && image.getFrame(i - 1).disposeToBackground) {
                clear(canvas, frameRect(image.getFrame(i - 1)));
            }
            WebpImage.Frame frame = image.getFrame(i);
            Rect rect = frameRect(frame);
            if (!frame.blend) {
                clear(canvas, rect);
            }
            Bitmap bitmap = frameBitmap(i);
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, rect, null);
            }
        }
        composedIndex = framePointer;
        Bitmap result = bitmapProvider.obtain(getWidth(), getHeight(), config);
        result.eraseColor(Color.TRANSPARENT);
        new Canvas(result).drawBitmap(canvasBitmap, 0, 0, null);
        return result;
    }

    private Bitmap frameBitmap(int index) {
        if (frameBitmaps[index] == null) {
            byte[] bytes = image.getFrame(index).bytes;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            frameBitmaps[index] = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        }
        return frameBitmaps[index];
    }

    private Rect frameRect(WebpImage.Frame frame) {
        return new Rect(frame.x / sampleSize, frame.y / sampleSize,
                (frame.x + frame.width) / sampleSize, (frame.y + frame.height) / sampleSize);
    }

    private static void clear(Canvas canvas, Rect rect) {
        canvas.save();
        canvas.clipRect(rect);
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvas.restore();
    }

    @Override
    public int read(InputStream is, int contentLength) {
        throw new UnsupportedOperationException("frames come from the WebpImage");
    }

    @Override
    public void clear() {
        canvasBitmap = null;
        composedIndex = -1;
        java.util.Arrays.fill(frameBitmaps, null);
    }

    @Override
    public void setData(GifHeader header, byte[] data) {
        throw new UnsupportedOperationException("frames come from the WebpImage");
    }

    @Override
    public void setData(GifHeader header, ByteBuffer buffer) {
        throw new UnsupportedOperationException("frames come from the WebpImage");
    }

    @Override
    public void setData(GifHeader header, ByteBuffer buffer, int sampleSize) {
        throw new UnsupportedOperationException("frames come from the WebpImage");
    }

    @Override
    public int read(byte[] data) {
        throw new UnsupportedOperationException("frames come from the WebpImage");
    }

    @Override
    public void setDefaultBitmapConfig(Bitmap.Config format) {
        config = format;
    }
}
