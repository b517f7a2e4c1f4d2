package com.priberix.gastorage;

/**
 * A key/value back end of GAStorage. getFromKV gives "" for a missing key.
 */
public interface KVInterface {
    void removeFromKV(String key);

    void saveToKV(String key, String value);

    String getFromKV(String key);

    void transferTo(KVInterface kvi);

    int getKVCount();

    String getKVName();
}
