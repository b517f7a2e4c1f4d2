package com.priberix.pop.model;

/**
 * 自定义暂时不混淆的model类
 */
public interface INoConfuse {
}
