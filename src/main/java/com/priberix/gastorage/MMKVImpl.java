/*
 * Implements the key-value store on MMKV, keeping string values in its default instance under the
 * app's files directory. transferTo copies every key as a string into another store and then
 * clears this one.
 */
package com.priberix.gastorage;

import android.content.Context;

import com.getkeepsafe.relinker.ReLinker;
import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVLogLevel;

public class MMKVImpl implements KVInterface {

    private MMKV kv;
    public MMKVImpl(final Context context) {
        // 初始化
        String root = context.getFilesDir().getAbsolutePath() + "/mmkv";
        // MMKV.initialize must run before defaultMMKV; the native library is loaded through
        // ReLinker by this callback.
        MMKV.initialize(root, new MMKV.LibLoader() {
            @Override
            public void loadLibrary(String libName) {
                ReLinker.loadLibrary(context, libName);
            }
        });
        // 启用日志
        MMKV.setLogLevel(MMKVLogLevel.LevelInfo);
        kv = MMKV.defaultMMKV();
    }

    @Override
    public void removeFromKV(String key) {
        kv.remove(key);
    }

    @Override
    public void saveToKV(String key, String value) {
        kv.encode(key, value);
    }

    @Override
    public String getFromKV(String key) {
        // A missing key reads as "", matching the LitePal store.
        return kv.decodeString(key, "");
    }

    @Override
    public void transferTo(KVInterface kvi) {
        // Same guard as the LitePal store: copying into a store with the same name and then
        // clearing it would empty it.
        if (kvi == null || getKVName().equalsIgnoreCase(kvi.getKVName())) {
            return;
        }
        String[] keys = kv.allKeys();
        if (keys != null) {
            String val = null;
            for (String key : keys) {
                val = kv.decodeString(key, "");
                kvi.saveToKV(key, val);
            }
            kv.clearAll();
        }
    }

    @Override
    public int getKVCount() {
        // count() returns a long, narrowed to int here.
        return (int)kv.count();
    }

    @Override
    public String getKVName() {
        return this.getClass().getSimpleName();
    }
}
