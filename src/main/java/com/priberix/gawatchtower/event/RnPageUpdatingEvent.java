package com.priberix.gawatchtower.event;

/**
 * Download progress of a source: bytes downloaded of total.
 */
public class RnPageUpdatingEvent extends GAWatchTowerBaseEvent {
    public String url;
    public String status;
    public long downloaded;
    public long total;

    public RnPageUpdatingEvent(String url, String status, long downloaded, long total) {
        this.url = url;
        this.status = status;
        this.downloaded = downloaded;
        this.total = total;
    }
}
