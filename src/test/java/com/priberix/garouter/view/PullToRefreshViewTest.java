/*
 * Attaches a PullToRefreshView of 300x500 with a plain content view and records the listener's
 * calls, in order, in events. A Finger then pulls it to check how the header follows the finger,
 * the spring-back of a short pull, and the pull depth that opens it and refreshes. It also checks
 * that touches are refused while the header moves or loads, that notifyDataLoaded closes it, and
 * how the header height comes from a bitmap or a GIF background. All steps share one view, so each
 * starts where the one before left it.
 */
package com.priberix.garouter.view;

import static com.priberix.garouter.Finger.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;

import com.priberix.dmallos.R;
import com.priberix.garouter.Finger;
import com.priberix.garouter.navigator.GANavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshViewTest {

    @Test
    public void aLongPullRefreshesUntilTheDataIsLoadedAndAShortOneSpringsBack() {
        Finger.frameByFrame();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new GANavigator(activity);
        PullToRefreshView ptr = new PullToRefreshView(activity);
        View content = new View(activity);
        ptr.addView(content);
        List<String> events = new ArrayList<>();
        ptr.setPullToRefreshViewListener(new PullToRefreshView.PullToRefreshViewListener() {
            public void onPullBegin() {
                events.add("begin");
            }

            public void onPullEnd() {
                events.add("end");
            }

            public void onRefresh() {
                events.add("refresh");
            }
        });
        FrameLayout root = new FrameLayout(activity);
        root.addView(ptr, new FrameLayout.LayoutParams(300, 500));
        activity.setContentView(root);
        idle(50);
        // Content was added through addView, yet the header is child 0, so the view puts the
        // header first.
        View header = ptr.getChildAt(0);

        // the header (140 dp) follows at 0.3 of the finger
        Finger finger = new Finger(ptr, 150, 50).moveTo(150, 250, 1000);
        // 200 px of finger at 0.3 gives 60. Content top and header bottom follow the same offset,
        // and the header keeps its 140 px height at density 1.
        assertEquals(60, ptr.getPullOffsetY());
        assertEquals(60, content.getTop());
        assertEquals(60, header.getBottom());
        assertEquals(140, header.getHeight());
        finger.up();
        // touches are dropped while the header moves
        assertFalse(new Finger(ptr, 150, 50).handled);
        idle(500);
        assertEquals(0, content.getTop());
        // The short pull reports begin and end, with no refresh.
        assertEquals(List.of("begin", "end"), events);

        // past two thirds of the header it opens fully and refreshes; a 150x50 image makes it 100
        ptr.setHeaderBackgroundImage(Bitmap.createBitmap(150, 50, Bitmap.Config.ARGB_8888));
        // 400 px at 0.3 is 120, past two thirds of the 100 px header (about 67), so it opens to
        // 100 and refreshes. The 150x50 image scaled to the full 300 px width is 100 high.
        new Finger(ptr, 150, 50).moveTo(150, 450, 1000).up();
        idle(500);
        assertEquals(100, ptr.getPullOffsetY());
        assertEquals(100, header.getHeight());
        assertEquals(0, header.getTop());
        assertEquals(List.of("begin", "end", "begin", "refresh"), events);
        // a tap on the open header while it loads starts no second refresh
        new Finger(ptr, 150, 50).up();
        idle(500);
        assertEquals(List.of("begin", "end", "begin", "refresh"), events);

        boolean[] done = {false};
        // notifyDataLoaded closes the header, then runs its callback and reports end.
        ptr.notifyDataLoaded(() -> done[0] = true);
        idle(500);
        assertEquals(0, content.getTop());
        assertEquals(true, done[0]);
        assertEquals(List.of("begin", "end", "begin", "refresh", "end"), events);

        // a GIF header is as high as its first frame at full width: the 16x16 one is square
        ptr.setHeaderBackgroundGif(activity.getResources().openRawResource(R.raw.common_loading_white));
        // The finger is left down; the height is read mid-pull.
        new Finger(ptr, 150, 50).moveTo(150, 150, 1000);
        assertEquals(300, header.getHeight());
    }
}
