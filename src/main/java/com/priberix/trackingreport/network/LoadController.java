/*
 * Keeps the Volley request bound to a load so it can be cancelled later; cancel does nothing
 * before bindRequest has run.
 */
package com.priberix.trackingreport.network;

import com.android.volley.Request;

/**
 * 管理一个请求，主要实现了一个cancel方法
 */
public abstract class LoadController {
    private Request<?> mRequest;

    /**
     * 绑定request
     *
     * @param request request
     */
    public void bindRequest(Request<?> request) {
        mRequest = request;
    }

    /**
     * 取消请求
     */
    public void cancel() {
        if (mRequest != null) {
            mRequest.cancel();
        }
    }
}
