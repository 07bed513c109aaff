package com.priberix.gawatchtower.event;

/**
 * A source was downloaded and unzipped (success), or failed with result as the reason.
 */
public class RnpageUpdatedEvent extends GAWatchTowerBaseEvent {
    public String url;
    public Object result;
    public boolean success;

    public RnpageUpdatedEvent(String url, Object result, boolean success) {
        this.url = url;
        this.result = result;
        this.success = success;
    }
}
