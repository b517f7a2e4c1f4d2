/*
 * Serializable base for push data objects; toJson writes the runtime object's public fields,
 * subclass fields included, with fastjson.
 */
package com.priberix.pop.getui;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

public class BaseDto implements Serializable {
    private static final long serialVersionUID = 1L;
    public String code;
    public String result;

    public String toJson()
    {
        return JSONObject.toJSONString(this);
    }
}
