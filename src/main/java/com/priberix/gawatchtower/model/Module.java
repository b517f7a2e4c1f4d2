package com.priberix.gawatchtower.model;

/**
 * A module reported to the lighthouse as unzipped.
 */
public class Module {
    public String id;
    public String version;

    public Module(String id, String version) {
        this.id = id;
        this.version = version;
    }
}
