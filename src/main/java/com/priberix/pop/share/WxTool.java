/*
 * A lazily created singleton that owns the app's WeChat IWXAPI. getApi builds and registers that
 * API on first use with PopApplication's context, unless init was called earlier. shareWebPage
 * wraps a URL, title and description in a web page message and sends it through that API.
 */
package com.priberix.pop.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.priberix.pop.PopApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The WeChat API of the app: registration, responses (WXEntryActivity) and web page sharing.
 */
public class WxTool {
    /**
     * The app id registered with WeChat; the code doesn't name it.
     */
    public static final String APP_ID = "";
    /**
     * Share targets as the share dialog names them.
     */
    public static final int SCENE_TIMELINE = 1;
    /**
     * SCENE_FRIEND maps to WXSceneSession and SCENE_TIMELINE to WXSceneTimeline in shareWebPage;
     * any other value also goes to WXSceneSession.
     */
    public static final int SCENE_FRIEND = 2;

    private static WxTool instance;
    private IWXAPI api;

    /**
     * Synchronized so that concurrent first callers all receive the same instance.
     */
    public static synchronized WxTool getInstance() {
        if (instance == null) {
            instance = new WxTool();
        }
        return instance;
    }

    public void init(Context context, View root) {
        // Using the application context keeps the API from holding an Activity; the third argument
        // asks the SDK to check the app signature.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public IWXAPI getApi() {
        // Callers that never ran init still get a registered API here.
        if (api == null) {
            init(PopApplication.getContext(), null);
        }
        return api;
    }

    public static void shareWebPage(String url, String title, String description, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // A null thumb means the message is sent without a thumbnail image.
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction string, "webpage" followed by the current millisecond count, identifies
        // this request so the response can be matched to it.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == SCENE_TIMELINE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        getInstance().getApi().sendReq(req);
    }
}
