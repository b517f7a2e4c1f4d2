/*
 * Exposes native calls to React Native JavaScript under the module name "galleon". There are three
 * groups: key-value storage through a shared GAStorageCallback, reading and writing the context
 * map of the navigator's top page, and navigation commands sent to a static GANavigator. The
 * storage comes from GAStorage once and is shared by every instance through a static field. The
 * navigation methods call mNavigator directly, so setNavigator must have run before JavaScript
 * uses them. Maps coming from JavaScript are copied into HashMaps for the navigator, and context
 * maps going back are rebuilt recursively into WritableMap and WritableArray values.
 */
package com.priberix.gabridge.rn;

import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.gastorage.GAStorageCallback;
import com.priberix.run.GARun;
import com.priberix.run.IResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableNativeMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PriberixGalleonModule extends ReactContextBaseJavaModule {
    private static GALog logger = new GALog(PriberixGalleonModule.class);
    public ReactApplicationContext mReactContext;
    private static GAStorageCallback mStorageCallback;
    public static GANavigator mNavigator;

    public PriberixGalleonModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
        // Only the first constructed instance fetches the storage; later instances reuse the
        // static value.
        if (mStorageCallback == null) {
            mStorageCallback = GAStorage.getInstance();
        }
    }

    @Override
    public String getName() {
        // JavaScript reaches these methods as NativeModules.galleon.
        return "galleon";
    }

    @ReactMethod
    public void set(String key, String value) {
        logger.debug("RN 调用 Native Storage set() " + key + ":" + value);
        mStorageCallback.set(key, value);
    }

    @ReactMethod
    public void setContext(ReadableMap readableMap) {
        logger.debug("RN 调用 Native Storage setContext()");
        // The top page's context is replaced by a plain HashMap copy of the JavaScript object;
        // this path uses the GANavigator singleton and does not depend on mNavigator.
        ReadableNativeMap readableNativeMap = (ReadableNativeMap) readableMap;
        if (readableNativeMap != null) {
            ((Page)(GANavigator.getInstance().getTopPage())).setPageContextsParams(readableNativeMap.toHashMap());
        }
    }

    @ReactMethod
    public void get(String key, Callback callback) {
        logger.debug("RN 调用 Native Storage get() "+key);
        try {
            // Error-first callback: (null, value) on success, (message, null) if the storage
            // throws.
            callback.invoke(null, mStorageCallback.get(key));
        } catch (Exception e) {
            callback.invoke(e.getMessage(), null);
        }
    }

    @ReactMethod
    public void getContext(Callback callback) {
        logger.debug("RN 调用 Native Storage getContext()");
        try {
            // This is the same top page that setContext writes, so a map stored there is read back
            // here.
            Map<String, Object> map = ((Page)(GANavigator.getInstance().getTopPage())).getPageContextsParams();
            if (map == null) {
                // A missing context is reported as success with a null value, not as an error.
                callback.invoke(null, null);
            } else {
                WritableMap writableMap = switchMapToWriteable(map);
                logger.debug("返回context给RN："+writableMap.toString());
                callback.invoke(null, writableMap);
            }

        } catch (Exception e) {
            callback.invoke(e.getMessage(), null);
        }
    }


    /**
     * Rebuilds a Java map as a WritableMap by matching each value's exact runtime class name and
     * recursing into HashMap and ArrayList values. A value whose class matches no case, such as a
     * Long or a LinkedHashMap, is left out, so its key is absent in JavaScript. Example:
     * {a=Integer 1, b=ArrayList["x", null]} becomes {a: 1, b: ["x", null]}.
     */
    private WritableMap switchMapToWriteable(Map<String, Object> map) {
        WritableMap writableMap = Arguments.createMap();
        Iterator iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            // Null values are written as explicit nulls so the key still appears on the JavaScript
            // side.
            if (map.get(key) == null) {
                writableMap.putNull(key);
                continue;
            }
            switch (map.get(key).getClass().getName()) {
                case "java.lang.String":
                    writableMap.putString(key, (String) map.get(key));
                    break;
                case "java.lang.Boolean":
                    writableMap.putBoolean(key, (Boolean) map.get(key));
                    break;
                case "java.lang.Integer":
                    writableMap.putInt(key, (Integer) map.get(key));
                    break;
                case "java.lang.Double":
                    writableMap.putDouble(key, (Double) map.get(key));
                    break;
                // A map that is already in native bridge form is passed through without
                // conversion.
                case "com.facebook.react.bridge.WritableNativeMap":
                    writableMap.putMap(key, (WritableMap) map.get(key));
                    break;
                case "java.util.HashMap":
                case "java.util.Map":
                    writableMap.putMap(key, switchMapToWriteable((HashMap) map.get(key)));
                    break;
                case "java.util.ArrayList":
                    // Lists go through the array helper, which calls back into this method for any
                    // maps they hold.
                    writableMap.putArray(key, switchListToWritableArray((ArrayList) map.get(key)));
                    break;
            }
        }
        return writableMap;
    }

    /**
     * Array counterpart of switchMapToWriteable with the same class-name rules. Items of classes
     * that match no case are skipped, so the result can be shorter than the input and later items
     * move down one index each.
     */
    private WritableArray switchListToWritableArray(ArrayList arrayList) {
        WritableArray writableArray = new WritableNativeArray();

        Iterator iterator = arrayList.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item == null) {
                writableArray.pushNull();
                continue;
            }
            switch (item.getClass().getName()) {
                case "java.lang.String":
                    writableArray.pushString((String) item);
                    break;
                case "java.lang.Boolean":
                    writableArray.pushBoolean((Boolean) item);
                    break;
                case "java.lang.Integer":
                    writableArray.pushInt((Integer) item);
                    break;
                case "java.lang.Double":
                    writableArray.pushDouble((Double) item);
                    break;
                case "com.facebook.react.bridge.WritableNativeMap":
                    writableArray.pushMap((WritableMap) item);
                    break;
                case "java.util.HashMap":
                case "java.util.Map":
                    writableArray.pushMap(switchMapToWriteable((Map) item));
                    break;
                case "java.util.ArrayList":
                    writableArray.pushArray(switchListToWritableArray((ArrayList) item));
                    break;
            }
        }
        return writableArray;

    }

    @ReactMethod
    public void remove(String key) {
        logger.debug("RN 调用 Native Storage remove()");
        // There is no callback, so JavaScript gets neither confirmation nor error for a removal.
        mStorageCallback.remove(key);
    }


    /**
     * The first call wins: later calls are ignored even with a different navigator, so every
     * instance keeps the navigator set first.
     */
    public static void setNavigator(GANavigator navigator) {
        if (mNavigator == null)
            mNavigator = navigator;
    }

    @ReactMethod
    public void backward(int offset, String params, ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie backward() -----参数：params = " + params + ",count = " + offset + ", contextParams = " + contextParams);
        ReadableNativeMap readableNativeMap = (ReadableNativeMap) contextParams;
        // A null context from JavaScript reaches the navigator as null, not as an empty map.
        if (readableNativeMap == null) {
            mNavigator.backward(offset, params, null);
        } else {
            mNavigator.backward(offset, params, readableNativeMap.toHashMap());
        }
    }


    @ReactMethod
    public void forward(String url, ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie forward() url = " + url + " ,contextParams = " + contextParams);
        ReadableNativeMap readableNativeMap = (ReadableNativeMap) contextParams;
        if (readableNativeMap == null) {
            // The navigator's middle argument is always null when called from here.
            mNavigator.forward(url, null, null);
        } else {
            mNavigator.forward(url, null, readableNativeMap.toHashMap());
        }
    }


    @ReactMethod
    public void pushFlow() {
        logger.debug("RN 调用 Nativie pushFlow() ");
        mNavigator.pushFlow();
    }


    @ReactMethod
    public void popFlow(String targetUrl, ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie popFlow() param = " + targetUrl + ",contextParams = " + contextParams);
        ReadableNativeMap readableNativeMap = (ReadableNativeMap) contextParams;
        if (readableNativeMap == null) {
            mNavigator.popFlow(targetUrl, null);
        } else {
            mNavigator.popFlow(targetUrl, readableNativeMap.toHashMap());
        }
    }

    @ReactMethod
    public void replace(String url, ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie replace() url = " + url);
        ReadableNativeMap readableNativeMap = (ReadableNativeMap) contextParams;
        if (readableNativeMap == null) {
            mNavigator.replace(url, null, null);
        } else {
            mNavigator.replace(url, null, readableNativeMap.toHashMap());
        }
    }


    @ReactMethod
    public void replaceState(String url) {
        logger.debug("RN 调用 Nativie 方法，replaceState()  url = " + url);
        // Does not navigate; it only records the URL on the top page holder.
        mNavigator.getTopPageHolder().setReplaceStateUrl(url);
    }


    @ReactMethod
    public void goWithClearPush(String url, String title, ReadableMap contextParams) {
        logger.debug("RN 调用 Nativie 方法，gowithclearpush()");
        ReadableNativeMap readableNativeMap = (ReadableNativeMap) contextParams;
        if (readableNativeMap == null) {
            // Without a context map the two-argument overload is called instead of passing null.
            mNavigator.goWithClearPush(url, title);
        } else {
            mNavigator.goWithClearPush(url, title, readableNativeMap.toHashMap());
        }
    }


    /**
     * Calls GARun with the JavaScript array's items as arguments. With hasCallback false, GARun's
     * synchronous return value is sent to the callback at once. With hasCallback true, an IResult
     * that forwards its data to the callback is appended as the last argument and the return value
     * is dropped. Example: params [1, "a"] with hasCallback true gives arguments [1, "a",
     * IResult].
     */
    @ReactMethod
    public void run(String className, String methodName, String callbackName, ReadableArray params, boolean hasCallback, final Callback callback) {
        logger.debug("rn 调用 run 方法");
        // Nothing to pass, so GARun receives null rather than an empty array.
        if (params == null && !hasCallback) {
            callback.invoke(null, GARun.run(className, methodName, callbackName, null));
            return;
        }

        // Items are copied into a mutable list so the IResult can be appended after them.
        List list = new LinkedList();

        if (params != null) {
            List _list = params.toArrayList();

            for (Object p : _list) {
                list.add(p);
            }
        }


        if (!hasCallback) {
            callback.invoke(null, GARun.run(className, methodName, callbackName, list.toArray()));
            return;
        }

        if (hasCallback) {
            // A React Native Callback can be invoked only once, so the native side should call
            // result at most once.
            list.add(new IResult() {
                @Override
                public void result(Object data) {
                    callback.invoke(null, data);
                }
            });
            GARun.run(className, methodName, callbackName, list.toArray());
            return;
        }
    }
}
