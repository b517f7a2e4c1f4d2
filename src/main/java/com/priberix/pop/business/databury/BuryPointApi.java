/*
 * Static helpers that turn app events into BuryPointData records: application start and end, page
 * view and page enter, element click and impression, activity-level page views and clicks,
 * bluetooth, and a generic call taking any event code. Each helper builds a BuryPointData, whose
 * constructor fills user, device, sequence and page fields. The helper then adds its own
 * attributes with put and calls submit, which hands the JSON to BuryPointManager's cache. The page
 * and element helpers take store and vender ids from the page when both are set and fall back to
 * stored data otherwise. EventCodeData and WhiteList are static maps shared by every caller.
 */
package com.priberix.pop.business.databury;

import android.text.TextUtils;

import com.priberix.gastorage.GAStorage;
import com.priberix.pop.Main;
import com.priberix.pop.model.Stores;
import com.priberix.pop.model.UserInfo;
import com.priberix.pop.page.BasePage;
import com.priberix.pop.util.StringUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class BuryPointApi {
    /**
     * Built once by the static block, so the element_params it holds reflect the top page at class
     * load and do not follow later navigation.
     */
    public static final Map<String, Object> EventCodeData = new HashMap<>();
    /**
     * trandferToBuryPoint tracks an event code that is a key here under the mapped value, and any
     * other event code under itself.
     */
    private static final HashMap<String, String> WhiteList = new HashMap<>();

    static {
        // Runs on the first use of this class; if Main or its navigator is not set up by then, the
        // nested element_params map is empty.
        EventCodeData.put(BuryPointField.EVENT_ElEMENT_CLICK, onElementEventExtra());
    }

    /**
     * @param event_code 事件id
     * @param map        参数 key value，如果没有可以为空
     */
    public static void trandferToBuryPoint(String event_code, HashMap<String, String> map) {
        // A null or empty code submits nothing. In map,
        // page_type is renamed to ref_source and page_name to ref_subsource. Other keys are copied
        // unchanged, and a null map sends only the default fields.
        if (!StringUtil.isEmpty(event_code)) {
            // Example: with no WhiteList entry, code "share" is sent as "share"; with an entry
            // mapping "share" to "share_v2", it is sent as "share_v2".
            BuryPointData buryPointData = new BuryPointData(WhiteList.containsKey(event_code) ? WhiteList.get(event_code) : event_code);
            if (map != null) {
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    // These keys go into $attrs after the constructor's own fields, so a map key
                    // such as page_url or store_id replaces the value the constructor set.
                    // Example: {page_type: "home", sku: "7"} adds ref_source "home" and sku "7".
                    if ("page_type".equals(entry.getKey())) {
                        buryPointData.put("ref_source", entry.getValue());
                    } else if ("page_name".equals(entry.getKey())) {
                        buryPointData.put("ref_subsource", entry.getValue());
                    } else {
                        buryPointData.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            buryPointData.submit();
        }
    }

    public static void onReceiveNewTdc() {
        // Sends only the default fields; $source.tdc is whatever BuryPointUtil.getLocalTdc returns
        // when this object is built.
        new BuryPointData(BuryPointField.EVENT_NEW_TDC).submit();
    }

    /**
     * The page's own store and vender ids are used only when both are non-empty. Otherwise both
     * come from the stored "com.priberix.sss.storeInfo", or are "" if nothing is stored. extraParams
     * are copied last, so they override keys of the same name. With a null basePage, page_params
     * stays empty and BuryPointData takes the page fields from the top page.
     */
    public static void onPagePV(String startTime, String during, boolean is_return, BasePage basePage) {
        // A raw HashMap, so it can be passed to put(String, HashMap<String, String>); it ends up
        // under $attrs as the nested page_params object in the JSON.
        HashMap page_params = new HashMap<>();
        if (basePage != null) {
            page_params.put("ref_tab_title", basePage.refTabTitle);
            page_params.put("ref_tab_id", basePage.refTabId);
            page_params.put("page_tab_title", basePage.pageTabTitle);
            page_params.put("page_tab_id", basePage.pageTabId);
            // Example: pageStoreId "12" with an empty pageVenderId takes both ids from the stored
            // Stores, so "12" is not sent.
            if (TextUtils.isEmpty(basePage.pageStoreId) || TextUtils.isEmpty(basePage.pageVenderId)) {
                Stores stores = GAStorage.getInstance().get("com.priberix.sss.storeInfo", Stores.class);
                String storeId = "";
                String venderId = "";
                if (stores != null) {
                    venderId = stores.venderId + "";
                    storeId = stores.id + "";
                }
                page_params.put("page_store_id", storeId);
                page_params.put("page_vender_id", venderId);
            } else {
                page_params.put("page_store_id", basePage.pageStoreId);
                page_params.put("page_vender_id", basePage.pageVenderId);
            }

            // extraParams is iterated without a null check, so any BasePage passed here needs a
            // non-null map.
            for (Map.Entry<String, String> entry : basePage.extraParams.entrySet()) {
                page_params.put(entry.getKey(), entry.getValue());
            }
        }
        // Passing basePage makes the constructor take page_url, ref, page_title and tpc from this
        // page instead of the navigator's top page; is_return true becomes "1".
        new BuryPointData(basePage, BuryPointField.EVENT_PAGE_PV)
                .put("start_time", startTime)
                .put("during", during)
                .put("is_return", is_return ? "1" : "0")
                .put("page_params", page_params).submit();
    }

    /**
     * Builds page_params with the same fallback and override rules as onPagePV, but records
     * page_enter and always sends during as an empty string.
     */
    public static void onPageEnter(String startTime, boolean is_return, BasePage basePage) {
        HashMap page_params = new HashMap<>();
        if (basePage != null) {
            page_params.put("ref_tab_title", basePage.refTabTitle);
            page_params.put("ref_tab_id", basePage.refTabId);
            page_params.put("page_tab_title", basePage.pageTabTitle);
            page_params.put("page_tab_id", basePage.pageTabId);
            if (TextUtils.isEmpty(basePage.pageStoreId) || TextUtils.isEmpty(basePage.pageVenderId)) {
                Stores stores = GAStorage.getInstance().get("com.priberix.sss.storeInfo", Stores.class);
                String storeId = "";
                String venderId = "";
                if (stores != null) {
                    venderId = stores.venderId + "";
                    storeId = stores.id + "";
                }
                page_params.put("page_store_id", storeId);
                page_params.put("page_vender_id", venderId);
            } else {
                page_params.put("page_store_id", basePage.pageStoreId);
                page_params.put("page_vender_id", basePage.pageVenderId);
            }

            for (Map.Entry<String, String> entry : basePage.extraParams.entrySet()) {
                page_params.put(entry.getKey(), entry.getValue());
            }
        }
        new BuryPointData(basePage, BuryPointField.EVENT_PAGE_ENTER_PV)
                .put("start_time", startTime)
                .put("during", "")
                .put("is_return", is_return ? "1" : "0")
                .put("page_params", page_params).submit();
    }

    /**
     * Passes a null map, so element_params carries only the top page's fields.
     */
    public static void onElementClick(String target_url, String element_id, String element_name) {
        onElementClick(target_url, element_id, element_name, null);
    }

    public static void onElementClick(String target_url, String element_id, String element_name, HashMap<String, String> map) {
        onElementEvent(BuryPointField.EVENT_ElEMENT_CLICK, target_url, element_id, element_name, map);
    }

    public static void onElementImpression(String target_url, String element_id, String element_name) {
        onElementImpression(target_url, element_id, element_name, null);
    }

    public static void onElementImpression(String target_url, String element_id, String element_name, HashMap<String, String> map) {
        onElementEvent(BuryPointField.EVENT_ElEMENT_IMPRESSION, target_url, element_id, element_name, map);
    }

    /**
     * Tab and id fields come from the navigator's top page only when that page is a BasePage;
     * otherwise element_params holds just extraMap's entries. Entries from extraMap are copied
     * last and replace page keys of the same name.
     */
    private static void onElementEvent(String eventcode, String target_url, String element_id, String element_name, HashMap<String, String> extraMap) {
        HashMap element_params = new HashMap<>();
        if (Main.getInstance() != null && Main.getInstance().getNavigator() != null && Main.getInstance().getNavigator().getTopPage() instanceof BasePage) {
            BasePage basePage = (BasePage) Main.getInstance().getNavigator().getTopPage();
            if (basePage != null) {
                element_params.put("page_tab_tilte", basePage.pageTabTitle);
                element_params.put("page_tab_id", basePage.pageTabId);
                if (TextUtils.isEmpty(basePage.pageStoreId) || TextUtils.isEmpty(basePage.pageVenderId)) {
                    // Unlike the page helpers, the fallback ids here come from the stored
                    // "pop_user_info" JSON. Gson returns null for a null string, so with nothing
                    // stored both ids are "".
                    UserInfo user = new Gson().fromJson(GAStorage.getInstance().get("pop_user_info"), UserInfo.class);
                    String storeId = "";
                    String venderId = "";
                    if (user != null) {
                        venderId = user.venderId + "";
                        storeId = user.storeId + "";
                    }
                    element_params.put("page_store_id", storeId);
                    element_params.put("page_vender_id", venderId);
                } else {
                    element_params.put("page_store_id", basePage.pageStoreId);
                    element_params.put("page_vender_id", basePage.pageVenderId);
                }
            }
        }
        if (extraMap != null) {
            for (Map.Entry<String, String> entry : extraMap.entrySet()) {
                element_params.put(entry.getKey(), entry.getValue());
            }
        }
        // Built without a page, so the constructor also fills page_url, ref, page_title and tpc
        // from the top page when it is a BasePage.
        new BuryPointData(eventcode)
                .put("target_url", target_url)
                .put("element_id", element_id)
                .put("element_name", element_name)
                .put("element_params", element_params).submit();
    }


    /**
     * Fills the same page fields as onElementEvent but falls back to the stored Stores, as the
     * page helpers do, and wraps the result under an "element_params" key; only the static block
     * calls it.
     */
    private static Map<String, Object> onElementEventExtra() {
        HashMap<String, Object> element_params = new HashMap<>();
        if (Main.getInstance() != null && Main.getInstance().getNavigator() != null && Main.getInstance().getNavigator().getTopPage() instanceof BasePage) {
            BasePage basePage = (BasePage) Main.getInstance().getNavigator().getTopPage();
            if (basePage != null) {
                element_params.put("page_tab_tilte", basePage.pageTabTitle);
                element_params.put("page_tab_id", basePage.pageTabId);
                if (TextUtils.isEmpty(basePage.pageStoreId) || TextUtils.isEmpty(basePage.pageVenderId)) {
                    Stores stores = GAStorage.getInstance().get("com.priberix.sss.storeInfo", Stores.class);
                    String storeId = "";
                    String venderId = "";
                    if (stores != null) {
                        venderId = stores.venderId + "";
                        storeId = stores.id + "";
                    }
                    element_params.put("page_store_id", storeId);
                    element_params.put("page_vender_id", venderId);
                } else {
                    element_params.put("page_store_id", basePage.pageStoreId);
                    element_params.put("page_vender_id", basePage.pageVenderId);
                }
            }
        }

        Map<String, Object> map = new HashMap<>();
        map.put("element_params", element_params);
        return map;
    }

    public static void onApplicationStart(String start_type) {
        // start_type is sent as given, e.g. "cold" from PopApplication.init.
        new BuryPointData(BuryPointField.EVENT_APPLICATION_START).put("start_type", start_type).submit();
    }

    /**
     * Carries only the default fields the constructor fills.
     */
    public static void onApplicationEnd() {
        new BuryPointData(BuryPointField.EVENT_APPLICATION_END).submit();
    }

    public static void onActivityPV(String startTime, String during, String page_url, String page_title) {
        // A null page makes the constructor read page fields from the navigator's top page.
        // page_url and page_title are then overwritten with the given values, while ref and tpc
        // keep what the top page had. is_return is always "0" and no page_params is sent.
        BuryPointData buryPointData = new BuryPointData(null, BuryPointField.EVENT_PAGE_PV)
                .put("start_time", startTime)
                .put("during", during)
                .put("is_return", "0");
        buryPointData.$attrs.put("page_url", page_url);
        buryPointData.$attrs.put("page_title", page_title);
        buryPointData.submit();
    }

    public static void onActivityElementClick(String target_url, String element_id, String element_name, String page_url, String page_title) {
        // Overwrites page_url and page_title the same way as onActivityPV; no element_params is
        // attached.
        BuryPointData buryPointData = new BuryPointData(BuryPointField.EVENT_ElEMENT_CLICK)
                .put("target_url", target_url)
                .put("element_id", element_id)
                .put("element_name", element_name);
        buryPointData.$attrs.put("page_url", page_url);
        buryPointData.$attrs.put("page_title", page_title);
        buryPointData.submit();
    }

    public static void onBluetoothEvent(String scene, String action, String status, long duration) {
        // duration is sent as its decimal string, e.g. 1500 becomes "1500".
        new BuryPointData(BuryPointField.EVENT_BLUETOOTH)
                .put("scene", scene)
                .put("action", action)
                .put("status", status)
                .put("duration", String.valueOf(duration))
                .submit();
    }
}
