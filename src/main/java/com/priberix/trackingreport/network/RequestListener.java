package com.priberix.trackingreport.network;

/**
 * The caller's view of a request: started, parsed result, or an error code and message.
 */
public interface RequestListener<T> {

    void onLoading();

    void onSuccess(T t);

    void onError(int code, String message);
}
