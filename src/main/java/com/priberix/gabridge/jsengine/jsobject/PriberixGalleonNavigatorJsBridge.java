/*
 * Exposes page navigation to scripts running in the JS engine. The forward, backward, replace and
 * popFlow methods turn their JSON parameter string into a map with GAStringUtils.jsonStrToMap and
 * pass it, with the page name, to the GANavigator singleton. pushFlow calls the navigator
 * directly. replaceState records a URL on whichever page is currently on top of the navigator's
 * stack.
 */
package com.priberix.gabridge.jsengine.jsobject;

import com.priberix.gabridge.jsengine.DMEvaluateScript;
import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.base.GAStringUtils;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.navigator.GANavigator;

import java.util.HashMap;

public class PriberixGalleonNavigatorJsBridge {
    public DMEvaluateScript priberixJscontext;

    GALog logger = new GALog(PriberixGalleonNavigatorJsBridge.class);

    public void forward(String pageName, final String pageParams){
        HashMap<String, Object> pageParamsMap = GAStringUtils.jsonStrToMap(pageParams);
        GANavigator.getInstance().forward(pageName, pageParamsMap);
    }
    public void backward(int size, String pageName, final String pageParams){
        HashMap<String, Object> pageParamsMap = GAStringUtils.jsonStrToMap(pageParams);
        GANavigator.getInstance().backward(size,pageName, pageParamsMap);
    }
    public void replace(String pageName, final String pageParams){
        logger.debug(pageName);
        HashMap<String, Object> pageParamsMap = GAStringUtils.jsonStrToMap(pageParams);
        GANavigator.getInstance().replace(pageName, null, pageParamsMap);
    }
    public void pushFlow(){
        GANavigator.getInstance().pushFlow();
    }
    public void popFlow(String pageName, final String pageParams){
        HashMap<String, Object> pageParamsMap = GAStringUtils.jsonStrToMap(pageParams);
        GANavigator.getInstance().popFlow(pageName, pageParamsMap);
    }
    public void replaceState(String state){
        // The cast requires the top page to be a Page; any other page type throws
        // ClassCastException here.
        Page page = (Page) GANavigator.getInstance().getTopPage();
        page.setReplaceStateUrl(state);
    }
    public String getContext(){
        return "";
    }
    public void setContext(String context){
    }
}
