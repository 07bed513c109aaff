/*
 * A WebViewClient that answers some requests from local files instead of the network. A URL
 * containing the bridge-load marker gets the bridge1.js asset. A URL whose host is a key of the
 * host config map is turned into one or more local paths, using a combo "/??a,b" syntax for
 * several files. Each path is read first from a storage directory and then from APK assets under
 * "h5", and the streams are joined into a single response. Returning null from the intercept lets
 * the WebView fetch normally. The host config is static, so setHostconfigMap affects every
 * instance.
 */
package com.priberix.gabridge.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.gastorage.GAStorageCallback;
import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.SequenceInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * 描述：WebViewClient实现类
 */
public class WebViewClientImp extends WebViewClient {
    private static GALog logger = new GALog(WebViewClientImp.class);
    protected GANavigator mNavigator;
    protected Context mContext;
    // bridge包匹配成功之后进行拦截，注入js
    private final static String mInterceptLoadMatch = "https://bridge.example/bridge/bridge_load";
    /**
     * Static, so each new instance overwrites it with the GAStorage singleton.
     */
    public static GAStorageCallback mStorageCallback;

    /**
     * Holds the same strings as the keys of mhostconfigMap. It is rebuilt together with the map so
     * host lookups stay consistent.
     */
    static ArrayList<String> mInterceptStrings = new ArrayList<>();
    /**
     * Maps an intercepted host to the name of its subdirectory under the source directory.
     */
    static HashMap<String, String> mhostconfigMap = new HashMap<>();
    private final static byte[] UTF_BOM = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};

    public WebViewClientImp(Context mContext, GANavigator navigator) {
        this.mNavigator = navigator;
        this.mContext = mContext;
        mStorageCallback = GAStorage.getInstance();
    }

    /**
     * A null map leaves the previous config in place. An empty map clears both collections, which
     * turns local interception off.
     */
    public static void setHostconfigMap(Map<String, String> mapHost) {
        if (mapHost != null) {
            mhostconfigMap.clear();
            mInterceptStrings.clear();
            mhostconfigMap.putAll(mapHost);
            for (String temp : mhostconfigMap.keySet()) {
                mInterceptStrings.add(temp);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 拦截返回键
        logger.debug("shouldvoerrideUrlLoding url:" + url);
        if (url != null && url.contains("jsbridge://")) {
            mNavigator.backward();
            return true;
        }

        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // This overload passes the request headers on, and addHeaders then reuses them as the
        // response headers.
        String uri = request.getUrl().toString();
        WebResourceResponse response = handleIntercept(uri, request.getRequestHeaders());
        if (response != null) {
            return response;
        } else {
            return super.shouldInterceptRequest(view, request);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // This overload has no headers, so addHeaders builds a fresh map for the response.
        WebResourceResponse response = handleIntercept(url, null);
        if (response != null) {
            return response;
        } else {
            return super.shouldInterceptRequest(view, url);
        }
    }

    public static boolean needInterceptToLocal(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // getHost returns "" for a malformed URL, so such URLs match only if "" was configured as
        // a host key.
        return (mInterceptStrings.contains(getHost(url)));
    }

    private WebResourceResponse handleIntercept(String url, Map<String, String> headerMap) {
        String contentType = null;
        InputStream localbody;
        if (url.contains(mInterceptLoadMatch)) {
            InputStream js = null;
            try {
                // If the asset cannot be opened, js stays null, yet a response is still returned,
                // so the request never reaches the network.
                js = mContext.getAssets().open("bridge1.js");
                logger.debug("shouldInterceptRequest url=" + url + ";  注入JS");
            } catch (IOException e) {
                logger.debug("read JS error!!!");
                e.printStackTrace();
            }
            return returnData("text/plain", headerMap, js);
        }

        if (mInterceptStrings.contains(getHost(url))) {
            Vector<InputStream> inputStreams = new Vector<InputStream>();
            InputStream stream;
            String localPath = null;
            ArrayList<String> urlArray = concatUrl(url);
            if (null == urlArray) {
                return null;
            }
            int inputStreamCount = urlArray.size();
            localbody = null;
            for (int i = 0; i < inputStreamCount; i++) {

                localPath = urlArray.get(i);
                // contentType is overwritten on every pass, so a combined response takes the type
                // of its last file. For example, "a.css,b.js" is served as text/plain.
                if (localPath.endsWith(".html")) {
                    contentType = "text/html";
                } else if (localPath.endsWith(".css")) {
                    contentType = "text/css";
                } else {
                    contentType = "text/plain";
                }

                // 1. 先从SD卡资源路径读取本地资源
                try {
                    String localResourcePath;
                    String baseDirPath;
                    // With catalog "shop" the file is looked up under the source directory in
                    // "shop". Without a catalog, localPath is appended directly to the H5
                    // directory path.
                    String sourceCatalog = mhostconfigMap == null ? null : mhostconfigMap.get(getHost(url));
                    if (!TextUtils.isEmpty(sourceCatalog)) {
                        baseDirPath = ResourcePath.getSourceDirPath(mContext) + File.separator + sourceCatalog;
                        localResourcePath = baseDirPath + File.separator + localPath;
                    } else {
                        baseDirPath = ResourcePath.getH5DirPath(mContext);
                        localResourcePath = baseDirPath + localPath;
                    }
                    logger.debug("shouldInterceptRequest 返回本地资源 SD卡资源路径 ： " + localResourcePath);

                    File file = new File(localResourcePath);
                    // Checking containment rejects paths such as "/../x" that resolve outside the
                    // base directory.
                    if (file.exists() && isInsideDir(new File(baseDirPath), file)) {
                        stream = new FileInputStream(file);
                    } else {
                        stream = null;
                    }
                } catch (Exception e) {
                    stream = null;
                    logger.debug("读取SD卡本地卡本地资源出错 ：" + e.getMessage());
                }

                // SD卡读不到，就读取APK资源
                if (stream == null) {
                    try {
                        // For example, "/js/a.js" becomes asset "h5/js/a.js".
                        String apkPath = "h5" + localPath;
                        logger.debug("从SD卡读取本地资源为 null，从APK资源读取 apk资源路径: " + apkPath);
                        stream = mContext.getAssets().open(apkPath);
                    } catch (Exception e) {
                        logger.debug("读取apk本地资源出错：" + e.getMessage() + ",网络获取资源");
                        // 3.网络获取
                        return null;
                    }
                }

                if (stream != null) {
                    logger.debug("读取本地资源成功！");
                    inputStreams.add(stream);
                    stream = null;
                }
            }

            if (inputStreams.size() > 0) {
                logger.debug("合并本地资源流 size = " + inputStreams.size());
                SequenceInputStream si = new SequenceInputStream(inputStreams.elements());
                return returnData(contentType, headerMap, si);
            } else {
                // This branch is reached only when urlArray is empty, and it returns a response
                // with a null body.
                return returnData(contentType, headerMap, localbody);
            }
        }
        return null;
    }

    /**
     * Canonical paths resolve ".." and links. The trailing separator in prefix keeps "/data/h5x"
     * from counting as inside "/data/h5".
     */
    private static boolean isInsideDir(File baseDir, File file) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }

    public WebResourceResponse returnData(String mimatype, Map<String, String> headerMap, InputStream inputStream) {
        WebResourceResponse response;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Only the Lollipop-and-later constructor can carry a status code and headers. The
            // older one sends just the type, encoding and body.
            response = new WebResourceResponse(mimatype, "UTF-8", 200, "OK", addHeaders(headerMap), inputStream);
        } else {
            response = new WebResourceResponse(mimatype, "UTF-8", inputStream);
        }
        return response;
    }

    /**
     * Puts three CORS headers into the map it is given, which may be the request's own header map,
     * and returns that same map.
     */
    public Map<String, String> addHeaders(Map<String, String> headerMap) {
        if (headerMap == null) {
            headerMap = new HashMap<>();
        }

        headerMap.put("Access-Control-Allow-Credentials", "true");// 是否允许
        headerMap.put("Access-Control-Allow-Origin", "*");// * web 方式时 不能取 *
        headerMap.put("Access-Control-Allow-Methods", "POST,GET");

        return headerMap;
    }

    private ArrayList<String> concatUrl(String url) {
        ArrayList<String> inputStreamPaths = new ArrayList<>();

        int pos = url.indexOf("/??");
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        if (pos > -1) {
            String host = uri.getHost();
            url = url.replace("??", "@@");

            pos = url.indexOf("?");
            if (pos > -1) {
                url = url.substring(0, pos);
            }
            pos = url.indexOf(host);
            if (pos > -1) {
                url = url.substring(pos + host.length());
            }
            url = url.replace("@@", "??");
            pos = url.indexOf("/??");
            path = url.substring(0, pos);
            String currPath;
            url = url.substring(pos + "/??".length());
            String[] urlArray = url.split(",");
            for (String currfileName : urlArray) {
                currPath = path + File.separator + currfileName;
                inputStreamPaths.add(currPath);
            }
        } else {
            inputStreamPaths.add(path);
        }

        return inputStreamPaths;
    }

    // 解析URL字符串
    public static Map<String, String> URLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<>();
        String strUrlParam = getKeyValue(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
// 每个键值为一组
        String[] arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual;
            arrSplitEqual = strSplit.split("[=]");
// 解析出键值
            if (arrSplitEqual.length > 1) {
// 正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                if (!arrSplitEqual[0].isEmpty()) {
// 只有参数没有值
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * 获取URL参数部分
     */
    private static String getKeyValue(String strURL) {
        // Only the text between the first and second "?" is returned, so "x?a=1?b=2" yields "a=1".
        // It returns null when there is no "?" or the input has one character or fewer.
        String strAllParam = null;
        String[] arrSplit;
        strURL = strURL.trim();
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    strAllParam = arrSplit[1];
                }
            }
        }
        return strAllParam;
    }

    // 将map转换成JSON字节
    public static byte[] getSerializedBytes(Map<String, Object> list) {
        Gson gson = new Gson();
        String valueJson = gson.toJson(list);
        // getBytes uses the platform default charset.
        return valueJson == null ? null : valueJson.getBytes();
    }

    /**
     * Reads up to three bytes. If they equal UTF_BOM they are dropped, otherwise they are pushed
     * back so the stream reads unchanged. Math.max guards the -1 that read returns on an empty
     * stream.
     */
    public static InputStream utf8filte(InputStream in) {
        try {
            PushbackInputStream testin = new PushbackInputStream(in, 3);
            byte[] buffer = new byte[3];
            int read = testin.read(buffer, 0, 3);
            if (buffer[0] != UTF_BOM[0] || buffer[1] != UTF_BOM[1]
                    || buffer[2] != UTF_BOM[2]) {
                testin.unread(buffer, 0, Math.max(read, 0));
            }
            return testin;
        } catch (IOException e) {
            logger.debug(e.getMessage());
            return in;
        }
    }

    /**
     * A URL without a scheme, such as "h/a.js", throws MalformedURLException, and "" is returned.
     */
    public static String getHost(String curl) {
        String domain = "";
        try {
            URL url = new URL(curl);
            domain = url.getHost();
        } catch (MalformedURLException e) {
            logger.debug(e.getMessage());
        }
        return domain;
    }
}
