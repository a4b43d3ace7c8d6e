/*
 * Renders the editor's opening screen to an image rather than checking anything: it sets up
 * PageHost, drains the main looper so the first page is laid out, then draws the window's decor
 * view into an ARGB bitmap and writes it. NATIVE graphics mode is what makes Canvas drawing
 * produce real pixels under Robolectric, since the legacy mode does not rasterize.
 */
package com.wearable.editor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.samsung.android.wearable.watchfacestudio.editor.ui.PageHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Start of the editor: opens PageHost on a round 360 px screen and writes its screen as a PNG to
 * the path of -Deditor.png (default target/editor.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h360dp-round-mdpi")
public class RunEditor {

    @Test
    public void run() throws Exception {
        PageHost host = Robolectric.buildActivity(PageHost.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = host.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create missing folders, so the parent of the chosen path must
        // already exist.
        File file = new File(System.getProperty("editor.png", "target/editor.png"));
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("editor screen written to " + file.getAbsolutePath());
    }
}
