package com.priberix.pop.util;

/**
 * 空白页状态
 */
public enum EmptyStatus {
    /**
     * Declaration order fixes ordinal() and values(). Add new states at the end rather than
     * reordering.
     */
    LOADING, // 加载中
    LOAD_FAILED, // 加载失败
    LOAD_SUCCESS, // 加载成功
    EMPTY, // 空
}
