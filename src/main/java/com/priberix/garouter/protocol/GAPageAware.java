/*
 * Getter and setter pairs for a page's routing state (URLs, positions, parameter maps, navigator,
 * callback), plus four hooks the page answers.
 */
package com.priberix.garouter.protocol;

import android.content.Intent;

import com.priberix.gacommon.common.PageCallback;
import com.priberix.garouter.navigator.GANavigator;

import java.util.Map;

/**
 * The routing state the navigator hands a page, and the page's answers to it.
 */
public interface GAPageAware {
    String getReplaceStateUrl();

    void setReplaceStateUrl(String replaceStateUrl);

    String getPrePageUrl();

    void setPrePageUrl(String prePageUrl);

    int getPrepos();

    void setPrepos(int prepos);

    int getPagePos();

    void setPagePos(int pos);

    /**
     * Context parameters hold any objects, while page and framework parameters hold only strings.
     */
    Map<String, Object> getPageContextsParams();

    void setPageContextsParams(Map<String, Object> pageContextsParams);

    GANavigator getNavigator();

    void setNavigator(GANavigator navigator);

    String getPageUrl();

    void setPageUrl(String url);

    String getPageName();

    void setPageName(String pageName);

    Map<String, String> getPageParams();

    void setPageParams(Map<String, String> pageParams);

    Map<String, String> getFrameworkParams();

    void setFrameworkParams(Map<String, String> frameworkParams);

    PageCallback getPageCallback();

    void setPageCallback(PageCallback pageCallback);

    void onRollup();

    boolean onEnableBackPressed();

    /**
     * Same arguments as Activity.onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * Receives the URL that could not be opened.
     */
    void canNotForwardUrl(String url);
}
