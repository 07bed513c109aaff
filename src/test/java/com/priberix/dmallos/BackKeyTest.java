/*
 * Follows the back key on a running app through three cases: a second web page, a native page
 * closing with animation, and a home page with and without history. Each press is made by
 * backReachesActivity, and the outcome is read from the navigator's stack and from the scripts the
 * pages loaded.
 */
package com.priberix.dmallos;

import static com.priberix.dmallos.PageScript.HOME;
import static com.priberix.dmallos.PageScript.idle;
import static com.priberix.dmallos.PageScript.last;
import static com.priberix.dmallos.PageScript.navigator;
import static com.priberix.dmallos.PageScript.stack;
import static com.priberix.dmallos.PageScript.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class BackKeyTest {
    static final String TWO = "https://partner.shop.example/two";
    static final String ANCHOR_CHECK = "GalleonAnchor.checkGalleonAnchorBack";

    /** Presses back on the activity; true when the key went on to Activity.onKeyDown (it tracks the key). */
    static boolean backReachesActivity() {
        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(PageScript.activity.onKeyDown(KeyEvent.KEYCODE_BACK, down));
        return (down.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0;
    }

    @Test
    public void backKeyAsksTheWebPageGoesBackAndLeavesTheLastPageToTheActivity() throws Exception {
        PageScript home = PageScript.startApp();
        navigator().forward(TWO + "?@animate=null");
        PageScript two = top();
        // The second web page keeps the key and loads the anchor check script; both pages stay on
        // the stack until its answer comes.
        assertFalse(backReachesActivity());
        assertTrue(last(two.web.loaded).contains(ANCHOR_CHECK));
        assertEquals(List.of(TWO, HOME), stack());
        // Answering false lets the navigator close the page, which happens once the main looper
        // runs.
        two.page.checkGalleonAnchorBack(false);
        idle();
        assertEquals(List.of(HOME), stack());

        navigator().forward("app://com.priberix.dmallos.page.DebugPage?@animate=null");
        // The first press starts closing the debug page with animation. A press while the
        // animation runs is also kept from the activity, and after idling only home is left.
        assertFalse(backReachesActivity());
        assertTrue(navigator().isPageAnimating());
        assertFalse(backReachesActivity());
        idle();
        assertEquals(List.of(HOME), stack());

        home.web.setCanGoBack(true);
        int loads = home.web.loaded.size();
        // Home has history, so the press loads the anchor check exactly once more and keeps the
        // key.
        assertFalse(backReachesActivity());
        assertTrue(last(home.web.loaded).contains(ANCHOR_CHECK));
        assertEquals(loads + 1, home.web.loaded.size());
        home.web.setCanGoBack(false);

        // With no history left the key reaches the activity, which empties the stack and
        // unregisters the home page from EventBus.
        assertTrue(backReachesActivity());
        assertEquals(List.of(), stack());
        assertFalse(EventBus.getDefault().isRegistered(home.page));
    }
}
