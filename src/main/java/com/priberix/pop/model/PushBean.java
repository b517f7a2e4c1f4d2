/*
 * Push-task payload whose public fields are read and written directly, with no behaviour beyond
 * logging; toString prints every field on one line.
 */
package com.priberix.pop.model;

import java.util.HashMap;

public class PushBean implements INoConfuse {

    // 任务类型
    public int type;


    // 任务描述
    public String name;
    // 任务编号
    public String shopId;
    // 区域编码
    public String areaCode;
    // 商家编码
    public String venderId;
    // 门店编码
    public String storeId;
    // 附加参数
    public HashMap<String, String> params;

    @Override
    public String toString() {
        // params goes through HashMap's own toString, so entries appear in hash order, or the text
        // null if the map was never set.
        return "PushBean{" +
                "type=" + type +
                ", name='" + name + '\'' +
                ", shopId='" + shopId + '\'' +
                ", areaCode='" + areaCode + '\'' +
                ", venderId='" + venderId + '\'' +
                ", storeId='" + storeId + '\'' +
                ", params=" + params +
                '}';
    }
}
