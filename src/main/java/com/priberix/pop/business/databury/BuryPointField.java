/*
 * Event code strings that are sent as event_code in each BuryPointData; each BuryPointApi helper
 * picks one. Changing a value changes the code recorded for that event.
 */
package com.priberix.pop.business.databury;

public class BuryPointField {
    public static final String EVENT_NEW_TDC = "$track_data_code";     // 接受新tdc
    public static final String EVENT_APPLICATION_START = "application_start";
    public static final String EVENT_APPLICATION_END = "application_end";
    public static final String EVENT_PAGE_PV = "page_view";
    public static final String EVENT_PAGE_ENTER_PV = "page_enter";
    public static final String EVENT_ElEMENT_CLICK = "element_click";
    public static final String EVENT_ElEMENT_IMPRESSION = "element_impression";

    // 扩展埋点
    public static final String EVENT_PUSH_REACH = "push_reach";
    public static final String EVENT_PUSH_CLICK = "push_click";
    public static final String EVENT_CART_ADD = "add_cart";

    public static final String EVENT_USER_REGISTER_CLICK = "user_register_click";
    public static final String EVENT_BLUETOOTH = "bluetooth";
}
