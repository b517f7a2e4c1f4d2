/*
 * Coordinates dialogs by level through one process-wide instance. DMAlertDialog.show asks
 * canShowDialog, which lets a dialog through when its level is at least the highest still showing,
 * and otherwise puts it in a queue sorted by level. After a real show, dialogShown hides the
 * windows of dialogs already shown and stacks the new one on top. On dismiss, dialogDismiss
 * removes the dialog from both lists and chooses between the top hidden dialog and the highest
 * queued one; tracked dialogs are cast to Dialog, so implementations must be Dialog subclasses.
 */
package com.priberix.pop.view.dialog.manager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.priberix.gacommon.log.GALog;
import com.priberix.pop.util.AndroidUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 管理弹出的Dialog
 */
public class DMDialogManager {

    /**
     * Higher levels win: a dialog shows only when its level is at least that of every dialog still
     * showing, and the update dialogs use the highest values.
     */
    public static final int LEVEL_DEFAULT = 0;
    public static final int LEVEL_HOME_STORE = 50;  // 首页的门店类型弹窗
    public static final int LEVEL_RESOURCE_UPDATE = 97;
    public static final int LEVEL_APP_NORMAL_UPDATE = 98;
    public static final int LEVEL_APP_FORCE_UPDATE = 99;
    public static final String TAG = "DMDialogManager";
    /**
     * Dialogs in the order they were shown; the last one is on top, and earlier ones have their
     * windows made invisible rather than dismissed.
     */
    private List<DMDialogInterface> showingDialogs = new ArrayList<>();
    /**
     * Dialogs waiting for higher ones to close, kept sorted by ascending level so that the last
     * entry is the next one to try.
     */
    private List<DMDialogInterface> willBeShowDialogs = new ArrayList<>();
    private static DMDialogManager sDMDialogManager;

    GALog logger = new GALog(DMDialogManager.class);

    /**
     * Returns false as soon as any tracked dialog reports isShowing; when none do, the entries
     * that are no longer showing are pruned before returning true.
     */
    public synchronized boolean canShake() {
        logger.debug(TAG, "showingDialogs.size()=" + showingDialogs.size());
        List<DMDialogInterface> remainingDialogs = new ArrayList<>();
        for (DMDialogInterface dialog : showingDialogs) {
            if (dialog.isShowing()) {
                return false;
            } else {
                remainingDialogs.add(dialog);
            }
        }
        if (remainingDialogs.size() > 0) {
            showingDialogs.removeAll(remainingDialogs);
        }
        return true;

    }

    /**
     * Created on first use and kept for the life of the process.
     */
    public static DMDialogManager getInstance() {
        if (sDMDialogManager == null) {
            sDMDialogManager = new DMDialogManager();
        }
        return sDMDialogManager;
    }

    public synchronized void dialogShown(DMDialogInterface dialog) {
        // Earlier dialogs are made invisible instead of dismissed, so showLowLevelDialogIfNeeded
        // can bring the top one back later.
        for (DMDialogInterface shownDialog : showingDialogs) {
            Dialog tempDialog = (Dialog) shownDialog;
            tempDialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }

        showingDialogs.add(dialog);

    }

    public synchronized void dialogDismiss(DMDialogInterface dialog) {
        // A dialog shown from the queue stays listed there until this call, so it is removed from
        // both lists.
        showingDialogs.remove(dialog);
        willBeShowDialogs.remove(dialog);

        showLowLevelDialogIfNeeded(dialog);
    }

    /**
     * dialog dismiss之后需要显示其它不处于堆栈顶部的弹窗
     */
    private void showLowLevelDialogIfNeeded(DMDialogInterface dialog) {
        // A queued dialog whose screen has closed can no longer be shown.
        for (int i = willBeShowDialogs.size() - 1; i >= 0; i--) {
            // Walks from the end so that removing an entry does not shift the ones still to check;
            // each context is unwrapped through ContextWrapper layers until an Activity or a
            // non-wrapper is reached, then checked with AndroidUtil.canShowDialog.
            Context context = ((Dialog) willBeShowDialogs.get(i)).getContext();
            while (context instanceof ContextWrapper && !(context instanceof Activity)) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (!AndroidUtil.canShowDialog(context)) {
                willBeShowDialogs.remove(i);
            }
        }
        // The candidates are the highest-level queued dialog and the most recently shown dialog
        // still tracked.
        DMDialogInterface shouldBeRemainingShowDialog = willBeShowDialogs.size() > 0 ? willBeShowDialogs.get(willBeShowDialogs.size() - 1) : null;
        DMDialogInterface shownDialog = showingDialogs.size() > 0 ? showingDialogs.get(showingDialogs.size() - 1) : null;

        if (shouldBeRemainingShowDialog != null && shownDialog != null) {
            // The already shown dialog wins only with a strictly higher level; on a tie the queued
            // one is shown. Example: top shown at 50 and queued at 97 calls show on the 97 one,
            // which goes through canShowDialog again and, if it passes, hides the 50 in
            // dialogShown.
            if (shownDialog.getLevel() > shouldBeRemainingShowDialog.getLevel()) {
                //show the shownDialog
                logger.debug(TAG, "Found already shown dialog to show!!!!");
                ((Dialog) shownDialog).getWindow().getDecorView().setVisibility(View.VISIBLE);
            } else {
                //show shouldBeRemainingShowDialog
                logger.debug(TAG, "Found will be show dialog to show!!!!");
                shouldBeRemainingShowDialog.show();
            }
        } else if (shouldBeRemainingShowDialog != null) {
            logger.debug(TAG, "Found will be show dialog to show!!!!");
            shouldBeRemainingShowDialog.show();
        } else if (shownDialog != null) {
            // With nothing queued, the top tracked dialog's window is made visible again.
            logger.debug(TAG, "Found already shown dialog to show!!!!");
            ((Dialog) shownDialog).getWindow().getDecorView().setVisibility(View.VISIBLE);
        }

    }

    public synchronized boolean canShowDialog(DMDialogInterface willShowDialog) {
        if (willShowDialog == null) {
            logger.debug(TAG, "Dialog is NULL!!!!");
            return false;
        }

        if (showingDialogs.contains(willShowDialog)) {
            logger.debug(TAG, "Dialog is already shown!!!!");
            return false;
        }

        // Levels are compared against a floor of 0, so with nothing showing, any level of 0 or
        // more passes.
        int maxShowingLevel = 0;

        //before add to queue, clear already hided dialog, and check if any same dialog has shown already
        List<DMDialogInterface> remainingDialogs = new ArrayList<>();
        for (DMDialogInterface dialog : showingDialogs) {
            if (dialog.isShowing()) {
                //if newly popup is unique and already one dialog showing is same, then just discard newly
                if (dialog.getClass() == willShowDialog.getClass()) {
                    if (willShowDialog.isUnique()) {
                        logger.debug(TAG, "Unique dialog has already shown!!!");
                        return false;
                    }

                }
                if (dialog.getLevel() > maxShowingLevel) {
                    maxShowingLevel = dialog.getLevel();
                }

            } else {
                // Dialogs no longer showing are collected and removed after the loop, because
                // removing from the list while iterating over it would throw
                // ConcurrentModificationException.
                remainingDialogs.add(dialog);
            }
        }
        if (remainingDialogs.size() > 0) {
            showingDialogs.removeAll(remainingDialogs);
        }

        // Equal levels pass, so a new dialog at the same level shows over the current one; with a
        // 98 showing, a new dialog at 0 goes to the queue.
        if (willShowDialog.getLevel() >= maxShowingLevel) {
            logger.debug(TAG, "Dialog can show!!!!");
            return true;
        } else {
            // The queue holds each dialog once; a second show while the dialog is queued is
            // refused.
            if (willBeShowDialogs.contains(willShowDialog)) {
                logger.debug(TAG, "Dialog is already in queue!!!!");
                return false;
            }
            logger.debug(TAG, "Has some higher level dialog showing, offer to queue!!!!");
            willBeShowDialogs.add(willShowDialog);
            //sort high level dialog at end of queue
            Collections.sort(willBeShowDialogs, new Comparator<DMDialogInterface>() {
                @Override
                public int compare(DMDialogInterface o1, DMDialogInterface o2) {
                    int level1 = o1.getLevel();
                    int level2 = o2.getLevel();
                    if (level1 < level2) {
                        return -1;
                    } else if (level1 == level2) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });
            // false tells the caller not to show now; the dialog is shown later from
            // showLowLevelDialogIfNeeded.
            return false;
        }
    }

}
