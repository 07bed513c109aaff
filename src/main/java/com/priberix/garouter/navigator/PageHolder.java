/*
 * Holds one page's routing state: its url and position, the previous page's url and position, a
 * replace-state url, and three parameter maps. Each setter stores the value and, when pageInstance
 * implements GAPageAware, forwards it to that view, so the view sees the same values as the
 * holder.
 */
package com.priberix.garouter.navigator;

import android.view.View;

import com.priberix.gacommon.common.PageCallback;
import com.priberix.garouter.protocol.GAPageAware;

import java.util.LinkedHashMap;
import java.util.Map;

public class PageHolder {

    /**
     * These fields are public, so assigning them directly skips the forwarding that the setters
     * do.
     */
    public String pageUrl;
    public int pagePos;
    public String prePageUrl;
    public int prePos;
    public String replaceStateUrl;

    // 暂存页面上下文传递过来的参数
    Map<String, String> pageParams = new LinkedHashMap<>();

    // 暂存框架本身使用的一些参数
    Map<String, String> frameworkParams = new LinkedHashMap<>();

    // 用于存储 PageContexts 要传递给目标页面的参数
    Map<String, Object> pageContextsParams = new LinkedHashMap<>();

    /**
     * Assigning this field forwards nothing; only values passed through the setters afterwards
     * reach the view.
     */
    View pageInstance;
    PageCallback pageCallback = null;

    /**
     * The parameter maps are LinkedHashMaps, so they keep entries in insertion order.
     */
    public Map<String, Object> getPageContextsParams() {
        return pageContextsParams;
    }

    public void setPageContextsParams(Map<String, Object> pageContextsParams) {
        // Stores the caller's map itself in place of the default empty map, so later changes made
        // through either reference are shared.
        this.pageContextsParams = pageContextsParams;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
        if (pageInstance instanceof GAPageAware) {
            ((GAPageAware) pageInstance).setPageUrl(pageUrl);
        }
    }

    public String getPrePageUrl() {
        return prePageUrl;
    }

    public void setPrePageUrl(String prePageUrl) {
        this.prePageUrl = prePageUrl;
        if (pageInstance instanceof GAPageAware) {
            ((GAPageAware) pageInstance).setPrePageUrl(prePageUrl);
        }
    }

    public int getPrePos() {
        return prePos;
    }

    public void setPrePos(int prePos) {
        this.prePos = prePos;
        if (pageInstance instanceof GAPageAware) {
            ((GAPageAware) pageInstance).setPrepos(prePos);
        }
    }

    public int getPagePos() {
        return pagePos;
    }

    public void setPagePos(int pagePos) {
        this.pagePos = pagePos;
        if (pageInstance instanceof GAPageAware) {
            ((GAPageAware) pageInstance).setPagePos(pagePos);
        }
    }

    public String getReplaceStateUrl() {
        return replaceStateUrl;
    }

    public void setReplaceStateUrl(String replaceStateUrl) {
        this.replaceStateUrl = replaceStateUrl;
        if (pageInstance instanceof GAPageAware) {
            ((GAPageAware) pageInstance).setReplaceStateUrl(replaceStateUrl);
        }
    }
}
