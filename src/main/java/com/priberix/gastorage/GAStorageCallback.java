package com.priberix.gastorage;

/**
 * The storage calls the JS bridges make.
 */
public interface GAStorageCallback {
    boolean set(String key, String value);

    String get(String key);

    void remove(String key);

    void closeDb();
}
