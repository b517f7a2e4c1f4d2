package com.priberix.pop.model;

/**
 * 空实体类,用于不需要返回实体类的情况
 */
public class EmptyBean {
}
