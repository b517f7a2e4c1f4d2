package com.priberix.gawatchtower.event;

/**
 * The end of a bundle's download and unzip: success, or the failure's message (a String or an
 * exception).
 */
public class RnpageUpdatedEvent extends GAWatchTowerBaseEvent {
    public String url;
    public Object message;
    public boolean isDownloadSuccessAndUnzip;

    public RnpageUpdatedEvent(String url, Object message, boolean isDownloadSuccessAndUnzip) {
        this.url = url;
        this.message = message;
        this.isDownloadSuccessAndUnzip = isDownloadSuccessAndUnzip;
    }

    @Override
    public String toString() {
        return "RnpageUpdatedEvent{url=" + url + ", success=" + isDownloadSuccessAndUnzip + ", message=" + message + "}";
    }
}
