/*
 * Empty subtype of UpdateAppEvent, told apart from other update events only by its type.
 */
package com.priberix.pop.update.event;

public class UpdateAppErrorEvent extends UpdateAppEvent {
}
