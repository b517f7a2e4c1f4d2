/*
 * Gson target for navigator-channel messages: Data carries the target URL, its param string, a
 * backCount and a context map, and both toString methods only format the fields for logging.
 */
package com.priberix.gabridge.web.model;

import java.util.Map;

/**
 * navigator 通道的消息体，由 GalleonJS 用 Gson 解析：
 * {"handlerName":"galleon.navigator.forward","data":{"url":"...","param":"...","backCount":1,"context":{...}}}
 */
public class ForwardModel {

    public String handlerName;

    public Data data;

    public static class Data {
        public String url;
        public String param;
        /** 数字或数字字符串都可解析 */
        public int backCount;
        public Map<String, Object> context;

        @Override
        public String toString() {
            return "Data{url='" + url + "', param='" + param + "', backCount=" + backCount + ", context=" + context + "}";
        }
    }

    @Override
    public String toString() {
        return "ForwardModel{handlerName='" + handlerName + "', data=" + data + "}";
    }
}
