/*
 * Stand-in for WebpImage of Glide's WebP integration (com.github.zjupure:webpdecoder). The real
 * class parses and decodes WebP in native code built for Android devices, which cannot load on the
 * JVM. This one reads the WebP container itself (a still image, or the ANIM/ANMF frames of an
 * animation) and leaves the pixels to Android's own decoder (see WebpDecoder). Only what the app
 * and the stand-in decoder use is here.
 */
package com.bumptech.glide.integration.webp;

import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import static java.nio.charset.StandardCharsets.ISO_8859_1;

/**
 * The frames of a WebP file: each one as a still WebP file of its own, with its place on the
 * canvas, its duration in ms and how it blends and is disposed.
 */
public class WebpImage {

    /** One frame; bytes is a complete still WebP file. */
    public static final class Frame {
        public final int x, y, width, height, duration;
        public final boolean blend, disposeToBackground;
        public final byte[] bytes;

        Frame(int x, int y, int width, int height, int duration, boolean blend,
              boolean disposeToBackground, byte[] bytes) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            this.duration = duration;
            this.blend = blend;
            this.disposeToBackground = disposeToBackground;
            this.bytes = bytes;
        }
    }

    private final List<Frame> frames = new ArrayList<>();
    private int width;
    private int height;
    private int loopCount;

    /** Throws IllegalArgumentException when the bytes are no WebP file. */
    public static WebpImage create(byte[] bytes) {
        WebpImage image = new WebpImage();
        image.parse(bytes);
        return image;
    }

    private void parse(byte[] bytes) {
        ByteBuffer in = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        if (bytes.length < 12 || !"RIFF".equals(fourCc(in, 0)) || !"WEBP".equals(fourCc(in, 8))) {
            throw new IllegalArgumentException("not a WebP file");
        }
        int end = Math.min(bytes.length, 8 + in.getInt(4));
        for (int pos = 12; pos + 8 <= end; ) {
            String id = fourCc(in, pos);
            int size = in.getInt(pos + 4);
            int data = pos + 8;
            if ("VP8X".equals(id)) {
                width = u24(in, data + 4) + 1;
                height = u24(in, data + 7) + 1;
            } else if ("ANIM".equals(id)) {
                loopCount = in.getShort(data + 4) & 0xFFFF;
            } else if ("ANMF".equals(id)) {
                int flags = in.get(data + 15);
                int w = u24(in, data + 6) + 1;
                int h = u24(in, data + 9) + 1;
                frames.add(new Frame(u24(in, data) * 2, u24(in, data + 3) * 2, w, h,
                        u24(in, data + 12), (flags & 2) == 0, (flags & 1) != 0,
                        stillFile(bytes, data + 16, data + size, w, h)));
            }
            pos = data + size + (size & 1);
        }
        if (frames.isEmpty()) {
            // A still image: the whole file is its one frame.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
            if (width == 0) {
                width = options.outWidth;
                height = options.outHeight;
            }
            frames.add(new Frame(0, 0, width, height, 0, false, false, bytes));
        }
    }

    /** Wraps a frame's ALPH/VP8/VP8L chunks into a file with a VP8X header of the frame's size. */
    private static byte[] stillFile(byte[] bytes, int from, int to, int w, int h) {
        boolean alpha = "ALPH".equals(new String(bytes, from, 4, ISO_8859_1));
        ByteBuffer vp8x = ByteBuffer.allocate(18).order(ByteOrder.LITTLE_ENDIAN);
        vp8x.put("VP8X".getBytes(ISO_8859_1)).putInt(10);
        vp8x.put((byte) (alpha ? 0x10 : 0)).put(new byte[3]);
        putU24(vp8x, w - 1);
        putU24(vp8x, h - 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer header = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN);
        header.put("RIFF".getBytes(ISO_8859_1))
                .putInt(4 + 18 + (to - from)).put("WEBP".getBytes(ISO_8859_1));
        out.writeBytes(header.array());
        out.writeBytes(vp8x.array());
        out.write(bytes, from, to - from);
        return out.toByteArray();
    }

    private static String fourCc(ByteBuffer in, int pos) {
        byte[] id = new byte[4];
        in.get(pos, id);
        return new String(id, ISO_8859_1);
    }

    private static int u24(ByteBuffer in, int pos) {
        return (in.get(pos) & 0xFF) | (in.get(pos + 1) & 0xFF) << 8 | (in.get(pos + 2) & 0xFF) << 16;
    }

    private static void putU24(ByteBuffer out, int value) {
        out.put((byte) value).put((byte) (value >> 8)).put((byte) (value >> 16));
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getFrameCount() {
        return frames.size();
    }

    /** 0 means the animation repeats forever. */
    public int getLoopCount() {
        return loopCount;
    }

    public Frame getFrame(int index) {
        return frames.get(index);
    }
}
