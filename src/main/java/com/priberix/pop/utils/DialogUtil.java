package com.priberix.pop.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Simple message dialogs for Version B's screens. The Context must be an Activity with an AppCompat
 * theme.
 */
public class DialogUtil {

    public interface ConfirmListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Shows msg with "重试" (calls onConfirm) and "取消" (calls onCancel). Not cancelable, so one of
     * the two is always called.
     */
    public static void showRetryDialog(Context context, String msg, final ConfirmListener listener) {
        new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("重试", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                })
                .show();
    }

    /**
     * Shows msg with a single "确定" button that closes the dialog.
     */
    public static void showMsgDialog(Context context, String msg) {
        new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .show();
    }
}
