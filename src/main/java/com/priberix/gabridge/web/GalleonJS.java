/*
 * Links JavaScript running in the SDK WebView to native storage, navigation and GARun services. An
 * instance is exposed to the page, and JS calls handleIntercept with a URL and a message. The URL
 * chooses one of three paths. Storage messages are "key=value&..." strings sent to the GAStorage
 * singleton or, for context, through WebviewContextParamsCallback. Navigator messages are lenient
 * JSON read into ForwardModel and dispatched by handlerName. GARun messages are URL-encoded JSON
 * run through GARun, optionally blocking on a per-instance lock until IResultImp delivers a
 * result. Static host-config state is shared by every instance.
 */
package com.priberix.gabridge.web;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.priberix.gabridge.page.Page;
import com.priberix.gabridge.web.model.ForwardModel;
import com.priberix.gabridge.web.model.GARunModel;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.gastorage.GAStorageCallback;
import com.priberix.run.GARun;
import com.priberix.run.IResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.tencent.smtt.sdk.WebView;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("deprecation")
public class GalleonJS {
    /**
     * Static, so every instance shares the same list and map; setHostconfigMap is their only
     * writer here.
     */
    static ArrayList<String> mInterceptStrings = new ArrayList<>();
    static HashMap<String, String> mhostconfigMap = new HashMap<>();
    private Context mContext;
    private GANavigator mNavigator;
    private WebView mWebView;
    private WebviewContextParamsCallback mCallback;
    private Map<String, Object> mContextParams;

    /**
     * Static logger shared by all instances.
     */
    private static GALog logger = new GALog(GalleonJS.class);

    /**
     * Intercept URL: local data storage
     */
    private static final String mInterceptStorageMatch = "https://bridge.example/bridge/storage";
    /**
     * Intercept URL: navigator messages sent from JS to native
     */
    private static final String mInterceptQuenueMessageMatch = "https://bridge.example/bridge/navigator";
    /**
     * Intercept URL: module/service/method calls run through GARun. All three matches use
     * contains, so the URL may carry extra path or query text.
     */
    private static final String mInterceptGARunMatch = "https://bridge.example/bridge/garun";

    /**
     * Static and reassigned by every constructor to the same GAStorage singleton.
     */
    public static GAStorageCallback mStorageCallback;

    public GalleonJS(Context context, GANavigator navigator, WebView webView, Map<String, Object> contextParams, WebviewContextParamsCallback callback) {
        mContext = context;
        mNavigator = navigator;
        mWebView = webView;
        mContextParams = contextParams;
        mCallback = callback;
        mStorageCallback = GAStorage.getInstance();
    }

    public static void setHostconfigMap(HashMap<String, String> hostconfigMap) {
        // Null or empty input leaves both the static map and the list unchanged.
        if (hostconfigMap != null && hostconfigMap.size() > 0) {
            mhostconfigMap.putAll(hostconfigMap);
            for (String key : mhostconfigMap.keySet()
                    ) {
                mInterceptStrings.add(key);
            }
        }
    }

    /**
     * Parameter names and method values expected in a storage message, for example
     * "method=get&keyName=token". getContext and setContext are matched ignoring case; set, get
     * and remove must match exactly.
     */
    private static final String keyData = "valueData";
    private static final String keyName = "keyName";
    private static final String keyMethon = "method";
    private static final String methonSet = "set";
    private static final String methonGet = "get";
    private static final String methonRemove = "remove";
    private static final String methonGetParams = "getContext";
    private static final String methonSetParams = "setContext";

    public void setWebViewInfo(Map<String, Object> webViewInfo) {
        // Returned to JavaScript by "galleon.navigator.getWebviewInfo"; it stays null until set.
        this.mWebViewInfo = webViewInfo;
    }

    private Map<String, Object> mWebViewInfo;

    /**
     * Called from JavaScript; dispatches a bridge message by the URL it was sent to
     * (storage, navigator or GARun).
     */
    @JavascriptInterface
    public String handleIntercept(String uriStr, String message) {

        logger.debug("handleIntercept url=" + uriStr + ";message : " + message + "\uff0c\u8fd0\u884c\u7ebf\u7a0b\uff1a" + Thread.currentThread().getName());

        // Storage path: for "get" the stored value itself is the return value, and for "set" and
        // "remove" the method falls through to return null.
        if (uriStr.contains(mInterceptStorageMatch)) {
            Map<String, String> data = getStorageKeyValue(message);
            if (data != null) {
                String methon = data.get(keyMethon);
                String keyname = data.get(keyName);
                String valueData = data.get(keyData);

                if (methon.equals(methonSet)) {
                    logger.debug("storage set ");
                    mStorageCallback.set(keyname, valueData);
                } else if (methon.equals(methonGet)) {
                    logger.debug("storage get ");
                    return mStorageCallback.get(keyname);
                } else if (methon.equals(methonRemove)) {
                    logger.debug("storage remove ");
                    mStorageCallback.remove(keyname);
                } else if (methon.equalsIgnoreCase(methonGetParams)) {
                    byte[] contentBytes = WebViewClientImp.getSerializedBytes(mCallback.getContextParams());
                    if (contentBytes != null) {
                        ByteArrayInputStream localbody = new ByteArrayInputStream(contentBytes);
                        // Context params are serialized, passed through WebViewClientImp.utf8filte
                        // and read back into a string. If serialization yields null bytes, the
                        // call falls through to return null.
                        return SwitchInputStreamToString(WebViewClientImp.utf8filte(localbody));
                    }
                } else if (methon.equalsIgnoreCase(methonSetParams)) {
                    // valueData is parsed by toMap, which first strips every "%22". The "" stream
                    // read back by SwitchInputStreamToString yields null, so JS gets null here.
                    mCallback.contextParams(toMap(valueData));
                    ByteArrayInputStream localbody = new ByteArrayInputStream("".getBytes());
                    return SwitchInputStreamToString(WebViewClientImp.utf8filte(localbody));
                }
            }
        } else if (uriStr.contains(mInterceptQuenueMessageMatch)) {
            if (!TextUtils.isEmpty(message)) {
                // This adapter writes whole doubles as longs, for example 3.0 as 3 and 2.5 as 2.5.
                // That matters for the context params returned by toJson below; parsing is
                // unaffected.
                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class,
                        new JsonSerializer<Double>() {
                            @Override
                            public JsonElement serialize(Double src, Type typeOfSrc,
                                                         JsonSerializationContext context) {
                                if (src == src.longValue())
                                    return new JsonPrimitive(src.longValue());
                                return new JsonPrimitive(src);
                            }
                        }).create();
                JsonReader reader = new JsonReader(new StringReader(message));
                // Lenient mode also accepts JSON that is not strict, such as unquoted names or
                // single-quoted strings.
                reader.setLenient(true);
                logger.debug("data \u503c\uff1a" + reader);
                ForwardModel forwardModel = gson.fromJson(reader, ForwardModel.class);
                logger.debug(forwardModel.toString());
                // The three context and webview-info handlers ignore case; all other handler names
                // must match exactly, and an unknown name returns null.
                if (forwardModel.handlerName.equalsIgnoreCase("galleon.navigator.getContext")) {
                    return gson.toJson(mCallback.getContextParams());
                } else if (forwardModel.handlerName.equalsIgnoreCase("galleon.navigator.setContext")) {
                    mCallback.contextParams(forwardModel.data.context);
                    ByteArrayInputStream localbody = new ByteArrayInputStream("".getBytes());
                    return SwitchInputStreamToString(WebViewClientImp.utf8filte(localbody));
                } else if (forwardModel.handlerName.equalsIgnoreCase("galleon.navigator.getWebviewInfo")) {
                    byte[] contentBytes = WebViewClientImp.getSerializedBytes(mWebViewInfo);
                    if (contentBytes != null) {
                        ByteArrayInputStream localbody = new ByteArrayInputStream(contentBytes);
                        return SwitchInputStreamToString(WebViewClientImp.utf8filte(localbody));
                    }
                } else if (forwardModel.handlerName.equals("galleon.navigator.forward")) {
                    mNavigator.forward(forwardModel.data.url, forwardModel.data.context);
                } else if (forwardModel.handlerName.equals("galleon.navigator.backward")) {
                    // The JS-supplied backCount is converted with Integer.valueOf; a non-numeric
                    // string throws NumberFormatException.
                    mNavigator.backward(Integer.valueOf(forwardModel.data.backCount), forwardModel.data.param, forwardModel.data.context);
                } else if (forwardModel.handlerName.equals("galleon.navigator.replace")) {
                    // replace passes no params, only the URL and the context.
                    mNavigator.replace(forwardModel.data.url, null, forwardModel.data.context);
                } else if (forwardModel.handlerName.equals("galleon.navigator.replaceState")) {
                    ((Page) mNavigator.getTopPage()).setReplaceStateUrl(forwardModel.data.url);
                } else if (forwardModel.handlerName.equals("galleon.anchor.back")) {
                    ((Page) mNavigator.getTopPage()).anchorBack();
                } else if (forwardModel.handlerName.equals("galleon.navigator.pushFlow")) {
                    mNavigator.pushFlow();
                } else if (forwardModel.handlerName.equals("galleon.navigator.popFlow")) {
                    mNavigator.popFlow(forwardModel.data.param, forwardModel.data.context);
                }
            }
        } else if (uriStr.contains(mInterceptGARunMatch)) {
            String messageDecoder = null;
            try {
                // Decodes the URL-encoded message as UTF-8, for example "%7B" becomes "{".
                messageDecoder = URLDecoder.decode(message, "utf-8");
            } catch (Exception e) {
                logger.debug("\u8f6c\u7801\u51fa\u9519\uff1a" + e.getMessage());
            }
            Gson gson = new GsonBuilder().registerTypeAdapter(Double.class,
                    new JsonSerializer<Double>() {
                        @Override
                        public JsonElement serialize(Double src, Type typeOfSrc,
                                                     JsonSerializationContext context) {
                            if (src == src.longValue())
                                return new JsonPrimitive(src.longValue());
                            return new JsonPrimitive(src);
                        }
                    }).create();
            JsonReader reader = new JsonReader(new StringReader(messageDecoder));
            reader.setLenient(true);
            GARunModel gaRunModel = gson.fromJson(reader, GARunModel.class);
            logger.debug(gaRunModel.toString());
            // Callback mode puts an IResultImp in front of the JS params so the target method
            // receives a result sink first. For example, params [a, b] become [iResult, a, b],
            // with paramsLength 3.
            if (gaRunModel.isUseCallbackParam) {
                IResultImp iResult = new IResultImp();
                int paramsLength = 1;
                if (gaRunModel.params != null) {
                    paramsLength += gaRunModel.params.length;
                }
                ArrayList<Object> paramsArrayList = new ArrayList<>(paramsLength);
                paramsArrayList.add(iResult);
                if (gaRunModel.params != null) {
                    for (Object param : gaRunModel.params) {
                        paramsArrayList.add(param);
                    }
                }
                gaRunModel.params = paramsArrayList.toArray();
                // The value returned by GARun.run is ignored in this mode; the answer comes
                // through iResult.
                GARun.run(gaRunModel.moduleName, gaRunModel.serviceName, gaRunModel.methodName, gaRunModel.params);
                // Blocks the calling JavaScript bridge thread until IResultImp stores a result.
                // The loop re-checks after every wake-up and skips waiting when the result was
                // already set. An interrupt breaks out and returns whatever result holds, possibly
                // null.
                synchronized (lock) {
                    // the result may already have been delivered before we get here
                    while (iResult.result == null) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
                String result = iResult.result;
                logger.debug(" result = " + result);
                return result;
            } else {
                // Synchronous mode: GARun's return value goes straight back to JavaScript.
                return GARun.run(gaRunModel.moduleName, gaRunModel.serviceName, gaRunModel.methodName, gaRunModel.params);
            }
        }

        // Reached for an unmatched URL, an empty navigator message, a handler with no return
        // value, or a failed serialization.
        return null;
    }

    /**
     * Joins lines with '\n' and drops the final newline: "a\nb" builds "a\nb\n" and returns
     * "a\nb". Empty input, or a single empty line, leaves length at or below 0 and returns null.
     * Bytes are decoded with the platform default charset.
     */
    public String SwitchInputStreamToString(InputStream in) {
        try {
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            StringBuilder total = new StringBuilder();
            String line;
            while ((line = r.readLine()) != null) {
                total.append(line).append('\n');
            }
            int length = total.length() - 1;
            String result = null;
            if (length > 0) {
                result = total.substring(0, length);
            }
            return result;
        } catch (Exception e) {
            logger.debug("\u6d41\u8f6cString \u51fa\u9519\uff1a" + e.getMessage());
        }
        return null;
    }

    public Map<String, Object> toMap(String jsonStr) {
        Map<String, Object> dataMap = null;
        try {
            // Removes every URL-encoded double quote ("%22") before parsing.
            String data = jsonStr.replace("%22", "");
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            JsonReader reader = new JsonReader(new StringReader(data));
            reader.setLenient(true);
            dataMap = new HashMap<>();
            // Gson reads JSON numbers in an Object-valued map as Double. A parse failure leaves
            // dataMap as the empty map created above, while a null jsonStr fails earlier and
            // returns null.
            dataMap = gson.fromJson(reader, new TypeToken<Map<String, Object>>() {
            }.getType());
            logger.debug("\u8f6c\u6210json\u6570\u636e\uff1a" + dataMap);
        } catch (Exception e) {
            logger.debug("\u8f6c\u6362json\u6570\u636e\u5931\u8d25\uff1a" + e.getMessage());
        }
        return dataMap;
    }

    /**
     * Splits a "key=value&key=value" string into a map.
     */
    public static Map<String, String> getStorageKeyValue(String urlParams) {

        // Pieces are split on '&' then '=', and only the first two '=' parts count: "a=b=c" stores
        // a→"b" and "x" stores x→"". Later duplicate keys overwrite earlier ones, and values are
        // not URL-decoded.
        Map<String, String> mapRequest = new HashMap<>();

        String[] arrSplit = urlParams.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = strSplit.split("[=]");
            if (arrSplitEqual.length > 1) {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                if (arrSplitEqual[0] != "") {
                    // key without a value
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * Splits the query part of a URL into a map.
     */
    public static Map<String, String> URLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<>();

        String strUrlParam = getKeyValue(URL);
        if (strUrlParam == null)
            return mapRequest;

        String[] arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = strSplit.split("[=]");
            if (arrSplitEqual.length > 1) {
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                if (arrSplitEqual[0] != "") {
                    // key without a value
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    private static String getKeyValue(String strURL) {
        String strAllParam = null;
        String s = strURL.trim();

        // Takes the text between the first '?' and any second one: "x?a=1?b=2" gives "a=1".
        // Because split drops trailing empty strings, "x?" yields null.
        String[] arrSplit = s.split("[?]");
        if (s.length() > 1 && arrSplit.length > 1) {
            if (arrSplit[1] != null) {
                strAllParam = arrSplit[1];
            }
        }
        return strAllParam;
    }

    /**
     * Lets the bridge read and replace the owning page's context params without holding a
     * reference to the page.
     */
    public interface WebviewContextParamsCallback {
        void contextParams(Map<String, Object> contextParams);

        Map<String, Object> getContextParams();
    }

    /**
     * Reports through the GalleonAnchor JavaScript interface whether the page defines
     * window.galleon.anchor.back; the reload snippet below does the same for anchor.reload.
     */
    public static final String CHECK_GALLEON_ANCHOR_BACK_JSCODE = "javascript:(function(){ " +
            "if (window.galleon " +
            "&& window.galleon.anchor " +
            "&& window.galleon.anchor.back){" +
            " console.log('anchor back true');" +
            "GalleonAnchor.checkGalleonAnchorBack(true);} " +
            "else { console.log('anchor back false'); GalleonAnchor.checkGalleonAnchorBack(false); }})();";

    public static final String CHECK_GALLEON_ANCHOR_RELOAD_JSCODE = "javascript:(function(){ " +
            "if (window.galleon " +
            "&& window.galleon.anchor " +
            "&& window.galleon.anchor.reload) {" +
            " console.log('anchor reload true');" +
            "GalleonAnchor.checkGalleonAnchorReload(true);} " +
            "else {console.log('anchor reload false'); GalleonAnchor.checkGalleonAnchorReload(false); }})();";

    /**
     * Gson writes a null result as the string "null", so any call to result ends the wait loop in
     * handleIntercept. Plain Gson is used here, so 3.0 stays 3.0.
     */
    class IResultImp implements IResult {
        String result;

        @Override
        public void result(Object result) {
            Gson gson = new Gson();
            this.result = gson.toJson(result);
            synchronized (lock) {
                lock.notify();
            }
        }
    }

    /**
     * Per-instance monitor shared by the waiting loop in handleIntercept and IResultImp.notify.
     */
    private final Object lock = new Object();
}
