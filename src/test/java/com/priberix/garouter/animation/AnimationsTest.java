/*
 * Drives the view animations frame by frame under a paused choreographer and samples scale,
 * position and alpha as they run. Finger.idle moves the clock in steps of at most 16 ms. Each test
 * places views in a FrameLayout content root, using margins as positions, and idles briefly before
 * animating. The fly animations need a GANavigator above the source view and add a moving copy as
 * the root's last child. Each such test follows the copy until it is removed, then checks that the
 * target box bounces.
 */
package com.priberix.garouter.animation;

import static com.priberix.garouter.Finger.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.View;
import android.widget.FrameLayout;

import com.priberix.garouter.Finger;
import com.priberix.garouter.navigator.GANavigator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimationsTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        // Set before the activity is built and anything animates, so every animation gets one
        // frame per 16 ms of clock.
        Finger.frameByFrame();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    @Test
    public void keyframeAnimationsScaleThroughTheirFramesAndEndOnTheLastOne() {
        View grow = box(root, 100, 0, 0);
        View bubble = box(root, 100, 150, 0);
        idle(20);
        GrowAnimation.animate(grow);
        BubbleAnimation ba = new BubbleAnimation();
        ba.setNextRandom(0);
        ba.animateView(bubble);
        idle(20);
        assertTrue(grow.getScaleX() < 0.9f);
        // Holds grow's largest X scale, bubble's smallest Y scale (starting above any value it
        // reaches) and bubble's largest Y scale.
        float[] seen = {0, 2, 0};
        // 90 frames of 16 ms, about 1.44 s: long enough for both animations to finish, as the
        // checks below require.
        for (int i = 0; i < 90; i++) {
            idle(16);
            seen[0] = Math.max(seen[0], grow.getScaleX());
            seen[1] = Math.min(seen[1], bubble.getScaleY());
            seen[2] = Math.max(seen[2], bubble.getScaleY());
        }
        // grow: 0.86 up to 1.01 and back; bubble: 1.2 and 0.8 the widest
        assertEquals(1.01f, seen[0], 0.003f);
        assertEquals(0.8f, seen[1], 0.03f);
        assertEquals(1.2f, seen[2], 0.03f);
        // A zero tolerance requires the last keyframe to be exactly full size.
        assertEquals(1f, grow.getScaleX(), 0f);
        assertEquals(1f, grow.getScaleY(), 0f);
        assertEquals(1f, bubble.getScaleX(), 0f);
    }

    @Test
    public void dropBoxFliesAnOvalCopyUpAndOverIntoTheBoxWhichThenBounces() {
        GANavigator nav = new GANavigator(activity);
        FrameLayout page = new FrameLayout(activity);
        root.addView(nav);
        // The page sits 50 px down inside the navigator.
        nav.addView(page, frame(FrameLayout.LayoutParams.MATCH_PARENT, 0, 50));
        // A 60 px box at (30, 40) in the page, so its centre in the root is (60, 40 + 50 + 30) =
        // (60, 120). The 40 px dest at (250, 400) has its centre at (270, 420).
        View src = box(page, 60, 30, 40);
        View dest = box(root, 40, 250, 400);
        idle(20);
        // with no navigator above it, nothing flies
        DropBoxAnimation.animate(dest, src);
        // The root still holds only the navigator and dest; no copy was added.
        assertEquals(2, root.getChildCount());

        DropBoxAnimation.animate(src, dest);
        View copy = root.getChildAt(root.getChildCount() - 1);
        float highest = Float.MAX_VALUE;
        // The copy takes itself off the root when it lands, which ends the loop.
        while (copy.getParent() != null) {
            idle(16);
            highest = Math.min(highest, copy.getY() + copy.getHeight() / 2f);
        }
        // from the source's centre (60, 120) it rises first, then drops to the box's centre
        assertTrue("" + highest, highest < 90);
        // The copy is 60 px like the source, so adding 30 gives its centre.
        assertEquals(270f, copy.getX() + 30, 1f);
        assertEquals(420f, copy.getY() + 30, 1f);
        // It ends at one sixth of its size, 10 px across.
        assertEquals(10f / 60, copy.getScaleX(), 0.001f);
        assertBounces(dest);
    }

    @Test
    public void flyDirectGoesStraightToTheBoxFadingAndShrinkingToNothing() {
        GANavigator nav = new GANavigator(activity);
        root.addView(nav);
        // A 60 px box at (30, 90) straight in the navigator, centred at (60, 120).
        View src = box(nav, 60, 30, 90);
        View dest = box(root, 40, 250, 400);
        idle(20);
        // with no navigator above it, nothing flies
        FlyDirectAnimation.animate(dest, src);
        assertEquals(2, root.getChildCount());

        FlyDirectAnimation.animate(src, dest);
        View copy = root.getChildAt(root.getChildCount() - 1);
        idle(40);
        while (copy.getParent() != null) {
            // Offsets of the copy's centre from its start.
            float x = copy.getX() + 30 - 60, y = copy.getY() + 30 - 120;
            // on the line from (60, 120) to (270, 420)
            assertEquals(0f, x * 300 - y * 210, 300f * 2);
            idle(16);
        }
        assertEquals(270f, copy.getX() + 30, 1f);
        assertEquals(420f, copy.getY() + 30, 1f);
        // Scale and alpha both end at exactly zero.
        assertEquals(0f, copy.getScaleX(), 0f);
        assertEquals(0f, copy.getAlpha(), 0f);
        assertBounces(dest);
    }

    @Test
    public void flipSlidesCellsInFromBelowGoingDownAndFromAboveGoingUp() {
        View cell = box(root, 100, 0, 100);
        idle(20);
        FlipAnimation flip = new FlipAnimation(300);
        // Direction 1 gives a positive Y offset: the cell comes in from below.
        flip.animate(cell, 1);
        assertEquals(300, cell.getAnimation().getDuration());
        idle(50);
        float dy = translationY(cell);
        assertTrue("" + dy, dy > 0 && dy < 50);
        // 350 ms in, past the 300 ms duration, the animation has been cleared from the view.
        idle(300);
        assertNull(cell.getAnimation());

        // After a 1, the first call with 0 leaves no animation on the view. Only the second starts
        // one, this time from above (a negative offset).
        flip.animate(cell, 0);
        assertNull(cell.getAnimation());
        flip.animate(cell, 0);
        idle(50);
        dy = translationY(cell);
        assertTrue("" + dy, dy < 0 && dy > -50);
    }

    private static float translationY(View view) {
        float[] m = new float[9];
        Finger.transformationNow(view).getMatrix().getValues(m);
        // The Y translation of the cell's running animation at the current animation time.
        return m[Matrix.MTRANS_Y];
    }

    /** The box springs up to 1.2 and back, ending at its own size. */
    private static void assertBounces(View box) {
        float largest = 0;
        // 45 frames, about 720 ms, long enough for the bounce to settle.
        for (int i = 0; i < 45; i++) {
            idle(16);
            largest = Math.max(largest, box.getScaleX());
        }
        assertEquals(1.2f, largest, 0.03f);
        assertEquals(1f, box.getScaleX(), 0f);
    }

    private View box(FrameLayout parent, int size, int left, int top) {
        View view = new View(activity);
        parent.addView(view, frame(size, left, top));
        return view;
    }

    private static FrameLayout.LayoutParams frame(int size, int left, int top) {
        // The size is used for both width and height.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size);
        lp.leftMargin = left;
        lp.topMargin = top;
        return lp;
    }
}
