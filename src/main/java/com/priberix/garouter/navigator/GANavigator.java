/*
 * Hosts a stack of page views inside one FrameLayout and moves between them by URL. Public calls
 * hop to the main looper. Then forward, replace, jump and the backward variants decode the URL,
 * apply redirects, resolve a page class and instance through resolvePage, and push or pop
 * PageHolder entries on pageStack. They either swap the visible view at once or hand both views to
 * a GAPageAnimate, whose completion runnable finishes the stack changes. pageFlowStack marks
 * holders that popFlow and the pop and clear flags return to, and pages leaving the stack go
 * through putToCache, which keeps them for reuse or destroys them. The page, protocol, redirect
 * and animation registries are static and shared by every instance.
 */
package com.priberix.garouter.navigator;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.priberix.gacommon.base.GAReflectUtils;
import com.priberix.gacommon.base.ThreadUtils;
import com.priberix.gacommon.base.UrlDecoder;
import com.priberix.gacommon.base.UrlInfo;
import com.priberix.gacommon.common.PageCallback;
import com.priberix.gacommon.log.GALog;
import com.priberix.garouter.protocol.GAPageAnimate;
import com.priberix.garouter.protocol.GAPageAware;
import com.priberix.garouter.protocol.GAPageLifeCircle;
import com.priberix.garouter.protocol.GAPageRedirect;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The visible child is the top page of pageStack; while an animation runs both pages are children,
 * and interceptTouch keeps touches from reaching them.
 */
public class GANavigator extends FrameLayout {
    protected static GALog logger = new GALog(GANavigator.class);

    /**
     * Set by init to the most recently constructed navigator; getInstance returns null until one
     * has been constructed.
     */
    private static GANavigator mInstance;
    /**
     * Holders ordered bottom to top: index size-1 is the visible page, read through
     * getTopPageHolder.
     */
    private ArrayList<PageHolder> pageStack = new ArrayList<>();
    /**
     * Subset of pageStack holders that mark where a flow began; its last entry is the target of
     * popFlow, the "pop" flag and goWithClearPush, and an entry is dropped when its holder is
     * popped or replaced.
     */
    private ArrayList<PageHolder> pageFlowStack = new ArrayList<>();
    /**
     * Pages kept for reuse, keyed by class, so it holds at most one instance per class; LruCache
     * counts each entry as 1 by default, so the limit is 12 classes.
     */
    private LruCache<Class, View> pageCache = new LruCache<>(12);
    private NavigatorListener navigatorListener;

    /**
     * pageAnimation holds an animation that is set but not yet started; performPageAnimation moves
     * it into pageAnimationRunning, which is what cancelCurrentAnimation cancels.
     */
    private GAPageAnimate pageAnimation;
    private GAPageAnimate pageAnimationRunning;
    /**
     * The two pages of the current animation; the completion runnable reads them and resets both
     * to null.
     */
    private View pageAnimationFrom;
    private View pageAnimationTo;
    /**
     * One of the pageAnimationForwardConstant values, set by the caller and read in the completion
     * runnable to choose forward or backward lifecycle calls and the matching stack cleanup.
     */
    private int pageAnimationForward;

    /**
     * Static registries shared by all navigator instances; page and protocol keys are stored
     * lower-cased, redirect keys exactly as given.
     */
    private static HashMap<String, Class<? extends View>> pageRegistry = new HashMap<>();
    private static HashMap<String, Class<? extends GAPageAnimate>> pageAnimationRegistry = new HashMap<>();
    private static HashMap<String, String> redirectRegistry = new HashMap<>();
    private static HashMap<String, Class> pageProtocol = new HashMap<>();
    /**
     * Global hook applied to forward, replace and replaceStateUrl before any other processing; it
     * may rewrite the URL, and an empty result cancels the navigation.
     */
    private static GAPageRedirect gaPageRedirect;

    public GANavigator(Context context) {
        super(context);
        init();
    }

    public GANavigator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Every constructor routes here, so the static instance is replaced by whichever navigator was
     * built last.
     */
    private void init() {
        mInstance = this;
        GALog.config(getContext());
    }

    public static GANavigator getInstance(){
        return  mInstance;
    }

    /**
     * Returns the live map, so changes made by a caller take effect in resolvePage directly.
     */
    public static HashMap<String, Class<? extends View>> getPageRegistry() {
        return pageRegistry;
    }

    public static HashMap<String, String> getRedirectRegistry() {
        return redirectRegistry;
    }

    public NavigatorListener getNavigatorListener() {
        return navigatorListener;
    }

    public void setNavigatorListener(NavigatorListener navigatorListener) {
        this.navigatorListener = navigatorListener;
    }

    public ArrayList<PageHolder> getPageStack() {
        return pageStack;
    }

    /**
     * Hooks the navigator consults during navigation; each call site checks navigatorListener for
     * null, so a navigator works without one.
     */
    public interface NavigatorListener {
        /**
         * Returning false cancels a forward or replace after redirects are applied and before any
         * page is created or the stack changes.
         */
        boolean shouldForwardTo(String url, UrlInfo urlInfo);

        /**
         * Called when no page instance or no animation can be resolved for a URL, after which the
         * navigation is abandoned.
         */
        void canNotForward(String url);

        /**
         * Called with the new top page's URL before the transition; onPageDidChangedTo follows
         * once it has finished, and both fire only for GAPageAware pages.
         */
        void onPageWillChangeTo(String pageurl);

        void onPageDidChangedTo(String pageurl);

        /**
         * Consulted first in resolvePage with urlInfo.urlOrigin; a non-null class takes priority
         * over the protocol and page registries.
         */
        Class shouldOverridePageClass(String url);

        /**
         * 定制缓存
         */
        boolean shouldCacheAppPage(String url);

        /**
         * Receives the current top page and the new or reused instance, before URL params are
         * applied to it by reflection.
         */
        void initPageArguments(View pagefrom, View pageto);
    }


    /**
     * Keeps only the holder whose instance equals page, sends every other page to putToCache and
     * empties the flow stack; if page is not in the stack, pageStack ends empty.
     */
    public void clearPageStacks(View page) {
        PageHolder pageHolder = null;
        for (PageHolder holder : pageStack) {
            if (holder.pageInstance.equals(page)) {
                pageHolder = holder;
            } else {
                putToCache(holder.pageInstance);
            }
        }
        pageFlowStack.clear();
        pageStack.clear();
        if (pageHolder != null) {
            pageStack.add(pageHolder);
        }

    }

    /**
     * 注册页面
     * <p/>
     * 注册key=页面名称/页面的类名,value=页面类对象
     *
     * @param pageName    key
     * @param pageClass   页面类对象
     */
    public static void registAppPage(String pageName, Class<? extends View> pageClass) {
        // The key is lower-cased and resolvePage lower-cases pageName too, so registering "Home"
        // matches app URLs whose pageName is "home" or "HOME".
        pageRegistry.put(pageName.toLowerCase(), pageClass);
    }

    public static void registAppPage(Class<? extends View> pageClass) {
        // Keyed by simple class name, so two classes with the same simple name in different
        // packages overwrite each other's entry.
        pageRegistry.put(pageClass.getSimpleName().toLowerCase(), pageClass);
    }

    /**
     * A protocol mapped here sends every URL with that protocol to one page class, whatever its
     * pageName.
     */
    public void registAppProtocol(String protocol, Class pageClass) {
        pageProtocol.put(protocol.toLowerCase(), pageClass);
    }


    public Class getAppPocotol(String procotol) {
        return pageProtocol.get(procotol.toLowerCase());
    }

    /**
     * 注册 全局重定向事件
     *
     * @param gaPageRedirect
     */
    public static void registRedirectManager(GAPageRedirect gaPageRedirect) {
        // Static, so one handler serves all navigators; passing null turns the global redirect
        // off.
        GANavigator.gaPageRedirect = gaPageRedirect;
    }


    public static GAPageRedirect getRedirectManager(){
        return gaPageRedirect;
    }
    /**
     * 注册重定向
     *
     * @param fromurl
     * @param tourl
     */
    public static void registRedirect(String fromurl, String tourl) {
        // Keys are matched exactly against urlInfo.urlPath in forward and replace, with no
        // lower-casing.
        redirectRegistry.put(fromurl, tourl);
    }

    /**
     * Entries are read back as String keys and values in forward and replace, so the map must hold
     * only strings.
     */
    public static void registRedirect(HashMap fromUrlMaps) {
        redirectRegistry.putAll(fromUrlMaps);
    }

    public void forward(String url) {
        forward(url, null, null);
    }

    public void forward(String url, Map<String, Object> pageContextParams) {
        forward(url, null, pageContextParams);
    }

    public void forward(final String url, PageCallback callback) {
        forward(url, callback, null);
    }

    /**
     * From a background thread the work is posted to the UI thread and runs after this returns; on
     * the main thread it runs synchronously. Only exceptions thrown before this method returns are
     * caught and logged.
     */
    public void forward(final String url, final PageCallback callback, final Map<String, Object> pageContextParams) {
        try {

            if (Looper.myLooper() != Looper.getMainLooper()) {
                ThreadUtils.postOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        forwardOnMainThread(url, callback, pageContextParams);
                    }
                });

            } else {
                forwardOnMainThread(url, callback, pageContextParams);
            }
        } catch (Exception e) {
            logger.error("forward error : " + e.getMessage());

        }
    }

    /**
     * Steps in order: global redirect, registry redirect, listener veto, jump short-circuit, page
     * and animation resolution, optional flow pop and push, stack push, then an immediate or
     * animated view swap.
     */
    private void forwardOnMainThread(String url, PageCallback callback, Map<String, Object> pageContextParams) {
        if (gaPageRedirect != null) {
            url = gaPageRedirect.pageRedirectForUrl(url, pageContextParams);
        }
        logger.debug("recive forward request url:%s", url);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        // Stops a running animation before the stack is read, so this transition starts from the
        // current pageStack rather than racing the old one.
        cancelCurrentAnimation();

        UrlInfo urlInfo = UrlDecoder.decodeUrl(url);

        logger.debug("decode UrlInfo :\n%s", urlInfo);

        if (redirectRegistry.containsKey(urlInfo.urlPath)) {
            String newFromUrl = redirectRegistry.get(urlInfo.urlPath);
            String backUrl = url.substring(urlInfo.urlPath.length());
            if (newFromUrl.contains("#") && newFromUrl.startsWith("http")) { //对包含  #  的H5地址解析
                String h5path = newFromUrl.substring(newFromUrl.indexOf("#") + 1);
                if (backUrl.length() > 1 && (backUrl.startsWith("?") || backUrl.startsWith(":"))) {
                    if (h5path.contains(":")) { // 多参的情况
                        backUrl = "&" + backUrl.substring(1);
                    } else {
                        backUrl = ":" + backUrl.substring(1);
                    }
                }
            } else if (backUrl.length() > 1 && (backUrl.startsWith(":") || backUrl.startsWith("?"))) { //对原生地址的解析
                if (newFromUrl.contains("?")) { // 多参的情况
                    backUrl = "&" + backUrl.substring(1);
                } else {
                    backUrl = "?" + backUrl.substring(1);
                }
            }
            String redirectUrl = newFromUrl + backUrl;
            // The joined URL is decoded again, so later steps see the target's protocol, pageName
            // and the merged params.
            urlInfo = UrlDecoder.decodeUrl(redirectUrl);
            logger.debug("redirect url '%s' to '%s'", url, redirectUrl);
            url = redirectUrl;
        }
        // Attached before the listener veto, so shouldForwardTo already sees the callback.
        urlInfo.callback = callback;
        if (navigatorListener != null) {
            if (!navigatorListener.shouldForwardTo(url, urlInfo)) {
                logger.debug("should not forward to '%s' according to navigatorListener: %s",
                        url,
                        navigatorListener.getClass());
                return;
            }
        }
        // Jump bypasses the position, flow and replace handling below and decodes the URL again
        // itself.
        if (isJumpEnable(urlInfo)) {
            logger.debug("try jump to '%s'", url);
            //jump to new page with animation
            jump(url, callback, pageContextParams);
            return;
        }

        // Recorded before the new holder is pushed; it leaves pageStack only after the swap,
        // either below or in the animation completion.
        if (isReplaceEnable(urlInfo)) {
            replacePageHolder = getTopPageHolder();
        }

        View fromPage = getTopPage();
        if (null != fromPage && fromPage instanceof GAPageAware) {
            urlInfo.prePageUrl = ((GAPageAware) fromPage).getPageUrl();
        }

        // Positions are 1-based: with two pages stacked, the new page gets pagePos 3 and prePos 2.
        urlInfo.pagePos = pageStack.size() + 1;
        urlInfo.prePos = pageStack.size();

        urlInfo.pageContextParams = pageContextParams;


        // Resolved before the stack is touched, so a failure here leaves pageStack and
        // pageFlowStack unchanged.
        PageHolder pageHolder = resolvePage(urlInfo, callback);

        if (pageHolder == null || pageHolder.pageInstance == null) {
            logger.error("can not resolve page for url '%s'", url);
            if (navigatorListener != null) {
                navigatorListener.canNotForward(url);
            }
            return;
        }

        View toPage = pageHolder.pageInstance;
        //replace page after push new page

        GAPageAnimate animate;
        try {
            // resolveAnimation throws for an unknown animate key, and that case is reported
            // through canNotForward like an unresolved page.
            animate = resolveAnimation(urlInfo, true);
        } catch (Throwable e) {
            logger.error("can not resolve animation for url '%s'", url);
            if (navigatorListener != null) {
                navigatorListener.canNotForward(url);
            }
            return;
        }

        // The "pop" flag removes every holder above the latest flow mark and clears that mark, so
        // the new page lands directly above the flow holder; fromPage was captured earlier, so the
        // transition still starts from the page that was visible.
        if (isPopEnable(urlInfo)) {
            // pop until last in flow
            PageHolder lastFlowPageHolder = getTopFlowPageHolder(0);
            if (lastFlowPageHolder == null) {
                return;
            }
            popPageFromStackTo(lastFlowPageHolder.pageInstance);
        }

        //push flow if necessary
        if (isPushEnable(urlInfo)) {
            // Runs synchronously because this is the main thread; it marks the current top (the
            // page being left, or the flow holder after a pop) before the new holder is pushed.
            pushFlow();
        }

        // Pushed before the lifecycle callbacks, so getTopPage inside them already returns the new
        // page.
        pageStack.add(pageHolder);
        if (fromPage != null && fromPage instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) fromPage).onPageWillBeHidden();
            ((GAPageLifeCircle) fromPage).onPageWillForwardFromMe();
        }
        if (toPage != null && toPage instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) toPage).onPageWillBeShown();
            ((GAPageLifeCircle) toPage).onPageWillForwardToMe();
        }
        if (navigatorListener != null && toPage instanceof GAPageAware) {
            navigatorListener.onPageWillChangeTo(((GAPageAware) toPage).getPageUrl());
        }

        // The animated path defers the did callbacks and the replace cleanup to the completion
        // runnable in performPageAnimation.
        if (fromPage != null && toPage != null && animate != null) {
            //need animation
            if (isReplaceEnable(urlInfo))
                pageAnimationForward = pageAnimationForwardConstant.replace;
            else
                pageAnimationForward = pageAnimationForwardConstant.forward;
            pageAnimation = animate;
            // A from page left set by an animation whose completion has not run is kept, so that
            // page is the one removed when the new animation ends.
            if (pageAnimationFrom == null) {
                pageAnimationFrom = fromPage;
            }
            pageAnimationTo = toPage;
            // Set before starting so touches are intercepted from the first frame of the
            // animation.
            interceptTouch = true;
            performPageAnimation(true);
        } else {
            //no animation
            removeAllViews();

            // removeAllViews has just detached every child, so toPage is the only page left
            // attached.
            addPageToTree(toPage);

            if (isReplaceEnable(urlInfo)) {
                if (replacePageHolder != null) {

                    putToCache(replacePageHolder.pageInstance);
                    // If the replaced holder marked a flow start, the mark moves to the holder
                    // just below it. Example: pageStack [A,B,C] with flow [B], replacing B: pre is
                    // A, flow becomes [A] and pageStack becomes [A,C].
                    if (pageFlowStack.contains(replacePageHolder)) {
                        int index = pageStack.indexOf(replacePageHolder);
                        if (index >= 1) {
                            PageHolder pre = pageStack.get(index - 1);
                            if (!pageFlowStack.contains(pre)) {
                                pageFlowStack.add(pre);
                            }
                        }
                        pageFlowStack.remove(replacePageHolder);
                    }
                    pageStack.remove(replacePageHolder);
                }
                // Cleared so a later animation completion does not act on this holder a second
                // time.
                replacePageHolder = null;

            }
            if (fromPage != null && fromPage instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) fromPage).onPageDidHidden();
                ((GAPageLifeCircle) fromPage).onPageDidForwardFromMe();
            }

            // onPageDidLoad is sent on every forward without animation, including to pages taken
            // from the cache.
            if (toPage != null && toPage instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) toPage).onPageDidShown();
                ((GAPageLifeCircle) toPage).onPageDidForwardToMe();
                ((GAPageLifeCircle) toPage).onPageDidLoad();
            }

            if (navigatorListener != null && toPage instanceof GAPageAware) {
                navigatorListener.onPageDidChangedTo(((GAPageAware) toPage).getPageUrl());
            }
        }

    }


    /**
     * Replaces the top page instead of stacking above it; same thread hop as forward, but without
     * the surrounding catch.
     */
    public void replace(final String url, final PageCallback pageCallback, final Map<String, Object> pageContextParams) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    replaceOnMainThread(url, pageCallback, pageContextParams);
                }
            });

        } else {
            replaceOnMainThread(url, pageCallback, pageContextParams);
        }
    }

    /**
     * Shared by forward with the replace flag, by replace and by the animation completion; it
     * holds the holder to drop once the new page is shown.
     */
    PageHolder replacePageHolder = null;

    /**
     * Same pipeline as forwardOnMainThread, but it requires a current top page and ignores the pop
     * and push flags.
     */
    private void replaceOnMainThread(String url, PageCallback pageCallback, Map<String, Object> pageContextParams) {

        if (gaPageRedirect != null) {
            url = gaPageRedirect.pageRedirectForUrl(url, pageContextParams);
        }
        logger.debug("recive replace request url:%s", url);

        if (TextUtils.isEmpty(url)) {
            return;
        }

        cancelCurrentAnimation();

        UrlInfo urlInfo = UrlDecoder.decodeUrl(url);

        PageHolder fromPageHolder = getTopPageHolder();

        // With an empty stack there is nothing to replace, so the call ends before the redirect
        // registry and the listener are consulted.
        if (null == fromPageHolder) {
            return;
        }

        View fromPage = fromPageHolder.pageInstance;
        logger.debug("decode UrlInfo :\n%s", urlInfo);

        String fromUrl = urlInfo.urlPath;

        if (redirectRegistry.containsKey(fromUrl)) {
            String newFromUrl = redirectRegistry.get(urlInfo.urlPath);
            String backUrl = url.substring(urlInfo.urlPath.length());
            if (newFromUrl.contains("#") && newFromUrl.startsWith("http")) { //对包含  #  的H5地址解析
                String h5path = newFromUrl.substring(newFromUrl.indexOf("#") + 1);
                if (backUrl.length() > 1 && (backUrl.startsWith("?") || backUrl.startsWith(":"))) {
                    if (h5path.contains(":")) { // 多参的情况
                        backUrl = "&" + backUrl.substring(1);
                    } else {
                        backUrl = ":" + backUrl.substring(1);
                    }
                }
            } else if (backUrl.length() > 1 && (backUrl.startsWith(":") || backUrl.startsWith("?"))) { //对原生地址的解析
                if (newFromUrl.contains("?")) { // 多参的情况
                    backUrl = "&" + backUrl.substring(1);
                } else {
                    backUrl = "?" + backUrl.substring(1);
                }
            }

            String redirectUrl = newFromUrl + backUrl;
            urlInfo = UrlDecoder.decodeUrl(redirectUrl);
            logger.debug("redirect url '%s' to '%s'", url, redirectUrl);
            url = redirectUrl;
        }

        urlInfo.callback = pageCallback;

        if (navigatorListener != null) {
            if (!navigatorListener.shouldForwardTo(url, urlInfo)) {
                logger.debug("should not forward to '%s' according to navigatorListener: %s",
                        url,
                        navigatorListener.getClass());
                return;
            }
        }

        if (isJumpEnable(urlInfo)) {
            logger.debug("try jump to '%s'", url);
            //jump to new page with animation
            jump(url, pageCallback, pageContextParams);
            return;
        }
        urlInfo.pageContextParams = pageContextParams;


        if (fromPage != null && fromPage instanceof GAPageAware) {
            urlInfo.prePageUrl = ((GAPageAware) fromPage).getPageUrl();
        }

        urlInfo.pagePos = pageStack.size() + 1;
        urlInfo.prePos = pageStack.size();

        // The new page inherits the replaced page's positions. Example: replacing a page with
        // pagePos 3 and prePos 2 gives the new page 3 and 2, not 4 and 3.
        if (null != fromPage && fromPage instanceof GAPageAware) {
            GAPageAware pageAware = (GAPageAware) fromPage;
            urlInfo.prePos = pageAware.getPrepos();
            urlInfo.pagePos = pageAware.getPagePos();
        }

        // This holds whenever this point is reached, since fromPageHolder came from a non-empty
        // stack.
        if (pageStack != null && pageStack.size() > 0) {
            replacePageHolder = fromPageHolder;
        }

        urlInfo.pageContextParams = pageContextParams;

        PageHolder pageHolder = resolvePage(urlInfo, pageCallback);

        if (pageHolder == null || pageHolder.pageInstance == null) {
            logger.error("can not resolve page for url '%s'", url);
            if (navigatorListener != null) {
                navigatorListener.canNotForward(url);
            }
            return;
        }
        View toPage = pageHolder.pageInstance;

        GAPageAnimate animate;
        try {
            animate = resolveAnimation(urlInfo, true);
        } catch (Throwable e) {
            logger.error("can not resolve animation for url '%s'", url);
            if (navigatorListener != null) {
                navigatorListener.canNotForward(url);
            }
            return;
        }

        // Pushed above the replaced holder; until cleanup removes that holder, pageStack contains
        // both pages.
        pageStack.add(pageHolder);

        if (null != toPage && toPage instanceof GAPageAware) {
            ((GAPageAware) toPage).setPageContextsParams(pageContextParams);
        }

        //replace page after push new page

        if (fromPage != null && fromPage instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) fromPage).onPageWillForwardFromMe();
            ((GAPageLifeCircle) fromPage).onPageWillBeHidden();
        }
        if (toPage != null && toPage instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) toPage).onPageWillForwardToMe();
            ((GAPageLifeCircle) toPage).onPageWillBeShown();
        }
        if (navigatorListener != null && toPage instanceof GAPageAware) {
            navigatorListener.onPageWillChangeTo(((GAPageAware) toPage).getPageUrl());
        }

        // The animation ends through the replace branch of the completion runnable, which caches
        // the old page and moves its flow mark.
        if (fromPage != null && toPage != null && animate != null) {
            //need animation
            pageAnimationForward = pageAnimationForwardConstant.replace;
            pageAnimation = animate;
            if (pageAnimationFrom == null) {
                pageAnimationFrom = fromPage;
            }
            pageAnimationTo = toPage;
            interceptTouch = true;
            performPageAnimation(true);
        } else {
            removeAllViews();

            addPageToTree(toPage);

            // Same flow-mark transfer as in forward: the holder below the replaced one takes over
            // its mark before it leaves pageStack.
            if (replacePageHolder != null) {
                putToCache(replacePageHolder.pageInstance);

                if (pageFlowStack.contains(replacePageHolder)) {
                    int index = pageStack.indexOf(replacePageHolder);
                    if (index >= 1) {
                        PageHolder pre = pageStack.get(index - 1);
                        if (!pageFlowStack.contains(pre)) {
                            pageFlowStack.add(pre);
                        }
                    }
                    pageFlowStack.remove(replacePageHolder);
                }


                pageStack.remove(replacePageHolder);
            }


            if (fromPage != null && fromPage instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) fromPage).onPageDidForwardFromMe();
                ((GAPageLifeCircle) fromPage).onPageDidHidden();
            }

            if (toPage != null && toPage instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) toPage).onPageDidForwardToMe();
                ((GAPageLifeCircle) toPage).onPageDidLoad();
                ((GAPageLifeCircle) toPage).onPageDidShown();
            }
            if (navigatorListener != null && toPage instanceof GAPageAware) {
                navigatorListener.onPageDidChangedTo(((GAPageAware) toPage).getPageUrl());
            }

        }
    }

    public void backward() {
        backward(null);
    }

    public void backward(final String param) {
        backward(param, null);
    }


    public void backward(final String param, final Map<String, Object> pageContextsParams) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    backwardOnMainThread(param, pageContextsParams);
                }
            });
        } else {
            backwardOnMainThread(param, pageContextsParams);
        }
    }

    /**
     * Goes back exactly one page, from the top holder to the one below it.
     */
    private void backwardOnMainThread(String param, Map<String, Object> pageContextsParams) {
        cancelCurrentAnimation();

        backwardFromTo(getTopPageHolder(), getTopPageHolder(1), param, pageContextsParams);
    }

    /**
     * Shared backward routine for backward, backward(count), popFlow and goWithClearPush. The
     * target must be in pageStack, and the pages above it are popped only after the transition.
     */
    private void backwardFromTo(PageHolder fromPageHolder, PageHolder toPageHolder, String param, Map<String, Object> pageContextsParams) {

        logger.debug("backwardFromTo");
        // Reached when the stack is too shallow, for example backward() with a single page, or
        // popFlow with no flow mark.
        if (toPageHolder == null) {
            logger.error("can not backward anymore");
            return;
        }

        // param is a query string: its params go to the leaving page's callback, and its
        // frameworkParams may choose the animation.
        UrlInfo urlInfo = UrlDecoder.decodeParams(param);
        boolean replaceFlag = false;

        String replaceStateUrl = null;
        if (toPageHolder.pageInstance instanceof GAPageAware) {
            replaceStateUrl = ((GAPageAware) toPageHolder.pageInstance).getReplaceStateUrl();
        }
        // A target carrying replaceStateUrl is swapped for a fresh page from that URL at the same
        // index before going back. Example: stack [A,B,C] going back to B gives [A,B',C], and the
        // pop then leaves [A,B'].
        if (!TextUtils.isEmpty(replaceStateUrl)) {
            if (gaPageRedirect != null) {
                replaceStateUrl = gaPageRedirect.pageRedirectForUrl(replaceStateUrl, pageContextsParams);
            }
            if (TextUtils.isEmpty(replaceStateUrl)) {
                return;
            }
            UrlInfo replaceUrlInfo = UrlDecoder.decodeUrl(replaceStateUrl);
            if (null == replaceUrlInfo) {
                replaceUrlInfo = new UrlInfo();
            }
            // The new page keeps the old target's pagePos and is given the old holder's callback.
            replaceUrlInfo.pagePos = toPageHolder.pagePos;

            PageHolder replaceToPageHolder = resolvePage(replaceUrlInfo, toPageHolder.pageCallback);
            if (replaceToPageHolder == null || replaceToPageHolder.pageInstance == null) {
                logger.error("can not resolve page for url '%s'", replaceUrlInfo.url);
                if (navigatorListener != null) {
                    navigatorListener.canNotForward(replaceUrlInfo.url);
                }
                return;
            }

            // The index is read before removal, so the new holder is inserted back at the same
            // position.
            int pos = pageStack.indexOf(toPageHolder);


            if (pageFlowStack.contains(toPageHolder)) {
                pageFlowStack.remove(toPageHolder);
            }
            pageStack.remove(pos);
            putToCache(toPageHolder.pageInstance);
            pageStack.add(pos, replaceToPageHolder);
            toPageHolder = replaceToPageHolder;
            // replaceFlag makes the new page receive onPageDidLoad, directly below or through
            // pushInFirst in the animation.
            replaceFlag = true;

        }

        toPageHolder.pageContextsParams = pageContextsParams;
        if (toPageHolder.pageInstance instanceof GAPageAware) {
            ((GAPageAware) toPageHolder.pageInstance).setPageContextsParams(pageContextsParams);
        }

        // The target records the page it came back from as its previous page.
        toPageHolder.setPrePos(fromPageHolder.pagePos);
        toPageHolder.setPrePageUrl(fromPageHolder.pageUrl);
        View fromPage = fromPageHolder.pageInstance;
        View toPage = toPageHolder.pageInstance;

        GAPageAnimate animate;
        try {
            // forward=false makes "popright" the default animation.
            animate = resolveAnimation(urlInfo, false);
        } catch (Throwable e) {
            logger.error("can not resolve animation for backward");
            if (navigatorListener != null) {
                navigatorListener.canNotForward(urlInfo.url);
            }
            return;
        }

        // The leaving page's callback runs only when param decoded to at least one parameter.
        if (fromPage != null && fromPageHolder.pageCallback != null) {
            if (urlInfo != null && urlInfo.params != null && urlInfo.params.size() > 0) {
                fromPageHolder.pageCallback.callback(urlInfo.params);
            }
        }

        if (fromPage != null && fromPage instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) fromPage).onPageWillBeHidden();
            ((GAPageLifeCircle) fromPage).onPageWillBackwardFromMe();
        }

        if (toPage != null && toPage instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) toPage).onPageWillBeShown();
            ((GAPageLifeCircle) toPage).onPageWillBackwardToMe();
        }

        if (navigatorListener != null && toPage instanceof GAPageAware) {
            navigatorListener.onPageWillChangeTo(((GAPageAware) toPage).getPageUrl());
        }

        // The back animation adds the to page first and the from page last, so the leaving page
        // draws on top; the completion runnable pops the stack and calls pageReload.
        if (fromPage != null && toPage != null && animate != null) {
            //need animation
            pageAnimationForward = pageAnimationForwardConstant.back;
            pageAnimation = animate;
            if (pageAnimationFrom == null) {
                pageAnimationFrom = fromPage;
            }
            pageAnimationTo = toPage;
            interceptTouch = true;
            performPageAnimation(replaceFlag);
        } else {
            //no animation
            removeAllViews();
            addPageToTree(toPageHolder.pageInstance);

            if (fromPage != null && fromPage instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) fromPage).onPageDidHidden();
                ((GAPageLifeCircle) fromPage).onPageDidBackwardFromMe();
            }
            if (replaceFlag && toPage instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) toPage).onPageDidLoad();
            }

            if (toPage != null && toPage instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) toPage).onPageDidShown();
                ((GAPageLifeCircle) toPage).onPageDidBackwardToMe();
                ((GAPageLifeCircle) toPage).pageReload();
            }
            if (navigatorListener != null && toPage instanceof GAPageAware) {
                navigatorListener.onPageDidChangedTo(((GAPageAware) toPage).getPageUrl());
            }

            // Popped after the did callbacks, so code they run still sees the leaving page on top
            // of pageStack; each popped page is cached or destroyed.
            popPageFromStackTo(toPageHolder.pageInstance);

        }


    }


    /**
     * Sends decoded params to the top page's callback without leaving the page; a null decode
     * result sends an empty map.
     */
    public void callback(String params) {
        PageHolder currentHolder = getTopPageHolder();
        if (null == currentHolder) {
            return;
        }
        if (currentHolder.pageCallback != null) {
            UrlInfo urlInfo = UrlDecoder.decodeParams(params);
            currentHolder.pageCallback.callback(urlInfo == null ? new HashMap<String, String>() : urlInfo.params);
        }
    }


    public void backward(final int count, final String param) {
        this.backward(count, param, null);
    }

    public void backward(final int count, final String param, final Map<String, Object> pageContextsParams) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    backwardOnMainThread(count, param, pageContextsParams);
                }
            });
        } else {
            backwardOnMainThread(count, param, pageContextsParams);
        }
    }

    /**
     * Goes back count pages: with stack [A,B,C], count 2 targets A and pops B and C, while count 3
     * or more finds no target and returns with no change.
     */
    public void backwardOnMainThread(int count, String param, Map<String, Object> pageContextsParams) {
        if (count <= 0) {
            return;
        }
        PageHolder originTop = getTopPageHolder();
        PageHolder to = getTopPageHolder(count);
        if (to == null) {
            logger.debug("Navigator can not backward due to empty page stack");
            return;
        }
        logger.debug("Navigator will backward with return param :" + param);
        backwardFromTo(originTop, to, param, pageContextsParams);
    }

    public View getTopFlowPage(int index) {
        PageHolder holder = getTopFlowPageHolder(index);
        if (holder == null) {
            return null;
        }
        return holder.pageInstance;
    }

    /**
     * Index 0 is the most recent flow mark. Example: with 2 marks, index 1 returns get(0) and
     * index 2 returns null.
     */
    public PageHolder getTopFlowPageHolder(int index) {
        if (pageFlowStack.size() < index + 1) {
            return null;
        }
        return pageFlowStack.get(pageFlowStack.size() - index - 1);
    }

    public void pushFlow() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    pushFlowMainThread();
                }
            });
        } else {
            pushFlowMainThread();
        }
    }

    /**
     * Marks the current top holder as a flow start; a holder that is already marked is not added
     * twice.
     */
    private void pushFlowMainThread() {
        logger.debug("pushFlow");
        PageHolder holder = getTopPageHolder(0);
        if (holder == null) {
            return;
        }
        if (!pageFlowStack.contains(holder))
            pageFlowStack.add(holder);

    }

    public void popFlow(String params) {
        popFlow(params, null);
    }

    public void popFlow(final String params, final Map<String, Object> pageContextsParams) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    popFlowOnMainThread(params, pageContextsParams);
                }
            });
        } else {
            popFlowOnMainThread(params, pageContextsParams);
        }
    }

    /**
     * Goes back to the latest flow mark; with no mark, backwardFromTo receives null and only logs.
     */
    private void popFlowOnMainThread(String params, Map<String, Object> pageContextsParams) {
        cancelCurrentAnimation();
        backwardFromTo(getTopPageHolder(), getTopFlowPageHolder(0), params, pageContextsParams);
    }

    public void goWithClearPush(final String pageMethod) {
        goWithClearPush(pageMethod, null, null, null);
    }

    public void goWithClearPush(final String pageMethod, final Map<String, Object> pageContextsParams) {
        goWithClearPush(pageMethod, null, pageContextsParams, null);
    }


    public void goWithClearPush(final String pageMethod, final String url) {
        goWithClearPush(pageMethod, url, null, null);
    }

    public void goWithClearPush(final String pageMethod, final String url, final Map<String, Object> pageContextsParams) {
        goWithClearPush(pageMethod, url, pageContextsParams, null);
    }
    public void goWithClearPush(final String pageMethod, final String url, final PageCallback callback) {
        goWithClearPush(pageMethod, url, null, callback);
    }


    public void goWithClearPush(final String pageMethod, final String url, final Map<String, Object> pageContextsParams, final PageCallback pageCallback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    goWithClearPushOnMainThread(pageMethod, url, pageContextsParams, pageCallback);
                }
            });
        } else {
            goWithClearPushOnMainThread(pageMethod, url, pageContextsParams, pageCallback);
        }
    }

    /**
     * "forward" and "replace" first cut the stack back to the latest flow mark and then navigate;
     * "backward" goes back to that mark with the usual transition; any other value does nothing.
     */
    private void goWithClearPushOnMainThread(String pageMethod, String url, Map<String, Object> pageContextsParams, PageCallback pageCallback) {
        if ("forward".equals(pageMethod)) {
            PageHolder lastFlowPageHolder = getTopFlowPageHolder(0);
            if (lastFlowPageHolder == null) {
                return;
            }
            // The stack is cut back before forward runs, so forward treats the flow page as its
            // from page; the view still on screen is detached when the swap happens.
            popPageFromStackTo(lastFlowPageHolder.pageInstance);
            forward(url, pageCallback, pageContextsParams);
        } else if ("backward".equals(pageMethod)) {
            popFlow(null, pageContextsParams);
        } else if ("replace".equals(pageMethod)) {
            PageHolder lastFlowPageHolder = getTopFlowPageHolder(0);
            if (lastFlowPageHolder == null) {
                return;
            }
            popPageFromStackTo(lastFlowPageHolder.pageInstance);
            // replace then replaces the flow holder itself, since it is now the top of the stack.
            replace(url, pageCallback, pageContextsParams);
        }

    }

    public void rollup() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadUtils.postOnUIThread(new Runnable() {
                @Override
                public void run() {
                    rollupOnMainThread();
                }
            });
        } else {
            rollupOnMainThread();
        }
    }

    /**
     * Only a GAPageAware top page is told; with an empty stack nothing happens.
     */
    private void rollupOnMainThread() {
        View topPage = getTopPage();
        if (null != topPage && topPage instanceof GAPageAware) {
            ((GAPageAware) topPage).onRollup();
        }
    }


    //////////////////////////////
    // private functions
    //////////////////////////////

    private PageHolder resolvePage(UrlInfo urlInfo, PageCallback callback) {
        // Class lookup order: listener override, protocol registry, then for "app" URLs the page
        // registry by lower-cased pageName, and finally pageName as a fully qualified class name
        // that must be both a View and GAPageAware.
        String url = urlInfo.urlOrigin;
        PageHolder resolvedPage = null;

        View fromPage = getTopPage();

        Class clazz = null;

        if (navigatorListener != null) {
            clazz = navigatorListener.shouldOverridePageClass(url);
        }

        // Checked after the listener override, so a URL without a protocol or pageName fails even
        // when the listener returned a class.
        if (TextUtils.isEmpty(urlInfo.protocol) || TextUtils.isEmpty(urlInfo.pageName)) {
            logger.error("error protocol or pageName= null");
            return null;
        }

        if (clazz == null) {

            clazz = pageProtocol.get(urlInfo.protocol.toLowerCase());
        }

        if (clazz == null && "app".equals(urlInfo.protocol)) {

            clazz = pageRegistry.get(urlInfo.pageName.toLowerCase());

            if (clazz == null) {
                try {
                    // Passing false loads the class without running its static initializers until
                    // it is instantiated.
                    Class<?> namedClass = Class.forName(urlInfo.pageName, false, GANavigator.class.getClassLoader());
                    if (!View.class.isAssignableFrom(namedClass) || !GAPageAware.class.isAssignableFrom(namedClass)) {
                        logger.debug("Cannot resolve Page for url:" + url);
                        return null;
                    }
                    clazz = namedClass;
                } catch (ClassNotFoundException e) {
                    logger.debug("Cannot resolve Page for url:" + url);
                    return null;
                }
            }
        }
        if (clazz != null) {

            try {

                boolean reuse = false;
                View newPageInstance;
                // A cached instance is reused when the listener allows caching for this url;
                // otherwise a new one is built through a public (Context) constructor, and its
                // absence ends in the catch with a null result.
                newPageInstance = getResusePageInstance(clazz, url);

                if (newPageInstance == null) {
                    Constructor<? extends View> constructor = clazz.getConstructor(new Class[]{Context.class});
                    newPageInstance = constructor.newInstance(getContext());
                } else {
                    reuse = true;

                    // A reused page may still be attached to a parent; it is detached so
                    // addPageToTree can add it to this navigator.
                    ViewParent vp = newPageInstance.getParent();
                    if (vp != null) {
                        ((ViewGroup) vp).removeView(newPageInstance);  //如果Page之前已经加载过到View树上，那么去掉
                    }
                }

                if (newPageInstance != null) {


                    if (navigatorListener != null) {
                        navigatorListener.initPageArguments(fromPage, newPageInstance);
                    }
                    // Before the navigator is laid out its size is 0, so the display size is used
                    // instead. Example: on a 1080x1920 display with an unlaid navigator, the page
                    // is measured and laid out at 1080x1920.
                    int width = getWidth();
                    int height = getHeight();
                    if (width <= 0 || height <= 0) {
                        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                        width = displayMetrics.widthPixels;
                        height = displayMetrics.heightPixels;
                    }
                    // Measured and laid out up front, so the page has its final size before it is
                    // attached or animated.
                    newPageInstance.measure(
                            View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
                    newPageInstance.layout(0, 0, width, height);

                    // Each param whose value is non-empty and not "null" in any case is assigned
                    // by reflection to a property of the same name; the outcome is only logged, so
                    // unmatched names are skipped.
                    for (Map.Entry<String, String> entry : urlInfo.params.entrySet()) {

                        String name = entry.getKey();
                        String val = entry.getValue();

                        if (!TextUtils.isEmpty(val) && !"null".equalsIgnoreCase(val)) {

                            boolean succ = GAReflectUtils.setBasicPropertyValue(newPageInstance, name, val);

                            logger.debug("set " + name + "=" + val + " ---->" + succ);
                        }
                    }
                    if (newPageInstance instanceof GAPageAware) {
                        ((GAPageAware) newPageInstance).setNavigator(this);
                    }

                    // prepareNewPage casts to GAPageAware without a check, so a class from the
                    // listener or the protocol registry that is not GAPageAware ends in the catch
                    // below.
                    resolvedPage = prepareNewPage(newPageInstance, urlInfo, callback);
                    // onPageInit runs only for newly constructed pages, not for pages taken from
                    // the cache.
                    if (reuse != true) {
                        if (newPageInstance instanceof GAPageLifeCircle) {
                            ((GAPageLifeCircle) newPageInstance).onPageInit();
                        }
                    }
                }

            } catch (Throwable e) {
                // Any failure in construction, reflection or the listener hook turns into a null
                // result, which callers report through canNotForward.
                e.printStackTrace();
                Throwable cause = e.getCause();
                if (cause != null) {
                    cause.printStackTrace();
                }
                logger.debug("init page failed due to expection for url:" + url);
                return null;
            }
        }

        return resolvedPage;
    }

    /**
     * Copies the decoded URL data both into a new holder and onto the page, so stack logic reads
     * the holder while the page reads its own fields.
     */
    private PageHolder prepareNewPage(View newPageInstance, UrlInfo info, PageCallback pageCallback) {
        logger.debug("prepare page : %s", ((newPageInstance == null) ? null : newPageInstance.getClass()));
        PageHolder holder = new PageHolder();
        holder.pageInstance = newPageInstance;
        holder.pageUrl = info.url;
        holder.pageCallback = pageCallback;
        holder.pageParams = info.params;
        holder.frameworkParams = info.frameworkParams;
        holder.pageContextsParams = info.pageContextParams;
        holder.prePos = info.prePos;
        holder.prePageUrl = info.prePageUrl;
        holder.pagePos = info.pagePos;


        ((GAPageAware) newPageInstance).setPageUrl(info.url);
        ((GAPageAware) newPageInstance).setPageName(info.pageName);
        ((GAPageAware) newPageInstance).setPageParams(info.params);
        ((GAPageAware) newPageInstance).setFrameworkParams(info.frameworkParams);
        ((GAPageAware) newPageInstance).setPageContextsParams(info.pageContextParams);
        ((GAPageAware) newPageInstance).setPageCallback(pageCallback);
        ((GAPageAware) newPageInstance).setPrePageUrl(info.prePageUrl);
        ((GAPageAware) newPageInstance).setPagePos(info.pagePos);
        ((GAPageAware) newPageInstance).setPrepos(info.prePos);

        // replaceStateUrl comes from the plain params; when there are no params neither branch
        // runs, and a reused page keeps its earlier value.
        if (info.params != null && info.params.size() > 0) {
            String replaceStateUrl = info.params.get("replaceStateUrl");
            if (replaceStateUrl != null) {
                ((GAPageAware) newPageInstance).setReplaceStateUrl(replaceStateUrl);
            } else {
                ((GAPageAware) newPageInstance).setReplaceStateUrl(null);
            }

        }
        return holder;
    }

    /**
     * The key comes from the "animate" framework param, defaulting to "pushleft" going forward and
     * "popright" going back; the string "null" turns animation off. A key missing from
     * pageAnimationRegistry leaves clazz null, and that failure surfaces as the RuntimeException.
     * Each call builds a new instance.
     */
    private GAPageAnimate resolveAnimation(UrlInfo info, boolean forward) {
        String animateKey = null;
        if (info != null) {
            animateKey = info.frameworkParams.get("animate");
        }
        if (animateKey == null) {
            if (forward)
                animateKey = "pushleft";
            else
                animateKey = "popright";
        }
        logger.debug("animateKey is:" + animateKey);

        if ("null".equals(animateKey)) {
            return null;
        }

        Class clazz = pageAnimationRegistry.get(animateKey);
        try {
            return (GAPageAnimate) clazz.newInstance();
        } catch (Throwable e) {
        }
        throw new RuntimeException("Can not resolve animation for key:" + animateKey);
    }

    /**
     * True from the start of an animation until its completion runnable runs.
     */
    private boolean interceptTouch = false;

    public boolean isPageAnimating() {
        return interceptTouch;
    }

    /**
     * Flags are read from frameworkParams, and only the exact string "true" enables one.
     */
    private boolean isJumpEnable(UrlInfo info) {
        if (info != null) {
            String enjump = info.frameworkParams.get("jump");
            return (enjump != null && "true".equals(enjump));
        }
        return false;
    }

    private boolean isReplaceEnable(UrlInfo info) {
        if (info != null) {
            String enreplace = info.frameworkParams.get("replace");
            return (enreplace != null && "true".equals(enreplace));
        }
        return false;
    }

    private boolean isPopEnable(UrlInfo info) {
        if (info != null) {
            String enpop = info.frameworkParams.get("pop");
            return (enpop != null && "true".equals(enpop));
        }
        return false;
    }

    private boolean isPushEnable(UrlInfo info) {
        if (info != null) {
            String enpush = info.frameworkParams.get("push");
            return (enpush != null && "true".equals(enpush));
        }
        return false;
    }


    /**
     * Shows a new page and then drops every other page: clearPageStacks runs at once without
     * animation, or in the completion runnable, leaving only the new page in pageStack and an
     * empty flow stack.
     */
    private void jump(String url, PageCallback callback, Map<String, Object> pageContextsParams) {
        cancelCurrentAnimation();

        // Decoded afresh from the URL the caller has already redirected.
        UrlInfo urlInfo = UrlDecoder.decodeUrl(url);

        View fromPage = getTopPage();

        GAPageAnimate animate;
        try {
            animate = resolveAnimation(urlInfo, true);
        } catch (Throwable e) {
            logger.error("can not resolve animation for jump url '%s'", url);
            if (navigatorListener != null) {
                navigatorListener.canNotForward(url);
            }
            return;
        }

        urlInfo.pageContextParams = pageContextsParams;
        PageHolder pageHolder = resolvePage(urlInfo, callback);

        if (pageHolder == null || pageHolder.pageInstance == null) {
            logger.error("can not resolve page for url '%s'", url);
            if (navigatorListener != null) {
                navigatorListener.canNotForward(url);
            }
            return;
        }
        // Positions are set on both holder and page here because this path skips the position
        // setup in forward. Example: with 4 pages stacked, the new page gets pagePos 5 and prePos
        // 4.
        pageHolder.pagePos = pageStack.size() + 1;
        pageHolder.prePos = pageStack.size();

        if (pageHolder.pageInstance instanceof GAPageAware) {
            ((GAPageAware) pageHolder.pageInstance).setPagePos(pageStack.size() + 1);
            ((GAPageAware) pageHolder.pageInstance).setPrepos(pageStack.size());
        }

        View toPage = pageHolder.pageInstance;

        pageStack.add(pageHolder);

        if (fromPage != null && fromPage instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) fromPage).onPageWillForwardFromMe();
            ((GAPageLifeCircle) fromPage).onPageWillBeHidden();
        }
        if (toPage != null && toPage instanceof GAPageLifeCircle) {
            ((GAPageLifeCircle) toPage).onPageWillForwardToMe();
            ((GAPageLifeCircle) toPage).onPageWillBeShown();
        }
        if (navigatorListener != null && toPage instanceof GAPageAware) {
            navigatorListener.onPageWillChangeTo(((GAPageAware) toPage).getPageUrl());
        }

        if (fromPage != null && toPage != null && animate != null) {

            //need animation
            pageAnimationForward = pageAnimationForwardConstant.jump;

            pageAnimation = animate;
            if (pageAnimationFrom == null) {
                pageAnimationFrom = fromPage;
            }

            pageAnimationTo = toPage;

            interceptTouch = true;

            performPageAnimation(true);
        } else {
            //no animation
            removeAllViews();

            addPageToTree(toPage);

            if (fromPage != null && fromPage instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) fromPage).onPageDidForwardFromMe();
                ((GAPageLifeCircle) fromPage).onPageDidHidden();
            }

            // Every holder except the new one goes to putToCache before the new page's did
            // callbacks run.
            clearPageStacks(pageHolder.pageInstance);
            if (toPage != null && toPage instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) toPage).onPageDidForwardToMe();
                ((GAPageLifeCircle) toPage).onPageDidLoad();
                ((GAPageLifeCircle) toPage).onPageDidShown();
            }
            if (navigatorListener != null && toPage instanceof GAPageAware) {
                navigatorListener.onPageDidChangedTo(((GAPageAware) toPage).getPageUrl());
            }
        }
    }

    private void removePageFromTree(View view) {
        removeView(view);
    }

    /**
     * addView throws for a view that already has a parent, so an attached view is only brought to
     * the front.
     */
    private void addPageToTree(View view) {
        if (view == null) return;

        ViewParent vp = view.getParent();
        if (vp != null) {
            view.bringToFront();
        } else {
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, then any animation still pending in pageAnimation is started
        // with pushInFirst false, so onPageDidLoad is not sent at its end; callers start their
        // animations directly, so pageAnimation is usually null by now.
        super.dispatchDraw(canvas);
        performPageAnimation(false);
    }

    /**
     * Starts the pending animation once: it is moved to pageAnimationRunning and cleared, so later
     * calls from dispatchDraw do nothing until a new one is set.
     */
    private synchronized void performPageAnimation(boolean pushInFirst) {
        if (pageAnimation != null) {
            interceptTouch = true;

            // Snapshot of the children present before the from and to pages are added. All but the
            // to page are removed when the animation ends, so only the to page stays attached.
            final List<View> childs = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                childs.add(getChildAt(i));
            }
            // Forward, replace and jump add the to page last so it draws on top; back adds the
            // from page last so the leaving page covers the one beneath.
            if (pageAnimationForward == pageAnimationForwardConstant.forward ||
                    pageAnimationForward == pageAnimationForwardConstant.replace ||
                    pageAnimationForward == pageAnimationForwardConstant.jump) {
                addPageToTree(pageAnimationFrom);
                addPageToTree(pageAnimationTo);
            } else {
                addPageToTree(pageAnimationTo);
                addPageToTree(pageAnimationFrom);
            }


            // Copied into a final local so the runnable can read it; true makes the to page
            // receive onPageDidLoad at the end.
            final boolean autoInFirst = pushInFirst;
            pageAnimation.animate(pageAnimationFrom, pageAnimationTo, new Runnable() {

                @Override
                public void run() {
                    interceptTouch = false;

                    // addPageToTree only raises views that are already attached, so from and to
                    // can both be in the snapshot; to is kept, and from is removed here or just
                    // below when it differs.
                    for (View child : childs) {
                        if (child != pageAnimationTo) {
                            removeView(child);
                        }
                    }

                    // to equals from when the same instance is shown again, and it then stays
                    // attached.
                    if (pageAnimationTo != pageAnimationFrom) {
                        removePageFromTree(pageAnimationFrom);
                    }

                    if (pageAnimationTo != null && pageAnimationTo instanceof GAPageLifeCircle) {
                        if (pageAnimationForward == pageAnimationForwardConstant.forward ||
                                pageAnimationForward == pageAnimationForwardConstant.replace ||
                                pageAnimationForward == pageAnimationForwardConstant.jump) {
                            ((GAPageLifeCircle) pageAnimationTo).onPageDidForwardToMe();
                        } else {
                            ((GAPageLifeCircle) pageAnimationTo).onPageDidBackwardToMe();
                        }
                        if (autoInFirst) {
                            ((GAPageLifeCircle) pageAnimationTo).onPageDidLoad();
                        }
                        ((GAPageLifeCircle) pageAnimationTo).onPageDidShown();
                    }
                    if (pageAnimationFrom != null && pageAnimationFrom instanceof GAPageLifeCircle) {
                        if (pageAnimationForward == pageAnimationForwardConstant.forward ||
                                pageAnimationForward == pageAnimationForwardConstant.replace ||
                                pageAnimationForward == pageAnimationForwardConstant.jump) {
                            ((GAPageLifeCircle) pageAnimationFrom).onPageDidForwardFromMe();
                        } else {
                            ((GAPageLifeCircle) pageAnimationFrom).onPageDidBackwardFromMe();
                        }
                        ((GAPageLifeCircle) pageAnimationFrom).onPageDidHidden();
                    }
                    // For jump, the stack cleanup waits until the animation ends, so both pages
                    // stay in pageStack while it runs.
                    if (pageAnimationForward == pageAnimationForwardConstant.jump) {
                        clearPageStacks(pageAnimationTo);
                    }
                    if (navigatorListener != null && pageAnimationTo != null && pageAnimationTo instanceof GAPageAware) {
                        navigatorListener.onPageDidChangedTo(((GAPageAware) pageAnimationTo).getPageUrl());
                    }
                    // Back pops after the listener is told, the same order as the non-animated
                    // path.
                    if (pageAnimationForward == pageAnimationForwardConstant.back) {
                        popPageFromStackTo(pageAnimationTo);
                    }
                    if (pageAnimationTo != null && pageAnimationTo instanceof GAPageLifeCircle
                            && pageAnimationForward == pageAnimationForwardConstant.back) {
                        ((GAPageLifeCircle) pageAnimationTo).pageReload();
                    }

                    // Replace cleanup mirrors the non-animated path: cache the old page, move its
                    // flow mark to the holder below, and drop it from pageStack.
                    if (pageAnimationForward == pageAnimationForwardConstant.replace) {

                        if (replacePageHolder != null) {
                            putToCache(replacePageHolder.pageInstance);

                            if (pageFlowStack.contains(replacePageHolder)) {
                                int index = pageStack.indexOf(replacePageHolder);
                                if (index >= 1) {
                                    PageHolder pre = pageStack.get(index - 1);
                                    if (!pageFlowStack.contains(pre)) {
                                        pageFlowStack.add(pre);
                                    }
                                }
                                pageFlowStack.remove(replacePageHolder);
                            }
                            pageStack.remove(replacePageHolder);
                        }
                        replacePageHolder = null;

                    }

                    // Reset so the next transition assigns a fresh from page, since
                    // pageAnimationFrom is assigned only while it is null.
                    pageAnimationFrom = null;
                    pageAnimationTo = null;
                    pageAnimationRunning = null;
                    logger.debug("FINISH PAGE ANIMATION");
                }
            });
            // Kept so cancelCurrentAnimation can stop it; clearing pageAnimation prevents a second
            // start from dispatchDraw.
            pageAnimationRunning = pageAnimation;
            pageAnimation = null;
        }
    }

    /**
     * Interface fields are implicitly static and final, so these act as int constants for
     * pageAnimationForward.
     */
    interface pageAnimationForwardConstant {
        public static int forward = 0;
        public static int back = 1;
        public static int jump = 2;
        public static int replace = 3;
    }

    /**
     * Called at the start of each navigation; whether cancel also runs the completion runnable
     * depends on the GAPageAnimate implementation.
     */
    private void cancelCurrentAnimation() {
        if (pageAnimationRunning != null) {
            pageAnimationRunning.cancel();
            pageAnimationRunning = null;
        }
    }


    /**
     * Pops pages until the top is exactly of class clazz, not a subclass, or the stack is empty,
     * then clears that page's flow mark. Example: stack [A,B,C] with A's class leaves [A]; with no
     * match the stack ends empty. Only the stack changes, not the view tree.
     */
    public void clearStackFromTopToPage(Class clazz) {
        while ((true)) {
            if ((pageStack.size() > 0) && (getTopPage().getClass().equals(clazz) == false)) {
                PageHolder removeHolder = pageStack.remove(pageStack.size() - 1);
                if (removeHolder != null) {
                    putToCache(removeHolder.pageInstance);
                    autoPopFlowIfMatch(removeHolder);
                    if (pageFlowStack.contains(removeHolder)) {
                        pageFlowStack.remove(removeHolder);
                    }
                }
            } else {
                break;
            }
        }

        if (getTopPage() != null && (getTopPage().getClass().equals(clazz)) && pageFlowStack.contains(getTopPageHolder())) {
            pageFlowStack.remove(getTopPageHolder());
        }
    }

    /**
     * Pops by instance identity; if toPage is not in pageStack, every holder is popped. Popped
     * pages are cached or destroyed but are not removed from the view tree here.
     */
    private void popPageFromStackTo(View toPage) {
        while ((true)) {
            if ((getTopPage() != toPage) && pageStack.size() > 0) {
                PageHolder removeHolder = pageStack.remove(pageStack.size() - 1);
                if (removeHolder != null) {
                    putToCache(removeHolder.pageInstance);
                    autoPopFlowIfMatch(removeHolder);
                    if (pageFlowStack.contains(removeHolder)) {
                        pageFlowStack.remove(removeHolder);
                    }
                }
            } else {
                break;
            }
        }

        if ((getTopPage() == toPage) && pageFlowStack.contains(getTopPageHolder())) {
            pageFlowStack.remove(getTopPageHolder());
        }
    }

    /**
     * Drops the newest flow mark when it belongs to the holder being popped.
     */
    private void autoPopFlowIfMatch(PageHolder pageHolder) {
        if (pageFlowStack.size() == 0) {
            return;
        }
        PageHolder lastFlow = pageFlowStack.get(pageFlowStack.size() - 1);
        if (lastFlow == pageHolder) {
            pageFlowStack.remove(pageFlowStack.size() - 1);
        }
    }


    /**
     * Keeps the page when the listener approves its URL for caching, otherwise sends
     * onPageDestroy; without a listener nothing is cached. A page whose class is already cached
     * replaces that entry.
     */
    private void putToCache(View pageInstance) {
        if (null != navigatorListener
                && pageInstance instanceof GAPageAware
                && navigatorListener.shouldCacheAppPage(((GAPageAware) pageInstance).getPageUrl())) {
            pageCache.put(pageInstance.getClass(), pageInstance);
        } else {
            if (pageInstance instanceof GAPageLifeCircle) {
                ((GAPageLifeCircle) pageInstance).onPageDestroy();
            }
        }
    }

    /**
     * The entry is removed on a hit, so the same cached instance is not returned twice; url is the
     * requested URL, not the URL of the cached page.
     */
    private View getResusePageInstance(Class clazz, String url) {
        if (null != navigatorListener && !navigatorListener.shouldCacheAppPage(url)) {
            return null;
        }
        View view = pageCache.get(clazz);
        if (view != null) {
            pageCache.remove(clazz);
        }
        return view;
    }

    public View getTopPage() {
        return getTopPage(0);
    }

    public View getTopPage(int index) {
        PageHolder holder = getTopPageHolder(index);
        if (holder == null) {
            return null;
        }
        return holder.pageInstance;
    }

    public PageHolder getTopPageHolder() {
        return getTopPageHolder(0);
    }

    /**
     * The index counts down from the top: with 3 holders, index 0 is get(2), index 1 is get(1),
     * and index 3 returns null. Every call is logged.
     */
    public PageHolder getTopPageHolder(int index) {
        Log.d("Navigator", "getTopPageHolder>>>>" + this + "  " + pageStack.size() + "  pageStack: " + pageStack.hashCode());
        if (pageStack.size() < index + 1) {
            return null;
        }
        return pageStack.get(pageStack.size() - index - 1);
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While an animation runs, the navigator takes every touch event, so neither page receives
        // input.
        if (interceptTouch) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    static {
        // Seven built-in keys usable as the "animate" framework param; resolveAnimation creates
        // each through its no-argument constructor.
        pageAnimationRegistry.put("pushleft", PageAnimatePushLeft.class);
        pageAnimationRegistry.put("popright", PageAnimatePopRight.class);
        pageAnimationRegistry.put("pushtop", PageAnimatePushTop.class);
        pageAnimationRegistry.put("popbottom", PageAnimatePopBottom.class);
        pageAnimationRegistry.put("magicmove", PageAnimateMagicMove.class);
        pageAnimationRegistry.put("fadein", PageAnimateFadeIn.class);
        pageAnimationRegistry.put("fadeout", PageAnimateFadeOut.class);
    }
}
