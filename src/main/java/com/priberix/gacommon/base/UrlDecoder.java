/*
 * Parses a URL-like string into UrlInfo, which holds the part before the arguments, the protocol
 * and page name, the business parameters, the '@' framework parameters, and a url rebuilt from the
 * path plus re-escaped parameters. decodeParams splits an argument string on '&' and on the first
 * '=' of each item and unescapes both sides. Keys starting with '@' lose that sign and go to
 * frameworkParams; all other keys go to params. decodeUrl picks a branch by whether an http string
 * contains '#', gathers the arguments, calls decodeParams on them, and calls it again on the
 * arguments kept for rebuilding url.
 */
package com.priberix.gacommon.base;

import android.text.TextUtils;

import java.util.Map;

/**
 * 注意，这里的url解析格式和标准的url格式不同，这里的参数不带@的是业务参数，带@的是框架参数
 *
 * 支持 url#url 格式的解析
 * 支持 url?xx=xx#url 格式的解析
 * 支持 xx=xx 格式，和标准的url的参数格式一样
 */

public class UrlDecoder
{
    public static UrlInfo decodeUrl(String url_str)
    {
        // A null or empty input returns null rather than an empty UrlInfo.
        if (TextUtils.isEmpty(url_str))
        {
            return null;
        }

        UrlInfo urlInfo = new UrlInfo();


        String url = url_str.trim();

        int strPos = -1;
        // '#' is looked for only when the string starts with http; for any other scheme a '#'
        // stays part of the path or query text.
        if (url.startsWith("http"))
        {
            strPos = url.indexOf("#");
        }

        String argStr = null;
        int urlPos;
        if (strPos > -1)
        {
            String str = url.substring(strPos + 1);
            String url_temp = url.substring(0, strPos);
            // Masking "://" hides the protocol colon of a URL placed after '#', so the first ':'
            // found is the one that starts the hash arguments.
            String str2 = str.replace("://", "^//");
            int hashArgPos = str2.indexOf(":");
            urlPos = url_temp.indexOf("?");
            if (hashArgPos > -1 || urlPos > -1)
            {
                String restr = null;
                String hashArgStr = null;
                if (hashArgPos > -1)
                {
                    hashArgStr = str2.substring(hashArgPos + 1).replace("^//", "://");
                    int urlPos3 = url.indexOf(hashArgStr);
                    if (urlPos3 > 1)
                    {
                        restr = url.substring(0, urlPos3 - 1);
                    } else
                    {
                        restr = url;
                    }
                } else
                {
                    restr = url;
                }


                if (urlPos > -1)
                {
                    argStr = url.substring(urlPos + 1, strPos);
                }
                if (!TextUtils.isEmpty(hashArgStr))
                {
                    if (!TextUtils.isEmpty(argStr))
                    {
                        argStr = hashArgStr + "&" + argStr;
                    } else
                    {
                        argStr = hashArgStr;
                    }
                }


                UrlInfo urlInfo2 = decodeParams(argStr);
                if (urlInfo2 != null)
                {
                    urlInfo = urlInfo2;
                }
                urlInfo.urlPath = restr;
                // 后面截取 pageName 和拼接 url 只用 # 后面的参数
                argStr = hashArgStr;

            } else
            {
                // A '#' with neither a ':' after it nor a '?' before it leaves the whole string as
                // the path, with no arguments.
                urlInfo.urlPath = url;
            }
        } else
        {
            urlPos = url.indexOf("?");
            if (urlPos > -1)
            {
                argStr = url.substring(urlPos + 1);
                if (!TextUtils.isEmpty(argStr))
                {
                    UrlInfo urlInfo2 = decodeParams(argStr);
                    urlInfo = urlInfo2;
                    urlInfo.urlPath = url.substring(0, urlPos);
                } else
                {
                    // A '?' with nothing after it keeps the '?' inside urlPath.
                    urlInfo.urlPath = url;
                }
            } else
            {
                urlInfo.urlPath = url;
            }

        }


        urlInfo.urlOrigin = url;




        int rootPos = url.indexOf("://");
        // A "://" after the '?' belongs to a parameter value, not to the protocol.
        if (rootPos > -1 && (urlPos < 0 || rootPos < urlPos))
        {
            urlInfo.protocol = url.substring(0, rootPos);
            String pageName = url.substring(rootPos +3);


            if (strPos > -1)
            {
                if (!TextUtils.isEmpty(argStr))
                {
                    int argpos = pageName.indexOf(argStr);
                    pageName = pageName.substring(0, argpos);

                }
            } else
            {
                if (urlPos > -1)
                {
                    int argpos = pageName.indexOf("?");
                    pageName = pageName.substring(0, argpos);
                }
            }
            urlInfo.pageName = pageName;
        }

        StringBuilder strBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(urlInfo.urlPath))
        {
            strBuilder.append(urlInfo.urlPath);
        }

        // Only business params are rebuilt, so '@' framework parameters are left out of url. In
        // the hash branch only the hash arguments are re-escaped after ':', and the '?' arguments
        // stay verbatim inside urlPath.
        UrlInfo urlIinfo2 = decodeParams(argStr);
        if (urlIinfo2 != null)
        {
            if (urlIinfo2.params != null && urlIinfo2.params.size() > 0)
            {
                if (strPos > -1)
                {
                    strBuilder.append(":");
                } else
                {
                    strBuilder.append("?");
                }
                boolean first = true;
                for (Map.Entry<String, String> entry : urlIinfo2.params.entrySet())
                {
                    if (first)
                    {
                        first = false;
                    } else
                    {
                        strBuilder.append("&");
                    }
                    String name = entry.getKey();
                    String value = entry.getValue();
                    strBuilder.append(UrlEncoder.escape(name));
                    // decodeParams stores "" rather than null for a bare key, so flag is rebuilt
                    // as flag=.
                    if (value != null)
                    {
                        strBuilder.append("=");
                        strBuilder.append(UrlEncoder.escape(value));
                    }
                }
            }
        }

        urlInfo.url = strBuilder.toString();

        return urlInfo;
    }




    public static UrlInfo decodeParams(String arg_str)
    {
        if (GAStringUtils.isEmpty(arg_str))
        {
            return null;
        }


        UrlInfo urlInfo = new UrlInfo();
        String argStr = arg_str.trim();

        // Both fields hold the trimmed argument string, not a full URL.
        urlInfo.urlOrigin = argStr;
        urlInfo.url = argStr;


        String[] strItemArray = argStr.split("&");
        for (String strTemp : strItemArray)
        {
            // For @from=home&id=7&flag, the result is frameworkParams {from: home} and params {id:
            // 7, flag: ""}.
            if (strTemp.indexOf("=") > -1)
            {
                // The first '=' is marked as "!=" so that the split separates key from value at
                // that point.
                String str2 = strTemp.replaceFirst("=", "!=");
                String[] strKvArray = str2.split("!=");
                if (strKvArray.length >= 1)
                {
                    String key = strKvArray[0];
                    key = UrlEncoder.unescape(key);
                    String value = "";
                    if (strKvArray.length > 1)
                    {
                        value = strKvArray[1];
                        // URLDecoder turns '+' into a space and %XX sequences into UTF-8
                        // characters.
                        value = UrlEncoder.unescape(value);
                    }
                    if (key.indexOf("@") == 0)
                    {
                        urlInfo.frameworkParams.put(key.substring(1), value);
                    } else
                    {
                        urlInfo.params.put(key, value);
                    }
                }
            } else
            {
                String key = strTemp;
                key = UrlEncoder.unescape(key);
                urlInfo.params.put(key, "");
            }
        }




        return urlInfo;
    }
}
