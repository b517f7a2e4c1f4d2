/*
 * Declares what each implementing class supplies: four endpoint URLs, a label, an app code and
 * four drawable resource ids.
 */
package com.priberix.pop.flavor;

public interface FlavorConfig {
    public String getApiUrl();

    public String getBrtUrl();

    public String getRegisterPageUrl();

    public String getQAUrl();

    public String getLabel();

    public String getAppCode();

    public int getIcon();

    public int getSplashBg();

    public int getLoginIcon();

    public int getMainIcon();
}
