/*
 * Sends a Volley request whose result is the whole NetworkResponse, passed unchanged to the
 * controller. The controller also goes to the base class as its error listener. The body depends
 * on the runtime type of the params. A RequestMap builds its own multipart body and content type.
 * A String is sent as UTF-8 bytes under the form content type. A Map, or anything else, falls
 * through to Volley's default form encoding of getParams.
 */
package com.priberix.trackingreport.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.priberix.trackingreport.network.params.RequestMap;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * A Volley request answering the raw response. The params are a Map (sent as a form), a
 * RequestMap (sent as multipart) or a String (sent as it is, as a form body).
 */
public class ByteArrayRequest extends Request<NetworkResponse> {
    /**
     * Used for every params value except a RequestMap, including a String and null.
     */
    private static final String FORM_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    private final Object mParams;
    private final ByteArrayLoadController mController;
    /**
     * putAll copies the entries, so later changes to the caller's map are not seen by this
     * request.
     */
    private final Map<String, String> mHeaders = new HashMap<>();

    public ByteArrayRequest(int method, String url, Object params, Map<String, String> headers, ByteArrayLoadController controller) {
        // The controller is passed here as the Response.ErrorListener, so failures reach it
        // through Volley's error path.
        super(method, url, controller);
        mParams = params;
        mController = controller;
        if (headers != null) {
            mHeaders.putAll(headers);
        }
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return mHeaders;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Map<String, String> getParams() throws AuthFailureError {
        // Only a Map is exposed here. For a RequestMap or a String, getBody returns before
        // super.getBody, which is the only caller that reads these params.
        if (mParams instanceof Map) {
            return (Map<String, String>) mParams;
        }
        return null;
    }

    @Override
    public String getBodyContentType() {
        if (mParams instanceof RequestMap) {
            return ((RequestMap) mParams).getContentType();
        }
        return FORM_CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        if (mParams instanceof RequestMap) {
            try {
                return ((RequestMap) mParams).getBody();
            } catch (IOException e) {
                // getBody may only throw AuthFailureError, so a file read failure is rethrown
                // unchecked.
                throw new RuntimeException("RequestMap body: " + e.getMessage(), e);
            }
        }
        if (mParams instanceof String) {
            try {
                return ((String) mParams).getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        }
        // A Map or null params reach Volley's default, which form-encodes getParams().
        return super.getBody();
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // The response is never parsed: status, headers and bytes are passed on as they are, with
        // a cache entry built from the headers.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mController.onResponse(response);
    }
}
