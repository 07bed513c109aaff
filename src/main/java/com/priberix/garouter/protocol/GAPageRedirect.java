package com.priberix.garouter.protocol;

import java.util.Map;

/**
 * Rewrites a URL before the navigator opens it; null cancels the navigation.
 */
public interface GAPageRedirect {
    String pageRedirectForUrl(String originUrl, Map<String, Object> contextParams);
}
