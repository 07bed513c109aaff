/*
 * Tests drive GifView inside a Robolectric activity with a two-frame GIF read from an in-memory
 * stream. Each check advances the clock with idle, draws the view, and reads the colour of its
 * centre pixel. The first test runs one long sequence: loop, fixed frame rate, a single play with
 * its end listener, then stop and loop again, so each step starts from the state the step before
 * left. The second test shows that play calls with no source draw nothing and never call the
 * listener.
 */
package com.priberix.garouter.view;

import static com.priberix.garouter.Finger.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;

/** GifView times its frames by System.currentTimeMillis: instrumented, that is Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.priberix.garouter.view")
public class GifViewTest {

    /** A 1x1 GIF: a red frame, then a blue one, 100 ms each. */
    private static final byte[] RED_THEN_BLUE = bytes(
            'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, 0x80, 0, 0, 0xFF, 0, 0, 0, 0, 0xFF,
            0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x44, 0x01, 0,
            0x21, 0xF9, 4, 0, 10, 0, 0, 0, 0x2C, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 0x4C, 0x01, 0,
            0x3B);

    @Test
    public void playsItsFramesByTheClockOnceOrInALoopOrShowsOneFrame() {
        GifView gif = gifView();
        gif.loadSrc(new ByteArrayInputStream(RED_THEN_BLUE));
        assertTrue(gif.isResourceLoaded());
        assertEquals(Color.RED, gif.getFirstFrameBitmap().getPixel(0, 0));

        gif.playLoop();
        // The loop starts at time zero of the animation, so the first frame shows before any time
        // passes.
        assertEquals(Color.RED, shown(gif));
        // 150 ms runs past the red frame's 100 ms and lands 50 ms into blue. Another 100 ms makes
        // 250 ms, which is 50 ms into the second round, so red shows again.
        idle(150);
        assertEquals(Color.BLUE, shown(gif));
        idle(100);
        assertEquals(Color.RED, shown(gif));

        // a frame rate fixes the frame whatever the time
        gif.setFrameRate(1f);
        // With two frames, rate 1f lands on the last (blue) and 0f on the first (red).
        assertEquals(Color.BLUE, shown(gif));
        idle(100);
        assertEquals(Color.BLUE, shown(gif));
        gif.setFrameRate(0f);
        assertEquals(Color.RED, shown(gif));

        // The count is kept in a one-element array so that the lambda can change it.
        int[] finished = {0};
        gif.setGifViewListener(() -> finished[0]++);
        gif.playOnce();
        assertEquals(Color.RED, shown(gif));
        // playOnce follows the same timing as the loop, but at 250 ms its single round is already
        // over.
        idle(150);
        assertEquals(Color.BLUE, shown(gif));
        idle(100);
        // the last frame stays once the round is over, and the end is told once
        assertEquals(Color.BLUE, shown(gif));
        // 300 ms more shows that the blue frame holds and that the listener count stays at 1.
        idle(300);
        assertEquals(Color.BLUE, shown(gif));
        assertEquals(1, finished[0]);

        // stopped, a loop starts again from the first frame
        gif.stop();
        gif.playLoop();
        assertEquals(Color.RED, shown(gif));
    }

    @Test
    public void withoutASourceItDrawsNothing() {
        GifView gif = gifView();
        int[] finished = {0};
        gif.setGifViewListener(() -> finished[0]++);
        gif.playOnce();
        idle(300);
        // With nothing loaded, the view paints nothing over the fully transparent bitmap that
        // shown makes, so the pixel stays 0.
        assertEquals(Color.TRANSPARENT, shown(gif));
        gif.playLoop();
        assertEquals(Color.TRANSPARENT, shown(gif));
        assertFalse(gif.isResourceLoaded());
        assertEquals(0, finished[0]);
    }

    /**
     * Lays the view out at 10x10 in a FrameLayout and idles 20 ms so that layout has run before
     * any draw.
     */
    private static GifView gifView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GifView gif = new GifView(activity);
        FrameLayout root = new FrameLayout(activity);
        root.addView(gif, new FrameLayout.LayoutParams(10, 10));
        activity.setContentView(root);
        idle(20);
        return gif;
    }

    /** The colour at the middle of the view as a frame draws it now. */
    private static int shown(View view) {
        // The bitmap matches the 10x10 layout size, so (5, 5) is its middle. It starts fully
        // transparent, which lets an empty draw read as Color.TRANSPARENT.
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(5, 5);
    }

    /**
     * Values above 127, such as 0xFF, are not valid byte literals. The cast keeps the low eight
     * bits, so 0xFF becomes -1.
     */
    private static byte[] bytes(int... values) {
        byte[] out = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            out[i] = (byte) values[i];
        }
        return out;
    }
}
