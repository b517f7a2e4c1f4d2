package com.priberix.pop.model.event;

/**
 * desc: 摇一摇event
 */

public class ShakeEvent extends BaseEvent {
}
