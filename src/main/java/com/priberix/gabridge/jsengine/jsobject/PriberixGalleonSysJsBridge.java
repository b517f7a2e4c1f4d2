/*
 * Answers scripts' questions about the host app, returning Gson-built JSON strings. getInfo
 * returns an object holding the app's version name and the fixed platform text ANDROID. getStacks
 * returns the page URLs on the navigator's stack as a JSON array. The version lookup uses
 * mContext, so setContext must be called before getInfo; otherwise the lookup throws, the generic
 * catch absorbs it and the version comes back empty.
 */
package com.priberix.gabridge.jsengine.jsobject;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priberix.gabridge.jsengine.DMEvaluateScript;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.navigator.PageHolder;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PriberixGalleonSysJsBridge {
    final static public String CHANNEL_ID = "channelId";
    final static public String HEADER_APP_VERSION = "version";
    final static public String HEADER_PLATFORM = "platform";
    static GALog logger = new GALog(PriberixGalleonSysJsBridge.class);
    public DMEvaluateScript priberixJscontext;
    public Context mContext;

    public String getInfo() {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put(HEADER_APP_VERSION, getVersionCode());
        info.put(HEADER_PLATFORM, "ANDROID");
        String sInfo = new Gson().toJson(info);
        logger.debug(sInfo);
        return sInfo;
    }

    /**
     * A null stack gives "[]", and null entries are skipped while the rest keep stack order. For
     * example, a stack [a, null, b] yields ["a","b"], built from each holder's pageUrl.
     */
    public String getStacks() {
        ArrayList<PageHolder> stacks = GANavigator.getInstance().getPageStack();
        ArrayList<String> list = new ArrayList<String>();
        if (stacks != null) {
            for (PageHolder page : stacks) {
                if (page != null){
                    list.add(page.pageUrl);
                }
            }
        }
        String sStacks = new Gson().toJson(list);
        logger.debug(sStacks);
        return sStacks;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Reads versionName from the package manager for this app's own package. On a missing package
     * or any other exception, including a null mContext, it logs and returns an empty string.
     */
    private String getVersionCode() {
        String version = "";
        try {
            PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version = pi.versionName;
            logger.debug("版本号：" + version);

        } catch (PackageManager.NameNotFoundException e) {
            logger.debug("获取版本号失败" + e.getMessage());
        } catch (Exception e) {
            logger.debug("获取版本号失败:" + e.getMessage());
        }
        return version;
    }

}
