package app.ui.image.loader.drawable;

import c.c.a.o.a.c.h;
import c.c.a.o.a.c.m;

import app.watch.editor.EditorHost;

import com.bumptech.glide.integration.webp.WebpImage;

import java.nio.ByteBuffer;

/**
 * Reuses the GIF reading and frame logic. Only decoding differs.
 */
public class WebpAnimationDrawable extends GifAnimationDrawable {
    public WebpAnimationDrawable(String source, int width, int height, EditorHost host) {
        super(source, width, height, host);
    }

    @Override
    public c.c.a.n.a_2 decode(byte[] bytes) {
        // bytes must not be null here, unlike in the GIF decode.
        return new h(
                createBitmapPool(),
                WebpImage.create(bytes),
                ByteBuffer.wrap(bytes, 0, bytes.length),
                1,
                m.c_4
        );
    }
}
