/*
 * Each test puts a DMViewPager or DMVerticalViewPager of 300x400 with three pages into a fresh
 * activity, then moves it with Finger or changePageTo. After idling, it reads child positions to
 * check how a drag follows the finger and when a release turns the page, by distance and by speed.
 * Other tests cover the edges, cancelled drags, relayout and resizing, a jittering tap, and a
 * nested InnerScrollView. The pages list records each page the listener reports, in order, across
 * one test.
 */
package com.priberix.garouter.view;

import static com.priberix.garouter.Finger.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.priberix.garouter.Finger;
import com.priberix.garouter.navigator.GANavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** DMViewPager and DMVerticalViewPager, 300x400 with three pages, under a finger. */
@RunWith(RobolectricTestRunner.class)
public class PagerTest {
    private Activity activity;
    /**
     * JUnit makes a new instance for each test method, so the list starts empty every time.
     */
    private final List<Integer> pages = new ArrayList<>();

    @Before
    public void setUp() {
        Finger.frameByFrame();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // DMViewUtil takes the density from the newest navigator
        new GANavigator(activity);
    }

    /**
     * The given pages go in first, so the first of them is child 0 and sits under the first
     * screen. Blank views then pad the count to three. The 50 ms idle lets layout run before any
     * touch.
     */
    private <T extends ViewGroup> T show(T pager, View... firstPages) {
        for (View page : firstPages) {
            pager.addView(page);
        }
        while (pager.getChildCount() < 3) {
            pager.addView(new View(activity));
        }
        FrameLayout root = new FrameLayout(activity);
        root.addView(pager, new FrameLayout.LayoutParams(300, 400));
        activity.setContentView(root);
        idle(50);
        return pager;
    }

    private DMViewPager horizontal() {
        DMViewPager pager = show(new DMViewPager(activity));
        // Only page changes are recorded; offset changes are ignored.
        pager.setViewPagerListener(new DMViewPager.DMViewPageListener() {
            public void onPageChangeTo(int page) {
                pages.add(page);
            }

            public void onOffsetXChangeTo(int offsetX) {
            }
        });
        return pager;
    }

    @Test
    public void dragFollowsTheFingerAndASlowReleasePastHalfTurnsThePage() {
        DMViewPager pager = horizontal();
        // Pages lie side by side one width (300 px) apart. After a 150 px drag left, page 0 is at
        // -150 and page 1 at 150.
        Finger finger = new Finger(pager, 250, 100).moveTo(100, 100, 100);
        assertEquals(-150, pager.getChildAt(0).getLeft());
        assertEquals(150, pager.getChildAt(1).getLeft());
        finger.up();
        // A slow 150 px drag on a 300 px pager turns to page 1.
        idle(700);
        assertEquals(0, pager.getChildAt(1).getLeft());
        assertEquals(1, pager.getCurrentPage());

        // a slow drag short of half springs back
        new Finger(pager, 250, 100).moveTo(150, 100, 100).up();
        idle(700);
        assertEquals(0, pager.getChildAt(1).getLeft());

        pager.changePageTo(0);
        idle(700);
        assertEquals(0, pager.getChildAt(0).getLeft());
        // Only real page changes reach the listener; the spring-back added nothing.
        assertEquals(List.of(1, 0), pages);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void onlyAFlickFasterThan512DpPerSecondTurnsAPageAndNeverPastTheLast() {
        DMViewPager pager = horizontal();
        // at density 2 the line is 1024 px/s
        new Finger(pager, 250, 100).moveTo(190, 100, 700).up();
        // 60 px is far short of half the 300 px width, so speed alone decides. 700 is under the
        // 1024 line and stays; 1400 is over it and turns.
        idle(700);
        assertEquals(0, pager.getChildAt(0).getLeft());
        new Finger(pager, 250, 100).moveTo(190, 100, 1400).up();
        idle(700);
        assertEquals(0, pager.getChildAt(1).getLeft());
        // a fast flick back to the right returns
        new Finger(pager, 100, 100).moveTo(160, 100, 1400).up();
        idle(700);
        assertEquals(0, pager.getChildAt(0).getLeft());

        // the first page does not move right, the last does not move on
        new Finger(pager, 100, 100).moveTo(200, 100, 1400);
        assertEquals(0, pager.getChildAt(0).getLeft());
        pager.changePageTo(2);
        idle(700);
        // On the last page a 150 px drag left does not move page 2, and the release keeps page 2
        // current.
        Finger finger = new Finger(pager, 250, 100).moveTo(100, 100, 1400);
        assertEquals(0, pager.getChildAt(2).getLeft());
        finger.up();
        idle(700);
        assertEquals(0, pager.getChildAt(2).getLeft());
        assertEquals(2, pager.getCurrentPage());
    }

    @Test
    public void verticalPagerTurnsOnce60DpAreDraggedAndTellsTheNewPageOnRelease() {
        DMVerticalViewPager pager = show(new DMVerticalViewPager(activity));
        pager.setViewPagerListener(new DMVerticalViewPager.DMViewPageListener() {
            public void onPageWillChangeTo(int toPage) {
            }

            public void onPageChangeTo(int toPage) {
                pages.add(toPage);
            }

            public void onOffsetYChangeTo(int offsetY) {
            }
        });
        // At Robolectric's default density of 1, 60 dp is 60 px. A 50 px drag falls short, while
        // the 70 px drag below passes it.
        new Finger(pager, 150, 300).moveTo(150, 250, 100).up();
        idle(700);
        assertEquals(0, pager.getChildAt(0).getTop());

        Finger finger = new Finger(pager, 150, 300).moveTo(150, 230, 100);
        // The page follows the finger by the full 70 px.
        assertEquals(-70, pager.getChildAt(0).getTop());
        finger.up();
        // This is asserted before any idle: the listener hears of the new page at release, not
        // when the animation ends.
        assertEquals(List.of(1), pages);
        idle(700);
        assertEquals(0, pager.getChildAt(1).getTop());

        // back down: 30 px stays, 70 px returns
        new Finger(pager, 150, 100).moveTo(150, 130, 100).up();
        idle(700);
        assertEquals(0, pager.getChildAt(1).getTop());
        new Finger(pager, 150, 100).moveTo(150, 170, 100).up();
        idle(700);
        assertEquals(0, pager.getChildAt(0).getTop());
        assertEquals(List.of(1, 0), pages);

        // changePageTo also calls the listener, which adds 2.
        pager.changePageTo(2);
        idle(700);
        assertEquals(0, pager.getChildAt(2).getTop());
        assertEquals(2, pager.getCurrentPage());
        assertEquals(List.of(1, 0, 2), pages);
    }

    @Test
    public void aDragTakenAwayByAParentSettlesOnAPage() {
        DMViewPager pager = horizontal();
        // Cancelling after 150 px settles on page 1, the same as a slow release. The vertical 70
        // px cancel below also settles on page 1.
        new Finger(pager, 250, 100).moveTo(100, 100, 100).cancel();
        idle(700);
        assertEquals(0, pager.getChildAt(1).getLeft());
        // show sets a new content view, so this pager replaces the horizontal one in the activity.
        DMVerticalViewPager vertical = show(new DMVerticalViewPager(activity));
        new Finger(vertical, 150, 300).moveTo(150, 230, 100).cancel();
        idle(700);
        assertEquals(0, vertical.getChildAt(1).getTop());
    }

    @Test
    public void aRelayoutOrANewHeightKeepsTheCurrentPageInPlace() {
        DMViewPager pager = horizontal();
        new Finger(pager, 250, 100).moveTo(100, 100, 100).up();
        idle(700);
        // A child's requestLayout relays out the pager, and page 1 keeps its place at 0 instead of
        // going back to where page 0 was.
        pager.getChildAt(1).requestLayout();
        idle(50);
        assertEquals(0, pager.getChildAt(1).getLeft());

        // the keyboard takes 100 px of the vertical pager's height
        DMVerticalViewPager vertical = show(new DMVerticalViewPager(activity));
        new Finger(vertical, 150, 300).moveTo(150, 230, 100).up();
        idle(700);
        // With the height cut to 300, page 1 stays at top 0 and its height follows the pager's.
        vertical.getLayoutParams().height = 300;
        vertical.requestLayout();
        idle(50);
        assertEquals(0, vertical.getChildAt(1).getTop());
        assertEquals(300, vertical.getChildAt(1).getHeight());
    }

    @Test
    public void aTapThatJittersOnePixelStillClicksOnEitherPager() {
        // One counter per pager, so each click is counted against the pager that holds its button.
        int[] clicks = {0, 0};
        View button = new View(activity);
        button.setOnClickListener(v -> clicks[0]++);
        // The button is page 0, under the tap at 150,100. The finger moves 1 px before it lifts.
        new Finger(show(new DMVerticalViewPager(activity), button), 150, 100).moveTo(150, 101, 100).up();
        idle(50);
        View other = new View(activity);
        other.setOnClickListener(v -> clicks[1]++);
        new Finger(show(new DMViewPager(activity), other), 150, 100).moveTo(151, 100, 100).up();
        idle(50);
        assertEquals(1, clicks[0]);
        assertEquals(1, clicks[1]);
    }

    @Test
    public void innerScrollViewScrollsItselfUntilItsBottomThenThePagerTurns() {
        // 1000 px of content in a 400 px page allows 600 px of inner scrolling.
        InnerScrollView inner = new InnerScrollView(activity);
        View content = new View(activity);
        content.setMinimumHeight(1000);
        inner.addView(content);
        DMVerticalViewPager pager = show(new DMVerticalViewPager(activity), inner);

        new Finger(pager, 150, 300).moveTo(150, 200, 300).up();
        idle(1500);
        // The 100 px drag scrolls the inner view, and the inner view itself does not move in the
        // pager. 1500 ms lets its fling run out.
        assertTrue(inner.getScrollY() > 0);
        assertEquals(0, inner.getTop());

        // 600 = 1000 - 400 is the bottom. From there the same drag turns the pager and leaves the
        // inner scroll at 600.
        inner.scrollTo(0, 600);
        assertTrue(inner.isBottom());
        new Finger(pager, 150, 300).moveTo(150, 200, 300).up();
        idle(700);
        assertEquals(600, inner.getScrollY());
        assertEquals(0, pager.getChildAt(1).getTop());
        assertEquals(1, pager.getCurrentPage());
    }
}
