package com.priberix.trackingreport.network.https;

import com.android.volley.toolbox.HurlStack;

import javax.net.ssl.SSLSocketFactory;

/**
 * The HTTP stack of the tracking request queue: HttpURLConnection with the given URL rewriter and
 * SSL socket factory (null for either keeps the default).
 */
public class TTHurlStack extends HurlStack {

    public TTHurlStack(UrlRewriter urlRewriter, SSLSocketFactory sslSocketFactory) {
        super(urlRewriter, sslSocketFactory);
    }
}
