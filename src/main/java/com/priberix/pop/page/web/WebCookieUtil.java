/*
 * Keeps a login ticket in a static field, builds a cookie string from it and writes its pairs into
 * the X5 cookie store for the shop site domain, or wipes all cookies. setCookieTicketTokenCookie
 * must run before getCookieValue, otherwise the string carries 'ticket=null'.
 */
package com.priberix.pop.page.web;

import android.content.Context;
import android.os.Build;

import com.priberix.gacommon.log.GALog;
import com.priberix.pop.page.BasePage;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

/**
 * web 登录需要的Cookie 工具类
 *
 */
public class WebCookieUtil {

    static GALog log = new GALog(WebCookieUtil.class);

    /**
     * 登录ticket
     */
    static String mToken;

    /**
     * 进入Webview之前设置登录ticket
     */
    public static void setCookieTicketTokenCookie(String ticketKey) {
        mToken = ticketKey;
    }


    /**
     * 按";"拆分value并逐条写入Cookie,仅对指定的站点域名生效
     */
    public static void addCookie(BasePage basePage, String domain, String value) {
        Context context = basePage.getContext();
        // Domains not containing the site suffix return without touching the store; matching ones
        // are always written under domainAll, not the given domain.
        if (!domain.contains(".shopsite.example")) {
            return;
        }

        CookieSyncManager mCookieSyncManager = CookieSyncManager.createInstance(context);
        CookieManager mCookieManager = CookieManager.getInstance();
        String domainAll = ".shopsite.example";
        // 必须 移除session
        mCookieManager.removeSessionCookie();
        mCookieManager.setAcceptCookie(true);
        // For example, 'ticket=abc;appVersion=4.0.5;platform=Android' gives three setCookie calls,
        // one name=value pair each.
        String[] strcookies = value.split(";");
        for (String cookie : strcookies) {
            mCookieManager.setCookie(domainAll, cookie);
        }

        // flush runs only above API 20, while sync runs on every version.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            mCookieManager.flush();
        }
        mCookieSyncManager.sync();
    }

    /**
     * 获取Cookie值   比如 ticket=xxxxxx;appVersion=xxxxx;platform=Android
     */
    public static String getCookieValue(BasePage basePage) {
        StringBuffer cookies = new StringBuffer();
        cookies.append("ticket=" + mToken);
        cookies.append(";appVersion=4.0.5");
        cookies.append(";platform=Android");
        log.debug("cookies prepared");
        return cookies.toString();
    }


    /**
     * 清除Cookies
     */
    public static void removeCookie(Context context) {

        // Session cookies and then all cookies are removed, after which the sync manager pushes
        // the cleared store.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();
        CookieSyncManager.createInstance(context);
        CookieSyncManager.getInstance().sync();

    }

}
