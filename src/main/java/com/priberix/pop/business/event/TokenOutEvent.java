/*
 * Watch-tower event carrying the error message passed to its constructor.
 */
package com.priberix.pop.business.event;

import com.priberix.gawatchtower.event.GAWatchTowerBaseEvent;

public class TokenOutEvent extends GAWatchTowerBaseEvent {

    public String errMsg;

    public TokenOutEvent(String errMsg) {
        this.errMsg = errMsg;
    }
}
