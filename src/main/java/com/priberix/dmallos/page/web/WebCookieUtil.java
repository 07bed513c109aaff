/*
 * Keeps cookie data in static fields and pushes it into the X5 (smtt) cookie store.
 * setCookieTicketTokenCookie and setCookie fill mToken and addCookies. getCookieValue joins them
 * into one semicolon-separated string, and addCookie splits such a string and writes each piece
 * for the fixed domain. removeCookie wipes the store. The fields are static and shared by every
 * caller, so values set earlier appear in every later getCookieValue result.
 */
package com.priberix.dmallos.page.web;

import android.content.Context;
import android.os.Build;

import com.priberix.dmallos.page.BasePage;
import com.priberix.gacommon.log.GALog;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import java.util.HashMap;

public class WebCookieUtil {

    static GALog log = new GALog(WebCookieUtil.class);

    /**
     * Ticket placed first in the getCookieValue string; until setCookieTicketTokenCookie runs,
     * that part reads ticket=null.
     */
    static String mToken;

    /**
     * Extra name-value pairs appended by getCookieValue in HashMap order, which is not fixed; a
     * repeated key in setCookie replaces the earlier value.
     */
    static HashMap<String, String> addCookies = new HashMap<>();

    /**
     * 为webview添加Cookie
     *
     * @param requestUrl 需要添加cookie的请求url
     */
    public static void addCookie(BasePage page, String requestUrl, String cookies) {
        Context context = page.getContext();
        String urlHost = ".retail.example";
        // 判断请求的url与设置的cookie是否匹配，不匹配直接返回
        if (!requestUrl.contains(urlHost)) {
            return;
        }
        // 定义cookie管理者并移除会话cookie
        CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.setAcceptCookie(true);
        // Example: 'ticket=abc;platform=Android' splits into two pieces, each set as its own
        // cookie on the domain.
        String[] Cookies = cookies.split(";");
        for (String CKString : Cookies) {
            cookieManager.setCookie(urlHost, CKString);
        }
        // 同步cookie
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            cookieManager.flush();
        }
        cookieSyncManager.sync();
    }


    /***
     * 获取cookieValue
     */
    public static String getCookieValue(BasePage page) {
        StringBuffer sb = new StringBuffer();
        // With token abc and one setCookie("k","v") entry, the result is
        // 'ticket=abc;appVersion=1.0.0;platform=Android;k = v'.
        sb.append("ticket=" + mToken);
        sb.append(";appVersion=1.0.0");
        sb.append(";platform=Android");
        for (String key : addCookies.keySet()) {
            sb.append(";" + key + " = " + addCookies.get(key));
        }
        String cookies = sb.toString();
        log.debug("cookies length:" + cookies.length());
        return cookies;
    }

    /**
     * 清空所有Cookie
     */
    public static void removeCookie(Context ctx) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.createInstance(ctx);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * ticket
     */
    public static void setCookieTicketTokenCookie(String token) {
        mToken = token;
    }

    /**
     * set cookie
     */
    public static void setCookie(String key, String value) {
        addCookies.put(key, value);
    }
}
