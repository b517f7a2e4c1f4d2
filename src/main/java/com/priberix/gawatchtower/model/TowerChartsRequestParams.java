/*
 * Gson-serialized request body whose snake_case field names are the JSON keys. The constructor
 * copies its camelCase arguments over one to one.
 */
package com.priberix.gawatchtower.model;

import java.util.Map;

/**
 * The "param" JSON of the lighthouse charts request.
 */
public class TowerChartsRequestParams {
    /**
     * By default Gson skips null fields, so any null argument, such as url, is left out of the
     * JSON.
     */
    public String uuid;
    public String app_type;
    public Map<String, Object> lighthouse_rule;
    public String user_id;
    public String vender_id;
    public String store_id;
    public String app_version;
    public String url;      // one bundle's chart (e.g. "pop/pop.jsbundle"); null asks for all
    public int type;

    public TowerChartsRequestParams(String uuid, String appType, Map<String, Object> lighthouseRule, String userId,
                                    String venderId, String storeId, String appVersion, String url, int type) {
        this.uuid = uuid;
        this.app_type = appType;
        this.lighthouse_rule = lighthouseRule;
        this.user_id = userId;
        this.vender_id = venderId;
        this.store_id = storeId;
        this.app_version = appVersion;
        this.url = url;
        this.type = type;
    }
}
