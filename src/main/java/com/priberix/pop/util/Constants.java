/*
 * Shared constants: string keys, numeric link-type codes for page jumps, and an event name, all
 * read directly as static fields.
 */
package com.priberix.pop.util;

public class Constants {

    /**
     * APP_TYPE, POP_GETUI_CLIENT_ID and POP_USERINFO are not final, unlike the other members, so
     * any code can reassign them at runtime.
     */
    public static String APP_TYPE = "3";
    public static final int URL_SPECIAL_CODE = 1000;
    public static final String OUT_LINKTYPE = "linkType";
    public static final String OUT_LINKVALUE = "linkValue";
    public static final int ACTION_BACK_PAGE = -1;
    public static final String PACKAGE_NAME = "com.priberix.pop";
    public static final String SP_ANDROID_ENABLE_X5WEBVIEW = "SP_ANDROID_ENABLE_X5WEBVIEW";

    // 个推clientId
    public static String POP_GETUI_CLIENT_ID = "clientId";
    public static String POP_USERINFO = "pop_user_info";


    /**
     * Link-type codes compared as plain ints; nothing ties a code to a single page.
     */
    public interface OutLinkInfo {
        int HOME_PAGE_TYPE = 1;
        int PRO_CLASSIFY_TYPE = 2;
        int SHOP_CART_TYPE = 3;
        int PERSONAL_CENTER_TYPE = 4;
        int PRODUCT_DETIAL_TYPE = 5;
        int CUSTOMER_TYPE = 6;
        int USER_LOGIN_TYPE = 7;
        int WEB_ADD_SHOPCAR = 8;
        int H5_INTERNAL_SHARE = 9;

        //订单分类跳转
        int ORDER_LIST_TYPE = 41;
        int ORDER_DETIAL_TIYPE = 411;
        int SCALE_ORDER_TYPE = 42;

        int PROMOTION_LIST_TYPE = 11;
        int PROMOTION_DETAIL = 111;
        int PROMOTION_H5_DETAIL = 112;
        //商品类别跳转
        int PRO_THIRD_CLASSIFY_TYPE = 21;
        //促销详情
        int WEB_PROMOTION_DETIAL_TYPE = 2;
        int ORGIN_PROMOTION_DETAIL_TYPE = 1;

        //h5 跳转原生地址
        int PRE_COMMODITY_DETAIL = 801;
        int PRE_SELL = 800;
        int PRE_ORDER_DETAIL = 803;
        int PRE_MIAOSHA_PAY = 804;
        int EXIT = 802;

        //协议
        int DOWNLOAD_APK = 901;
        int SET_WEBVIEW_TITLE = 902;
    }

    /**
     * This is an inner, non-static class, but its compile-time constant is still read as
     * Constants.EventConstants.APP_EVENT_SHAKE without an instance.
     */
    public class EventConstants {
        public static final String APP_EVENT_SHAKE = "shake";
    }
}
