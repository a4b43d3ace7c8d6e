/*
 * Stand-in for WebpFrameCacheStrategy of Glide's WebP integration (com.github.zjupure:webpdecoder).
 * The real integration decodes WebP in native code built for Android devices, which cannot load on
 * the JVM; this stand-in and its WebpDecoder and WebpImage decode through Android's own decoder.
 * Only the member the app uses is here.
 */
package com.bumptech.glide.integration.webp.decoder;

/**
 * How many decoded frames a WebpDecoder keeps. The stand-in decoder keeps the composed canvas of
 * the last frame it rendered, so ALL is the only strategy it offers.
 */
public final class WebpFrameCacheStrategy {
    /**
     * Unlike the integration's ALL, this one records no cache mode.
     */
    public static final WebpFrameCacheStrategy ALL = new WebpFrameCacheStrategy();

    private WebpFrameCacheStrategy() {
    }
}
