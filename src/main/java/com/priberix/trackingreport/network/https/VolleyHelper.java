package com.priberix.trackingreport.network.https;

import javax.net.ssl.SSLSocketFactory;

/**
 * TLS setup of the tracking requests.
 */
public class VolleyHelper {

    private static final VolleyHelper INSTANCE = new VolleyHelper();

    private VolleyHelper() {
    }

    public static VolleyHelper getInstance() {
        return INSTANCE;
    }

    /**
     * No pinned certificate ships with the app, so this is null: HurlStack then leaves each
     * connection on the platform's default factory and trust store.
     */
    public SSLSocketFactory getSSLSocketFactory() {
        return null;
    }
}
