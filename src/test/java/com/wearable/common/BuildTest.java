/*
 * Confirms that the build's libraries work under Robolectric. A Fragment is instantiated, Lottie
 * parses a minimal composition and scales it, Glide's GIF decoder parses and decodes the first
 * frame of the bytes from ImagesTest.gif, and the app's layout inflates through its generated R
 * ids.
 */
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

import app.ui.image.ImagesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;

/** Proves the build: each library loads and works, and the app's R resolves to real resources. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    /**
     * This is a minimal composition of 40 by 20 with no layers or assets.
     */
    static final String LOTTIE = "{\"v\":\"5.7.4\",\"fr\":30,\"ip\":0,\"op\":30,\"w\":40,\"h\":20,"
            + "\"layers\":[],\"assets\":[]}";

    @Test
    public void librariesAndResourcesLoad() {
        assertNotNull(new Fragment());

        LottieComposition composition = LottieCompositionFactory.fromJsonStringSync(LOTTIE, null).getValue();
        LottieDrawable lottie = new LottieDrawable();
        // setComposition returns true when the composition is newly set on the drawable.
        assertTrue(lottie.setComposition(composition));
        lottie.setScale(2f);
        // The intrinsic width is the composition width times the scale: 40 times 2 gives 80.
        assertEquals(80, lottie.getIntrinsicWidth());

        byte[] gif = ImagesTest.gif();
        GifHeader header = new GifHeaderParser().setData(ByteBuffer.wrap(gif)).parseHeader();
        assertEquals(GifDecoder.STATUS_OK, header.getStatus());
        Glide glide = Glide.get(RuntimeEnvironment.getApplication());
        StandardGifDecoder decoder =
                new StandardGifDecoder(new GifBitmapProvider(glide.getBitmapPool(), glide.getArrayPool()));
        decoder.setData(header, gif);
        // advance moves the decoder onto the first frame before it is read.
        decoder.advance();
        Bitmap frame = decoder.getNextFrame();
        // The decoded frame must keep the GIF's 8 by 6 size.
        assertEquals(8, frame.getWidth());
        assertEquals(6, frame.getHeight());

        View layout = View.inflate(RuntimeEnvironment.getApplication(), R.layout.configuration_layout, null);
        // Finding the id in the inflated view shows that R's ids map to real resources.
        assertNotNull(layout.findViewById(R.id.complication_layout));
    }
}
