/*
 * Writes error messages to the Android log under one tag, each preceded by a line naming the class
 * and method that called e.
 */
package com.xys.libzxing.zxing.utils;

import android.util.Log;

public class LogTool {
    public static boolean showLog = true;// 是否显示Log日志

    public static void e(String info) {
        if (showLog && info != null) {
            Log.e("LogTool", "@" + getPosition());
            Log.e("LogTool", info);
        }
    }

    private static String getPosition() {
        StackTraceElement[] stack = Thread.currentThread().getStackTrace();
        int index = 0;
        for (int i = 0; i < stack.length; i++) {
            if ("getPosition".equals(stack[i].getMethodName())) {
                index = i;
                break;
            }
        }
        // Frame index+1 is e itself, so index+2 is e's caller.
        return stack[index + 2].getClassName() + "." + stack[index + 2].getMethodName() + "()";
    }
}
