/*
 * One tracking event, turned into JSON by Gson; its public instance fields are the payload keys,
 * including the nested $source and $system objects and the $attrs map. The private constructor
 * fills identity, session, a per-event sequence number, the client time and device details. The
 * public constructor adds the user's vender and store ids and the page fields. Callers then chain
 * put and finish with submit, which logs the JSON and stores it in BuryPointManager's cache.
 */
package com.priberix.pop.business.databury;

import android.content.Context;
import android.util.Log;

import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;
import com.priberix.pop.Main;
import com.priberix.pop.PopApplication;
import com.priberix.pop.model.INoConfuse;
import com.priberix.pop.model.UserInfo;
import com.priberix.pop.page.BasePage;
import com.priberix.pop.util.AndroidUtil;
import com.priberix.trackingreport.BuryPointManager;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.UUID;

public class BuryPointData implements INoConfuse {
    private static final String TAG = BuryPointData.class.getSimpleName();
    static GALog logger = new GALog(BuryPointData.class);

    private static final String FIELD_PROJECT = "market_app";
    private static final String FIELD_ENV = "app_android";
    private static final String FIELD_SDK_TYPE = "app_android";

    public String user_id;
    public String uuid;
    public String unique_id;
    public String session_id;

    public String event_code;
    public String project;
    public String env;
    public String sdk_type;
    public String data_seq;
    public String data_version = "1.0";
    public String sdk_version;
    public String debug_mode;
    public String client_time;
    public BuryPointSource $source;
    public BuryPointSystem $system;
    /**
     * Later puts replace earlier values for the same key; values are either strings or nested
     * string maps.
     */
    public HashMap<String, Object> $attrs = new HashMap<>();


    private static final String DEBUG_OFF = "DEBUG_OFF";
    private static final String DEBUG_ONLY = "DEBUG_ONLY";
    private static final String DEBUG_AND_TRACK = "DEBUG_AND_TRACK";

    public BuryPointData(String eventcode) {
        this(null, eventcode);
    }

    public BuryPointData(BasePage basePage, String eventcode) {
        // The private constructor runs first, so $source and $system already exist when tpc is set
        // below.
        this(PopApplication.getInstance());
        event_code = eventcode;

        String user_venderid = "";
        String user_storeid = "";
        // With nothing stored, Gson returns null for the null string and both ids are sent as "".
        UserInfo user = new Gson().fromJson(GAStorage.getInstance().get("pop_user_info"), UserInfo.class);
        if (user != null) {
            user_venderid = user.venderId + "";
            user_storeid = user.storeId + "";
        }
        $attrs.put("vender_id", user_venderid);
        $attrs.put("store_id", user_storeid);

        // With no page given, page fields come from the navigator's top page when it is a
        // BasePage; otherwise page_url, ref and page_title are absent and tpc stays null.
        if (basePage == null) {
            if (Main.getInstance() != null && Main.getInstance().getNavigator() != null && Main.getInstance().getNavigator().getTopPage() instanceof BasePage) {
                BasePage topBasePage = (BasePage) Main.getInstance().getNavigator().getTopPage();

                if (topBasePage != null) {
                    $attrs.put("page_url", topBasePage.getPageUrl());
                    $attrs.put("ref", topBasePage.pageReferer);
                    $attrs.put("page_title", topBasePage.getPageName());
                    $source.tpc = topBasePage.tpc;
                }
            }
        } else {
            $attrs.put("page_url", basePage.getPageUrl());
            $attrs.put("ref", basePage.pageReferer);
            $attrs.put("page_title", basePage.getPageName());
            $source.tpc = basePage.tpc;
        }
    }

    private BuryPointData(Context context) {
        UserInfo user = GAStorage.getInstance().get("pop_user_info", UserInfo.class);
        user_id = (user != null ? user.userId + "" : "");

        uuid = AndroidUtil.getUUID(context);
        // A random UUID with its four dashes removed, giving 32 hex characters unique to this
        // event.
        unique_id = UUID.randomUUID().toString().replaceAll("-", "");
        session_id = BuryPointUtil.getLatestSessionId();

        project = FIELD_PROJECT;
        env = FIELD_ENV;
        sdk_type = FIELD_SDK_TYPE;
        // The read and the increment share one lock, so two events built at the same moment cannot
        // get the same number. Example: a stored 41 gives this event "41" and stores 42.
        synchronized (BuryPointData.class) {
            long data_seq_long = BuryPointUtil.getLastBuryPointSequence();
            data_seq = String.valueOf(data_seq_long);
            BuryPointUtil.setLastBuryPointSequence(data_seq_long + 1L);
        }
        // The tested literal always contains "release", so debug_mode is always DEBUG_OFF.
        debug_mode = "release".contains("release") ? DEBUG_OFF : DEBUG_AND_TRACK;

        // Time of construction in epoch milliseconds, not the time of submit.
        client_time = String.valueOf(System.currentTimeMillis());
        $source = new BuryPointSource();
        $system = new BuryPointSystem(context);
    }

    public BuryPointData put(String attr_key, String attr_value) {
        $attrs.put(attr_key, attr_value);
        return this;
    }

    /**
     * The map is stored as it is and serialized as a nested JSON object.
     */
    public BuryPointData put(String attr_key, HashMap<String, String> attr_value) {
        $attrs.put(attr_key, attr_value);
        return this;
    }

    public void submit() {
        // By default Gson skips static fields, so TAG, logger and the constants stay out of the
        // JSON. Null fields, such as sdk_version when it is not assigned, are omitted too.
        // Renaming a public field changes its JSON key.
        String messageTrack = new Gson().toJson(BuryPointData.this);
        Log.e(TAG, messageTrack);
        BuryPointManager.getInstance().saveTrackJSONToCache(messageTrack);
    }

    @Override
    public String toString() {
        // Not used by submit, which sends the Gson JSON instead.
        return "BuryPointData{" +
                "user_id='" + user_id + '\'' +
                ", uuid='" + uuid + '\'' +
                ", unique_id='" + unique_id + '\'' +
                ", session_id='" + session_id + '\'' +
                ", event_code='" + event_code + '\'' +
                ", project='" + project + '\'' +
                ", env='" + env + '\'' +
                ", sdk_type='" + sdk_type + '\'' +
                ", data_seq='" + data_seq + '\'' +
                ", data_version='" + data_version + '\'' +
                ", sdk_version='" + sdk_version + '\'' +
                ", debug_mode='" + debug_mode + '\'' +
                ", client_time='" + client_time + '\'' +
                ", $source=" + $source +
                ", $system=" + $system +
                ", $attrs=" + $attrs +
                '}';
    }
}
