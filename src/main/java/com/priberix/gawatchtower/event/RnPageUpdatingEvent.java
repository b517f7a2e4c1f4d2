package com.priberix.gawatchtower.event;

/**
 * Download progress of the bundle whose chart url is url; totalSize is -1 when unknown.
 */
public class RnPageUpdatingEvent extends GAWatchTowerBaseEvent {
    public String url;
    public String message;
    public long downloadSize;
    public long totalSize;

    public RnPageUpdatingEvent(String url, String message, long downloadSize, long totalSize) {
        this.url = url;
        this.message = message;
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
    }

    @Override
    public String toString() {
        return "RnPageUpdatingEvent{url=" + url + ", " + downloadSize + "/" + totalSize + "}";
    }
}
