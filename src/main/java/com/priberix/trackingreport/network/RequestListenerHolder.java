/*
 * Bridges LoadListener calls from the network layer to a typed RequestListener. onStart turns the
 * connectivity result into onLoading or a NETWORK_ERROR callback and tells the caller whether to
 * queue the request. onSuccess decodes the body as UTF-8 JSON, reads "code" and "result", and
 * parses a payload into mClazz. processSuccess then maps code "0000" to onSuccess and any other
 * code to onError with that code as an int. Parse failures and transport errors both reach the
 * listener as SERVER_ERROR.
 */
package com.priberix.trackingreport.network;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 数据包裹
 */
public class RequestListenerHolder<T> implements LoadListener {
    private static final String TAG = RequestListenerHolder.class.getSimpleName();

    public static final int NETWORK_ERROR = -1000;              //网络未连接标识
    private static final String NETWORK_ERROR_MSG = "网络未连接";   //网络未连接错误文案
    public static final int SERVER_ERROR = -2000;               //解析错误标识
    private static final String SERVER_ERROR_MSG = "解析数据异常";  //解析数据异常错误文案
    private static final String REQUEST_CODE_SUCCESS = "0000";  //请求成功返回码
    private static final String CHARSET_UTF_8 = "UTF-8";        //字符集
    private WeakReference<RequestListener<T>> mRequestListenerRef;
    private RequestListener<T> mRequestListener;
    private final Class<T> mClazz;

    public RequestListenerHolder(RequestListener<T> requestListener, Class<T> clazz) {
        // An Activity is held weakly so it can be collected; once it is gone, every callback is
        // dropped.
        if (requestListener instanceof Activity) {
            mRequestListenerRef = new WeakReference<>(requestListener);
        } else {
            mRequestListener = requestListener;
        }
        mClazz = clazz;
    }

    @Override
    public boolean onStart(boolean networkConnected) {
        if (mRequestListenerRef != null) {
            RequestListener<T> tRequestListener = mRequestListenerRef.get();
            if (tRequestListener != null) {
                if (networkConnected) {
                    tRequestListener.onLoading();
                    return true;
                } else {
                    tRequestListener.onError(NETWORK_ERROR, NETWORK_ERROR_MSG);
                    return false;
                }
            }
        }

        if (mRequestListener != null) {
            if (networkConnected) {
                mRequestListener.onLoading();
                return true;
            } else {
                mRequestListener.onError(NETWORK_ERROR, NETWORK_ERROR_MSG);
                return false;
            }
        }
        // Reached with no listener or a collected Activity: the request is still queued, but its
        // result reaches nobody.
        return true;
    }

    @Override
    public void onSuccess(byte[] response, Map<String, String> headers) {
        try {
            String result = new String(response, CHARSET_UTF_8);
            Log.i(TAG, result);
            String code = null;
            String message = null;
            T data = null;

            JsonParser parser = new JsonParser();
            JsonElement je = parser.parse(result);
            // A body that is not a JSON object throws here and is reported as SERVER_ERROR.
            JsonObject root = je.getAsJsonObject();
            JsonElement codeJson = root.get("code");
            JsonElement messageJson = root.get("result");
            Gson gson = new GsonBuilder().setLenient().create();

            //判断code 是否为空,为空则判定为 0000
            if (codeJson == null || codeJson.isJsonNull()) {
                code = REQUEST_CODE_SUCCESS;
                // With no code, the whole object is taken as the payload.
                data = gson.fromJson(root.toString(), mClazz);
            } else {
                code = codeJson.getAsString();
                // The message comes from the "result" field and is read only when a code is
                // present.
                message = messageJson == null || messageJson.isJsonNull() ? null : messageJson.getAsString();

                //处理data json
                JsonElement dataJson = root.get("data");
                if (dataJson == null || dataJson.isJsonNull()) {
                    data = gson.fromJson(root.toString(), mClazz);
                } else if (dataJson.isJsonObject()) {//json Object数据generic类，则赋值给data，否则直接由gson 赋值如int等原始数据类型
                    JsonObject dataRoot = dataJson.getAsJsonObject();
                    data = gson.fromJson(dataRoot.toString(), mClazz);
                } else {
                    // A primitive or array "data" leaves the whole body, code included, to be
                    // parsed into mClazz; e.g. {"code":"0000","data":{"id":1}} yields mClazz from
                    // {"id":1}, but "data":5 parses the full body.
                    data = gson.fromJson(result, mClazz);
                }
            }

            processSuccess(code, message, data);
        } catch (Exception e) {
            e.printStackTrace();
            processError(SERVER_ERROR_MSG);
        }
    }

    @Override
    public void onError(String errorMsg) {
        // Transport failures also use SERVER_ERROR; NETWORK_ERROR is sent only by onStart when no
        // network is connected.
        processError(errorMsg);
    }

    /**
     * 调onSuccess 回调
     *
     * @param code 返回码
     * @param msg  result msg
     * @param data 数据
     */
    private void processSuccess(String code, String msg, T data) {
        if (mRequestListenerRef != null) {
            RequestListener<T> tRequestListener = mRequestListenerRef.get();
            if (tRequestListener != null) {
                // Exact string match: a code of "0" is not "0000", so it goes to onError with 0.
                if (REQUEST_CODE_SUCCESS.equals(code)) {
                    tRequestListener.onSuccess(data);
                } else {
                    tRequestListener.onError(Integer.valueOf(code), msg);
                }
                return;
            }
        }

        if (mRequestListener != null) {
            if (REQUEST_CODE_SUCCESS.equals(code)) {
                mRequestListener.onSuccess(data);
            } else {
                mRequestListener.onError(Integer.valueOf(code), msg);
            }
        }
    }

    /**
     * 调onError 回调
     *
     * @param response 错误文案
     */
    private void processError(String response) {
        if (mRequestListenerRef != null) {
            RequestListener<T> tRequestListener = mRequestListenerRef.get();
            if (tRequestListener != null) {
                tRequestListener.onError(SERVER_ERROR, response);
                return;
            }
        }

        if (mRequestListener != null) {
            mRequestListener.onError(SERVER_ERROR, response);
        }
    }
}
