/*
 * Constants for where a web page was entered from: NAME holds the string 'InWebType', and the int
 * codes are all distinct, with -1 as the default.
 */
package com.priberix.pop.page.web;

/**
 * 页面来源类型
 */
public class InWebType {
    public static final String NAME = "InWebType";
    /**
     * 默认类型
     */
    public final static int DEFAULT_IN_TYPE = -1;

    public final static int H5_NORMAL_TYPE = 11;
    /**
     * h5来源--商品详情更多产品
     */
    public final static int PRODUCT_MORE_DETAIL_TYPE = 1;
    /**
     * 帮助中心
     */
    public final static int HELP_CENTER_TYPE = 2;

    /**
     * 用户协议
     */
    public final static int USER_VIEW_PROTOCEL = 3;
    /**
     * 外跳浏览器
     */
    public final static int OUT_APP_H5_TYPE = 4;

    public final static int USER_PROMOTION = 5;

    /**
     * 活动聚合页
     */
    public final static int H5_PROMOTION_DETAIL = 6;

    /**
     * The codes are not consecutive: 10, 12 to 15 and 17 are not assigned in this class.
     */
    public final static int H5_PRE_SALE_LIST = 7;
    public final static int H5_PRE_SALE = 8;
    public final static int H5_PRE_SALE_PAY = 9;
    public final static int H5_PRE_MIAOSHA_PAY = 16;
    public final static int H5_OVER_SEAS_PAY = 18;
}
