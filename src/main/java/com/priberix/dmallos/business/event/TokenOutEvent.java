/*
 * Event on the watchtower base event type that carries only an error message string.
 */
package com.priberix.dmallos.business.event;

import com.priberix.gawatchtower.event.GAWatchTowerBaseEvent;

public class TokenOutEvent extends GAWatchTowerBaseEvent {
    public String errMsg;

    public TokenOutEvent(String msg) {
        errMsg = msg;
    }
}
