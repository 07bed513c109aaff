/*
 * Opens pages in a GANavigator whose transitions are picked by an @animate key, given in the page
 * URL or in the backward argument. It checks where the moving page is midway, that touches are
 * held while a transition runs, and how the stack and children stand afterwards. AnimPage counts
 * its onPageDidShown calls and the touches that reach it, and returns its magic-move set to the
 * navigator. MagicPage adds a fixed logo cell. Each test starts from one page pushed in
 * openFirstPage with frames paced at 16 ms, and reads running animations through
 * Finger.transformationNow.
 */
package com.priberix.garouter.navigator;

import static com.priberix.garouter.Finger.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

import com.priberix.gabridge.page.Page;
import com.priberix.garouter.Finger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Page transitions chosen with {@code @animate=<key>}, run by a navigator in a plain activity. */
@RunWith(RobolectricTestRunner.class)
public class PageAnimationTest {

    public static class AnimPage extends Page {
        int shown, touches;
        Map<String, Object> set;

        public AnimPage(Context context) {
            super(context);
            // The listener counts each touch that reaches the page and returns true, consuming it.
            setOnTouchListener((v, e) -> ++touches > 0);
        }

        @Override
        public void onPageDidShown() {
            shown++;
        }

        @Override
        public Map<String, Object> magicMoveSet() {
            // Null unless a test or MagicPage fills it.
            return set;
        }
    }

    /** Carries a 50x50 logo at (200, 300) as a magic-move cell. */
    public static class MagicPage extends AnimPage {
        final View logo;

        public MagicPage(Context context) {
            super(context);
            logo = box(context, this, 50, 200, 300);
            set = new HashMap<>();
            set.put("logo", new MagicMoveCell(logo, false, false));
        }
    }

    private GANavigator nav;
    private AnimPage first;

    @Before
    public void openFirstPage() {
        Finger.frameByFrame();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        nav = new GANavigator(activity);
        activity.setContentView(nav);
        GANavigator.registAppPage("animpage", AnimPage.class);
        GANavigator.registAppPage("magicpage", MagicPage.class);
        nav.forward("app://animpage?@animate=pushleft");
        // the first page has nothing to animate from
        assertFalse(nav.isPageAnimating());
        // The first push has no transition, so 50 ms is enough for the page to settle before
        // getTopPage is read.
        idle(50);
        first = (AnimPage) nav.getTopPage();
    }

    @Test
    public void eachPushAndPopMovesItsPageOnceAndHoldsTouchesMeanwhile() {
        // key, the page that moves, and what moves: 0 = x (up to 320), 1 = y (470), 2 = alpha (1)
        String[] steps = {"pushleft to 0", "popright from 0", "pushtop to 1", "popbottom from 1",
                "fadein to 2", "fadeout from 2"};
        // A value strictly between 0 and its end shows the page partway through the move.
        float[] ends = {320, 470, 1};
        AnimPage from = first;
        for (String line : steps) {
            String[] step = line.split(" ");
            // Pop keys and fadeout go back a page; the others push a new one.
            if (step[0].startsWith("pop") || step[0].equals("fadeout")) {
                nav.backward("@animate=" + step[0]);
            } else {
                nav.forward("app://animpage?@animate=" + step[0]);
            }
            // going back, the page left stays on top of the stack until the end
            AnimPage to = (AnimPage) nav.getTopPage(nav.getTopPage() == from ? 1 : 0);
            int shown = to.shown;
            to.touches = 0;
            // 150 ms into the transition; by 550 ms, after the next idle, it has finished.
            idle(150);
            assertTrue(line, nav.isPageAnimating());
            assertEquals(2, nav.getChildCount());
            int what = Integer.parseInt(step[2]);
            // "to" steps sample the incoming page and "from" steps the outgoing one.
            float value = midway(step[1].equals("to") ? to : from)[what];
            assertTrue(line + " " + value, value > 0 && value < ends[what]);
            // A touch during the transition is not handled and never reaches the incoming page.
            assertFalse(new Finger(nav, 100, 100).handled);
            assertEquals(0, to.touches);

            idle(400);
            assertFalse(line, nav.isPageAnimating());
            assertSame(to, nav.getTopPage());
            assertEquals(1, nav.getChildCount());
            assertSame(to, nav.getChildAt(0));
            // onPageDidShown runs exactly once per transition.
            assertEquals(line, shown + 1, to.shown);
            // the dark cover is gone again
            assertEquals(0, from.getChildCount() + to.getChildCount());
            new Finger(nav, 100, 100).up();
            // Down and up both reach the page now, so it counts two touches.
            assertEquals(2, to.touches);
            from = to;
        }
    }

    @Test
    public void magicMoveCarriesTheSharedElementFromItsPlaceOnTheOldPage() {
        // The old page's logo is 100 px at (10, 20). onlyHere's key is absent from MagicPage.
        View logo = box(first.getContext(), first, 100, 10, 20);
        View onlyHere = box(first.getContext(), first, 30, 0, 0);
        first.set = new HashMap<>();
        // Values here are plain views, while MagicPage uses a MagicMoveCell.
        first.set.put("logo", logo);
        first.set.put("only", onlyHere);
        idle(50);

        nav.forward("app://magicpage?@animate=magicmove");
        MagicPage to = (MagicPage) nav.getTopPage();
        idle(50);
        Animation move = to.logo.getAnimation();
        Transformation t = new Transformation();
        // Sampled at the start time, the transformation shows the first frame.
        move.getTransformation(move.getStartTime(), t);
        float[] corners = {0, 0, 50, 50};
        t.getMatrix().mapPoints(corners);
        // the new logo (50x50 at 200,300) starts over the old one (100x100 at 10,20)
        assertArrayEquals(new float[]{10 - 200, 20 - 300, 110 - 200, 120 - 300}, corners, 0.5f);
        assertTrue(logo.getAnimation() != null);
        // Only keys that both pages share are animated.
        assertNull(onlyHere.getAnimation());
        assertTrue(nav.isPageAnimating());

        idle(450);
        assertFalse(nav.isPageAnimating());
        assertEquals(1, to.shown);
        assertSame(to, nav.getChildAt(0));
        assertEquals(1, nav.getChildCount());
    }

    @Test
    public void aNewNavigationEndsTheRunningTransitionOnceAndNullSwitchesAtOnce() {
        nav.forward("app://animpage?@animate=pushleft");
        AnimPage second = (AnimPage) nav.getTopPage();
        // 100 ms into the push, which is still running.
        idle(100);
        assertTrue(nav.isPageAnimating());

        // The null key switches at once and ends the running push. second gets its onPageDidShown,
        // loses its animation, and first loses its dark cover.
        nav.forward("app://animpage?@animate=null");
        AnimPage third = (AnimPage) nav.getTopPage();
        assertEquals(1, second.shown);
        assertNull(second.getAnimation());
        assertEquals(0, first.getChildCount());
        assertFalse(nav.isPageAnimating());
        assertEquals(1, nav.getChildCount());
        assertSame(third, nav.getChildAt(0));
        idle(500);
        // The ended transition does not call onPageDidShown a second time later.
        assertEquals(1, second.shown);

        // an unknown key leaves everything as it was
        nav.forward("app://animpage?@animate=nosuch");
        assertSame(third, nav.getTopPage());
        // Still first, second and third: the unknown key pushed nothing.
        assertEquals(3, nav.getPageStack().size());
        assertFalse(nav.isPageAnimating());
    }

    /** Translation x, y and alpha of the view's running animation now. */
    private static float[] midway(View view) {
        Transformation t = Finger.transformationNow(view);
        float[] m = new float[9];
        t.getMatrix().getValues(m);
        // Matrix translation X and Y, then the transformation's alpha.
        return new float[]{m[Matrix.MTRANS_X], m[Matrix.MTRANS_Y], t.getAlpha()};
    }

    /**
     * Static so MagicPage, which has no test instance, can place its logo with it.
     */
    static View box(Context context, FrameLayout parent, int size, int left, int top) {
        View view = new View(context);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.leftMargin = left;
        lp.topMargin = top;
        parent.addView(view, lp);
        return view;
    }
}
