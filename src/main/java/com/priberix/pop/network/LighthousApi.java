/*
 * Picks the API base address from the compile-time RELEASE_MODE constant, and towerApi captures
 * the result of getApi once when the class loads.
 */
package com.priberix.pop.network;

public class LighthousApi {

    private static final int RELEASE_ONLINE = 1001;
    private static final int RELEASE_TEST = 1002;
    private static final int RELEASE_GRAY = 1003;
    private static final int RELEASE_DEBUG = 1004;

    /**
     * 当前使用的环境
     */
    private static final int RELEASE_MODE = RELEASE_ONLINE;

    //获得当前环境
    public static String towerApi = getApi();

    public static String getApi() {
        String url = null;
        // RELEASE_MODE is RELEASE_ONLINE, so this returns the https address; a mode matching no
        // case would fall to default and return null.
        switch (RELEASE_MODE) {
            case RELEASE_DEBUG:
                url = "http://lighthouse.example";
                break;

            case RELEASE_TEST:
                url = "http://lighthouse.example";
                break;
            case RELEASE_GRAY:
                url = "http://lighthouse.example";
                break;
            case RELEASE_ONLINE:
                url = "https://lighthouse.example";
                break;
            default:
                break;
        }
        return url;
    }

}
