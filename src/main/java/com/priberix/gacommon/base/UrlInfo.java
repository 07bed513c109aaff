/*
 * Holds what a page navigation needs: the parts of a URL filled in by UrlDecoder and its
 * parameters, plus page positions, an animation, the previous page and a callback. It renders most
 * of these as text, one field per line.
 */
package com.priberix.gacommon.base;

import com.priberix.gacommon.common.PageCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class UrlInfo {
    public String prePageUrl;
    public String pageName;//页面名称
    public String replaceStateUrl;
    public String url;
    public String protocol;//协议
    /**
     * LinkedHashMap keeps parameters in the order they were parsed, and UrlDecoder rebuilds its
     * url in that order. A repeated key keeps its first position but takes the later value.
     */
    public Map<String,String> params = new LinkedHashMap();
    /**
     * Holds parameters whose key began with @, stored without the @.
     */
    public Map<String,String> frameworkParams = new LinkedHashMap<String,String>();
    public Map<String,Object> pageContextParams = new LinkedHashMap<String,Object>();
    public String animation;
    public String urlOrigin;
    public String urlPath;
    public int prePos;//前一个页面的位置
    public int pagePos;//当前页面的位置
    public PageCallback callback;//回调函数

    /**
     * Lists frameworkParams and then params, one key and value per line; urlPath,
     * pageContextParams and callback are not shown.
     */
    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("url:");
        buffer.append(url);
        buffer.append("\n");
        buffer.append("urlOrigin:");
        buffer.append(urlOrigin);
        buffer.append("\n");
        buffer.append("protocol:");
        buffer.append(protocol);
        buffer.append("\n");
        buffer.append("animation:");
        buffer.append(animation);
        buffer.append("\n");
        buffer.append("pageName:");
        buffer.append(pageName);
        buffer.append("\n");
        buffer.append("prePageUrl:");
        buffer.append(prePageUrl);
        buffer.append("\n");
        buffer.append("proPos:");
        buffer.append(prePos);
        buffer.append("\n");
        buffer.append("pagePos:");
        buffer.append(pagePos);
        buffer.append("\n");
        buffer.append("replaceStateUrl:");
        buffer.append(replaceStateUrl);
        buffer.append("\n");
        buffer.append("FrameworkParams:");
        buffer.append("\n");
        for(Map.Entry<String,String> entry : frameworkParams.entrySet()) {
            buffer.append("fp key:");
            buffer.append(entry.getKey());
            buffer.append(" value:");
            buffer.append(entry.getValue());
            buffer.append("\n");
        }
        buffer.append("Params:");
        buffer.append("\n");
        for(Map.Entry<String,String> entry : params.entrySet()) {
            buffer.append("p key:");
            buffer.append(entry.getKey());
            buffer.append(" value:");
            buffer.append(entry.getValue());
            buffer.append("\n");
        }
        return buffer.toString();
    }
}
