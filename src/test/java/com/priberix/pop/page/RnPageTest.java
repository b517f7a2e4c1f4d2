/*
 * Robolectric tests that launch MainActivity, let the main looper run, and then drive the React
 * Native pages and native modules through the ReactInstanceManager that the launch produced. Each
 * test starts the activity, invokes module methods through call(), which appends a callback and
 * returns its single answer, and checks what native code sent back to JS by reading the "galleon"
 * events emitted on the page's ReactContext. setUp clears static singletons and the stored user,
 * so the first page and the request header depend only on what a test stores before launching. The
 * tracking tests poll LitePal with sleeps until the row appears instead of expecting it to be
 * written by the time invoke returns.
 */
package com.priberix.pop.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableNativeMap;
import com.priberix.gabridge.rn.PriberixGalleonModule;
import com.priberix.gabridge.rn.PriberixRnPage;
import com.priberix.gacommon.base.ResourcePath;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.pop.MainActivity;
import com.priberix.pop.StubServers;
import com.priberix.pop.page.rn.CommonRNPage;
import com.priberix.pop.page.web.CommonWebViewPage;
import com.priberix.pop.util.LocUtil;
import com.priberix.trackingreport.bean.BuryPointHistory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * RN pages (CommonRNPage on the React Native stand-in) opened as the app opens them, and the JS
 * modules CommonRNModule, galleon and BuryRNModule called through the stand-in bridge.
 */
@RunWith(RobolectricTestRunner.class)
public class RnPageTest {

    /**
     * Set by start() and used by the login test to deliver the back key; the scan test builds its
     * own controller and leaves this unset.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        StubServers.get();
        // Static singletons outlive the Application of an earlier test in this JVM.
        PriberixGalleonModule.mNavigator = null;
        LocUtil.getInstance().mLocationClient = null;
        // With no stored user the app opens the Login page;
        // commonRnModuleAnswersHeaderLocationAndClipboard stores a user before start() and gets
        // PCHome instead.
        GAStorage.getInstance().remove("pop_user_info");
    }

    /**
     * setup() takes MainActivity through create, start, resume and visible, and idling lets the
     * navigator open the first page. The tests treat the last ReactInstanceManager created as the
     * one that page attached to, and the login test checks that it is the manager behind its root
     * view.
     */
    private ReactInstanceManager start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return ReactInstanceManager.getLastInstance();
    }

    /**
     * Advances the paused main looper by 500 ms of virtual time, running posted tasks and any
     * delayed tasks due in that window; work delayed longer stays queued, which is why the
     * back-key web test idles for 2 s.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Calls a module method as JS would and returns the arguments of its callback. */
    private static Object[] call(ReactInstanceManager manager, String module, String method, Object... args) {
        // One entry per callback invocation, each holding that invocation's argument array.
        final List<Object[]> results = new ArrayList<>();
        Object[] withCallback = new Object[args.length + 1];
        System.arraycopy(args, 0, withCallback, 0, args.length);
        // The callback always goes last, after the JS arguments; results::add stores the whole
        // argument array, so for getHeader index 0 is the error (null on success) and index 1 is
        // the map.
        withCallback[args.length] = (com.facebook.react.bridge.Callback) results::add;
        manager.invoke(module, method, withCallback);
        idle();
        // Exactly one answer is required, so a method that never answers, or answers twice, fails
        // here instead of returning a misleading first result.
        assertEquals(module + "." + method + " callbacks", 1, results.size());
        return results.get(0);
    }

    /**
     * Keeps only events named "galleon" and returns the "name" field of each payload, in emission
     * order. For example, one back press gives ["galleon.anchor.back"]; events under other names
     * are ignored.
     */
    private static List<String> galleonEvents(ReactContext context) {
        List<String> names = new ArrayList<>();
        for (ReactContext.EmittedEvent event : context.getEmittedEvents()) {
            if ("galleon".equals(event.name)) {
                names.add(String.valueOf(((ReadableNativeMap) event.data).toHashMap().get("name")));
            }
        }
        return names;
    }

    @Test
    public void loginPageStartsItsModuleWithAllPackagesAndSendsBackToJs() {
        ReactInstanceManager manager = start();
        GANavigator navigator = GANavigator.getInstance();
        // The stored page URL names the bundle, then the module Login, and its empty successUrl
        // query value reaches the root view as an app property equal to "".
        assertEquals("rn://pop/pop.jsbundle/Login?successUrl=", navigator.getTopPageHolder().pageUrl);
        CommonRNPage page = (CommonRNPage) navigator.getTopPage();
        ReactRootView root = (ReactRootView) page.findViewWithTag("mReactRootView");
        assertEquals(View.VISIBLE, root.getVisibility());
        assertEquals(manager, root.getReactInstanceManager());
        assertEquals("Login", root.getJSModuleName());
        assertEquals("", root.getAppProperties().getString("successUrl"));
        // Each name must resolve to a registered native module on the same manager the page uses.
        for (String module : new String[] {"CommonRNModule", "BuryRNModule", "galleon", "DeviceEventManager"}) {
            assertNotNull(module, manager.getNativeModule(module));
        }
        ReactContext context = page.mReactContext;
        // The page keeps the manager's current context, so anything it emits lands in the list
        // that galleonEvents reads.
        assertEquals(manager.getCurrentReactContext(), context);

        // Without a stored user the header carries no token.
        Map<String, Object> header = ((ReadableNativeMap) call(manager, "CommonRNModule", "getHeader")[1]).toHashMap();
        assertEquals("ANDROID", header.get("platform"));
        assertFalse(header.containsKey("token"));

        // Back as Android delivers it: the RN page tells JS.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Lets posted work from the key press run before the emitted events are read.
        idle();
        // A singleton list fails both when JS is not told and when it is told more than once.
        assertEquals(Collections.singletonList("galleon.anchor.back"), galleonEvents(context));
    }

    @Test
    public void scanAfterPauseAndResumeReachesThePageOnce() {
        // The controller is kept so the activity can be paused and resumed after setup.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // The pause and resume cycle is the case under test: the scan that follows must reach the
        // page as exactly one event, not zero and not two.
        controller.pause().resume();
        CommonRNPage page = (CommonRNPage) GANavigator.getInstance().getTopPage();
        // Sends the broadcast action and extra that a scanning device sends; the scanned value
        // only needs to arrive.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.scanservice.scancontext").putExtra("Scan_context", "6901234"));
        idle();
        assertEquals(Collections.singletonList("galleon.anchor.pda_scan"), galleonEvents(page.mReactContext));
    }

    @Test
    public void commonRnModuleAnswersHeaderLocationAndClipboard() {
        // Stored before start(), so the app opens PCHome and the header carries the token t1.
        GAStorage.getInstance().set("pop_user_info", "{\"token\":\"t1\",\"userId\":\"7\"}");
        Application app = RuntimeEnvironment.getApplication();
        // Granting both permissions and setting a last known GPS fix of 31.25, 121.5 gives
        // getLocation a position to report without a live provider.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.25);
        fix.setLongitude(121.5);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ReactInstanceManager manager = start();
        assertEquals("rn://pop/pop.jsbundle/PCHome", GANavigator.getInstance().getTopPageHolder().pageUrl);

        Object[] header = call(manager, "CommonRNModule", "getHeader");
        // A null first argument means the callback reported no error.
        assertEquals(null, header[0]);
        assertEquals("t1", ((ReadableNativeMap) header[1]).toHashMap().get("token"));

        Map<String, Object> location = ((ReadableNativeMap) call(manager, "CommonRNModule", "getLocation")[1]).toHashMap();
        assertEquals(31.25, (Double) location.get("lat"), 1e-9);
        assertEquals(121.5, (Double) location.get("lng"), 1e-9);

        // setTextToClipboard takes no callback, so it is invoked directly; the clipboard is read
        // without idling, so the write has to happen within invoke.
        manager.invoke("CommonRNModule", "setTextToClipboard", "ORDER-42");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ORDER-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void galleonModuleStoresAndForwards() {
        ReactInstanceManager manager = start();
        // set has no callback and writes straight into GAStorage, while get answers with the
        // stored value as its second argument.
        manager.invoke("galleon", "set", "rn.key", "v1");
        assertEquals("v1", GAStorage.getInstance().get("rn.key"));
        assertEquals("v1", call(manager, "galleon", "get", "rn.key")[1]);

        // A context key holding null comes back as null.
        Map<String, Object> context = new java.util.HashMap<>();
        // HashMap accepts null values, which makes it possible to check that null survives both as
        // a map value and as a list element.
        context.put("shop", null);
        context.put("ids", java.util.Arrays.asList("s1", null));
        manager.invoke("galleon", "setContext", context);
        Object[] got = call(manager, "galleon", "getContext");
        assertEquals(null, got[0]);
        // The whole map is compared, so a dropped null key or a null turned into another value
        // fails.
        assertEquals(context, ((ReadableNativeMap) got[1]).toHashMap());

        // The context map sent with forward becomes the new web page's context params; as the
        // topUrl assertions in WebPageTest show, the navigator drops the @animate=null parameter
        // from the stored page URL.
        manager.invoke("galleon", "forward", "https://m.shopsite.example/rn?@animate=null",
                Collections.singletonMap("from", "rn"));
        idle();
        GANavigator navigator = GANavigator.getInstance();
        // The stack holds the start page plus the newly opened web page.
        assertEquals(2, navigator.getPageStack().size());
        CommonWebViewPage web = (CommonWebViewPage) navigator.getTopPage();
        assertEquals("rn", web.getPageContextsParams().get("from"));
    }

    @Test
    public void requestNativeStatisticsWithAnyEventCodeSavesATrackingRecord() throws Exception {
        ReactInstanceManager manager = start();
        // Counted first so the later total proves exactly one row was added, whatever earlier
        // tests left in the database.
        int before = LitePal.count(BuryPointHistory.class);
        Map<String, Object> data = new java.util.HashMap<>();
        data.put("eventCode", "order_submit");
        // attrs arrives as a JSON string; its empty-valued "empty" key must be left out of the
        // saved data.
        data.put("attrs", "{\"order_id\":\"A1\",\"empty\":\"\"}");
        manager.invoke("BuryRNModule", "requestNativeStatistics", data);
        List<BuryPointHistory> rows = Collections.emptyList();
        // Up to 100 rounds of 500 ms virtual idling plus 100 ms real sleep, so the test waits at
        // most about 10 s of wall time for the row.
        for (int i = 0; i < 100 && rows.isEmpty(); i++) {
            idle();
            Thread.sleep(100);
            rows = LitePal.where("data like ?", "%order_submit%").find(BuryPointHistory.class);
        }
        // Exactly one new row overall, so one call saved neither zero nor two records.
        assertEquals(before + 1, LitePal.count(BuryPointHistory.class));
        assertEquals(1, rows.size());
        String json = rows.get(0).getData();
        assertTrue(json, json.contains("\"order_id\":\"A1\""));
        assertFalse(json, json.contains("\"empty\""));

        // an event sent with a null attrs is saved with its event code alone
        data.put("eventCode", "order_pay");
        data.put("attrs", null);
        manager.invoke("BuryRNModule", "requestNativeStatistics", data);
        rows = Collections.emptyList();
        for (int i = 0; i < 100 && rows.isEmpty(); i++) {
            idle();
            Thread.sleep(100);
            rows = LitePal.where("data like ?", "%order_pay%").find(BuryPointHistory.class);
        }
        assertEquals(1, rows.size());
    }

    @Test
    public void priberixRnPageStartsADownloadedBundleAndReleasesItWhenClosed() throws Exception {
        start();
        // The file path repeats the prn URL's host and bundle segment under the app's RN
        // directory, so the page finds a bundle there; an empty file is enough to start it.
        File bundle = new File(ResourcePath.getRnDirPath(activity) + "pop/hot.jsbundle");
        bundle.getParentFile().mkdirs();
        assertTrue(bundle.createNewFile());
        GANavigator navigator = GANavigator.getInstance();
        // Binds the prn scheme to PriberixRnPage so that forward opens a downloaded-bundle page
        // rather than the default RN page.
        navigator.registAppProtocol("prn", PriberixRnPage.class);
        navigator.forward("prn://pop/hot.jsbundle/Home?@animate=null");
        idle();
        ReactRootView root = (ReactRootView) navigator.getTopPage().findViewWithTag("mReactRootView");
        assertEquals("Home", root.getJSModuleName());
        ReactInstanceManager manager = root.getReactInstanceManager();
        // A live context shows the bundle was started for the Home module.
        assertNotNull(manager.getCurrentReactContext());

        navigator.backward("@animate=null");
        idle();
        // After the page is closed its manager has no current context, so the instance was torn
        // down with the page.
        assertEquals(null, manager.getCurrentReactContext());
    }
}
