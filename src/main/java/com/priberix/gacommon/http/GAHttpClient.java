/*
 * Hands out one shared OkHttpClient built lazily from a builder preset with 30-second connect,
 * read and write timeouts; getOkHttpClient creates the builder through initBuilder on first use
 * and returns the cached client afterwards.
 */
package com.priberix.gacommon.http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class GAHttpClient {
    static OkHttpClient.Builder mBuilder = null;
    static OkHttpClient mOkHttpClient = null;

	/** 连接超时时间，默认30秒 */
	public static final int CONNECT_TIMEOUT = 30;
	/** 读取超时时间，默认30秒 */
	public static final int READ_TIMEOUT = 30;
	/** 写超时时间，默认30秒 */
	public static final int WRITE_TIMEOUT = 30;

    /**
     * 获取HttpClient实例
     */
    public static OkHttpClient getOkHttpClient() {
        // Rebuilding whenever either cached object is null keeps the client and its builder
        // paired; once both exist, the same instance is returned on every call.
        if (mOkHttpClient == null || mBuilder == null) {
            mOkHttpClient = initBuilder().build();
        }
        return mOkHttpClient;
    }

    private static OkHttpClient.Builder initBuilder() {
        if (mBuilder == null) {
            mBuilder = new OkHttpClient.Builder();
            mBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);//设置连接超时时间
            mBuilder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);//设置读取超时时间
            mBuilder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);//设置写的超时时间
        }
        return mBuilder;
    }
}
