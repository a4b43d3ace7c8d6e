package com.wearable.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;
import com.bumptech.glide.load.resource.gif.GifBitmapProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/** Proves the build: each library loads and works, and the app's R resolves to real resources. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    static final String LOTTIE = "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":40,\"h\":20,"
            + "\"layers\":[],\"assets\":[]}";

    @Test
    public void librariesAndResourcesLoad() {
        assertNotNull(new Fragment());

        LottieComposition composition = LottieCompositionFactory.fromJsonStringSync(LOTTIE, null).getValue();
        LottieDrawable lottie = new LottieDrawable();
        assertTrue(lottie.setComposition(composition));
        lottie.setScale(2f);
        assertEquals(80, lottie.getIntrinsicWidth());

        byte[] gif = gif(3, 2);
        GifHeader header = new GifHeaderParser().setData(ByteBuffer.wrap(gif)).parseHeader();
        assertEquals(GifDecoder.STATUS_OK, header.getStatus());
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        StandardGifDecoder decoder =
                new StandardGifDecoder(new GifBitmapProvider(glide.getBitmapPool(), glide.getArrayPool()));
        decoder.setData(header, gif);
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        assertEquals(3, frame.getWidth());
        assertEquals(2, frame.getHeight());

        View layout = View.inflate(RuntimeEnvironment.getApplication(), R.layout.configuration_layout, null);
        assertNotNull(layout.findViewById(R.id.complication_layout));
    }

    /** A one-frame GIF89a of w x h pixels: 2-colour palette, 2-bit LZW codes with a clear code before each pixel. */
    static byte[] gif(int w, int h) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GIF89a".getBytes());
        out.writeBytes(new byte[] {(byte) w, 0, (byte) h, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 255, 0, 0});
        out.writeBytes(new byte[] {0x2C, 0, 0, 0, 0, (byte) w, 0, (byte) h, 0, 0, 2});
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int acc = 0;
        int bits = 0;
        for (int i = 0; i <= w * h; i++) {
            int pair = i < w * h ? 4 | (1 << 3) : 5; // clear, pixel 1 (3-bit codes); then end of information
            int width = i < w * h ? 6 : 3;
            acc |= pair << bits;
            bits += width;
            while (bits >= 8) {
                data.write(acc & 0xFF);
                acc >>>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) data.write(acc & 0xFF);
        out.write(data.size());
        out.writeBytes(data.toByteArray());
        out.writeBytes(new byte[] {0, 0x3B});
        return out.toByteArray();
    }
}
