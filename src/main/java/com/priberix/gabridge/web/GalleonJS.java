/*
 * Bridges JavaScript in a WebView to native code through one entry point, handleIntercept, which
 * the page calls with a URL-like scheme and a data string. The scheme is matched against three
 * fixed prefixes. Storage requests are split into key=value pairs and sent to the shared GAStorage
 * callback or to the page's context params. Navigator requests are parsed as JSON into
 * ForwardModel and routed to GANavigator or the top Page. Garun requests are URL-decoded, parsed
 * into GARunModel and run through GARun; a call flagged to use a callback blocks on a per-instance
 * lock until an IResultImp answers or a timeout passes.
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
import com.priberix.run.GAServices;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Galleon 协议栈内javascript利用JavascriptInterface拦截器注入函数
 */

public class GalleonJS {

    // 检查前端是否提供 galleon.anchor.back
    public static final String CHECK_GALLEON_ANCHOR_BACK_JSCODE =
            "javascript:(function(){ if (window.galleon && window.galleon.anchor && window.galleon.anchor.back){ console.log('anchor back true');GalleonAnchor.checkGalleonAnchorBack(true);} else { console.log('anchor back false'); GalleonAnchor.checkGalleonAnchorBack(false); }})();";

    // 检查前端是否提供 galleon.anchor.reload
    public static final String CHECK_GALLEON_ANCHOR_RELOAD_JSCODE =
            "javascript:(function(){ if (window.galleon && window.galleon.anchor && window.galleon.anchor.reload) { console.log('anchor reload true');GalleonAnchor.checkGalleonAnchorReload(true);} else {console.log('anchor reload false'); GalleonAnchor.checkGalleonAnchorReload(false); }})();";

    private static GALog logger = new GALog(GalleonJS.class);
    private Context mContext;
    private GANavigator mNavigator;
    private WebView mWebView;
    private Map<String, Object> mContextParams;
    /**
     * Link back to the owning page: getContext requests read params through getContextParams, and
     * setContext requests replace them through contextParams.
     */
    private WebviewContextParamsCallback mCallback;
    /**
     * Static, so every instance shares one storage target; each constructor reassigns it to
     * GAStorage.getInstance(), and the storage branch of handleIntercept reads and writes through
     * it.
     */
    public static GAStorageCallback mStorageCallback;

    /**
     * Monitor shared by handleIntercept, which waits on it for GARun callbacks, and
     * IResultImp.result, which sets the answer and notifies under it; concurrent calls on one
     * instance share it, so each waiter rechecks its own done flag.
     */
    private final Object lock = new Object();
    /**
     * Upper bound of 10 seconds that a callback-style GARun call blocks the calling thread before
     * returning whatever result is set, possibly null.
     */
    private static final long CALLBACK_TIMEOUT_MS = 10000;

    /**
     * Lets the bridge read and replace the hosting page's context params without holding the page:
     * contextParams receives a new map, and getContextParams returns the current one.
     */
    public interface WebviewContextParamsCallback {
        void contextParams(Map<String, Object> params);

        Map<String, Object> getContextParams();
    }

    /**
     * Returned to the page for galleon.navigator.getWebviewInfo; stays null until setWebViewInfo
     * is called.
     */
    private Map<String, Object> mWebViewInfo;

    public void setWebViewInfo(Map<String, Object> infoMap) {
        this.mWebViewInfo = infoMap;
    }

    public GalleonJS(Context context, GANavigator navigator, WebView webView, Map<String, Object> contextParams, WebviewContextParamsCallback callback) {
        this.mContext = context;
        this.mNavigator = navigator;
        this.mWebView = webView;
        this.mContextParams = contextParams;
        this.mCallback = callback;
        mStorageCallback = GAStorage.getInstance();
    }

    /**
     * Static list shared across instances, filled by setHostconfigMap with host config keys.
     */
    static ArrayList<String> mInterceptStrings = new ArrayList<String>();

    /**
     * Prefixes are matched with contains, so a scheme with extra path or query text still matches;
     * handleIntercept tests storage first, then navigator, then garun, and the first match wins.
     */
    private static final String mInterceptQuenueMessageMatch = "https://galleon.priberix.com/bridge/navigator";
    private static final String mInterceptGARunMatch = "https://galleon.priberix.com/bridge/garun";

    private static final String mInterceptStorageMatch = "https://galleon.priberix.com/bridge/storage";

    /**
     * Storage method names: set, get and remove are compared case-sensitively, while setContext
     * and getContext are compared ignoring case.
     */
    private static final String methonSet = "set";
    private static final String methonGet = "get";
    private static final String methonRemove = "remove";
    private static final String methonSetParams = "setContext";
    private static final String methonGetParams = "getContext";

    /**
     * Parameter names looked up in the parsed storage data, e.g.
     * method=set&keyName=token&valueData=abc.
     */
    private static final String keyName = "keyName";
    private static final String keyData = "valueData";

    private static final String keyMethon = "method";

    static HashMap<String, String> mhostconfigMap = new HashMap<String, String>();

    /**
     * Merges the given entries into the static host map, then appends every key of the whole
     * merged map to mInterceptStrings, so keys added by an earlier call are appended again. Null
     * or empty input changes nothing.
     */
    public static void setHostconfigMap(HashMap<String, String> hostconfigMap) {
        if (null != hostconfigMap && hostconfigMap.size() > 0) {
            mhostconfigMap.putAll(hostconfigMap);
            for (Iterator<String> iterator = mhostconfigMap.keySet().iterator(); iterator.hasNext(); ) {
                String tempkey = iterator.next();
                mInterceptStrings.add(tempkey);
            }
        }
    }

    /**
     * Called from page JavaScript; the returned string goes back to the caller. Null is returned
     * when no prefix matches and from each branch that only performs an action, such as set,
     * remove, forward or backward.
     */
    @JavascriptInterface
    public String handleIntercept(String scheme, String data) {
        logger.debug("handleIntercept url=" + scheme + ";message : " + data + "，运行线程：" + Thread.currentThread().getName());
        // 处理调用JS函数
        if (scheme.contains(mInterceptStorageMatch)) {/*设置和获取 localstorage操作*/
            // Values are used as they appear in the data, without URL decoding.
            Map<String, String> storageParam = getStorageKeyValue(data);
            if (storageParam != null) {
                String method = storageParam.get(keyMethon);
                String keyname = storageParam.get(keyName);
                // The local keyData shadows the static constant of the same name; the value is
                // read under the same literal.
                String keyData = storageParam.get("valueData");
                if (method.equals(methonSet)) {
                    logger.debug("storage set ");
                    mStorageCallback.set(keyname, keyData);
                } else if (method.equals(methonGet)) {
                    logger.debug("storage get ");
                    return mStorageCallback.get(keyname);
                } else if (method.equals(methonRemove)) {
                    logger.debug("storage remove ");
                    mStorageCallback.remove(keyname);
                } else if (method.equalsIgnoreCase(methonGetParams)) {/*获取 contextparams*/
                    // Serializes the page's current params through WebViewClientImp's helpers;
                    // when no bytes come back, control falls through to the final return null.
                    byte[] valueData = WebViewClientImp.getSerializedBytes(mCallback.getContextParams());
                    if (valueData != null) {
                        return SwitchInputStreamToString(WebViewClientImp.utf8filte(new ByteArrayInputStream(valueData)));
                    }
                } else if (method.equalsIgnoreCase(methonSetParams)) {/*设置 contextparams*/
                    // If valueData is not parseable JSON, toMap returns null and that null is
                    // handed to the page. The reply is built from an empty stream, which
                    // SwitchInputStreamToString turns into null.
                    mCallback.contextParams(toMap(keyData));
                    return SwitchInputStreamToString(WebViewClientImp.utf8filte(new ByteArrayInputStream("".getBytes())));
                }
            }
        } else if (scheme.contains(mInterceptQuenueMessageMatch)) {/*解析panel h5 发送消息*/
            // Empty or null data is ignored and null is returned.
            if (!TextUtils.isEmpty(data)) {
                // Writes every Double whose value is whole as a long, so 3.0 goes out as 3 while
                // 2.5 stays 2.5; this affects toJson only, here the getContext reply.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                            public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                                if (src.doubleValue() == src.longValue())
                                    return new JsonPrimitive(src.longValue());
                                return new JsonPrimitive(src);
                            }
                        })
                        .create();
                JsonReader reader = new JsonReader(new StringReader(data));
                // Lenient mode accepts looser JSON such as unquoted names or single-quoted
                // strings.
                reader.setLenient(true);
                logger.debug("data 值：" + reader);
                ForwardModel forwardModel = gson.fromJson(reader,
                        ForwardModel.class);
                logger.debug(forwardModel.toString());
                // getContext, setContext and getWebviewInfo match ignoring case, and the other
                // handler names must match exactly; only these three return data.
                if (forwardModel.handlerName.equalsIgnoreCase("galleon.navigator.getContext")) {
                    return gson.toJson(mCallback.getContextParams());
                } else if (forwardModel.handlerName.equalsIgnoreCase("galleon.navigator.setContext")) {
                    mCallback.contextParams(forwardModel.data.context);
                    return SwitchInputStreamToString(WebViewClientImp.utf8filte(new ByteArrayInputStream("".getBytes())));
                } else if (forwardModel.handlerName.equalsIgnoreCase("galleon.navigator.getWebviewInfo")) {
                    byte[] valueData = WebViewClientImp.getSerializedBytes(mWebViewInfo);
                    if (valueData != null) {
                        return SwitchInputStreamToString(WebViewClientImp.utf8filte(new ByteArrayInputStream(valueData)));
                    }
                } else if (forwardModel.handlerName.equals("galleon.navigator.forward")) {
                    mNavigator.forward(forwardModel.data.url, forwardModel.data.context);
                } else if (forwardModel.handlerName.equals("galleon.navigator.backward")) {
                    mNavigator.backward(forwardModel.data.backCount, forwardModel.data.param, forwardModel.data.context);
                } else if (forwardModel.handlerName.equals("galleon.navigator.replace")) {
                    mNavigator.replace(forwardModel.data.url, null, forwardModel.data.context);
                } else if (forwardModel.handlerName.equals("galleon.navigator.replaceState")) {
                    // The cast requires the current top page to be a Page.
                    Page page = (Page) mNavigator.getTopPage();
                    page.setReplaceStateUrl(forwardModel.data.url);
                } else if (forwardModel.handlerName.equals("galleon.anchor.back")) {
                    Page page = (Page) mNavigator.getTopPage();
                    page.anchorBack();
                } else if (forwardModel.handlerName.equals("galleon.navigator.pushFlow")) {
                    mNavigator.pushFlow();
                } else if (forwardModel.handlerName.equals("galleon.navigator.popFlow")) {
                    mNavigator.popFlow(forwardModel.data.param, forwardModel.data.context);
                }
            }
        } else if (scheme.contains(mInterceptGARunMatch)) {/*处理GARun协议*/
            // Garun data arrives URL-encoded; a decoding failure is only logged and leaves
            // decodedDataStr null.
            String decodedDataStr = null;
            try {
                decodedDataStr = URLDecoder.decode(data, "utf-8");
            } catch (Exception e) {
                logger.debug("转码出错：" + e.getMessage());
            }
            Gson gson = new GsonBuilder()
                    .registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
                        public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
                            if (src.doubleValue() == src.longValue())
                                return new JsonPrimitive(src.longValue());
                            return new JsonPrimitive(src);
                        }
                    })
                    .create();
            JsonReader reader = new JsonReader(new StringReader(decodedDataStr));
            reader.setLenient(true);
            GARunModel garRunModel = gson.fromJson(reader,
                    GARunModel.class);
            logger.debug(garRunModel.toString());

            // An IResultImp is appended as the last argument so the service can answer
            // asynchronously: params ['a', 1] become ['a', 1, callback], and null params become
            // just [callback].
            if (garRunModel.isUseCallbackParam) {
                IResultImp iResultImp = new IResultImp();
                List<Object> objects;
                int length = 1;
                if (garRunModel.params != null) {
                    length = garRunModel.params.length + 1;
                }
                objects = new ArrayList<Object>(length);
                if (garRunModel.params != null) objects.addAll(Arrays.asList(garRunModel.params));
                objects.add(iResultImp);

                garRunModel.params = objects.toArray();
                // The synchronous return value is not used here; the answer comes only through
                // iResultImp.
                GARun.run(garRunModel.moduleName, garRunModel.serviceName, garRunModel.methodName, garRunModel.params);
                // 等待 IResultImp.result 回调唤醒；没有服务或拦截器能接收回调时不等待，最多等 CALLBACK_TIMEOUT_MS
                boolean canAnswer = GAServices.getService(garRunModel.moduleName, garRunModel.serviceName) != null
                        || GAServices.getInterceptor(garRunModel.moduleName) != null;
                // The deadline is fixed once, so wakeups that leave done false, such as a
                // notification meant for another concurrent call, resume the loop only until the
                // same limit.
                long deadline = System.currentTimeMillis() + CALLBACK_TIMEOUT_MS;
                synchronized (lock) {
                    try {
                        // A callback that fires before this block is entered is still seen,
                        // because done is written under the same lock.
                        while (canAnswer && !iResultImp.done && System.currentTimeMillis() < deadline) {
                            // Math.max keeps the timeout at least 1 ms. wait(0) would block with
                            // no limit, and a negative value would throw; either can arise if the
                            // clock passes the deadline between the loop check and this call.
                            lock.wait(Math.max(1, deadline - System.currentTimeMillis()));
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Null when the wait timed out or nothing could answer; a callback arriving later
                // writes into this IResultImp, which is no longer read.
                String result = iResultImp.result;
                logger.debug(" result = " + result);
                return result;
            } else {
                // Without the callback flag, GARun.run's own return string is passed straight
                // back.
                return GARun.run(garRunModel.moduleName, garRunModel.serviceName, garRunModel.methodName, garRunModel.params);
            }
        }

        return null;
    }

    /**
     * Inner class so it shares the enclosing instance's lock; one is created per callback-style
     * garun call.
     */
    class IResultImp implements IResult {

        String result;
        boolean done;

        @Override
        public void result(Object o) {
            synchronized (lock) {
                // Uses a plain Gson, so the whole-number Double serializer above does not apply
                // here; setting done and notifying inside the lock pairs with the wait loop.
                result = new Gson().toJson(o);
                done = true;
                lock.notifyAll();
            }
        }
    }

    /**
     * Reads the stream line by line and rejoins the lines with a single LF, dropping the last one,
     * so lines separated by CRLF come back LF-joined and "x" comes back as "x". An empty stream
     * gives dsize -1 and null; read errors are logged and also give null.
     */
    public String SwitchInputStreamToString(InputStream fin) {

        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(fin));
            StringBuilder strout = new StringBuilder();
            String line = null;
            while ((line = in.readLine()) != null) {
                strout.append(line).append('\n');
            }
            int dsize = strout.length() - 1;
            if (dsize > 0) {
                return strout.substring(0, dsize);
            }
            return null;
        } catch (Exception e) {
            logger.debug("流转String 出错：" + e.getMessage());
        }
        return null;
    }

    /**
     * Deletes every "%22" sequence, then leniently parses a JSON object; Gson returns its numbers
     * as Double, e.g. 5 as 5.0. Null input or any parse error is logged and yields null.
     */
    public Map<String, Object> toMap(String jsonData) {
        try {
            jsonData = jsonData.replace("%22", "");
            Gson gson = new GsonBuilder()
                    .enableComplexMapKeySerialization().create();
            JsonReader reader = new JsonReader(new StringReader(jsonData));
            reader.setLenient(true);
            Map<String, Object> map = gson.fromJson(reader,
                    new TypeToken<Map<String, Object>>() {
                    }.getType());
            logger.debug("转成json数据：" + map);
            return map;
        } catch (Exception e) {
            logger.debug("转换json数据失败：" + e.getMessage());
        }
        return null;
    }

    /**
     * Splits on & and then on =: method=get&keyName=k gives {method=get, keyName=k}. For a=b=c
     * only b is kept under a, a bare key or a= maps to an empty string, and a later duplicate key
     * overwrites the earlier one.
     */
    public static Map<String, String> getStorageKeyValue(String data) {
        Map<String, String> map = new HashMap<String, String>();
        String[] arrTemp = data.split("[&]");
        for (String str : arrTemp) {
            String[] qs = str.split("[=]");
            if (qs.length > 1) {
                map.put(qs[0], qs[1]);
            } else {
                if (qs[0] != "")
                    map.put(qs[0], "");   // 参数只有key 没有值情况
            }
        }
        return map;
    }

    /**
     * Applies the same pair splitting to a URL's query part, so x?k=v gives {k=v}; when there is
     * no query part, an empty map comes back.
     */
    public static Map<String, String> URLRequest(String URL) {
        Map<String, String> mapRequest = new HashMap<String, String>();

        String strUrlParam = getKeyValue(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }
        String[] arrTemp = strUrlParam.split("[&]");
        for (String strSplit : arrTemp) {
            String[] arrSplit = strSplit.split("[=]");

            if (arrSplit.length > 1) {
                mapRequest.put(arrSplit[0], arrSplit[1]);
            } else {
                if (arrSplit[0] != "")
                    mapRequest.put(arrSplit[0], "");
            }
        }
        return mapRequest;
    }

    /**
     * Returns the text between the first and second ? of the trimmed URL, so a?b?c gives b. The
     * result is null when there is no ?, when a trailing ? has nothing after it, or when the URL
     * is one character long.
     */
    private static String getKeyValue(String URL) {
        String strURL = URL.trim();
        String[] arrSplit = strURL.split("[?]");
        if (strURL.length() > 1) {
            if (arrSplit.length > 1) {
                if (arrSplit[1] != null) {
                    return arrSplit[1];
                }
            }
        }
        return null;
    }

}
