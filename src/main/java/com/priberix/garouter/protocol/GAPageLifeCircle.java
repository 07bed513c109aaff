package com.priberix.garouter.protocol;

/**
 * The calls a page receives from the navigator as it is created, shown, left and destroyed.
 */
public interface GAPageLifeCircle {
    void onPageInit();

    void onPageDidLoad();

    void onPageWillForwardToMe();

    void onPageDidForwardToMe();

    void onPageWillForwardFromMe();

    void onPageDidForwardFromMe();

    void pageReload();

    void onPageWillBackwardToMe();

    void onPageDidBackwardToMe();

    void onPageWillBackwardFromMe();

    void onPageDidBackwardFromMe();

    void onPageWillBeShown();

    void onPageDidShown();

    void onPageWillBeHidden();

    void onPageDidHidden();

    void onPageDestroy();
}
