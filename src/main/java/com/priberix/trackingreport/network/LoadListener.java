package com.priberix.trackingreport.network;

import java.util.Map;

/**
 * Raw request callbacks. onStart runs before the request is queued; returning false keeps it out
 * of the queue.
 */
public interface LoadListener {

    boolean onStart(boolean networkConnected);

    void onSuccess(byte[] response, Map<String, String> headers);

    void onError(String errorMsg);
}
