package com.priberix.pop.model.event;

/**
 * @desc: event event基类
 */
public class BaseEvent {
}
