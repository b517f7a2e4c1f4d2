package com.priberix.gawatchtower.event;

/**
 * Base of the watchtower (hot update) events posted on the EventBus; subscribers of this type
 * receive every subclass.
 */
public class GAWatchTowerBaseEvent {

    public GAWatchTowerBaseEvent() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }
}
