/*
 * Checks two views of the home page that MainActivity opens, reading them from the top page's
 * fields mEmptyView and waterMarkView by reflection after TestHost.startApp. The EmptyView test
 * sets each part, checks that empty, null or zero input hides it, and confirms that the refresh
 * listener fires on a click. It also checks that showProgress swaps the content block for a GIF
 * and waits for its first frame. The watermark test reads the tile bitmap set as the background
 * and measures its drawn pixels with ink.
 */
package com.priberix.dmallos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.priberix.dmallos.view.EmptyView;
import com.priberix.dmallos.view.NetImageView;
import com.priberix.dmallos.view.WatermarkView;
import com.priberix.garouter.navigator.GANavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The EmptyView and the WatermarkView of the home page that MainActivity opens. */
@RunWith(RobolectricTestRunner.class)
public class PageViewsTest {
    /**
     * Held as Object because its fields are read only by reflection.
     */
    private Object page;

    @Before
    public void start() throws InterruptedException {
        TestHost.startApp();
        page = GANavigator.getInstance().getTopPage();
    }

    @Test
    public void emptyViewShowsItsPartsTakesClicksAndSwapsInTheLoadingGif() throws Exception {
        EmptyView empty = ReflectionHelpers.getField(page, "mEmptyView");
        empty.setVisibility(View.VISIBLE);
        ImageView pic = empty.findViewById(R.id.iv_pic);
        TextView content = empty.findViewById(R.id.tv_content), sub = empty.findViewById(R.id.tv_sub_content);
        TextView button = empty.findViewById(R.id.paper_button);
        View block = empty.findViewById(R.id.view_empty_content);
        NetImageView gif = empty.findViewById(R.id.progress);

        empty.setImage(R.drawable.icon_empty_network_error);
        assertEquals(View.VISIBLE, pic.getVisibility());
        assertEquals(96, pic.getDrawable().getIntrinsicWidth());
        // A resource id of 0 hides the image rather than clearing it.
        empty.setImage(0);
        assertEquals(View.GONE, pic.getVisibility());

        empty.setContent(R.string.network_error_retry);
        assertEquals(empty.getResources().getString(R.string.network_error_retry), content.getText().toString());
        assertEquals(View.VISIBLE, content.getVisibility());
        empty.setContent("");
        assertEquals(View.GONE, content.getVisibility());
        empty.setContent(R.string.network_error_retry);
        // Id 0 hides the content even right after text was set.
        empty.setContent(0);
        assertEquals(View.GONE, content.getVisibility());
        empty.setSubContent("Check the cable");
        assertEquals("Check the cable", sub.getText().toString());
        assertEquals(View.VISIBLE, sub.getVisibility());
        empty.setSubContent((String) null);
        assertEquals(View.GONE, sub.getVisibility());
        empty.setSubContent(R.string.network_error_retry);
        assertEquals(View.VISIBLE, sub.getVisibility());
        empty.setSubContent(0);
        assertEquals(View.GONE, sub.getVisibility());

        // A one-element array, so the click lambda can change the count.
        int[] clicks = {0};
        empty.setPbText("Retry");
        empty.setRefreshButtonClickLinstener(v -> clicks[0]++);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertTrue(button.performClick());
        assertEquals(1, clicks[0]);
        empty.setPbText(null);
        assertEquals(View.GONE, button.getVisibility());

        // The content block and the GIF are shown one at a time: showProgress hides the block and
        // hideProgress shows it again.
        empty.showProgress();
        assertEquals(View.VISIBLE, gif.getVisibility());
        assertEquals(View.GONE, block.getVisibility());
        // Polls for up to 10,000 ms until the GIF has an image and has been laid out, so the drawn
        // bitmap has a size.
        ImagesTest.waitFor(() -> gif.getHierarchy().hasImage() && gif.getWidth() > 0, 10_000);
        Bitmap shown = ImagesTest.drawn(gif);
        assertEquals(Color.WHITE, shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2));
        empty.hideProgress();
        assertEquals(View.GONE, gif.getVisibility());
        assertEquals(View.VISIBLE, block.getVisibility());
    }

    @Test
    public void watermarkViewRepeatsATileWithTheTextAtTheGivenAlphaSizeAndColour() {
        WatermarkView mark = ReflectionHelpers.getField(page, "waterMarkView");
        mark.setWatermark("Ann 1234", 0.5f, 40f, "#FF0000");
        BitmapDrawable tile = (BitmapDrawable) mark.getBackground();
        assertEquals(Shader.TileMode.REPEAT, tile.getTileModeX());
        assertEquals(Shader.TileMode.REPEAT, tile.getTileModeY());
        Bitmap red = tile.getBitmap();
        assertEquals(360, red.getWidth());
        int[] inkRed = ink(red);
        // An alpha of 0.5 gives 0.5 × 255 = 127.5, drawn as 127; at 0.2 it is 51.
        assertEquals(127, inkRed[0]);
        assertColour(Color.RED, inkRed[1]);

        // A null colour, like the unparsable string below, falls back to grey.
        mark.setWatermark("Ann 1234", 0.2f, 20f, null);
        int[] inkGrey = ink(((BitmapDrawable) mark.getBackground()).getBitmap());
        assertEquals(51, inkGrey[0]);
        assertColour(Color.GRAY, inkGrey[1]);
        // Half the text size draws fewer than half as many pixels.
        assertTrue(inkGrey[2] * 2 < inkRed[2]);

        mark.setWatermark("Ann 1234", 0.5f, 40f, "not a colour");
        assertColour(Color.GRAY, ink(((BitmapDrawable) mark.getBackground()).getBitmap())[1]);

        // A 720 × 720 view holds 2 × 2 tiles of 360, so the bottom-right tile must match the
        // top-left one pixel for pixel.
        mark.layout(0, 0, 720, 720);
        Bitmap shot = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        mark.draw(new Canvas(shot));
        int[] tilePixels = new int[360 * 360], repeated = new int[360 * 360];
        shot.getPixels(tilePixels, 0, 360, 0, 0, 360, 360);
        shot.getPixels(repeated, 0, 360, 360, 360, 360, 360);
        assertTrue(java.util.Arrays.equals(tilePixels, repeated));
        assertTrue(ink(shot)[2] > 0);
    }

    /** Same colour, give or take the rounding of translucent pixels. */
    private static void assertColour(int expected, int rgb) {
        // Shifts 0, 8 and 16 compare the blue, green and red bytes, each within 2.
        for (int shift = 0; shift < 24; shift += 8) {
            assertTrue(Integer.toHexString(rgb), Math.abs((expected >> shift & 0xff) - (rgb >> shift & 0xff)) <= 2);
        }
    }

    /** The highest alpha drawn, the colour (RGB) of that pixel, and how many pixels are drawn. */
    private static int[] ink(Bitmap b) {
        // The colour comes from the first pixel, in row order, that reaches the highest alpha,
        // because only a larger alpha replaces it. A blank bitmap gives three zeros.
        int maxAlpha = 0, rgb = 0, count = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                int p = b.getPixel(x, y);
                if (Color.alpha(p) > 0) {
                    count++;
                }
                if (Color.alpha(p) > maxAlpha) {
                    maxAlpha = Color.alpha(p);
                    rgb = p & 0xffffff;
                }
            }
        }
        return new int[]{maxAlpha, rgb, count};
    }
}
