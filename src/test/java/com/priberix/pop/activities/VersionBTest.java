/*
 * Drives the app's splash, login, main, password-recovery, update and settings screens under
 * Robolectric, against the server from StubServers, and holds helpers that other test classes
 * reuse. Every test begins with reset(), which clears the saved account and the activity list,
 * replaces the location singleton and gives the device a GPS fix. Screens are built with start(),
 * and the intents they fire are picked up through waitStarted(). Answers that arrive on network
 * threads are awaited by waitFor(), which polls the main looper until a condition holds or ten
 * seconds pass. The two tests that change server data put it back before they end.
 */
package com.priberix.pop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.priberix.pop.R;
import com.priberix.pop.StubServers;
import com.priberix.pop.base.POPApp;
import com.priberix.pop.http.ApiManager;
import com.priberix.pop.model.UserInfo;
import com.priberix.pop.sp.AccountPreference;
import com.priberix.pop.utils.ComUtil;
import com.priberix.pop.utils.MyLocationManager;
import com.priberix.pop.views.SalaryAgreementDialog;
import com.priberix.pop.views.UpdateDialog;
import com.priberix.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Version B's first screens (issue 12: B1-B4, B12, B15, B17) run from SplashActivity against the
 * stand-in server. The helpers are shared with VersionBScreensTest.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionBTest {
    /**
     * Accounts and passwords the tests log in with. The password-recovery test changes ACC3's
     * password and then sets it back to PWD3, so later tests can still log in with it.
     */
    static final String ACC1 = "13800000001", PWD1 = "pass1234", ACC3 = "13800000003", PWD3 = "pass0000";

    static StubServer server() {
        return StubServers.get();
    }

    /**
     * B's singletons outlive a Robolectric test's application: the saved account, the activity
     * list and the location client (bound to the first test's context) are reset, and the
     * device gets GPS with a fix.
     */
    @Before
    public void reset() throws Exception {
        // Obtains the server before any screen sends a request; the returned object is not needed
        // here.
        server();
        AccountPreference.getInstance().clear();
        POPApp.activityList.clear();
        // Access checks are turned off for the constructor and for the static "instance" field of
        // the nested holder class. The field then gets a new MyLocationManager, so code reading it
        // uses an object made in this test rather than one tied to an earlier test's application.
        Constructor<MyLocationManager> c = MyLocationManager.class.getDeclaredConstructor();
        c.setAccessible(true);
        Field f = Class.forName(MyLocationManager.class.getName() + "$Nested").getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, c.newInstance());
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission the manifest requests, read from the package info, so runtime
        // permission checks in the screens find them already given.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Location services and GPS are switched on and a fix at longitude 116.25, latitude 39.5
        // is simulated, so code that asks for the position gets coordinates instead of waiting.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.25);
        fix.setLatitude(39.5);
        shadowOf(lm).simulateLocation(fix);
    }

    static void idle() {
        // Runs only tasks that are due now; the looper clock does not move, so delayed posts stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long ms) {
        // Moves the looper clock forward by ms, running each task that falls due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Waits up to 10 s for work on OkHttp threads, running the main looper without moving its clock. */
    static void waitFor(String what, BooleanSupplier done) {
        waitFor(what, 0, done);
    }

    /**
     * As waitFor, with the clock moved on by tickMs after at most 200 due main-looper tasks per
     * round, for screens whose animations repost themselves until time passes (pull-to-refresh).
     */
    static void waitFor(String what, long tickMs, BooleanSupplier done) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The deadline uses the real wall clock rather than Robolectric's, so the ten seconds
        // measure actual time that OkHttp threads get to answer.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            if (tickMs == 0) {
                looper.idle();
            } else {
                // The cap of 200 tasks per round stops an animation that keeps reposting itself
                // from holding the loop forever; the clock then moves by tickMs so its timing can
                // progress.
                for (int i = 0; i < 200 && !looper.isIdle(); i++) looper.runOneTask();
                ShadowSystemClock.advanceBy(Duration.ofMillis(tickMs));
            }
            if (done.getAsBoolean()) return;
            try {
                // The 20 ms pause gives background threads time to deliver before the next poll;
                // an interrupt ends the wait with a RuntimeException.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared, so if another toast replaces the expected one before
        // a poll sees it, the wait times out.
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A click through ButterKnife's debouncer, which is re-armed by a post on the main looper. */
    static void click(View v) {
        // performClick returns true only when a click listener ran. The idle that follows runs the
        // posted re-arm, so the next click on any view is not dropped by the debouncer.
        assertTrue(v.performClick());
        idle();
    }

    /** The next activity started (by any screen) towards cls. */
    static Intent waitStarted(Class<?> cls) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] got = new Intent[1];
        waitFor("start of " + cls.getSimpleName(), () -> {
            // Each poll drains all started intents and keeps the last one whose component class
            // matches. Intents for other classes, and intents without a component, are consumed
            // and dropped, so a later waitStarted cannot see them.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) got[0] = i;
            }
            return got[0] != null;
        });
        // The one-element array lets the lambda hand its result out, since captured locals must be
        // effectively final.
        return got[0];
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start, post-create, resume and making it
        // visible, so its views are bound when the caller reads them.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** All texts under root, one per line. */
    static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        // Walks the tree depth-first, writing a TextView's text before its children's. TextView
        // subclasses such as buttons and edit fields are included; other views add nothing.
        if (root instanceof TextView) sb.append(((TextView) root).getText()).append('\n');
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) sb.append(texts(((ViewGroup) root).getChildAt(i)));
        }
        return sb.toString();
    }

    static LoginActivity openLogin() {
        return start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
    }

    static void typeLogin(LoginActivity login, String acc, String pwd) {
        // The fields are set directly rather than typed key by key, and the login button is
        // clicked through the debounced click().
        login.et_acc.setText(acc);
        login.et_pwd.setText(pwd);
        click(login.findViewById(R.id.btn_login));
    }

    /**
     * Logs in on LoginActivity and opens the MainActivity it starts, once Main's wage check (all
     * seeded accounts are of vender "1" and have not accepted) has shown the agreement.
     */
    static MainActivity login(String acc, String pwd) {
        typeLogin(openLogin(), acc, pwd);
        // The started intent is turned into a real MainActivity, because the launch is only
        // recorded and never runs by itself.
        MainActivity main = start(MainActivity.class, waitStarted(MainActivity.class));
        waitFor("main's wage check", () -> ShadowDialog.getLatestDialog() instanceof SalaryAgreementDialog);
        return main;
    }

    static AlertDialog shownAlert() {
        // Returns the first AlertDialog still on screen, in the order ShadowDialog lists them;
        // dismissed alerts are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof AlertDialog && d.isShowing()) return (AlertDialog) d;
        throw new AssertionError("no alert dialog");
    }

    /** Sets the password back through the API, as the account now logged in. */
    static void restorePassword(String current, String original) throws Exception {
        // Both passwords go as ComUtil.MD5 hashes in a JSON body. The call uses whatever account
        // is saved, so it must run while the changed account is logged in.
        String p = "{\"originalPass\":\"" + ComUtil.MD5(current) + "\",\"newPass\":\"" + ComUtil.MD5(original) + "\"}";
        // execute() blocks until the answer arrives; "0000" is the code this test takes as
        // success.
        assertEquals("0000", ApiManager.getApiService().resetPassword(p).execute().body().code);
    }

    @Test
    public void splashWithoutSavedTokenOpensLogin() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Splash opens the next screen after a delay, so the clock is moved one second before its
        // intent is awaited.
        idleFor(1000);
        LoginActivity login = start(LoginActivity.class, waitStarted(LoginActivity.class));
        assertEquals("v4.0.5", login.tv_version_name.getText().toString());
    }

    @Test
    public void emptyPasswordIsRefusedWithItsToast() {
        LoginActivity login = openLogin();
        typeLogin(login, ACC1, "");
        // The toast is checked right after the click, without waiting, so the refusal must happen
        // on the main thread before any request; no activity may be started.
        assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void rightPasswordOpensMainWithNamePhoneAndStore() {
        MainActivity main = login(ACC1, PWD1);
        assertEquals("张伟", main.tv_name.getText().toString());
        assertEquals(ACC1, main.tv_phone.getText().toString());
        assertEquals("示例一店", main.tv_store.getText().toString());
        assertEquals(ACC1, AccountPreference.getInstance().getAccount().phone);
        // the next login screen is prefilled with the account only: the password is not kept
        LoginActivity again = openLogin();
        assertEquals(ACC1, again.et_acc.getText().toString());
        assertEquals("", again.et_pwd.getText().toString());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheServersMessage() {
        LoginActivity login = openLogin();
        typeLogin(login, ACC1, "wrong");
        // This message comes from the server's answer, so it is awaited rather than read at once.
        waitForToast("账号或密码错误");
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A refused login must leave no token saved.
        assertTrue(ComUtil.isEmpty(AccountPreference.getInstance().getAccount().token));
    }

    @Test
    public void splashWithSavedTokenOpensMain() {
        login(ACC1, PWD1);
        // login() has saved a token, so splash now goes straight to MainActivity instead of the
        // login screen.
        Robolectric.buildActivity(SplashActivity.class).setup();
        idleFor(1000);
        waitStarted(MainActivity.class);
    }

    @Test
    public void logoutReturnsToLoginWithTheAccountCleared() {
        MainActivity main = login(ACC1, PWD1);
        click(main.findViewById(R.id.btn_out));
        // Logout asks first; only the positive button of that alert signs out.
        click(shownAlert().getButton(AlertDialog.BUTTON_POSITIVE));
        waitStarted(LoginActivity.class);
        assertTrue(main.isFinishing());
        assertTrue(ComUtil.isEmpty(AccountPreference.getInstance().getAccount().token));
    }

    @Test
    public void sessionExpiredAnswerSendsSplashBackToLogin() {
        // An account holding nothing but a token the server reports as expired, so splash's
        // session check gets that answer and must clear it.
        UserInfo stale = new UserInfo();
        stale.token = "expired-token";
        AccountPreference.getInstance().update(stale);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitStarted(LoginActivity.class);
        assertTrue(splash.isFinishing());
        assertTrue(ComUtil.isEmpty(AccountPreference.getInstance().getAccount().token));
    }

    @Test
    public void findPasswordCodeThenResetLetsTheNewPasswordLogIn() throws Exception {
        LoginActivity login = openLogin();
        click(login.findViewById(R.id.tv_find_pwd));
        FindPwdActivity find = start(FindPwdActivity.class, waitStarted(FindPwdActivity.class));
        find.et_phone.setText(ACC3);
        click(find.tv_getCode);
        waitForToast("验证码发送成功");
        // The get-code button must stay disabled after a successful send.
        assertFalse(find.tv_getCode.isEnabled());
        // The code is read from the server's record for ACC3, as a user would read the text
        // message.
        find.et_code.setText(server().api.identifyCode(ACC3));
        find.et_new_pwd.setText("found321");
        click(find.btn_commit);
        waitForToast("成功");
        assertTrue(find.isFinishing());
        assertEquals("王强", login(ACC3, "found321").tv_name.getText().toString());
        // Puts PWD3 back so other tests can still log in as ACC3.
        restorePassword("found321", PWD3);
    }

    @Test
    public void newerVersionShowsUpdateDialogAndForcedCancelFinishes() {
        // Makes the server offer version 9.9.9 with the note shown in the dialog; the finally
        // block resets these values so later splash tests are offered no update.
        server().tracking.setVersionBApk(99999, "9.9.9", 1, 0, "重要更新", new byte[]{1});
        try {
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // The update dialog is a fragment with tag "0". Once it is attached, the extra second
            // lets it finish showing before its views are read.
            waitFor("update dialog", () -> splash.getFragmentManager().findFragmentByTag("0") != null);
            idleFor(1000);
            View dialog = ((UpdateDialog) splash.getFragmentManager().findFragmentByTag("0")).getView();
            assertTrue(texts(dialog).contains("重要更新"));
            // For this update, the left button must close splash without opening any other screen.
            click(dialog.findViewById(R.id.leftButton));
            assertTrue(splash.isFinishing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            server().tracking.setVersionBApk(0, "0", 0, 0, null, new byte[]{1});
        }
    }

    @Test
    public void settingsShowsTheVersion() {
        MainActivity main = login(ACC1, PWD1);
        // The top-right icon on the main screen opens settings.
        click(main.iv_right);
        SettingActivity setting = start(SettingActivity.class, waitStarted(SettingActivity.class));
        assertEquals("v4.0.5", setting.tv_version.getText().toString());
    }
}
