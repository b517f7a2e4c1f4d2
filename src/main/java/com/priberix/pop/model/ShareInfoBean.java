/*
 * Share request data: page link, text, image and mini-program fields plus the onlyMP flag, all
 * public and set directly by callers; implementing Serializable lets a whole instance travel as
 * one value.
 */
package com.priberix.pop.model;

import java.io.Serializable;

/**
 * @description: 分享model
 */
public class ShareInfoBean implements Serializable, INoConfuse {

    public String url;
    public String title;
    public String info;     // 分享描述
    public String imgUrl;   // 分享图片链接
    public String shareType;// 分享方式
    public String shareId;  //自定义参数
    public String mpId;     //小程序app id
    public String mpPath;   //小程序路径
    public String mpHDImage;//小程序高清大图

    public boolean onlyMP;
    /**
     * Leaves out shareType and shareId, so those two values never appear in log output.
     */
    @Override
    public String toString() {
        return "ShareInfoBean{" +
                "url='" + url + '\'' +
                ", title='" + title + '\'' +
                ", info='" + info + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                ", mpId='" + mpId + '\'' +
                ", mpPath='" + mpPath + '\'' +
                ", mpHDImage='" + mpHDImage + '\'' +
                ", onlyMP=" + onlyMP +
                '}';
    }
}
