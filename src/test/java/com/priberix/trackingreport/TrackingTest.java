/*
 * Robolectric tests that run the app's tracking from the point where a record is made to its
 * upload. Records are held as BuryPointHistory rows in LitePal, and the stub server's tracking
 * endpoint captures what reaches it. Before each test, earlier captures are cleared, storage is
 * reported mounted and two permissions are granted. After each test the server is switched back to
 * accepting uploads. The polling helpers both advance the paused main looper and sleep in real
 * time, so work posted to the looper and work on other threads can both progress. The upload error
 * counter is read by reflection from a private field of BuryPointManager.
 */
package com.priberix.trackingreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.priberix.gastorage.GAStorage;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.pop.MainActivity;
import com.priberix.pop.StubServers;
import com.priberix.pop.business.databury.BuryPointApi;
import com.priberix.stubserver.StubServer;
import com.priberix.trackingreport.bean.BasePo;
import com.priberix.trackingreport.bean.BuryPointHistory;
import com.priberix.trackingreport.network.RequestListener;
import com.priberix.trackingreport.network.RequestListenerHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Tracking records made by the app's own calls (the "cold" start in PopApplication, page enter and
 * view by navigating, element clicks), kept in LitePal and uploaded in batches of 20 to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    /**
     * Its userId, venderId and storeId are the values the first test later expects on the uploaded
     * click record.
     */
    private static final String USER = "{\"userId\":\"u-1001\",\"venderId\":\"v-1\",\"storeId\":\"s-201\",\"token\":\"tk\"}";
    private StubServer s;
    private Application app;

    @Before
    public void setUp() {
        s = StubServers.get();
        // Drops uploads captured before this test, so the size of exactly 20 checked below counts
        // only this test's batch.
        s.tracking.clearRecords();
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void tearDown() {
        // Turns off the refusal that the failed-upload test switches on, so an assertion failing
        // midway there cannot leave later tests uploading to a refusing server.
        s.tracking.setFailing(false);
    }

    @Test
    public void recordsFromTheAppAreUploadedInABatchOf20AndDeletedWhenAcknowledged() {
        // Stored before any record is made; the click record asserted below must carry these ids.
        GAStorage.getInstance().set("pop_user_info", USER);
        Robolectric.buildActivity(MainActivity.class).setup();
        GANavigator.getInstance().forward("rn://pop/pop.jsbundle/MessageCenterListPage");
        fillTo20();

        // Waits on both conditions together: 20 rows captured by the server, and the local table
        // emptied once that upload is acknowledged.
        waitFor(() -> s.tracking.records().size() == 20 && LitePal.count(BuryPointHistory.class) == 0);
        List<String> codes = new ArrayList<>();
        JsonObject click = null;
        for (String r : s.tracking.records()) {
            JsonObject o = new JsonParser().parse(r).getAsJsonObject();
            String code = o.get("event_code").getAsString();
            // Records without a page_url get an empty string, so the lookup never fails on a
            // missing key.
            String url = o.getAsJsonObject("$attrs").has("page_url") ? o.getAsJsonObject("$attrs").get("page_url").getAsString() : "";
            codes.add(code + (code.startsWith("page_") ? " " + url : ""));
            // Keeps the last click seen; fillTo20 supplies clicks whenever the start and
            // navigation records number fewer than 20.
            if (code.equals("element_click")) click = o;
        }
        assertTrue(codes.toString(), codes.contains("application_start"));
        assertTrue(codes.toString(), codes.contains("page_enter rn://pop/pop.jsbundle/PCHome"));
        assertTrue(codes.toString(), codes.contains("page_view rn://pop/pop.jsbundle/PCHome"));
        assertTrue(codes.toString(), codes.contains("page_enter rn://pop/pop.jsbundle/MessageCenterListPage"));
        // A record carries the stored user's ids and the device snapshot.
        assertEquals("u-1001", click.get("user_id").getAsString());
        assertEquals("v-1", click.getAsJsonObject("$attrs").get("vender_id").getAsString());
        assertEquals("s-201", click.getAsJsonObject("$attrs").get("store_id").getAsString());
        JsonObject system = click.getAsJsonObject("$system");
        assertEquals("Android", system.get("dev_platform").getAsString());
        assertEquals("4.0.5", system.get("app_version").getAsString());
        // The width arrives as a string, so it is parsed before the range check.
        assertTrue(Integer.parseInt(system.get("screen_width").getAsString()) > 0);
    }

    @Test
    public void failedUploadKeepsTheRowsAndCountsTheErrorUntilTheServerTakesThem() throws Exception {
        // Set before the activity starts, so the first full batch of 20 is refused.
        s.tracking.setFailing(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        fillTo20();

        waitFor(() -> errorCount() == 1);
        assertEquals(20, LitePal.count(BuryPointHistory.class));
        assertTrue(s.tracking.records().isEmpty());

        s.tracking.setFailing(false);
        // One more click gives 21 rows and another upload attempt, now accepted: 20 go up and 1
        // stays, which the final wait on a count of 1 expects.
        BuryPointApi.onElementClick("rn://x", "retry", "再试");
        waitFor(() -> s.tracking.records().size() == 20 && errorCount() == 0);
        waitFor(() -> LitePal.count(BuryPointHistory.class) == 1);
    }

    @Test
    public void forwardedEventIsSavedUnderItsOwnCode() {
        Robolectric.buildActivity(MainActivity.class).setup();
        HashMap<String, String> params = new HashMap<>();
        params.put("page_type", "rn");
        BuryPointApi.trandferToBuryPoint("order_submit", params);
        // The row keeps the record as a JSON string in data, so the event is found by matching its
        // code inside that text.
        waitFor(() -> LitePal.where("data like ?", "%order_submit%").find(BuryPointHistory.class).size() == 1);
        String json = LitePal.where("data like ?", "%order_submit%").find(BuryPointHistory.class).get(0).getData();
        assertTrue(json, json.contains("\"ref_source\":\"rn\""));
    }

    @Test
    public void failureCodeWithoutResultReachesOnError() throws Exception {
        List<String> calls = new ArrayList<>();
        // Feeds a raw body straight to the holder: a failure code with no result must reach
        // onError with 1001 parsed from the string, and onSuccess must not fire.
        new RequestListenerHolder<>(new RequestListener<BasePo>() {
            public void onLoading() {
            }

            public void onSuccess(BasePo po) {
                calls.add("success");
            }

            public void onError(int code, String message) {
                calls.add("error " + code);
            }
        }, BasePo.class).onSuccess("{\"code\":\"1001\"}".getBytes("UTF-8"), new HashMap<>());
        assertEquals("[error 1001]", calls.toString());
    }

    /** Clicks until 20 records are stored (the ones the start and navigation made count too). */
    private void fillTo20() {
        // Only the missing records are clicked, e.g. 4 settled rows give clicks btn4 to btn19, 16
        // in all.
        int stored = settledCount();
        for (int i = stored; i < 20; i++) {
            BuryPointApi.onElementClick("rn://pop/pop.jsbundle/Detail", "btn" + i, "按钮" + i);
        }
    }

    private int settledCount() {
        int last = -1;
        int now = LitePal.count(BuryPointHistory.class);
        // One round with an unchanged count is taken as settled; the first round always runs,
        // because last starts at -1.
        while (now != last) {
            last = now;
            // Advancing the paused looper runs posts due within 100 ms; the real sleep lets work
            // off the main thread finish its writes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            sleep(200);
            now = LitePal.count(BuryPointHistory.class);
        }
        return now;
    }

    private static int errorCount() {
        try {
            // Reflection on the private field means a rename shows up as an AssertionError at run
            // time, not as a compile error.
            Field f = BuryPointManager.class.getDeclaredField("errorCount");
            f.setAccessible(true);
            return f.getInt(BuryPointManager.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        // At most 150 rounds of 50 ms looper time plus a 50 ms sleep, about 7.5 s of real waiting,
        // before the check below fails.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep(50);
        }
        // A last idle runs anything already due before the final check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Turns an interrupt into a test failure, so callers need no checked exception.
            throw new AssertionError(e);
        }
    }
}
