/*
 * LitePal-mapped row with a key column and a value column. Its accessors are plain, and nothing
 * here keeps keys unique.
 */
package com.priberix.gastorage;

import org.litepal.crud.LitePalSupport;

/**
 * One key/value row of LitepalKVImpl.
 */
public class GAStorageModel extends LitePalSupport {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
