/*
 * GIF drawable variant that decodes WebP animations by overriding decode, so loading, stepping and
 * drawing all follow GifAnimationDrawable.
 */
package app.ui.image.loader.drawable;

import com.bumptech.glide.integration.webp.decoder.WebpDecoder;
import com.bumptech.glide.integration.webp.decoder.WebpFrameCacheStrategy;

import app.watch.face.EditorHost;

import com.bumptech.glide.integration.webp.WebpImage;

import java.nio.ByteBuffer;

public class WebpAnimationDrawable extends GifAnimationDrawable {
    public WebpAnimationDrawable(String source, int width, int height, EditorHost host) {
        super(source, width, height, host);
    }

    @Override
    public com.bumptech.glide.gifdecoder.GifDecoder decode(byte[] bytes) {
        // Builds Glide's WebP decoder with sample size 1 and every frame cached; null bytes after
        // a failed read make this throw, which AsyncImageProperty reports as LOADING_FAILED.
        return new WebpDecoder(
                createBitmapProvider(),
                WebpImage.create(bytes),
                ByteBuffer.wrap(bytes, 0, bytes.length),
                1,
                WebpFrameCacheStrategy.ALL
        );
    }
}
