// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager. It talks to no server: it starts
// the app's push service, hands the registered GTIntentService a client id (a random 32-hex id
// kept in SharedPreferences "getui_sdk"), and lets a caller play the push server's part through
// deliverMessage().
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "getui_sdk";
    private static final String KEY_CLIENT_ID = "clientid";
    private static final PushManager INSTANCE = new PushManager();

    private Context appContext;
    private Class<? extends Service> serviceClass;
    private Class<? extends GTIntentService> intentServiceClass;
    private boolean initialized;
    private boolean pushOn;
    private boolean clientIdDelivered;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the push service; once an intent service is registered it gets the client id. */
    public synchronized void initialize(Context context, Class<? extends Service> userServiceClass) {
        appContext = app(context);
        serviceClass = userServiceClass;
        context.startService(new Intent(context, userServiceClass));
        initialized = true;
        pushOn = true;
        clientIdDelivered = false;
        deliverClientIdIfReady();
    }

    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> userIntentServiceClass) {
        appContext = app(context);
        intentServiceClass = userIntentServiceClass;
        deliverClientIdIfReady();
    }

    /** Receipts go nowhere; accepted while the SDK is initialised. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return initialized;
    }

    /** Stops the push service; messages are refused until turnOnPush(). */
    public synchronized void stopService(Context context) {
        if (serviceClass != null) {
            context.stopService(new Intent(context, serviceClass));
        }
        pushOn = false;
        postOnlineState(false);
    }

    /** Restarts the push service after stopService() (only once initialize() has run). */
    public synchronized void turnOnPush(Context context) {
        if (!initialized || pushOn) {
            return;
        }
        context.startService(new Intent(context, serviceClass));
        pushOn = true;
        postOnlineState(true);
    }

    /**
     * The push server's part: delivers a transmitted message to a new instance of the registered
     * GTIntentService, synchronously on the calling thread. Returns false, delivering nothing,
     * unless the SDK is initialised, push is on and an intent service is registered.
     */
    public boolean deliverMessage(Context context, String taskId, String messageId, byte[] payload) {
        Class<? extends GTIntentService> cls;
        synchronized (this) {
            if (!initialized || !pushOn || intentServiceClass == null) {
                return false;
            }
            cls = intentServiceClass;
        }
        Context app = app(context);
        GTTransmitMessage msg = new GTTransmitMessage(appId(app), taskId, messageId, payload,
                app.getPackageName(), clientId(app));
        newService(cls, app).onReceiveMessageData(app, msg);
        return true;
    }

    private void deliverClientIdIfReady() {
        if (!initialized || intentServiceClass == null || clientIdDelivered) {
            return;
        }
        clientIdDelivered = true;
        final Class<? extends GTIntentService> cls = intentServiceClass;
        final Context ctx = appContext;
        final String cid = clientId(ctx);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GTIntentService service = newService(cls, ctx);
                service.onReceiveClientId(ctx, cid);
                service.onReceiveOnlineState(ctx, true);
            }
        });
    }

    private void postOnlineState(final boolean online) {
        final Class<? extends GTIntentService> cls = intentServiceClass;
        final Context ctx = appContext;
        if (cls == null || ctx == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                newService(cls, ctx).onReceiveOnlineState(ctx, online);
            }
        });
    }

    private static GTIntentService newService(Class<? extends GTIntentService> cls, Context context) {
        try {
            GTIntentService service = cls.getDeclaredConstructor().newInstance();
            service.attach(context);
            return service;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + cls.getName(), e);
        }
    }

    /** Generated once and kept, so the id stays the same across starts. */
    private static String clientId(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String cid = sp.getString(KEY_CLIENT_ID, null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_CLIENT_ID, cid).commit();
        }
        return cid;
    }

    /** The manifest meta-data PUSH_APPID, or "" when the app declares none. */
    private static String appId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("PUSH_APPID") != null) {
                return String.valueOf(info.metaData.get("PUSH_APPID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through
        }
        return "";
    }

    private static Context app(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
