/*
 * Drives the app's page navigator under Robolectric and checks its effects. Each test starts the
 * app through PageScript and opens RecordingPage instances by app URLs whose query carries a
 * label. It then compares the stack (top first, via PageScript.stack), page positions and the
 * shared call log. The log is cleared before each part that is compared exactly, and
 * PageScript.recordListener adds the navigator listener's callbacks to the same log.
 */
package com.priberix.dmallos;

import static com.priberix.dmallos.PageScript.HOME;
import static com.priberix.dmallos.PageScript.idle;
import static com.priberix.dmallos.PageScript.navigator;
import static com.priberix.dmallos.PageScript.stack;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priberix.dmallos.page.DebugPage;
import com.priberix.gabridge.page.Page;
import com.priberix.garouter.navigator.GANavigator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {
    /**
     * PAGE ends at "label=", so appending a label gives a page URL, and stack() reports that page
     * by the label.
     */
    static final String PAGE = "app://com.priberix.dmallos.RecordingPage?label=";
    /**
     * Same list object as RecordingPage.calls, shared by every test; PageScript.startApp clears
     * it.
     */
    static final List<String> calls = RecordingPage.calls;

    static String page(String label) {
        return PAGE + label + "&@animate=null";
    }

    @Test
    public void forwardBackwardAndCallbacksRunLifecycleAndListenerInOrder() throws Exception {
        PageScript.startApp();
        PageScript.recordListener();
        GANavigator nav = navigator();
        // With no @animate parameter the transition animates, so isPageAnimating stays true until
        // idle() runs the main looper.
        nav.forward(PAGE + "A");
        assertTrue(nav.isPageAnimating());
        idle();
        assertFalse(nav.isPageAnimating());
        // Listener checks run before the page is built; after that, lifecycle calls interleave
        // with onPageWillChangeTo and onPageDidChangedTo.
        assertEquals(List.of("shouldForwardTo " + PAGE + "A", "shouldOverridePageClass " + PAGE + "A",
                "shouldCacheAppPage " + PAGE + "A", "initPageArguments", "A.init", "A.willShow", "A.willForwardToMe",
                "onPageWillChangeTo " + PAGE + "A", "A.didForwardToMe", "A.didLoad", "A.didShow",
                "onPageDidChangedTo " + PAGE + "A"), calls);

        List<Map<String, String>> results = new ArrayList<>();
        // results::add collects each map sent back to the caller that opened B.
        nav.forward(page("B"), results::add);
        RecordingPage a = (RecordingPage) nav.getTopPage(1), b = (RecordingPage) nav.getTopPage();
        assertEquals(PAGE + "A", b.getPrePageUrl());
        // Positions count from HOME as 1, so B above A and HOME is 3.
        assertEquals(3, b.getPagePos());
        nav.callback("seen=1");
        assertEquals(List.of("B", "A", HOME), stack());
        calls.clear();
        // The query "pick=7" reaches B's opener as {pick=7}, the map becomes A's context params,
        // and B is destroyed last.
        nav.backward(1, "pick=7&@animate=null", Map.of("from", "B"));
        assertEquals(List.of(Map.of("seen", "1"), Map.of("pick", "7")), results);
        assertEquals(List.of("B.willHide", "B.willBackwardFromMe", "A.willShow", "A.willBackwardToMe",
                "onPageWillChangeTo " + PAGE + "A", "B.didHide", "B.didBackwardFromMe", "A.didShow",
                "A.didBackwardToMe", "A.reload", "onPageDidChangedTo " + PAGE + "A", "shouldCacheAppPage " + PAGE + "B",
                "B.destroy"), calls);
        assertEquals(Map.of("from", "B"), a.getPageContextsParams());
        assertEquals(b.getPageUrl(), a.getPrePageUrl());
        // A's previous position is B's position, 3.
        assertEquals(3, a.getPrepos());

        // Going back two from a two-page stack leaves it unchanged; the next two plain backward
        // calls stop at HOME.
        nav.backward(2, null);
        idle();
        assertEquals(List.of("A", HOME), stack());
        nav.backward();
        idle();
        nav.backward();
        idle();
        assertEquals(List.of(HOME), stack());
    }

    @Test
    public void flowsReplaceAndJumpShapeTheStack() throws Exception {
        PageScript.startApp();
        GANavigator nav = navigator();
        nav.forward(page("A"));
        // @push=true on B lets D's @pop=true remove B and C, giving D, A, HOME.
        nav.forward(page("B") + "&@push=true");
        nav.forward(page("C"));
        nav.forward(page("D") + "&@pop=true");
        assertEquals(List.of("D", "A", HOME), stack());
        assertTrue(calls.containsAll(List.of("B.destroy", "C.destroy")));

        // pushFlow marks the stack so popFlow removes E and F opened after it.
        nav.pushFlow();
        nav.forward(page("E"));
        nav.forward(page("F"));
        nav.popFlow("@animate=null");
        assertEquals(List.of("D", "A", HOME), stack());
        nav.popFlow("@animate=null");
        nav.forward(page("G") + "&@pop=true");
        assertEquals(List.of("D", "A", HOME), stack());

        int depth = ((Page) nav.getTopPage()).getPagePos();
        // replace swaps D for R at D's position and hands R the given context params.
        nav.replace(page("R"), null, Map.of("k", "v"));
        assertEquals(List.of("R", "A", HOME), stack());
        Page r = (Page) nav.getTopPage();
        assertEquals(depth, r.getPagePos());
        // The expected URL has no @ parameters, so D is recorded without them.
        assertEquals(PAGE + "D", r.getPrePageUrl());
        assertEquals(Map.of("k", "v"), r.getPageContextsParams());
        assertTrue(calls.contains("D.destroy"));

        // @jump=true clears the whole stack, HOME included. J still gets position 4, one above the
        // three pages it replaced.
        nav.forward(page("J") + "&@jump=true");
        assertEquals(List.of("J"), stack());
        assertEquals(4, ((Page) nav.getTopPage()).getPagePos());
        assertTrue(calls.containsAll(List.of("A.destroy", "R.destroy")));
    }

    @Test
    public void replaceStateRebuildsThePageOnReturn() throws Exception {
        PageScript.startApp();
        GANavigator nav = navigator();
        // replaceStateUrl is the encoded URL of a page labelled A2, which replaces A when B is
        // left.
        nav.forward(page("A") + "&replaceStateUrl=" + "app%3A%2F%2Fcom.priberix.dmallos.RecordingPage%3Flabel%3DA2%26%40animate%3Dnull");
        nav.forward(page("B"));
        calls.clear();
        nav.backward(null, Map.of("back", 1));
        assertEquals(List.of("A2", HOME), stack());
        Page a2 = (Page) nav.getTopPage();
        // A2 takes A's position, 2, and runs both its first-load and its return callbacks.
        assertEquals(2, a2.getPagePos());
        assertEquals(Map.of("back", 1), a2.getPageContextsParams());
        assertTrue(calls.containsAll(List.of("A2.init", "A2.willForwardToMe", "A2.didLoad", "A2.didBackwardToMe", "A2.reload")));
    }

    @Test
    public void appUrlsOpenNativePagesAndWhatCannotOpenCallsCanNotForward() throws Exception {
        PageScript.startApp();
        GANavigator nav = navigator();
        nav.forward("app://com.priberix.dmallos.page.DebugPage");
        idle();
        assertTrue(nav.getTopPage() instanceof DebugPage);

        PageScript.recordListener();
        // An unsupported scheme, a missing class and an unknown animation each end with
        // canNotForward.
        for (String url : new String[]{"ftp://files.example/a", "app://com.priberix.dmallos.page.NoSuchPage",
                PAGE + "X&@animate=sideways"}) {
            calls.clear();
            nav.forward(url);
            assertEquals("canNotForward " + url, calls.get(calls.size() - 1));
        }
        calls.clear();
        nav.replace(PAGE + "Y&@animate=sideways", null, null);
        assertEquals("canNotForward " + PAGE + "Y&@animate=sideways", calls.get(calls.size() - 1));
        assertTrue(nav.getTopPage() instanceof DebugPage);
        // Neither failed forward nor the failed replace changed the stack: DebugPage over HOME.
        assertEquals(2, nav.getPageStack().size());

        nav.forward(PAGE + "Z&@animate=fadein");
        idle();
        assertEquals("Z", stack().get(0));
        assertFalse(nav.isPageAnimating());

        nav.clearStackFromTopToPage(DebugPage.class);
        assertTrue(nav.getTopPage() instanceof DebugPage);
        // With no page of this class on the stack, clearing removes every page.
        nav.clearStackFromTopToPage(NavigatorTest.class);
        assertEquals(List.of(), stack());
    }
}
