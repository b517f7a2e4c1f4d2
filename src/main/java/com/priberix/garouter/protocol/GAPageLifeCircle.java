/*
 * Callbacks come in will/did pairs for forward and backward moves to and from a page, and for
 * showing and hiding it, plus init, load, destroy and a reload request.
 */
package com.priberix.garouter.protocol;

/**
 * The lifecycle callbacks the navigator drives on a page.
 */
public interface GAPageLifeCircle {
    void onPageInit();

    void onPageDidLoad();

    void onPageWillForwardToMe();

    void onPageDidForwardToMe();

    void onPageWillForwardFromMe();

    void onPageDidForwardFromMe();

    void onPageWillBackwardToMe();

    void onPageDidBackwardToMe();

    void onPageWillBackwardFromMe();

    void onPageDidBackwardFromMe();

    void onPageWillBeShown();

    void onPageDidShown();

    void onPageWillBeHidden();

    void onPageDidHidden();

    void onPageDestroy();

    void pageReload();
}
