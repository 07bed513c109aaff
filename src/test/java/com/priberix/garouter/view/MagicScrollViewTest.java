/*
 * Builds a DMMagicScrollView with three children whose size, margins, alpha and visibility come
 * from a handler for a left state and a right state. The view is placed at 20,10 with a size of
 * 300x400 and dragged with Finger. The test checks the in-between values mid-drag, settling after
 * release, flicks, the programmatic moves to either state, and a cancelled drag. All steps share
 * one view, so each one starts where the one before settled.
 */
package com.priberix.garouter.view;

import static com.priberix.garouter.Finger.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.priberix.garouter.Finger;
import com.priberix.garouter.navigator.GANavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MagicScrollViewTest {

    @Test
    public void dragMovesEveryViewBetweenTheTwoStatesAndAReleaseSettlesOnOne() {
        Finger.frameByFrame();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The navigator is built only for what its constructor sets up; the reference is not kept.
        new GANavigator(activity);
        DMMagicScrollView magic = new DMMagicScrollView(activity);
        View box = new View(activity);
        View label = new View(activity);
        View caption = new View(activity);
        magic.addView(box);
        magic.addView(label);
        magic.addView(caption);
        // The rate starts at -1, outside the values asserted, so a matching assert also shows that
        // onUpdateScrollRate was called.
        float[] rate = {-1};
        // left: a 100x100 box at 0,0, label hidden; right: a half-transparent 50x50 box at 200,100,
        // label shown further right
        magic.setMagicScrollHandler(new DMMagicScrollView.DMMagicScrollHandler() {
            public void setupLeftState(DMMagicScrollView view) {
                box.setLayoutParams(frame(100, 0, 0));
                box.setAlpha(1f);
                label.setLayoutParams(frame(40, 0, 0));
                label.setVisibility(View.INVISIBLE);
                caption.setVisibility(View.GONE);
            }

            public void setupRightState(DMMagicScrollView view) {
                box.setLayoutParams(frame(50, 200, 100));
                box.setAlpha(0.5f);
                label.setLayoutParams(frame(40, 200, 0));
                label.setVisibility(View.VISIBLE);
                caption.setVisibility(View.VISIBLE);
            }

            public void onUpdateScrollRate(float r) {
                rate[0] = r;
            }
        });
        FrameLayout root = new FrameLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(300, 400);
        lp.leftMargin = 20;
        lp.topMargin = 10;
        root.addView(magic, lp);
        activity.setContentView(root);
        idle(50);

        // the scroll length is half the width: 75 px right is half way
        Finger finger = new Finger(magic, 100, 100).moveTo(175, 100, 100);
        // 75 of the 150 px scroll length gives rate 0.5. The box values sit halfway between the
        // two states: left 0→200 gives 100, top 0→100 gives 50, size 100→50 gives 75, and alpha
        // 1→0.5 gives 0.75.
        assertEquals(0.5f, rate[0], 0.01f);
        assertEquals(100, box.getLeft());
        assertEquals(50, box.getTop());
        assertEquals(75, box.getWidth());
        assertEquals(0.75f, box.getAlpha(), 0.01f);
        assertEquals(View.VISIBLE, label.getVisibility());
        // the caption changes only its visibility
        assertEquals(View.VISIBLE, caption.getVisibility());
        finger.up();
        // 1000 ms is long enough for the settle animation to finish.
        idle(1000);
        assertRight(magic, box, rate[0]);

        // a quick flick goes to the left state however short; so back, and forth again
        new Finger(magic, 175, 100).moveTo(155, 100, 1000).up();
        idle(1000);
        assertEquals(0f, rate[0], 0f);
        assertEquals(0, box.getLeft());
        assertEquals(100, box.getWidth());
        assertEquals(View.INVISIBLE, label.getVisibility());
        assertEquals(View.GONE, caption.getVisibility());
        // The same quick 20 px flick, this time to the right, settles on the right state.
        new Finger(magic, 100, 100).moveTo(120, 100, 1000).up();
        idle(1000);
        assertRight(magic, box, rate[0]);

        // The programmatic moves animate too, so the test idles before it reads.
        magic.scrollToInitState();
        idle(1000);
        assertEquals(0f, magic.getScrollRate(), 0f);
        assertEquals(0, box.getLeft());
        magic.scrollToFinalState();
        idle(1000);
        assertRight(magic, box, rate[0]);

        // a drag taken away by a parent settles on the nearer state
        new Finger(magic, 175, 100).moveTo(75, 100, 100).cancel();
        idle(1000);
        assertEquals(0f, rate[0], 0f);
    }

    /**
     * At rate 1 the box must match setupRightState exactly: 50x50 at 200,100 with alpha 0.5.
     */
    private static void assertRight(DMMagicScrollView magic, View box, float rate) {
        assertEquals(1f, rate, 0f);
        assertEquals(200, box.getLeft());
        assertEquals(100, box.getTop());
        assertEquals(50, box.getWidth());
        assertEquals(0.5f, box.getAlpha(), 0f);
        // the view keeps its own place while it lays the states out
        assertEquals(20, magic.getLeft());
        assertEquals(10, magic.getTop());
        assertEquals(300, magic.getWidth());
        assertEquals(400, magic.getHeight());
    }

    /**
     * The handler places each child only through a square size and left and top margins.
     */
    private static FrameLayout.LayoutParams frame(int size, int left, int top) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.leftMargin = left;
        lp.topMargin = top;
        return lp;
    }
}
