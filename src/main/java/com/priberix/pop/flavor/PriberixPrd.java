/*
 * Supplies production values for FlavorConfig as fixed instance fields, each returned unchanged by
 * its getter, so nothing varies after construction. Its URLs match those in WumeiPrd, while its
 * label, appCode and drawables match PriberixTest.
 */
package com.priberix.pop.flavor;

import com.priberix.pop.R;

public class PriberixPrd implements FlavorConfig{
    private String apiUrl = "https://api.retail.example/app/";
    private String brtUrl = "https://tracking.retail.example/";
    /**
     * This is apiUrl with mkt/regPage appended, so a change to the API host means editing both
     * fields.
     */
    private String registerPageUrl = "https://api.retail.example/app/mkt/regPage";
    private String QAUrl = "https://static.retail.example/kayak-project/html/app.html#market/view/help/help";

    private String label = "示例地堆";
    private String appCode = "marketapp";

    /**
     * R.drawable values are integer resource ids generated at build time, so these fields hold
     * ids, not images, and each named drawable must exist or the build fails.
     */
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
