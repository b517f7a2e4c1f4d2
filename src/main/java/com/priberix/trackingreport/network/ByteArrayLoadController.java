/*
 * Turns Volley's callbacks into LoadListener calls: a response passes its raw bytes and headers to
 * onSuccess, and an error passes its message to onError, or a fixed text when the message is
 * empty. Nothing is called when the listener or the argument is null.
 */
package com.priberix.trackingreport.network;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class ByteArrayLoadController extends LoadController implements Response.Listener<NetworkResponse>, Response.ErrorListener {
    private LoadListener mLoadListener;

    public ByteArrayLoadController(LoadListener listener) {
        mLoadListener = listener;
    }

    @Override
    public void onResponse(NetworkResponse response) {
        if (mLoadListener != null && response != null) {
            mLoadListener.onSuccess(response.data, response.headers);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (mLoadListener != null && error != null) {
            String msg = error.getMessage();
            if (TextUtils.isEmpty(msg)) {
                msg = "Server Response Error";
            }
            mLoadListener.onError(msg);
        }
    }
}
