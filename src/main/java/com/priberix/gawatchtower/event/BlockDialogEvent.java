package com.priberix.gawatchtower.event;

/**
 * Shows (isShowDialog true) or hides the blocking spinner dialog with the given message.
 */
public class BlockDialogEvent extends GAWatchTowerBaseEvent {
    public String message;
    public boolean isShowDialog;

    public BlockDialogEvent(String message, boolean isShowDialog) {
        this.message = message;
        this.isShowDialog = isShowDialog;
    }

    @Override
    public String toString() {
        return "BlockDialogEvent{message=" + message + ", isShowDialog=" + isShowDialog + "}";
    }
}
