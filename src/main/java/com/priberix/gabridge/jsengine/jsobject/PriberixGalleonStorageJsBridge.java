/*
 * Lets scripts read, write and delete string values by key through the GAStorage singleton. Each
 * key, and each value written or read, is logged at debug level.
 */
package com.priberix.gabridge.jsengine.jsobject;

import com.priberix.gabridge.jsengine.DMEvaluateScript;
import com.priberix.gacommon.log.GALog;
import com.priberix.gastorage.GAStorage;

public class PriberixGalleonStorageJsBridge {
    public DMEvaluateScript priberixJscontext;

    GALog mLogger = new GALog(PriberixGalleonStorageJsBridge.class);

    public void set(String key, String value) {
        mLogger.debug("set key = " + key + ",value = " + value);
        GAStorage.getInstance().set(key, value);
    }

    /**
     * Returns exactly what GAStorage holds for the key, after logging it.
     */
    public String get(String key) {
        String value = GAStorage.getInstance().get(key);
        mLogger.debug("get key = " + key + ",value = " + value);
        return value;
    }

    public void remove(String key) {
        mLogger.debug("remove key = " + key);
        GAStorage.getInstance().remove(key);
    }
}
