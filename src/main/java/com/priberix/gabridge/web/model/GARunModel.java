package com.priberix.gabridge.web.model;

import java.util.Arrays;

/**
 * garun 通道的消息体，由 GalleonJS 用 Gson 解析，交给 GARun.run(moduleName, serviceName, methodName, params)。
 * isUseCallbackParam 为 true 时，GalleonJS 在 params 末尾追加一个 IResult 回调。
 */
public class GARunModel {

    public String moduleName;
    public String serviceName;
    public String methodName;
    public Object[] params;
    public boolean isUseCallbackParam;

    @Override
    public String toString() {
        return "GARunModel{moduleName='" + moduleName + "', serviceName='" + serviceName + "', methodName='" + methodName
                + "', params=" + Arrays.toString(params) + ", isUseCallbackParam=" + isUseCallbackParam + "}";
    }
}
