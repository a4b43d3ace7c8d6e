/*
 * Animated GIF drawable that reads the whole source stream into memory, decodes it with Glide's
 * GIF decoder and shows one decoded frame at a time as a BitmapDrawable. loadResources builds the
 * decoder through decode, sums every frame delay into duration and renders the first frame.
 * setProgress steps the decoder forward to the requested frame, restarting it when the target is
 * earlier. Size and frame count come from the decoder, so they hold only between loadResources and
 * release. Subclasses change the format by overriding decode.
 */
package app.ui.image.loader.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.watch.face.EditorHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class GifAnimationDrawable extends AnimationDrawableBase {
    public final static String TAG = GifAnimationDrawable.class.getSimpleName();

    public Drawable currentFrame;
    /**
     * Set by loadResources and nulled by release; the size getters, setProgress and reset all
     * dereference it.
     */
    public com.bumptech.glide.gifdecoder.GifDecoder decoder;
    public float duration;

    public GifAnimationDrawable(String source, int width, int height, EditorHost host) {
        super(source, width, height, host);
    }

    @Override
    public int getHeight() {
        return decoder.getHeight();
    }

    @Override
    public void setProgress(float progress) {
        // Progress 0..1 spans the frames evenly; 1 and above show the last one. The decoder only
        // moves forward (wrapping to 0 after the last frame), so an earlier frame starts it over.
        int index = Math.min((int) (decoder.getFrameCount() * progress), decoder.getFrameCount() - 1);
        // Example: with 10 frames, progress 0.35 targets frame 3 and 1.2 targets min(12, 9) = 9;
        // if the decoder stands at 7 and the target is 3, reset rewinds it and renders the first
        // frame before the loop steps on.
        if (index < decoder.getCurrentFrameIndex()) reset();
        // Each pass decodes one whole frame, so a jump of n frames costs n decodes.
        while (decoder.getCurrentFrameIndex() < index) {
            currentFrame = renderFrame();
        }
    }

    @Override
    public int getWidth() {
        return decoder.getWidth();
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    @Override
    public void draw(Canvas canvas) {
        currentFrame.draw(canvas);
    }

    @Override
    public void loadResources() {
        byte[] bytes = null;
        // Reads in 16 KB chunks until read returns -1; reads of zero bytes add nothing.
        try (InputStream is = loader.openStream(source)) {
            byte[] data = new byte[16384];
            int n = 0;

            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            while (n != -1) {
                n = is.read(data, 0, data.length);
                if (n > 0)
                    buffer.write(data, 0, n);
            }
            buffer.flush();
            bytes = buffer.toByteArray();
            buffer.close();
        } catch (IOException e) {
            Log.e(TAG, "Failed to open " + source);
            // With null bytes the decode step throws instead of returning a decoder, so
            // AsyncImageProperty reports LOADING_FAILED.
            bytes = null;
        }

        decoder = decode(bytes);
        // Summed again from 0 on each load, so it holds this load's total.
        duration = 0;
        // Glide reports delays in milliseconds: three frames of 100 ms give 300.
        for (int i = 0; i < decoder.getFrameCount(); i++) {
            duration += decoder.getDelay(i);
        }

        // On the first load currentFrame is null, so keepState copies nothing and the bounds are
        // set here; on a reload the old frame's alpha and filter carry over.
        currentFrame = renderFrame();
        currentFrame.setBounds(new Rect(0, 0, width, height));
    }

    @Override
    public void release() {
        // currentFrame is kept, so draw and the setters still work after release; the
        // decoder-backed methods need another loadResources.
        decoder = null;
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
        decoder.resetFrameIndex();
        // Rewinds and renders the first frame so currentFrame matches the decoder's position.
        currentFrame = renderFrame();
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
        currentFrame.setColorFilter(colorFilter);
    }

    public com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider createBitmapProvider() {
        // Backed by Glide's shared bitmap and array pools for host.context.
        return new com.bumptech.glide.load.resource.gif.GifBitmapProvider(
                com.bumptech.glide.Glide.get(host.context).getBitmapPool(),
                com.bumptech.glide.Glide.get(host.context).getArrayPool()
        );
    }

    public Drawable renderFrame() {
        // Each call moves the decoder one frame, wrapping to the first after the last, and renders
        // that frame.
        decoder.advance();
        Bitmap bitmap = decoder.getNextFrame();
        // A new BitmapDrawable per frame; keepState gives it the previous frame's bounds, alpha
        // and filter.
        return keepState(currentFrame, new BitmapDrawable(host.context.getResources(), bitmap));
    }

    public com.bumptech.glide.gifdecoder.GifDecoder decode(byte[] bytes) {
        com.bumptech.glide.gifdecoder.StandardGifDecoder gifDecoder = new com.bumptech.glide.gifdecoder.StandardGifDecoder(createBitmapProvider());
        com.bumptech.glide.gifdecoder.GifHeaderParser parser = new com.bumptech.glide.gifdecoder.GifHeaderParser();
        if (bytes != null) {
            parser.setData(ByteBuffer.wrap(bytes));
        } else {
            parser.setData((byte[]) null);
        }
        com.bumptech.glide.gifdecoder.GifHeader header = parser.parseHeader();
        // Only the parsed header is kept; the decoder gets the raw bytes separately below.
        parser.clear();

        int status = header.getStatus();
        // Any status other than OK throws, so loadResources never keeps a decoder for data whose
        // header failed to parse.
        if (status != com.bumptech.glide.gifdecoder.GifDecoder.STATUS_OK) {
            throw new RuntimeException("Illegal status: " + status);
        }
        gifDecoder.setData(header, bytes);
        // Frames are decoded with an alpha channel in 32-bit ARGB.
        gifDecoder.setDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        return gifDecoder;
    }
}
