package com.priberix.gawatchtower.event;

/**
 * Shows (isShowDialog true) or closes the blocking progress dialog with message.
 */
public class BlockDialogEvent extends GAWatchTowerBaseEvent {
    public String message;
    public boolean isShowDialog;

    public BlockDialogEvent(String message, boolean isShowDialog) {
        this.message = message;
        this.isShowDialog = isShowDialog;
    }
}
