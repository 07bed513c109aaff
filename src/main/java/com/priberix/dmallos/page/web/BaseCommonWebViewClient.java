package com.priberix.dmallos.page.web;

import android.content.Context;

import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.garouter.navigator.GANavigator;

/**
 * The web page's client: keeps WebViewClientImp's local interception and bridge1.js.
 */
public class BaseCommonWebViewClient extends WebViewClientImp {

    public BaseCommonWebViewClient(Context context, GANavigator navigator) {
        super(context, navigator);
    }
}
