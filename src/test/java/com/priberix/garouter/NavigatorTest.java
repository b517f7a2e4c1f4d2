package com.priberix.garouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.priberix.gabridge.page.Page;
import com.priberix.gacommon.common.PageCallback;
import com.priberix.garouter.animation.FlyDirectAnimation;
import com.priberix.garouter.navigator.GANavigator;
import com.priberix.garouter.protocol.GAPageAware;
import com.priberix.garouter.view.DMLazyLoadFrameLayout;
import com.priberix.garouter.view.DMMagicScrollView;
import com.priberix.garouter.view.DMViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Page navigation on a GANavigator inside an activity, with real Page subclasses.
 */
@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {
    /**
     * Static so that pages the navigator builds from a URL can reach it; it outlives each test, so
     * setUp clears it.
     */
    static final List<String> events = new ArrayList<String>();

    public static class PageA extends Page {
        /**
         * Filled from the query by name: ?title=Hello&count=3 gives "Hello" and the int 3.
         */
        String title;
        int count;

        public PageA(Context context) {
            super(context);
        }

        String name() {
            // Drops the "Page" prefix: "PageA" gives "A" and "PageB" gives "B", so events read
            // like "B.init".
            return getClass().getSimpleName().substring(4);
        }

        @Override
        public void onPageInit() {
            events.add(name() + ".init");
        }

        @Override
        public void onPageWillBeHidden() {
            events.add(name() + ".willHide");
        }

        @Override
        public void onPageDidHidden() {
            events.add(name() + ".didHide");
        }

        @Override
        public void onPageWillBeShown() {
            events.add(name() + ".willShow");
        }

        @Override
        public void onPageDidShown() {
            events.add(name() + ".didShow");
        }

        @Override
        public void onPageDestroy() {
            // A literal rather than name(), so PageB, which inherits every other hook, overrides
            // this one to log "B.destroy".
            events.add("A.destroy");
        }
    }

    public static class PageB extends PageA {
        public PageB(Context context) {
            super(context);
        }

        @Override
        public void onPageDestroy() {
            events.add("B.destroy");
        }
    }

    /**
     * A page with the route state only, without the lifecycle callbacks.
     */
    public static class PlainPage extends FrameLayout implements GAPageAware {
        public PlainPage(Context context) {
            super(context);
        }

        public String getPageUrl() { return null; }
        public void setPageUrl(String pageUrl) { }
        public String getPageName() { return null; }
        public void setPageName(String pageName) { }
        public Map<String, String> getPageParams() { return null; }
        public void setPageParams(Map<String, String> pageParams) { }
        public Map<String, String> getFrameworkParams() { return null; }
        public void setFrameworkParams(Map<String, String> frameworkParams) { }
        public Map<String, Object> getPageContextsParams() { return null; }
        public void setPageContextsParams(Map<String, Object> pageContextsParams) { }
        public PageCallback getPageCallback() { return null; }
        public void setPageCallback(PageCallback pageCallback) { }
        public String getPrePageUrl() { return null; }
        public void setPrePageUrl(String prePageUrl) { }
        public int getPrepos() { return 0; }
        public void setPrepos(int prepos) { }
        public int getPagePos() { return 0; }
        public void setPagePos(int pagePos) { }
        public String getReplaceStateUrl() { return null; }
        public void setReplaceStateUrl(String replaceStateUrl) { }
        public GANavigator getNavigator() { return null; }
        public void setNavigator(GANavigator navigator) { }
        public void onRollup() { }
        public boolean onEnableBackPressed() { return true; }
        public void onActivityResult(int requestCode, int resultCode, Intent data) { }
        public void canNotForwardUrl(String pageUrl) { }
    }

    private GANavigator navigator;

    @Before
    public void setUp() {
        events.clear();
        GANavigator.getRedirectRegistry().clear();
        // setup() takes the activity through create, start and resume, so the navigator is
        // attached to a live window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        navigator = new GANavigator(activity);
        // A fixed 1080x1920 size gives the navigator and its pages a non-zero layout.
        activity.setContentView(navigator, new FrameLayout.LayoutParams(1080, 1920));
    }

    private void go(String url) {
        navigator.forward(url);
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so the asserts see the finished navigation.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String a(String cls) {
        return "app://" + NavigatorTest.class.getName() + "$" + cls;
    }

    @Test
    public void forwardWritesUrlParamsIntoPageFieldsAndRunsLifecycleInOrder() {
        go(a("PageA") + "?title=Hello&count=3");
        // The first page's own events are cleared, so only those of the second navigation are
        // checked.
        events.clear();
        go(a("PageB") + "?@animate=null&title=Second");
        PageB top = (PageB) navigator.getTopPage();
        assertEquals("Second", top.title);
        assertEquals(2, navigator.getPageStack().size());
        assertEquals("Hello", ((PageA) navigator.getTopPage(1)).title);
        assertEquals(3, ((PageA) navigator.getTopPage(1)).count);
        // Expected order: the new page inits, the old page prepares to hide, the new page prepares
        // to show, then the old page finishes hiding and the new page finishes showing.
        assertEquals("[B.init, A.willHide, B.willShow, A.didHide, B.didShow]", events.toString());
    }

    @Test
    public void backwardDeliversParamsToCallbackAndDestroysLeavingPages() {
        go(a("PageA"));
        go(a("PageB") + "?@animate=null");
        // A one-element array lets the anonymous callback store the params it receives.
        final Map<String, String>[] got = new Map[1];
        navigator.forward(a("PageB") + "?@animate=null", new PageCallback() {
            @Override
            public void callback(Map<String, String> params) {
                got[0] = params;
            }
        });
        idle();
        // The stack A, B, B drops two pages back to A. The params "result=ok" go to the callback
        // given when the top B was opened.
        navigator.backward(2, "result=ok&@animate=null");
        idle();
        assertEquals(1, navigator.getPageStack().size());
        assertTrue(navigator.getTopPage() instanceof PageA && !(navigator.getTopPage() instanceof PageB));
        assertEquals("ok", got[0].get("result"));
        assertTrue(events.contains("B.destroy"));
    }

    @Test
    public void replaceSwapsTheTopPage() {
        go(a("PageA"));
        go(a("PageA") + "?@animate=null&title=old");
        // The stack A, A(old) becomes A, B(new): the size stays 2 and only the top changes.
        navigator.replace(a("PageB") + "?@animate=null&title=new", null, null);
        idle();
        assertEquals(2, navigator.getPageStack().size());
        assertEquals("new", ((PageB) navigator.getTopPage()).title);
    }

    @Test
    public void replaceWithUnknownAnimationLeavesTheStack() {
        go(a("PageA") + "?title=only");
        // An unknown animation name is expected to leave the stack and its top page unchanged.
        navigator.replace(a("PageB") + "?@animate=nosuch", null, null);
        idle();
        assertEquals(1, navigator.getPageStack().size());
        assertEquals("only", ((PageA) navigator.getTopPage()).title);
    }

    @Test
    public void popFlowReturnsToTheFlowMark() {
        go(a("PageA") + "?title=start");
        // Marks the current top page (title "start") as the flow start; both later B pages are
        // dropped by popFlow.
        navigator.pushFlow();
        idle();
        go(a("PageB") + "?@animate=null");
        go(a("PageB") + "?@animate=null");
        navigator.popFlow("@animate=null");
        idle();
        assertEquals(1, navigator.getPageStack().size());
        assertEquals("start", ((PageA) navigator.getTopPage()).title);
    }

    @Test
    public void animatedPopFlowOnTheMarkedTopPageKeepsItShown() {
        go(a("PageA"));
        navigator.pushFlow();
        // No @animate=null here, so this pop animates on the marked page, which is already the
        // top.
        navigator.popFlow(null);
        // Nothing to go back to: this only ends the running animation.
        navigator.backward();
        // One child must remain, and it must be the top page itself.
        assertEquals(1, navigator.getChildCount());
        assertTrue(navigator.getChildAt(0) == navigator.getTopPage());
    }

    @Test
    public void redirectTableRewritesTheUrlAndKeepsItsQuery() {
        // Only the path is rewritten: the query ?title=moved still reaches the new PageB.
        GANavigator.registRedirect("app://old.Page", a("PageB"));
        go("app://old.Page?title=moved");
        assertTrue(navigator.getTopPage() instanceof PageB);
        assertEquals("moved", ((PageB) navigator.getTopPage()).title);
    }

    @Test
    public void appUrlResolvesPagesOnlyAndRefusesOtherClasses() {
        // A class that is not a page is refused and nothing is pushed.
        go("app://java.lang.String");
        assertEquals(0, navigator.getPageStack().size());
        // A page class from the app module resolves through the same URL scheme.
        go("app://com.priberix.pop.page.DebugPage");
        assertEquals("com.priberix.pop.page.DebugPage", navigator.getTopPage().getClass().getName());
    }

    @Test
    public void backwardToAReplaceStateUrlKeepsTheCallersParams() {
        go(a("PageA"));
        final Map<String, String>[] got = new Map[1];
        navigator.forward(a("PageA") + "?@animate=null", new PageCallback() {
            @Override
            public void callback(Map<String, String> params) {
                got[0] = params;
            }
        });
        idle();
        ((Page) navigator.getTopPage(1)).setReplaceStateUrl(a("PageB") + "?title=fresh");
        navigator.backward("back=1&@animate=null");
        idle();
        // The callback of the page being left still receives the params given to backward.
        assertEquals("1", got[0].get("back"));
        assertEquals("fresh", ((PageB) navigator.getTopPage()).title);
        // At least one PageA must be destroyed, either the one left or the one replaced by the
        // URL.
        assertTrue(events.contains("A.destroy"));
    }

    @Test
    public void backwardToAReplaceStateUrlOfAPlainPageShowsIt() {
        go(a("PageA"));
        go(a("PageA") + "?@animate=null");
        ((Page) navigator.getTopPage(1)).setReplaceStateUrl(a("PlainPage"));
        navigator.backward("@animate=null");
        idle();
        // The replacement takes the old page's place, so the stack still holds one page.
        assertEquals(1, navigator.getPageStack().size());
        assertTrue(navigator.getTopPage() instanceof PlainPage);
    }

    @Test
    public void animatedJumpFromAPlainPageLeavesOnlyTheNewPage() {
        go(a("PlainPage"));
        // The jump is animated, unlike the other steps, which pass @animate=null.
        navigator.forward(a("PageA") + "?@jump=true");
        idle();
        go(a("PageB") + "?@animate=null");
        assertEquals(2, navigator.getPageStack().size());
        // Two pages remain with PageA below PageB, so the plain page was dropped by the jump.
        assertTrue(navigator.getTopPage(1) instanceof PageA);
    }

    @Test
    public void flyAnimationFromAViewOutsideANavigatorDoesNothing() {
        View start = new View(navigator.getContext());
        View end = new View(navigator.getContext());
        start.layout(0, 0, 10, 10);
        end.layout(0, 0, 10, 10);
        // Neither view is inside a navigator; the test passes as long as this call throws nothing.
        FlyDirectAnimation.animate(start, end);
    }

    @Test
    public void lazyLayoutLoadsOneInnerViewAgainAfterClear() {
        final Context context = navigator.getContext();
        DMLazyLoadFrameLayout lazy = new DMLazyLoadFrameLayout(context);
        lazy.setViewLoader(new DMLazyLoadFrameLayout.ViewLoader() {
            @Override
            public View loadView() {
                return new View(context);
            }
        });
        Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Drawing is expected to load the inner view through the loader.
        lazy.draw(canvas);
        View first = lazy.getInnerView();
        lazy.clear();
        // After clear, drawing again must load a fresh inner view and keep a single child.
        lazy.draw(canvas);
        assertEquals(1, lazy.getChildCount());
        assertTrue(lazy.getChildAt(0) == lazy.getInnerView() && lazy.getInnerView() != first);
    }

    @Test
    public void magicScrollViewAwayFromTheParentsCornerKeepsItsSize() {
        DMMagicScrollView view = new DMMagicScrollView(navigator.getContext());
        view.setMagicScrollHandler(new DMMagicScrollView.DMMagicScrollHandler() {
            @Override
            public void setupLeftState(DMMagicScrollView holdView) {
            }

            @Override
            public void setupRightState(DMMagicScrollView holdView) {
            }

            @Override
            public void onUpdateScrollRate(float scrollRate) {
            }
        });
        // The layout spans 100..500 by 50..450, so 400 by 400 is the size left unchanged.
        view.layout(100, 50, 500, 450);
        assertEquals(400, view.getWidth());
        assertEquals(400, view.getHeight());
    }

    @Test
    public void viewPagerLayoutKeepsFullWidthPagesAtTheCurrentOffset() {
        DMViewPager pager = new DMViewPager(navigator.getContext());
        pager.addView(new View(navigator.getContext()));
        pager.addView(new View(navigator.getContext()));
        // Two pages 100 wide; an offset of -100 should put page 1 at 1*100 - 100 = 0, even after a
        // relayout with a new height.
        pager.layout(0, 0, 100, 200);
        pager.setOffsetX(-100);
        pager.layout(0, 0, 100, 300);
        assertEquals(0, pager.getChildAt(1).getLeft());
        assertEquals(100, pager.getChildAt(1).getRight());
    }

    @Test
    public void callbackWithNoParamsReachesThePageCallback() {
        final Map<String, String>[] got = new Map[1];
        navigator.forward(a("PageA"), new PageCallback() {
            @Override
            public void callback(Map<String, String> params) {
                got[0] = params;
            }
        });
        idle();
        // An empty query string must still call back, with an empty map rather than null.
        navigator.callback("");
        assertTrue(got[0].isEmpty());
    }

    @Test
    public void animatedForwardCompletesWhenTheNextNavigationCancelsIt() {
        go(a("PageA"));
        events.clear();
        // No @animate=null, so this forward to PageB animates.
        navigator.forward(a("PageB"));
        idle();
        // This non-animated forward comes while PageB's animation may still be running. It must
        // complete that step first, firing A.didHide and B.didShow, and then stack its own page as
        // the third.
        go(a("PageA") + "?@animate=null");
        assertTrue(events.contains("A.didHide") && events.contains("B.didShow"));
        assertEquals(3, navigator.getPageStack().size());
        assertTrue(!navigator.isPageAnimating());
    }

    @Test
    public void replaceWithALinkOnlyInTheQueryLeavesTheStack() {
        go(a("PageA") + "?title=only");
        navigator.replace("PageB?next=" + a("PageB"), null, null);
        idle();
        assertEquals(1, navigator.getPageStack().size());
        assertEquals("only", ((PageA) navigator.getTopPage()).title);
    }
}
