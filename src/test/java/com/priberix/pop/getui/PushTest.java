/*
 * Checks how MainActivity and the first React Native page it shows receive outside input: a push
 * message delivered through PushManager, a scanner broadcast, accelerometer readings, and a WeChat
 * response passed to WXEntryActivity. Each test registers Listener on the default EventBus before
 * it runs and unregisters it afterwards, so shake events posted meanwhile collect in its list.
 * Results are read from the page on top of GANavigator's stack through names(), which turns the
 * "galleon" events its React context emitted into "name content data" strings. idle() moves the
 * looper clock in 100 ms steps so delayed tasks run in order.
 */
package com.priberix.pop.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableMap;
import com.igexin.sdk.PushManager;
import com.priberix.gastorage.GAStorage;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.pop.MainActivity;
import com.priberix.pop.StubServers;
import com.priberix.pop.model.event.ShakeEvent;
import com.priberix.pop.page.rn.CommonRNPage;
import com.priberix.pop.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import de.greenrobot.event.EventBus;

/**
 * Push (Getui stand-in), PDA scanner, shake and WeChat callbacks, reaching the app as MainActivity
 * starts it and the RN page it shows first.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * The page a tapped message notification must show on top.
     */
    private static final String MSG_LIST = "rn://pop/pop.jsbundle/MessageCenterListPage";
    private Application app;
    private final Listener listener = new Listener();

    public static class Listener {
        /**
         * A CopyOnWriteArrayList, because EventBus may call onEvent on the thread that posted the
         * event while the test reads the list.
         */
        final List<ShakeEvent> shakes = new CopyOnWriteArrayList<>();

        /**
         * The EventBus registered here finds handlers by the public method name onEvent and its
         * parameter type, so renaming or hiding this method stops delivery.
         */
        public void onEvent(ShakeEvent e) {
            shakes.add(e);
        }
    }

    @Before
    public void setUp() {
        StubServers.get();
        app = RuntimeEnvironment.getApplication();
        // Mounted external storage and these two permissions let code that checks them before
        // writing files or reading phone state go ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
    }

    @Test
    public void pushMessageNotifiesAndItsTapOpensOrRefreshesTheMessageCenter() throws Exception {
        ActivityController<MainActivity> controller = start();
        idle(3000); // Getui is initialised 2 s after onCreate and then hands over the client id
        // The client id saved in the "getui_sdk" preferences must be copied into GAStorage under
        // "getui_client_id".
        String clientId = app.getSharedPreferences("getui_sdk", Context.MODE_PRIVATE).getString("clientid", null);
        assertNotNull(clientId);
        assertEquals(clientId, GAStorage.getInstance().get("getui_client_id"));

        String payload = "{\"title\":\"新消息\",\"content\":\"您有一条新的调拨单\",\"extras\":{\"type\":1}}";
        assertTrue(PushManager.getInstance().deliverMessage(app, "task-1", "msg-1", payload.getBytes("UTF-8")));
        // One notification must carry the payload's title and content, and the raw payload must
        // also reach JS as a getGetuiMsg event.
        idle(0);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("新消息", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("您有一条新的调拨单", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(names(topPage()).contains("getGetuiMsg " + payload));
        // A payload that is not JSON still reaches JS, posts no notification and does not throw.
        assertTrue(PushManager.getInstance().deliverMessage(app, "task-2", "msg-2", "纯文本消息".getBytes("UTF-8")));
        assertTrue(names(topPage()).contains("getGetuiMsg 纯文本消息"));
        // The count stays at one, because the plain-text message posted nothing.
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // The intent saved in the notification's PendingIntent is delivered through newIntent, as
        // a tap would. It must put the message list on top, making two pages on the stack.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        controller.newIntent(tap);
        idle(0);
        CommonRNPage list = topPage();
        assertEquals(MSG_LIST, list.getPageUrl());
        assertEquals(2, GANavigator.getInstance().getPageStack().size());

        // A second tap while the list is already on top must not push another page. The stack
        // stays at two and the list gets a refresh event instead.
        controller.newIntent(tap);
        idle(0);
        assertEquals(2, GANavigator.getInstance().getPageStack().size());
        assertTrue(names(list).contains("priberix.refresh.messageList"));
    }

    @Test
    public void pdaScanAndShakeReachTheTopRnPage() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is added before the activity starts, so it exists when listeners
        // register.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        start();
        CommonRNPage page = topPage();

        // A scanner broadcast with this action and extra must reach the page as a pda_scan event
        // carrying the code.
        app.sendBroadcast(new Intent("com.android.scanservice.scancontext").putExtra("Scan_context", "6901234567892"));
        idle(0);
        assertTrue(names(page).contains("galleon.anchor.pda_scan 6901234567892"));

        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{3f, 4f, 9.8f}).setTimestamp(1).build());
        idle(1000); // the clock of this host starts near 0; shakes are counted at most once a second
        // The first reading has a vector length of sqrt(9 + 16 + 96.04) ≈ 11.0. The second, below,
        // has sqrt(576 + 9 + 96.04) ≈ 26.1. Only that one must count as a shake.
        assertTrue(listener.shakes.isEmpty()); // an ordinary movement is no shake
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{24f, 3f, 9.8f}).setTimestamp(2).build());
        idle(0);
        assertEquals(1, listener.shakes.size());
        assertTrue(names(page).contains("galleon.shake.end"));
    }

    @Test
    public void wxEntryShowsTheMiniProgramResponseAndFinishes() {
        WXLaunchMiniProgram.Resp resp = new WXLaunchMiniProgram.Resp();
        // toBundle writes openId and extMsg into the extras. MMessageActV2.send then starts the
        // app's entry activity, and that start is only recorded, so the activity is built from the
        // intent below.
        resp.extMsg = "from-mini";
        resp.openId = "o-42";
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        extras.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.content = "weixin://sendresp?appid=";
        args.bundle = extras;
        assertTrue(MMessageActV2.send(app, args)); // as WeChat sends its response
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), sent.getComponent().getClassName());

        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, sent).setup().get();
        // The toast must show the openid and extMsg on separate lines, and the activity must
        // finish by itself.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("openid=o-42\nextMsg=from-mini"));
        assertTrue(activity.isFinishing());
    }

    private ActivityController<MainActivity> start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs tasks the activity posted while starting, so the first RN page is on the stack.
        idle(0);
        return controller;
    }

    private static CommonRNPage topPage() {
        Object top = GANavigator.getInstance().getTopPage();
        // The top object's string is the failure message, so a failure names the page that is
        // actually on top.
        assertTrue(String.valueOf(top), top instanceof CommonRNPage);
        CommonRNPage page = (CommonRNPage) top;
        assertNotNull("the RN page has no React context", page.mReactContext);
        return page;
    }

    /** "name data" of each "galleon" event the page's React context sent to JS. */
    private static List<String> names(CommonRNPage page) {
        List<String> names = new ArrayList<>();
        for (ReactContext.EmittedEvent e : page.mReactContext.getEmittedEvents()) {
            // Events other than "galleon" are skipped.
            if (!"galleon".equals(e.name)) continue;
            ReadableMap data = (ReadableMap) e.data;
            String name = data.getString("name");
            // "content" and then "data" are appended when present. For example, a pda_scan event
            // gives "galleon.anchor.pda_scan 6901234567892". getString throws for a missing key,
            // and the catch skips that key.
            for (String key : new String[]{"content", "data"}) {
                try {
                    name += " " + data.getString(key);
                } catch (RuntimeException absent) {
                    // this event has no such field
                }
            }
            names.add(name);
        }
        return names;
    }

    private static void idle(long ms) {
        // Runs ms / 100 + 1 steps. idle(0) still moves the clock 100 ms, and idle(1000) moves it
        // 1100 ms. The final idle then runs whatever is due at the new time.
        for (long t = 0; t <= ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
