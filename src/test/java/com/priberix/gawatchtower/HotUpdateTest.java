/*
 * Starts MainActivity under Robolectric to drive the hot-update (lighthouse) and app version-check
 * flows against the shared StubServer, whose lighthouse and appUpdate parts each test sets up.
 * Bundle results arrive as RnpageUpdatedEvent on the default EventBus and are collected by
 * Listener. awaitUpdate and waitFor poll for them while advancing the main looper and sleeping, so
 * work on background threads can finish. tearDown removes bundles 101 and 102 and sets the APK
 * back to version 0, so the server carries no update into the next test. Two further tests call
 * the app's OkHttp client and RetryIntercepter directly.
 */
package com.priberix.gawatchtower;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Looper;

import com.priberix.gacommon.base.ResourcePath;
import com.priberix.gacommon.http.GAHttpClient;
import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gawatchtower.event.RnpageUpdatedEvent;
import com.priberix.gawatchtower.update.interceptor.RetryIntercepter;
import com.priberix.pop.MainActivity;
import com.priberix.pop.R;
import com.priberix.pop.StubServers;
import com.priberix.pop.update.VersionCheckManager;
import com.priberix.pop.util.AndroidUtil;
import com.priberix.pop.view.dialog.CommonDialog;
import com.priberix.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import de.greenrobot.event.EventBus;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Hot update (lighthouse) and the app version check, run from the app's start (Main calls
 * MainActivity.executUpdate(0), MainActivity.onCreate the version check) against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {
    /**
     * One server object for the whole JVM, so anything a test changes on it has to be undone in
     * tearDown.
     */
    private StubServer s;
    private Application app;
    private final Listener listener = new Listener();

    /**
     * EventBus calls onEvent on the thread that posts, which can differ from the test thread
     * iterating the list in awaitUpdate, so the list is a CopyOnWriteArrayList.
     */
    public static class Listener {
        final List<RnpageUpdatedEvent> updated = new CopyOnWriteArrayList<>();

        public void onEvent(RnpageUpdatedEvent e) {
            updated.add(e);
        }
    }

    @Before
    public void setUp() {
        s = StubServers.get();
        app = RuntimeEnvironment.getApplication();
        // Mounted external storage and granted permissions let the code paths that check them go
        // on to download and write files.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Registered before any activity starts so no event posted during start-up is missed.
        EventBus.getDefault().register(listener);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
        s.lighthouse.removeBundle("101");
        s.lighthouse.removeBundle("102");
        // Version 0 with an empty APK means no later test finds a newer app.
        s.appUpdate.setApk(0, "0", 0, 0, new byte[0]);
    }

    @Test
    public void newerBundleIsDownloadedCheckedUnzippedAndReported() throws Exception {
        byte[] js = "/* pop bundle, newer */".getBytes("UTF-8");
        StubServer.Bundle b = s.lighthouse.addBundle("101", "pop", 0, "pop", "pop/pop.jsbundle", zip("pop.jsbundle", js));
        // Marks the bundle as blocking, which the spinner checks at the end of this test rely on.
        b.block = 1;
        start();

        // The event is matched by its url, which is the bundle path given to addBundle.
        RnpageUpdatedEvent e = awaitUpdate("pop/pop.jsbundle");
        assertTrue(String.valueOf(e.message), e.isDownloadSuccessAndUnzip);
        assertArrayEquals(js, Files.readAllBytes(new File(ResourcePath.getRnDirPath(app) + "pop/pop.jsbundle").toPath()));
        String uuid = AndroidUtil.getUUID(app);
        // The report runs after the unzip and may come later, so the test waits for it; the
        // expected text has the form "<id>@<version>".
        waitFor(() -> s.lighthouse.reportedModules(uuid).toString().equals("[101@" + b.version + "]"));
        // The blocking source showed MainActivity's spinner while it downloaded, and hid it after.
        ProgressDialog spinner = null;
        // Keeps the last ProgressDialog among all dialogs shown during the run.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) spinner = (ProgressDialog) d;
        }
        assertNotNull("no blocking dialog shown", spinner);
        assertEquals(ProgressDialog.STYLE_SPINNER, ((ShadowProgressDialog) shadowOf(spinner)).getProgressStyle());
        assertFalse(spinner.isShowing());
    }

    @Test
    public void zipWhoseMd5DiffersFromItsVersionIsRefused() throws Exception {
        StubServer.Bundle b = s.lighthouse.addBundle("101", "pop", 0, "pop", "pop/pop.jsbundle", zip("pop.jsbundle", new byte[]{1, 2, 3}));
        // A 32-digit hex version that is not the zip's MD5, so the download's check has to fail.
        b.version = "0123456789abcdef0123456789abcdef";
        b.isBlock = 1;
        start();

        RnpageUpdatedEvent e = awaitUpdate("pop/pop.jsbundle");
        assertFalse(e.isDownloadSuccessAndUnzip);
        assertEquals("MD5 校验码不匹配", e.message);
        assertFalse(new File(ResourcePath.getRnDirPath(app) + "pop/pop.jsbundle").exists());
        // A refused download leaves neither an unzipped bundle nor the downloaded zip on disk.
        assertFalse(new File(ResourcePath.getDownloadZipPath(app) + "101.zip").exists());
        assertFalse(s.lighthouse.reportedModules(AndroidUtil.getUUID(app)).toString().contains(b.version));
        // The blocking unzip's spinner is hidden again after the refusal.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && !d.isShowing()));
    }

    @Test
    public void redirectAndHostMapsInUnzippedSourceReachTheNavigatorAndWebClient() throws Exception {
        String map = "{\"rn://pop/pop.jsbundle/OldPage\":\"app://com.priberix.pop.page.DebugPage\","
                + "\"rn://pop/pop.jsbundle/Gone\":\"app://com.priberix.pop.page.NoSuchPage\"}";
        String host = "{\"localHosts\":{\"m.oldshop.example\":\"m.shopsite.example\"}}";
        s.lighthouse.addBundle("102", "map", 2, "", "json/map",
                zip("map.json", map.getBytes("UTF-8"), "host.json", host.getBytes("UTF-8")));
        // Checked before start so the assertion at the end shows that host.json caused the change.
        assertFalse(WebViewClientImp.needInterceptToLocal("https://m.oldshop.example/a"));
        start();

        assertTrue(awaitUpdate("json/map").isDownloadSuccessAndUnzip);
        assertEquals("app://com.priberix.pop.page.DebugPage", GANavigator.getRedirectRegistry().get("rn://pop/pop.jsbundle/OldPage"));
        // A target that names no class is dropped.
        assertFalse(GANavigator.getRedirectRegistry().containsKey("rn://pop/pop.jsbundle/Gone"));
        // host.json's localHosts reach the web pages' client.
        assertTrue(WebViewClientImp.needInterceptToLocal("https://m.oldshop.example/a"));
    }

    @Test
    public void newerApkShowsTheDialogAndItsDownloadDrivesTheProgressDialog() throws Exception {
        // 48 KiB (49152 bytes) of seeded random bytes, so every run downloads the same content and
        // the progress maximum must equal 49152.
        byte[] apk = new byte[48 * 1024];
        new Random(7).nextBytes(apk);
        // A version code one above the installed one makes this APK newer.
        s.appUpdate.setApk(AndroidUtil.getAppVersionCode() + 1, "9.9.9", 0, 2, apk);
        start();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // btn2 on the update dialog starts the download, which shows the toast checked below.
        confirm.findViewById(R.id.btn2).performClick();
        assertEquals("开始下载apk", ShadowToast.getTextOfLatestToast());
        // The progress dialog is shown during the download and hidden when it ends, so its state
        // after hiding holds the final figures.
        waitFor(() -> progress() != null && !progress().isShowing());
        ProgressDialog p = progress();
        assertEquals(apk.length, p.getMax());
        assertEquals(apk.length, p.getProgress());
    }

    @Test
    public void forcedUpdateDialogStaysOnBack() {
        // Unlike the previous test this passes 1 as the third argument, and the test expects the
        // resulting dialog to stay open on back.
        s.appUpdate.setApk(AndroidUtil.getAppVersionCode() + 1, "9.9.9", 1, 2, new byte[]{1});
        start();

        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.onBackPressed();
        assertTrue(confirm.isShowing());
    }

    @Test
    public void noNewerApkShowsNothing() {
        // The same version code is not newer; checkUpdate is called once more after onCreate's own
        // check, and neither call may show a CommonDialog.
        s.appUpdate.setApk(AndroidUtil.getAppVersionCode(), "same", 0, 2, new byte[]{1});
        MainActivity activity = start();
        new VersionCheckManager(activity).checkUpdate();
        shadowOf(Looper.getMainLooper()).idle();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d instanceof CommonDialog);
        }
    }

    @Test
    public void okHttpReachesTheRetailApiStandIn() throws Exception {
        Request request = new Request.Builder().url("https://api.retail.example/app/common/info")
                .post(new FormBody.Builder().add("param", "{}").build()).build();
        // The app's client reaches the local server for this host, and the reply body carries the
        // code checked below.
        try (Response response = GAHttpClient.getOkHttpClient().newCall(request).execute()) {
            assertEquals(200, response.code());
            assertTrue(response.body().string().contains("\"code\":\"041000\""));
        }
    }

    @Test
    public void retryIntercepterRetriesEachFailedCallOfTheSameClient() throws Exception {
        AtomicInteger sent = new AtomicInteger();
        // RetryIntercepter is added before the counting interceptor, so each retry passes through
        // the counter: with 2 retries one failing call is sent 3 times.
        OkHttpClient client = GAHttpClient.getOkHttpClient().newBuilder().addInterceptor(new RetryIntercepter(2))
                .addInterceptor(chain -> {
                    sent.incrementAndGet();
                    return chain.proceed(chain.request());
                }).build();
        Request request = new Request.Builder().url("https://lighthouse.example/bundles/none.zip").build();
        // A second call on the same client counts 3 more, 6 in all, which shows the retry budget
        // applies to each call and is not used up across calls.
        for (int call = 1; call <= 2; call++) {
            try (Response response = client.newCall(request).execute()) {
                assertEquals(404, response.code());
            }
            assertEquals(3 * call, sent.get());
        }
    }

    private MainActivity start() {
        // setup takes the activity to resumed and visible; idling then runs what its start-up
        // posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Finds the APK download dialog by its title, which keeps it apart from the bundle spinner,
     * another ProgressDialog; null when none was shown.
     */
    private static ProgressDialog progress() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && "下载提示".contentEquals(String.valueOf(shadowOf(d).getTitle()))) {
                return (ProgressDialog) d;
            }
        }
        return null;
    }

    private RnpageUpdatedEvent awaitUpdate(String url) {
        // A one-element array, because the lambda cannot assign a local variable; when several
        // events match, the last one wins.
        RnpageUpdatedEvent[] found = new RnpageUpdatedEvent[1];
        waitFor(() -> {
            for (RnpageUpdatedEvent e : listener.updated) {
                if (url.equals(e.url)) found[0] = e;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void waitFor(BooleanSupplier condition) {
        // At most 150 rounds, each advancing the main looper's clock by 50 ms and sleeping 50 ms
        // of real time, so about 7.5 s of each before "timed out".
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Entries as name, content pairs. */
    static byte[] zip(Object... entries) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry((String) entries[i]));
                out.write((byte[]) entries[i + 1]);
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
