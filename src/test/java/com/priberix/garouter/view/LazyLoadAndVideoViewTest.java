/*
 * One test attaches a DMLazyLoadFrameLayout with counting loader and populator callbacks, then
 * draws the hierarchy by hand. It shows that the inner view is created at the first draw, not at
 * layout, and how often each populator runs. The other test writes a video size into VideoView's
 * private fields and measures DMVideoView against an exact 300x400 box.
 */
package com.priberix.garouter.view;

import static com.priberix.garouter.Finger.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LazyLoadAndVideoViewTest {

    @Test
    public void lazyLayoutLoadsItsViewOnTheFirstDrawAndPopulatesOncePerPopulator() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DMLazyLoadFrameLayout lazy = new DMLazyLoadFrameLayout(activity);
        View inner = new View(activity);
        int[] loads = {0}, populates = {0};
        lazy.setViewLoader(() -> {
            loads[0]++;
            return inner;
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(lazy, new FrameLayout.LayoutParams(100, 100));
        activity.setContentView(root);
        // Layout alone has run by now, and the loader has not been called.
        idle(20);
        assertNull(lazy.getInnerView());

        // The first draw calls the loader and puts its view in as child 0.
        draw(root);
        assertSame(inner, lazy.getInnerView());
        assertSame(inner, lazy.getChildAt(0));
        DMLazyLoadFrameLayout.ViewPopulator populator = () -> populates[0]++;
        lazy.setViewPopulator(populator);
        // Setting the same populator object again and drawing again still counts a single
        // populate. The new lambda below is a different object, so it runs at the next draw.
        draw(root);
        lazy.setViewPopulator(populator);
        draw(root);
        assertEquals(1, loads[0]);
        assertEquals(1, populates[0]);
        lazy.setViewPopulator(() -> populates[0]++);
        draw(root);
        assertEquals(2, populates[0]);
        // no populator populates nothing; cleared, the view is loaded afresh in its place
        lazy.setViewPopulator(null);
        draw(root);
        // After clear, the next draw calls the loader again. The child count stays 1, so the new
        // view replaces the old one rather than being added beside it.
        lazy.clear();
        draw(root);
        assertEquals(2, loads[0]);
        assertEquals(1, lazy.getChildCount());
    }

    @Test
    public void videoViewGrowsToCoverItsParentKeepingTheVideoShape() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DMVideoView video = new DMVideoView(activity, null);
        // what the player reports once it knows the video: 1600x900
        ReflectionHelpers.setField(VideoView.class, video, "mVideoWidth", 1600);
        ReflectionHelpers.setField(VideoView.class, video, "mVideoHeight", 900);
        video.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // VideoView fits it to 300x168; that shape, grown to the full height
        assertEquals(400, video.getMeasuredHeight());
        // 300 * 400 / 168 in integer division is 714, so the view ends up wider than the 300 px it
        // was offered.
        assertEquals(714, video.getMeasuredWidth());
    }

    private static void draw(View view) {
        // The bitmap takes the view's laid-out size, so this helper only works after layout.
        // Bitmap.createBitmap rejects a zero width or height.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
