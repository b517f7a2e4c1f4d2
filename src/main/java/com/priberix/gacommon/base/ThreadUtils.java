/*
 * Runs Runnables either on the main thread, right away or after a delay, through one static
 * Handler bound to the main Looper, or on a new plain thread created for each call.
 */
package com.priberix.gacommon.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ThreadUtils {

    private static Handler hander = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Each message carries its Runnable in obj, which the two post methods set before
            // sending.
            Runnable runnable = (Runnable) msg.obj;
            runnable.run();
        }
    };


    public static void postOnUIThread(Runnable run) {
        Message message = hander.obtainMessage();
        message.obj = run;
        hander.sendMessage(message);
    }

    public static void postOnUIThread(Runnable run, long delayMills) {
        Message message = hander.obtainMessage();
        message.obj = run;
        hander.sendMessageDelayed(message, delayMills);
    }


    public static void postOnBackgroundThread(Runnable run) {
        new Thread(run).start();
    }
}
