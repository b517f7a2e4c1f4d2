/*
 * Keeps one Volley RequestQueue and turns get, post and uploadFile calls into queued
 * ByteArrayRequests. Each call wraps the caller's typed listener in a RequestListenerHolder.
 * sendRequest builds the request from the parameter type, adds headers, timeout and retry policy,
 * binds it to a ByteArrayLoadController, and queues it only if the holder's onStart allows.
 * Results flow back from Volley through the controller and the holder to the caller's listener.
 * init must run first; until then the queue is null and every request throws NullPointerException.
 */
package com.priberix.trackingreport.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.priberix.trackingreport.network.https.TTHurlStack;
import com.priberix.trackingreport.network.https.VolleyHelper;
import com.priberix.trackingreport.network.params.RequestMap;
import com.priberix.trackingreport.other.Util;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 请求管理，把请求封装成request，然后发给队列执行
 * <p/>
 * get 接口比较适合id查询类的小数据查询
 */
public class RequestManager {

    /**
     * 超时时间
     */
    private static final int TIMEOUT_COUNT = 5 * 1000;
    /**
     * 重试次数
     */
    private static final int RETRY_TIMES = 1;
    private WeakReference<Context> mContextRef;                         //上下文内存泄露捕获
    private RequestQueue mRequestQueue;                                 //队列

    /**
     * 单例
     */
    private static class RequestManagerHolder {
        private static RequestManager instance = new RequestManager();
    }

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        return RequestManagerHolder.instance;
    }

    /**
     * 初始化请求
     *
     * @param context 上下文
     */
    public void init(Context context) {
        mContextRef = new WeakReference<>(context.getApplicationContext());
        // Each request goes through TTHurlStack with VolleyHelper's SSL socket factory; calling
        // init again replaces the queue.
        mRequestQueue = Volley.newRequestQueue(mContextRef.get(), new TTHurlStack(null, VolleyHelper.getInstance().getSSLSocketFactory()));
    }

    /**
     * get请求
     *
     * @param url           请求url
     * @param clazz         要解析成的类
     * @param requestListen 回调用的对象
     */
    public <T> void get(String url, Class<T> clazz, RequestListener<T> requestListen) {
        // GET passes null params, so sendRequest takes its last branch and builds the body string
        // "param=null".
        sendRequest(Request.Method.GET, url, null, getHeaders(), new RequestListenerHolder<>(requestListen, clazz), false);
    }

    /**
     * post请求
     *
     * @param url           请求url
     * @param params        请求参数
     * @param clazz         要解析成的类
     * @param requestListen 回调用的对象
     */
    public <T> void post(String url, Object params, Class<T> clazz, RequestListener<T> requestListen) {
        // A Map here takes the Map branch, where cache=true lets Volley cache the response.
        sendRequest(Request.Method.POST, url, params, getHeaders(), new RequestListenerHolder<>(requestListen, clazz), true);
    }

    /**
     * 上传
     *
     * @param url           请求url
     * @param path          文件路径
     * @param file          文件
     * @param clazz         要解析成的类
     * @param requestListen 回调用的对象
     */
    public <T> void uploadFile(final String url, final String path, final File file, Class<T> clazz,
                               RequestListener<T> requestListen) {
        // A RequestMap is always sent as an uncached POST, so the false cache flag is not
        // consulted.
        RequestMap params = new RequestMap();
        params.put("path", path);
        params.put("file", file);
        sendRequest(Request.Method.POST, url, params, getHeaders(),
                new RequestListenerHolder<>(requestListen, clazz), false);
    }

    /**
     * 开始请求
     *
     * @param requestMethod 请求方式，参考Request.Method
     * @param url           请求url
     * @param param         请求参数，RequestMap、Map，其他对象则以"param="拼接
     * @param headers       请求头,key-value形式
     * @param loadListener  回调用的对象,自定义的包裹类
     * @param cache         Map参数时是否缓存
     */
    private void sendRequest(int requestMethod, String url, Object param, Map<String, String> headers, LoadListener loadListener, boolean cache) {
        if (loadListener != null && mRequestQueue != null) {
            ByteArrayLoadController controller = new ByteArrayLoadController(loadListener);
            Request<NetworkResponse> loadRequest;
            if (param instanceof RequestMap) {
                loadRequest = new ByteArrayRequest(Request.Method.POST, url, param, headers, controller);
                loadRequest.setShouldCache(false);
            } else if (param instanceof Map) {
                loadRequest = new ByteArrayRequest(requestMethod, url, param, headers, controller);
                loadRequest.setShouldCache(cache);
            } else {
                // Any other object is sent via its string form; caching is left at Volley's
                // default.
                String paramString = "param=" + param;
                loadRequest = new ByteArrayRequest(requestMethod, url, paramString, headers, controller);
            }
            if (headers != null && !headers.isEmpty()) {
                try {
                    loadRequest.getHeaders().putAll(headers);
                } catch (AuthFailureError e) {
                    e.printStackTrace();
                }
            }
            // The first attempt times out after 5000 ms; Volley then adds timeout × 1.0, so the
            // single retry waits 10000 ms before onErrorResponse.
            loadRequest.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_COUNT, RETRY_TIMES, 1.0f));

            controller.bindRequest(loadRequest);
            // onStart may call onLoading or onError before the request is queued; false means no
            // network, and the request is dropped without reaching Volley.
            boolean allowNetwork = loadListener.onStart(Util.isNetworkAvailable(mContextRef.get()));
            if (allowNetwork) {
                mRequestQueue.add(loadRequest);
            }
        } else {
            // Thrown for a null listener or when init has not run.
            throw new NullPointerException("RequestManager sendRequest object is null");
        }
    }

    /**
     * 在此处实现每次请求都需要发送的通用参数
     *
     * @return 参数头
     */
    private Map<String, String> getHeaders() {
        Map<String, String> map = new HashMap<>();
        // Sent as a header with every request.
        map.put("apiVersion", "3.8.6");
        return map;
    }
}
