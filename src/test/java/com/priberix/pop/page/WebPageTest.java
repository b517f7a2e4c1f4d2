/*
 * Robolectric tests of the web page that the navigator opens for an https URL. They cover loading,
 * the title and token cookie, the offline error view, the JavaScript bridges, back and reload
 * anchors, link interception, action bar menus, scan forwarding and the file chooser. setUp stores
 * a user and launches MainActivity before each test, so every page opened through open() sits on
 * top of PCHome, which makes a stack of two. The helpers reach the system WebView behind the
 * page's wrapper and inspect it through Robolectric's ShadowWebView, which records the last loaded
 * URL, the last evaluated script and the registered JavaScript interfaces in place of a browser.
 */
package com.priberix.pop.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priberix.gabridge.page.Page;
import com.priberix.gabridge.web.GalleonJS;
import com.priberix.gabridge.web.WebViewClientImp;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.gastorage.GAStorage;
import com.priberix.module.ModuleLifeCycle;
import com.priberix.pop.MainActivity;
import com.priberix.pop.R;
import com.priberix.pop.StubServers;
import com.priberix.pop.page.web.CommonWebViewPage;
import com.priberix.pop.page.web.DMPageConfig;
import com.priberix.pop.view.common.WebActionBar;
import com.priberix.run.GAServices;
import com.priberix.run.IResult;
import com.priberix.run.annotation.ServiceClass;
import com.priberix.run.annotation.ServiceMethod;
import com.tencent.smtt.sdk.CookieManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * CommonWebViewPage opened by the app's navigator from an https URL, as Main routes it, with its
 * action bar and the JS bridges the page's script would call.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {

    /**
     * Its dmTitle value "Hi" is what the action bar title must show.
     */
    private static final String URL = "https://m.shopsite.example/a?dmTitle=Hi";

    private MainActivity activity;

    @Before
    public void setUp() {
        StubServers.get();
        // Clears the host mapping that WebViewClientImp holds statically, so a mapping set by
        // inPageLinksFollowTheHostMapAndOpenAppPages does not carry into other tests.
        WebViewClientImp.setHostconfigMap(Collections.emptyMap());
        // The stored token t1 is what the ticket cookie and later bridge calls rely on, and the
        // stored user makes PCHome the start page.
        GAStorage.getInstance().set("pop_user_info", "{\"token\":\"t1\",\"userId\":\"7\"}");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static CommonWebViewPage open(String url) {
        GANavigator.getInstance().forward(url + (url.contains("?") ? "&" : "?") + "@animate=null");
        idle();
        return (CommonWebViewPage) GANavigator.getInstance().getTopPage();
    }

    /**
     * The page's web view wraps a system android.webkit.WebView, reached through getView(); its
     * shadow holds what the page loaded and registered.
     */
    private static ShadowWebView web(CommonWebViewPage page) {
        return shadowOf((android.webkit.WebView) page.getmWebView().getView());
    }

    private static String topUrl() {
        return GANavigator.getInstance().getTopPageHolder().pageUrl;
    }

    @Test
    public void loadsTheUrlWithTitleAndTokenCookie() {
        CommonWebViewPage page = open(URL);
        assertEquals(URL, web(page).getLastLoadedUrl());
        TextView title = page.findViewById(R.id.title).findViewById(R.id.text);
        assertEquals("Hi", title.getText().toString());
        // Set as a domain cookie; Robolectric's cookie store (unlike Chromium's) answers it only
        // for the domain itself.
        String cookie = CookieManager.getInstance().getCookie(".shopsite.example");
        // ticket=t1 comes from the token of the user stored in setUp.
        assertTrue(cookie, cookie.contains("ticket=t1"));
    }

    @Test
    public void offlineShowsTheErrorViewAndRetryReloads() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored before retrying.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the page loads nothing and shows its empty view with the retry
        // text instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        CommonWebViewPage page = open(URL);
        assertNull(web(page).getLastLoadedUrl());
        View empty = page.findViewWithTag("mEmptyView");
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(page.getResources().getString(R.string.network_error_retry),
                ((TextView) empty.findViewById(R.id.empty_content)).getText().toString());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The URL is checked right after the click without idling, so the retry loads it
        // synchronously once the network is back.
        empty.findViewById(R.id.empty_button).performClick();
        assertEquals(URL, web(page).getLastLoadedUrl());
    }

    /**
     * Answers through its IResult parameter before returning, e.g. "hi" gives "hi!", which
     * exercises a service that answers at once.
     */
    @ServiceClass
    public static class EchoService {
        @ServiceMethod
        public void echo(String text, IResult result) {
            result.result(text + "!");
        }
    }

    @Test
    public void messageProxyStoresNavigatesAndRunsServices() throws Exception {
        CommonWebViewPage page = open(URL);
        // The page registers a GalleonJS under this interface name; its handleIntercept takes a
        // bridge URL and a body in query-string or JSON form and returns the answer as a string.
        GalleonJS proxy = (GalleonJS) web(page).getJavascriptInterface("AndroidMessageProxy");
        String storage = "https://galleon.priberix.com/bridge/storage";
        proxy.handleIntercept(storage, "method=set&keyName=web.key&valueData=v1");
        assertEquals("v1", GAStorage.getInstance().get("web.key"));
        assertEquals("v1", proxy.handleIntercept(storage, "method=get&keyName=web.key"));
        proxy.handleIntercept(storage, "method=setContext&valueData={\"ctx\":\"js\"}");
        // getContext returns the JSON text that setContext stored, unchanged.
        assertEquals("{\"ctx\":\"js\"}", proxy.handleIntercept(storage, "method=getContext"));

        // garun with a callback: the JS parameters reach the service and its answer comes back
        // even when the service answers at once.
        GAServices.registerModule("webtest", new ModuleLifeCycle() {
            @Override
            public void init() {
                GAServices.registService("webtest", "echo", EchoService.class, new EchoService());
            }

            @Override
            public void onDestroy() {
            }
        });
        // isUseCallbackParam asks for the answer through the service's IResult parameter; the
        // reply is JSON-encoded, so "hi!" comes back as "\"hi!\"". The request is URI-encoded
        // before it is passed in.
        String run = "{\"moduleName\":\"webtest\",\"serviceName\":\"echo\",\"methodName\":\"echo\","
                + "\"params\":[\"hi\"],\"isUseCallbackParam\":true}";
        // Runs the call on its own thread, as a JavaScript interface call would run, and not on
        // the test thread that owns the main looper; with the 15 s limit, an answer that never
        // comes fails with a TimeoutException instead of hanging.
        ExecutorService javaBridge = Executors.newSingleThreadExecutor();
        try {
            assertEquals("\"hi!\"", javaBridge.submit(() -> proxy.handleIntercept(
                    "https://galleon.priberix.com/bridge/garun", Uri.encode(run))).get(15, TimeUnit.SECONDS));
        } finally {
            // Stops the worker even when get timed out.
            javaBridge.shutdownNow();
        }

        // The navigator bridge takes a JSON message whose handlerName selects forward and whose
        // data carries the target URL and its context.
        proxy.handleIntercept("https://galleon.priberix.com/bridge/navigator",
                "{\"handlerName\":\"galleon.navigator.forward\",\"data\":{\"url\":\"https://m.shopsite.example/b?@animate=null\","
                        + "\"context\":{\"from\":\"web\"}}}");
        idle();
        // Three pages: PCHome, the page from open(), and the page the bridge opened.
        assertEquals(3, GANavigator.getInstance().getPageStack().size());
        assertEquals("https://m.shopsite.example/b", topUrl());
        assertEquals("web", ((CommonWebViewPage) GANavigator.getInstance().getTopPage())
                .getPageContextsParams().get("from"));
    }

    @Test
    public void backKeyAsksThePageAndAnchorFalseGoesBackOnePage() {
        CommonWebViewPage page = open(URL);
        // Returning true means the key was consumed; instead of going back at once, the page loads
        // script that asks its own checkGalleonAnchorBack, and the stack stays at two.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(web(page).getLastLoadedUrl(), web(page).getLastLoadedUrl().contains("checkGalleonAnchorBack"));
        assertEquals(2, GANavigator.getInstance().getPageStack().size());

        ((CommonWebViewPage) web(page).getJavascriptInterface("GalleonAnchor")).checkGalleonAnchorBack(false);
        // 2 s of virtual time, longer than idle() covers, so the back navigation that follows a
        // false answer gets to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, GANavigator.getInstance().getPageStack().size());
        // Going back one page returns to PCHome, the start page for a stored user.
        assertEquals("rn://pop/pop.jsbundle/PCHome", topUrl());
    }

    @Test
    public void commonWebPageLoadsItsUrl() {
        GANavigator.getInstance().forward("app://com.priberix.pop.page.web.CommonWebPage?@animate=null");
        idle();
        Page page = (Page) GANavigator.getInstance().getTopPage();
        com.tencent.smtt.sdk.WebView view = (com.tencent.smtt.sdk.WebView) page.findViewWithTag("mWebView");
        // The WebView must load whatever URL the page reports as its own.
        assertEquals(page.getPageUrl(), shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl());
    }

    @Test
    public void reloadWithAnchorGivesThePageScriptItsUrl() {
        // The apostrophe in the path checks how the URL is embedded in the reload script: if it
        // ended a quoted string early, evaluation would fail or currentUrl would differ.
        CommonWebViewPage page = open("https://m.shopsite.example/it's/a?dmTitle=Hi");
        // Calling checkGalleonAnchorReload with true makes the page evaluate the script that sets
        // the current URL and calls the anchor's reload.
        page.pageReload();
        ((CommonWebViewPage) web(page).getJavascriptInterface("GalleonAnchor")).checkGalleonAnchorReload(true);
        idle();
        // the script runs as the page would run it, with the page's own galleon objects
        org.mozilla.javascript.Context cx = org.mozilla.javascript.Context.enter();
        try {
            // Runs Rhino in interpreted mode, so no classes are generated for the evaluated
            // scripts.
            cx.setOptimizationLevel(-1);
            org.mozilla.javascript.Scriptable scope = cx.initStandardObjects();
            // Defines the minimal galleon objects the script touches, plus a setTimeout that runs
            // its function at once, so delayed calls happen during evaluation and can be checked
            // right after.
            cx.evaluateString(scope, "var reloaded = false, galleon = {Navigator: {}, anchor: {reload: function() { reloaded = true; }}};"
                    + "function setTimeout(f) { f(); }", "page", 1, null);
            cx.evaluateString(scope, web(page).getLastEvaluatedJavascript(), "reload", 1, null);
            assertEquals(page.getPageUrl(), cx.evaluateString(scope, "galleon.Navigator.currentUrl", "check", 1, null));
            assertEquals(Boolean.TRUE, cx.evaluateString(scope, "reloaded", "check", 1, null));
        } finally {
            org.mozilla.javascript.Context.exit();
        }
    }

    @Test
    public void inPageLinksFollowTheHostMapAndOpenAppPages() {
        CommonWebViewPage page = open(URL);
        MainActivity.updateEvent.updateHost(Collections.singletonMap("m.shopsite.example", "test.shopsite.example"));
        android.webkit.WebView system = (android.webkit.WebView) page.getmWebView().getView();
        android.webkit.WebViewClient client = web(page).getWebViewClient();
        // A link to a mapped host is taken over (true) and loaded with only the host replaced; the
        // path and query are kept as they were.
        assertTrue(client.shouldOverrideUrlLoading(system, "https://m.shopsite.example/c?x=1"));
        assertEquals("https://test.shopsite.example/c?x=1", web(page).getLastLoadedUrl());
        // An unmapped host returns false, so the WebView loads that link itself.
        assertFalse(client.shouldOverrideUrlLoading(system, "https://other.example/d"));
        assertTrue(client.shouldOverrideUrlLoading(system, "rn://pop/pop.jsbundle/Orders?@animate=null"));
        idle();
        assertEquals("rn://pop/pop.jsbundle/Orders", topUrl());
    }

    @Test
    public void menuItemWithActionForwards() {
        CommonWebViewPage page = open(URL);
        DMPageConfig config = page.getConfig();
        // Adds a custom right-menu item to the page's current config and applies it, which
        // rebuilds the action bar.
        DMPageConfig.ConfigItem item = new DMPageConfig.ConfigItem("custom");
        item.text = "Orders";
        item.action = "https://m.shopsite.example/orders?@animate=null";
        config.titleBar.rightMenu.add(item);
        page.setConfig(config);
        idle();
        ViewGroup right = page.findViewById(R.id.right_menu);
        View itemView = null;
        for (int i = 0; i < right.getChildCount(); i++) {
            // Item views carry their ConfigItem as tag, so the match is by identity; if several
            // match, the last one is kept.
            if (right.getChildAt(i).getTag() == item) {
                itemView = right.getChildAt(i);
            }
        }
        assertNotNull(itemView);
        itemView.performClick();
        idle();
        // Clicking forwards to the item's action URL, which is stored without its @animate=null
        // parameter.
        assertEquals("https://m.shopsite.example/orders", topUrl());
    }

    @Test
    public void shareShownOnAConfigWithoutMenus() {
        CommonWebViewPage page = open(URL);
        // A fresh config with only a shown title bar and no menus, so after showShareView(true)
        // the share item is the sole child of the right menu.
        DMPageConfig config = new DMPageConfig();
        config.titleBar = new DMPageConfig.TitleBarItem();
        config.titleBar.show = true;
        page.setConfig(config);
        idle();
        page.showShareView(true);
        ViewGroup right = page.findViewById(R.id.right_menu);
        assertEquals(1, right.getChildCount());
        assertEquals(WebActionBar.MENU_TYPE_SHARE, ((DMPageConfig.ConfigItem) right.getChildAt(0).getTag()).type);
    }

    @Test
    public void pdaScanIsSentToThePageScript() {
        CommonWebViewPage page = open(URL);
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent("com.android.scanservice.scancontext").putExtra("Scan_context", "6901234"));
        idle();
        // The scan reaches the web page as evaluated script that calls onOSMessage with a
        // scanMessage payload carrying the scanned value.
        String js = web(page).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("onOSMessage(") && js.contains("scanMessage") && js.contains("6901234"));
    }

    /** The system WebView's parseResult, which Robolectric does not implement. */
    @Implements(android.webkit.WebChromeClient.FileChooserParams.class)
    public static class ShadowFileChooserParams {
        /**
         * Returns the picked Uri as a one-element array for RESULT_OK with data and null
         * otherwise, which is what the page's pending callback receives.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[] {data.getData()} : null;
        }
    }

    @Test
    @Config(shadows = ShadowFileChooserParams.class)
    public void fileChooserResultReachesThePendingCallback() {
        CommonWebViewPage page = open(URL);
        // A one-slot holder, because the lambda below can only capture an effectively final
        // variable.
        final Uri[][] received = new Uri[1][];
        android.webkit.WebView system = (android.webkit.WebView) page.getmWebView().getView();
        // The params offer a GET_CONTENT intent for images; returning true means the page keeps
        // the callback and will answer it later.
        boolean shown = web(page).getWebChromeClient().onShowFileChooser(system,
                value -> received[0] = value, new android.webkit.WebChromeClient.FileChooserParams() {
                    public int getMode() { return MODE_OPEN; }
                    public String[] getAcceptTypes() { return new String[] {"image/*"}; }
                    public boolean isCaptureEnabled() { return false; }
                    public CharSequence getTitle() { return null; }
                    public String getFilenameHint() { return null; }
                    public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
                });
        assertTrue(shown);
        ShadowActivity shadow = shadowOf((Activity) activity);
        // The page starts the picker from the activity using its own REQUEST_SELECT_FILE code.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(CommonWebViewPage.REQUEST_SELECT_FILE, request.requestCode);
        Uri picked = Uri.parse("content://media/external/images/1");
        // Delivering the result to the activity must route it to the page, then through
        // parseResult to the callback held since onShowFileChooser.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertNotNull(received[0]);
        assertEquals(picked, received[0][0]);
    }
}
