/*
 * Gson-serialized report body: the field names are the JSON keys, and modules becomes an array of
 * objects with id and version.
 */
package com.priberix.gawatchtower.model;

import java.util.List;
import java.util.Map;

/**
 * The "param" JSON of the lighthouse report of unzipped modules.
 */
public class TowerPostRequestParams {
    public String uuid;
    public String app_type;
    public Map<String, Object> lighthouse_rule;
    public String app_version;
    /**
     * The list is stored as passed, not copied, so changes made to it before serialization show up
     * in the report.
     */
    public List<Module> modules;

    public TowerPostRequestParams(String uuid, String appType, Map<String, Object> lighthouseRule, String appVersion,
                                  List<Module> modules) {
        this.uuid = uuid;
        this.app_type = appType;
        this.lighthouse_rule = lighthouseRule;
        this.app_version = appVersion;
        this.modules = modules;
    }
}
