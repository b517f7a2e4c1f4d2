/*
 * An AlertDialog that reports each show and dismiss to the DMDialogManager singleton. It carries
 * the level and unique flag that the manager uses to decide whether it shows now, waits in a queue
 * or is dropped.
 */
package com.priberix.pop.view.dialog.manager;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;

/**
 * 每当show/dismiss一个dialog，都必需要调用到DMDialogManager
 * 如果Dialog不是DMAlertDialog类型，要在onStart and onStop调用DMDialogManager
 */
public class DMAlertDialog extends AlertDialog implements DMDialogInterface {

    /**
     * Starts at LEVEL_DEFAULT; the manager compares levels, and higher ones show over lower ones.
     */
    private int level = DMDialogManager.LEVEL_DEFAULT;

    private boolean unique = false;

    public DMAlertDialog(@NonNull Context context) {
        super(context);
    }

    public DMAlertDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    protected DMAlertDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    public void dismiss() {
        super.dismiss();
        // Reported after dismissing, so the manager can drop this dialog and then reveal or show
        // the next one.
        DMDialogManager.getInstance().dialogDismiss(this);
    }

    @Override
    public void show() {
        // A refused dialog returns without showing; the manager may have queued it, and it calls
        // show again once a higher dialog is dismissed.
        if (!DMDialogManager.getInstance().canShowDialog(this)) {
            return;
        }
        super.show();
        DMDialogManager.getInstance().dialogShown(this);
    }

    @Override
    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public int getLevel() {
        return this.level;
    }

    @Override
    public void setUnique(boolean unique) {
        this.unique = unique;
    }

    @Override
    public boolean isUnique() {
        return this.unique;
    }
}
