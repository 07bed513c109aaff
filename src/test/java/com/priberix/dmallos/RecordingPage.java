/*
 * Native page for navigation tests that appends one "label.call" entry per lifecycle callback to a
 * static list shared by every instance. The order of entries is the order in which the navigator
 * invoked the callbacks, so a test can compare the whole sequence across several pages at once.
 */
package com.priberix.dmallos;

import android.content.Context;

import com.priberix.dmallos.page.BasePage;

import java.util.ArrayList;
import java.util.List;

/**
 * A native page for tests, opened as app://com.priberix.dmallos.RecordingPage?label=A: keeps each
 * lifecycle call as "A.call" in one list that PageScript.recordListener also writes to.
 */
public class RecordingPage extends BasePage {
    /**
     * Static, so it outlives any single page and keeps growing across tests unless a caller clears
     * it.
     */
    public static final List<String> calls = new ArrayList<>();
    /**
     * Null until set; a page with no label would log entries such as "null.init".
     */
    public String label;

    public RecordingPage(Context context) {
        super(context);
    }

    private void log(String call) {
        calls.add(label + "." + call);
    }

    @Override public void onPageInit() { log("init"); }
    @Override public void onPageDidLoad() { log("didLoad"); }
    @Override public void onPageWillForwardToMe() { log("willForwardToMe"); }
    @Override public void onPageDidForwardToMe() { log("didForwardToMe"); }
    @Override public void onPageWillForwardFromMe() { log("willForwardFromMe"); }
    @Override public void onPageDidForwardFromMe() { log("didForwardFromMe"); }
    /**
     * Logged as "reload", not under the method's name.
     */
    @Override public void pageReload() { log("reload"); }
    @Override public void onPageWillBackwardToMe() { log("willBackwardToMe"); }
    @Override public void onPageDidBackwardToMe() { log("didBackwardToMe"); }
    @Override public void onPageWillBackwardFromMe() { log("willBackwardFromMe"); }
    @Override public void onPageDidBackwardFromMe() { log("didBackwardFromMe"); }
    @Override public void onPageWillBeShown() { log("willShow"); }
    @Override public void onPageDidShown() { log("didShow"); }
    @Override public void onPageWillBeHidden() { log("willHide"); }
    @Override public void onPageDidHidden() { log("didHide"); }
    @Override public void onPageDestroy() { log("destroy"); }
}
