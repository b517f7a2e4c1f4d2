/*
 * Error logging: while showLog is true and the message is not null, it writes two lines tagged
 * LogTool, first the calling class and method, then the message.
 */
package com.priberix.pop.utils;

import android.util.Log;

/**
 * 日志打印工具
 */
public class LogTool {

    public static boolean showLog = true;

    public static void e(String msg) {
        if (showLog && msg != null) {
            Log.e("LogTool", "@" + getPosition());
            Log.e("LogTool", "---------------->" + msg);
        }
    }

    private static String getPosition() {
        StackTraceElement[] stackTraceElement = Thread.currentThread().getStackTrace();
        int currentIndex = 0;
        // The frame is searched by name because the number of runtime frames above it varies. For
        // example, getPosition at index 3 puts the caller at index 5.
        for (int i = 0; i < stackTraceElement.length; i++) {
            if ("getPosition".equals(stackTraceElement[i].getMethodName())) {
                currentIndex = i;
                break;
            }
        }
        // 跳过getPosition和e,取调用者位置
        String callingClass = stackTraceElement[currentIndex+2].getClassName() + "." +
                stackTraceElement[currentIndex+2].getMethodName() + "()";
        return callingClass;
    }
}
