/*
 * Parses a URL string into a UrlInfo. decodeUrl finds the parameter text and the path, hands the
 * splitting to decodeParams, then derives the protocol and page name and rebuilds an escaped url.
 * decodeParams splits on &, unescapes keys and values, and files keys that start with @ as
 * framework parameters and the rest as ordinary ones.
 */
package com.priberix.gacommon.base;

import android.text.TextUtils;

import java.util.Map;

public class UrlDecoder {
    public static UrlInfo decodeUrl(String url) {
        if(TextUtils.isEmpty(url)) {
            return null;
        }
        UrlInfo info = new UrlInfo();
        String urlTrim = url.trim();
        // Only strings starting with http are checked for a hash; in any other string a # stays
        // part of the path or query.
        int hashIndex = -1;
        if(urlTrim.startsWith("http")) {
            hashIndex = urlTrim.indexOf("#");
        }
        String paramsStr = null;
        int questionIndex;
        if(hashIndex > -1) {
            String urlAfterHash = urlTrim.substring(hashIndex + 1);
            String urlBeforHash = urlTrim.substring(0, hashIndex);
            urlAfterHash = urlAfterHash.replace("://","^//");
            int indexColon = urlAfterHash.indexOf(":");

            questionIndex = urlBeforHash.indexOf("?");
            String urlPath = urlTrim;
            if(indexColon <= -1 && questionIndex <= -1) {
                info.urlPath = urlPath;
            } else {
                String paramOther = null;
                if(indexColon > -1) {
                    paramsStr = urlAfterHash.substring(indexColon + 1).replace("^//","://");
                    int index = urlTrim.lastIndexOf(paramsStr);
                    if(index > 1) {
                        urlPath = urlTrim.substring(0,index - 1);
                    }
                }

                if(questionIndex > -1) {
                    paramOther = urlTrim.substring(questionIndex + 1,hashIndex);
                }
                String paramAll = null;
                if(TextUtils.isEmpty(paramsStr)) {
                    paramAll = paramOther;
                } else {
                    if(!TextUtils.isEmpty(paramOther)) {
                        paramAll = paramsStr + "&" + paramOther;
                    } else {
                        paramAll = paramsStr;
                    }
                }

                if(!TextUtils.isEmpty(paramAll)) {
                    // decodeParams builds a new UrlInfo; the url and urlOrigin it sets are
                    // overwritten below.
                    info = decodeParams(paramAll);
                }
                info.urlPath = urlPath;
            }
        } else {
            questionIndex = urlTrim.indexOf("?");
            if(questionIndex > -1) {
                paramsStr = urlTrim.substring(questionIndex + 1);
                // A trailing ? with nothing after it leaves the whole string, ? included, as the
                // path.
                if(!TextUtils.isEmpty(paramsStr)) {
                    info = decodeParams(paramsStr);
                    info.urlPath = urlTrim.substring(0,questionIndex);
                } else {
                    info.urlPath = urlTrim;
                }
            } else {
                info.urlPath = urlTrim;
            }
        }

        info.urlOrigin = urlTrim;

        int protocalIndex = urlTrim.indexOf("://");
        if(protocalIndex > -1) {
            info.protocol = urlTrim.substring(0,protocalIndex);
            String appPageName = urlTrim.substring(protocalIndex + 3);
            if(hashIndex > -1) {
                if(paramsStr != null) {
                    int paramIndex = appPageName.lastIndexOf(paramsStr);
                    appPageName = appPageName.substring(0,paramIndex - 1);
                }
            } else {
                if(questionIndex > -1) {
                    int qIndex = appPageName.indexOf("?");
                    appPageName = appPageName.substring(0,qIndex);
                }
            }
            info.pageName = appPageName;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(info.urlPath);
        // Only paramsStr is re-encoded, so with a hash the query before it is not added back, and
        // @ keys, kept in frameworkParams, are left out.
        UrlInfo tempInfo = decodeParams(paramsStr);
        if(tempInfo != null && tempInfo.params != null && tempInfo.params.size() > 0) {
            if(hashIndex > -1) {
                sb.append(":");
            } else {
                sb.append("?");
            }
            boolean first = true;
            for (Map.Entry<String,String> me:tempInfo.params.entrySet()) {
                if(first) {
                    first = false;
                } else {
                    sb.append("&");
                }

                String key = me.getKey();
                String value = me.getValue();
                sb.append(UrlEncoder.escape(key));
                if(value != null) {
                    sb.append("=");
                    sb.append(UrlEncoder.escape(value));
                }
            }
        }
        info.url = sb.toString();

        return info;
    }

    public static UrlInfo decodeParams(String paramUrl) {
        if(GAStringUtils.isEmpty(paramUrl)) {
            return null;
        }
        UrlInfo info = new UrlInfo();
        String s = paramUrl.trim();
        info.urlOrigin = s;
        info.url = s;
        String[] ss = s.split("&");
        for(String kv:ss) {
            String[] kvs = null;
            if(kv.indexOf("=")> -1) {
                String key = null;
                String value = null;
                // Turning the first = into != and splitting there separates at the first = only,
                // so a=b=c gives key a and value b=c, while a= yields one piece and an empty
                // value.
                kvs = kv.replaceFirst("=","!=").split("!=");
                if(kvs.length >= 1) {
                    key = UrlEncoder.unescape(kvs[0]);
                    if(kvs.length > 1) {
                        value = UrlEncoder.unescape(kvs[1]);
                    } else {
                        value = "";
                    }
                    // A leading @ marks a framework parameter, which is stored without the @.
                    if(key.indexOf("@")==0) {
                        info.frameworkParams.put(key.substring(1), value);
                    } else {
                        info.params.put(key, value);
                    }
                }
            } else {
                // A bare key with no = is kept with an empty value.
                String key = UrlEncoder.unescape(kv);
                info.params.put(key,"");
            }
        }
        return info;
    }
}
