/*
 * Supplies test-environment values for FlavorConfig, held in fields set at construction and
 * returned unchanged by the getters. Compared with PriberixPrd, each host gains a test- prefix,
 * and the api and static hosts use http instead of https, while the tracking host stays on https.
 */
package com.priberix.pop.flavor;

import com.priberix.pop.R;

/**
 * Test settings for this brand. Keep label, appCode and drawables in step with PriberixPrd so that
 * only the hosts differ between test and production.
 */
public class PriberixTest implements FlavorConfig{
    private String apiUrl = "http://test-api.retail.example/app/";
    private String brtUrl = "https://test-tracking.retail.example/";
    /**
     * Derived from apiUrl by appending mkt/regPage; edit both together when the test API host
     * changes.
     */
    private String registerPageUrl = "http://test-api.retail.example/app/mkt/regPage";
    /**
     * The text after # is a URL fragment that browsers do not send to the server, so the request
     * fetches app.html and the page itself handles the fragment.
     */
    private String QAUrl = "http://test-static.retail.example/kayak-project/html/app.html#market/view/help/help";

    private String label = "示例地堆";
    private String appCode = "marketapp";

    private int icon = R.drawable.ic_launch_priberix;
    private int splashBg = R.drawable.splash_bg_priberix;
    private int loginIcon = R.drawable.icon_login_priberix;
    private int mainIcon = R.drawable.icon_main_priberix;

    @Override
    public String getApiUrl() {
        return apiUrl;
    }

    @Override
    public String getBrtUrl() {
        return brtUrl;
    }

    @Override
    public String getRegisterPageUrl() {
        return registerPageUrl;
    }

    @Override
    public String getQAUrl() {
        return QAUrl;
    }

    @Override
    public String getLabel() {
        return label;
    }

    @Override
    public String getAppCode() {
        return appCode;
    }

    @Override
    public int getIcon() {
        return icon;
    }

    @Override
    public int getSplashBg() {
        return splashBg;
    }

    @Override
    public int getLoginIcon() {
        return loginIcon;
    }

    @Override
    public int getMainIcon() {
        return mainIcon;
    }
}
