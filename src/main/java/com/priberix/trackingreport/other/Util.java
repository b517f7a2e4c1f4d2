package com.priberix.trackingreport.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

/**
 * Helpers of the tracking upload.
 */
public class Util {

    private static final String REQUEST_URL = "https://tracking.retail.example/track/upload";

    /**
     * The upload URL (the same for debug and release).
     */
    public static String getRequestUrl(boolean debug) {
        return REQUEST_URL;
    }

    /**
     * gzip true: Base64 (no line breaks) of the gzip of the UTF-8 bytes; false: data unchanged.
     */
    public static String compress(String data, boolean gzip) {
        if (!gzip || data == null) {
            return data;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            GZIPOutputStream out = new GZIPOutputStream(bytes);
            out.write(data.getBytes("UTF-8"));
            out.close();
            return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            throw new RuntimeException("gzip failed", e);
        }
    }

    /**
     * True when there is an active, connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
