/*
 * Starts the app as Android would under Robolectric and checks which page GANavigator opens first,
 * back-key handling, DebugPage's URL field and the dialog classes. start builds MainActivity
 * through setup and idles the main looper; topUrl reads the navigator's top page; idle advances
 * the looper by one second so posted page changes run. The dialog tests use a plain Activity as
 * their host.
 */
package com.priberix.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.pop.page.DebugPage;
import com.priberix.pop.view.dialog.CommonDialog;
import com.priberix.pop.view.dialog.manager.DMAlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start (PopApplication, MainActivity, Main), the back key, DebugPage and dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private static MainActivity start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static String topUrl() {
        return GANavigator.getInstance().getTopPageHolder().pageUrl;
    }

    private static void idle() {
        // Moves the main looper's clock on by one second and runs what is due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    @Test
    public void startWithoutStoredUserOpensLogin() {
        start();
        // With no stored user the first page is Login with an empty successUrl.
        assertEquals("rn://pop/pop.jsbundle/Login?successUrl=", topUrl());
    }

    @Test
    public void startWithStoredUserOpensHome() {
        // A stored pop_user_info JSON with token and userId is enough for start to open PCHome
        // instead of Login.
        GAStorage.getInstance().set("pop_user_info", "{\"token\":\"t1\",\"userId\":\"7\"}");
        start();
        assertEquals("rn://pop/pop.jsbundle/PCHome", topUrl());
    }

    @Test
    public void backKeyGoesBackOnePageThenClearsTheRoot() {
        MainActivity activity = start();
        GANavigator navigator = GANavigator.getInstance();
        navigator.forward("app://com.priberix.pop.page.DebugPage?@animate=null");
        idle();
        // The first page plus DebugPage make 2.
        assertEquals(2, navigator.getPageStack().size());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Back is consumed (true) while more than one page is open, and it pops one page.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        idle();
        assertEquals(1, navigator.getPageStack().size());
        // With one page left, back empties the stack at once, without idling.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(0, navigator.getPageStack().size());
    }

    @Test
    public void debugPageGoesToTheTypedUrl() {
        start();
        GANavigator navigator = GANavigator.getInstance();
        navigator.forward("app://com.priberix.pop.page.DebugPage?@animate=null");
        idle();
        DebugPage page = (DebugPage) navigator.getTopPage();
        ((EditText) page.findViewWithTag("edit_url")).setText("app://com.priberix.pop.page.DebugPage?@animate=null&x=1");
        page.findViewWithTag("btn_go_url,onclickGoUrl").performClick();
        idle();
        assertEquals(3, navigator.getPageStack().size());
        // Three pages: the first page and two DebugPages; the stored URL keeps x=1 but has dropped
        // the "@animate=null" parameter.
        assertEquals("app://com.priberix.pop.page.DebugPage?x=1", topUrl());
    }

    @Test
    public void baseDialogRefusesAFinishingActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A finishing activity makes show() do nothing, so no dialog is recorded at all.
        activity.finish();
        new CommonDialog(activity).show();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dialogQueueShowsTheHigherLevelFirst() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DMAlertDialog high = new DMAlertDialog(activity, R.style.base_alertdialog_style);
        // The dialog with level 99 is shown first even though both are asked to show; the level 0
        // one waits in the queue.
        high.setLevel(99);
        DMAlertDialog low = new DMAlertDialog(activity, R.style.base_alertdialog_style);
        low.setLevel(0);
        high.show();
        low.show();
        assertTrue(high.isShowing());
        assertFalse(low.isShowing());
        // Dismissing the shown dialog brings up the next dialog in the queue.
        high.dismiss();
        assertTrue(low.isShowing());
    }

    @Test
    public void queuedDialogOfAClosedScreenIsDropped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityController<Activity> closing = Robolectric.buildActivity(Activity.class).setup();
        DMAlertDialog high = new DMAlertDialog(activity, R.style.base_alertdialog_style);
        high.setLevel(99);
        DMAlertDialog live = new DMAlertDialog(activity, R.style.base_alertdialog_style);
        DMAlertDialog dead = new DMAlertDialog(closing.get(), R.style.base_alertdialog_style);
        // dead is given level 50 and live keeps its default level; dead's activity is then
        // destroyed while it is still queued.
        dead.setLevel(50);
        high.show();
        live.show();
        dead.show();
        // Destroyed after its dialog was queued, so the queue has to notice the closed screen when
        // it picks the next dialog.
        closing.pause().stop().destroy();
        high.dismiss();
        assertFalse(dead.isShowing());
        assertTrue(live.isShowing());
    }
}
