/*
 * Keeps tracking state in the default MMKV store: a tdc value rebuilt from a response header, the
 * tpc header value, the last sequence number, and session data (latest id, first-session time,
 * count). Callers hand response headers to parseTdc and parseTpc, which persist what the getters
 * read back later, and a saved tdc also notifies BuryPointApi. Each getter supplies a default for
 * a missing key, so reads work before any write.
 */
package com.priberix.pop.business.databury;

import android.text.TextUtils;

import com.priberix.gacommon.log.GALog;
import com.priberix.pop.util.StringUtil;
import com.tencent.mmkv.MMKV;

import java.util.Map;
import java.util.UUID;

public class BuryPointUtil {
    private static final String MMKV_BURY_POINT_TDC = "bury_point_tdc";
    private static final String MMKV_BURY_POINT_TPC = "bury_point_tpc";
    private static final String MMKV_LAST_BURY_POINT_SEQ = "last_bury_point_seq";

    private static final String MMKV_BURY_POINT_LATEST_SESSION_ID = "bury_point_latest_session_id";
    private static final String MMKV_BURY_POINT_FIRST_SESSION_TIME = "bury_point_first_session_time";
    private static final String MMKV_BURY_POINT_SESSION_COUNT = "bury_point_session_count";
    static GALog logger = new GALog(BuryPointUtil.class);

    /**
     * Only the map's tdc entry is used, and it is always saved; a null or empty map leaves the
     * stored value untouched.
     */
    public static void parseTdc(Map<String, String> headers) {
        if (headers != null && headers.size() > 0) {
            parseTdc(headers.get("tdc"), true);
        }
    }

    /**
     * @param tdc A string of five dot-separated parts, the last one being a time offset
     */
    public static String parseTdc(String tdc, boolean needSave) {
        // Stays null unless the input splits into exactly five parts with a numeric last part, so
        // null means rejection.
        String newTdc = null;
        if (!StringUtil.isEmpty(tdc)) {
            // split drops trailing empty strings, so "a.b.c.d." yields four parts and is rejected.
            String[] params = tdc.split("\\.");
            if (params.length == 5) {
                long offset;
                try {
                    offset = Long.valueOf(params[4]);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    logger.debug("Receive a wrong tdc");
                    return newTdc;
                }
                // Keeps the first four parts and replaces the offset with now plus offset, e.g.
                // "a.b.c.d.500" at now=1000 becomes "a.b.c.d.1500".
                StringBuilder tdcBuilder = new StringBuilder();
                for (int i = 0; i < params.length - 1; i++) {
                    tdcBuilder.append(params[i]).append(".");
                }
                tdcBuilder.append(System.currentTimeMillis() + offset);
                newTdc = tdcBuilder.toString();
                logger.debug("Parsed a new tdc : " + newTdc);
                // Only this path persists the result and calls BuryPointApi.onReceiveNewTdc;
                // otherwise the caller just gets the rebuilt string.
                if (needSave) {
                    MMKV.defaultMMKV().encode(MMKV_BURY_POINT_TDC, newTdc);
                    BuryPointApi.onReceiveNewTdc();
                }

            } else {
                logger.debug("Receive a wrong tdc");
            }
        }

        return newTdc;
    }

    /**
     * A non-empty map without a tpc entry stores an empty string, replacing any earlier tpc.
     */
    public static void parseTpc(Map<String, String> headers) {
        if (headers != null && headers.size() > 0) {
            String tpc = headers.get("tpc");
            if (tpc == null) {
                tpc = "";
            }

            MMKV.defaultMMKV().encode(MMKV_BURY_POINT_TPC, tpc);
        }
    }

    public static String getLocalTdc() {
        return MMKV.defaultMMKV().decodeString(MMKV_BURY_POINT_TDC, "");
    }

    public static String getLocalTpc() {
        return MMKV.defaultMMKV().decodeString(MMKV_BURY_POINT_TPC, "");
    }

    public static long getLastBuryPointSequence() {
        // Returns 0 until a sequence has been set.
        return MMKV.defaultMMKV().decodeLong(MMKV_LAST_BURY_POINT_SEQ, 0l);
    }

    public static void setLastBuryPointSequence(long seq) {
        MMKV.defaultMMKV().encode(MMKV_LAST_BURY_POINT_SEQ, seq);
    }


    public static void setLatestSessionId() {
        String sessionId = UUID.randomUUID().toString().replaceAll("-", "");
        MMKV.defaultMMKV().encode(MMKV_BURY_POINT_LATEST_SESSION_ID, sessionId);
    }

    public static String getLatestSessionId() {
        // With no stored id, each call returns a fresh random 32-character hex id without saving
        // it, so repeated calls differ until setLatestSessionId runs.
        return MMKV.defaultMMKV().decodeString(MMKV_BURY_POINT_LATEST_SESSION_ID, UUID.randomUUID().toString().replaceAll("-", ""));
    }

    public static String getFirstSessionTime() {
        // The first call stores the current time in milliseconds as a string; later calls return
        // that same value.
        String now = MMKV.defaultMMKV().decodeString(MMKV_BURY_POINT_FIRST_SESSION_TIME, "");
        if (TextUtils.isEmpty(now)) {
            now = String.valueOf(System.currentTimeMillis());
            MMKV.defaultMMKV().encode(MMKV_BURY_POINT_FIRST_SESSION_TIME, now);
        }
        return now;
    }

    public static long getSessionCount() {
        // Defaults to 1, so the first setSessionCountPlusOne stores 2.
        return MMKV.defaultMMKV().decodeLong(MMKV_BURY_POINT_SESSION_COUNT, 1l);
    }

    public static void setSessionCountPlusOne() {
        long count = getSessionCount();
        MMKV.defaultMMKV().encode(MMKV_BURY_POINT_SESSION_COUNT, count + 1);
    }
}
