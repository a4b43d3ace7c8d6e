package app.ui.image.loader.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import app.watch.editor.EditorHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Animation decoded from a whole file read into memory. Each frame becomes a BitmapDrawable, and
 * draw and the setters forward to it.
 */
public class GifAnimationDrawable extends AnimationDrawableBase {
    public final static String TAG2 = GifAnimationDrawable.class.getSimpleName();

    public Drawable currentFrame;
    public c.c.a.n.a_2 decoder;
    public float duration;

    public GifAnimationDrawable(String source, int width, int height, EditorHost host) {
        super(source, width, height, host);
    }

    @Override
    public int getHeight() {
        return decoder.f();
    }

    @Override
    public void setProgress(float progress) {
        // Each pass renders a new frame and replaces the current one.
        while (decoder.a() < (decoder.g() - 1) * progress) {
            currentFrame = renderFrame();
        }
    }

    @Override
    public int getWidth() {
        return decoder.d();
    }

    @Override
    public float getDuration() {
        return duration;
    }

    @Override
    public int getFrameCount() {
        return decoder.g();
    }

    @Override
    public void draw(Canvas canvas) {
        currentFrame.draw(canvas);
    }

    @Override
    public void loadResources() {
        byte[] bytes = null;
        try {
            InputStream is = loader.openStream(source);
            // Reads in 16 KB chunks until read returns -1. Zero-length reads write nothing.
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
            is.close();
            buffer.close();
        } catch (IOException e) {
            Log.e(TAG2, "Failed to open " + source);
            bytes = null;
        }

        decoder = decode(bytes);
        // duration is only added to and never cleared, so it holds one load's total.
        for (int i = 0; i < decoder.g(); i++) {
            duration += decoder.a(i);
        }

        // The first frame is rendered and sized right away, so draw works as soon as loading ends.
        currentFrame = renderFrame();
        currentFrame.setBounds(new Rect(0, 0, width, height));
    }

    @Override
    public void release() {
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
        decoder.j();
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

    public c.c.a.n.a_2.a_3 createBitmapPool() {
        return new c.c.a.p.p.g.b_2(
                c.c.a.b_2.a(host.context).h,
                c.c.a.b_2.a(host.context).l
        );
    }

    public Drawable renderFrame() {
        decoder.e();
        Bitmap bitmap = decoder.c();
        return new BitmapDrawable(host.context.getResources(), bitmap);
    }

    /**
     * Subclasses override this to decode other formats.
     */
    public c.c.a.n.a_2 decode(byte[] bytes) {
        c.c.a.n.e_2 bitmapProvider = new c.c.a.n.e_2(createBitmapPool());
        c.c.a.n.d_2 parser = new c.c.a.n.d_2();
        if (bytes != null) {
            parser.a(ByteBuffer.wrap(bytes));
        } else {
            parser.b = null;
            parser.c_4.b = 2;
        }
        c.c.a.n.c_2 result = parser.b();
        parser.b = null;
        parser.c_4 = null;

        int status = result.b;
        // A nonzero status throws, so initialize leaves initialized false.
        if (status != 0) {
            throw new RuntimeException("Illegal status: " + status);
        }
        bitmapProvider.a(result, bytes);
        bitmapProvider.a(Bitmap.Config.ARGB_8888);
        return bitmapProvider;
    }
}
