/*
 * Builds and reads query strings. The encode methods join map entries as key=value pairs separated
 * by '&', with both sides escaped by UTF-8 form encoding. escape and unescape wrap URLEncoder and
 * URLDecoder and let null pass through unchanged.
 */
package com.priberix.gacommon.base;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

public class UrlEncoder
{
    public static String encodeObjParams(Map<String, Object> params)
    {
        StringBuilder strBuilder = new StringBuilder();

        boolean fist = true;
        // Pair order follows the map's own iteration order.
        for (Map.Entry<String, Object> entry :params.entrySet())
        {
            if (fist)
            {
                fist = false;
            } else
            {
                strBuilder.append("&");
            }
            strBuilder.append(escape(entry.getKey()));
            strBuilder.append("=");
            // Each value is cast to String, so it must be a String or null. A null value appends
            // the four letters null after '=', because escape returns null.
            strBuilder.append(escape((String)(entry.getValue())));
        }

        return strBuilder.toString();
    }

    public static String encodeParams(Map<String, String> params)
    {
        StringBuilder strBuilder = new StringBuilder();

        boolean fist = true;
        for (Map.Entry<String, String> entry :params.entrySet())
        {
            if (fist)
            {
                fist = false;
            } else
            {
                strBuilder.append("&");
            }
            strBuilder.append(escape(entry.getKey()));
            strBuilder.append("=");
            strBuilder.append(escape(entry.getValue()));
        }

        return strBuilder.toString();
    }



    public static String escape(String value)
    {
        if (value == null)
        {
            return value;
        }

        try
        {
            // Form encoding turns a space into '+', so a b&c becomes a+b%26c.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            return URLEncoder.encode(value);
        } catch (Exception e)
        {
            return "";
        }
    }

    public static String unescape(String value)
    {
        if (value == null)
        {
            return value;
        }
        try
        {
            // A malformed '%' sequence makes decode throw IllegalArgumentException, which the last
            // catch turns into the input returned unchanged.
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
            return URLDecoder.decode(value);
        } catch (Exception e)
        {
            return value;
        }
    }

}
