/*
 * Progress snapshot posted on each read of the downloaded APK body, giving bytes so far, the
 * response's content length, and whether the stream has ended.
 */
package com.priberix.pop.update.event;

public class UpdateAppProgressEvent extends UpdateAppEvent {

    public long totalSize;
    public long downloadSize;
    public boolean isDowloadFinish;

    public UpdateAppProgressEvent(long downloadSize, long totalSize, boolean isDowloadFinish) {
        this.downloadSize = downloadSize;
        this.totalSize = totalSize;
        this.isDowloadFinish = isDowloadFinish;
    }
}
