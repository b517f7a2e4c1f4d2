/*
 * Empty common supertype shared by the update events posted through EventBus.
 */
package com.priberix.pop.update.event;

public class UpdateAppEvent {
}
