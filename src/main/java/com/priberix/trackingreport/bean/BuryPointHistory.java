package com.priberix.trackingreport.bean;

import org.litepal.crud.LitePalSupport;

/**
 * One tracking record kept in the LitePal table until it is uploaded: its JSON and when it was
 * stored.
 */
public class BuryPointHistory extends LitePalSupport {
    private long id;
    private String data;
    private long time;

    public BuryPointHistory() {
    }

    public BuryPointHistory(String data) {
        this.data = data;
        this.time = System.currentTimeMillis();
    }

    public String getData() {
        return data;
    }

    public long getId() {
        return id;
    }

    public long getTime() {
        return time;
    }
}
