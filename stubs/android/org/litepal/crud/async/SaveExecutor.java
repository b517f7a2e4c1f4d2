// Stand-in for LitePal's org.litepal.crud.async.SaveExecutor: runs one save on LitePal's worker
// thread and reports the result to the listener on the main looper.
package org.litepal.crud.async;

import android.os.Handler;
import android.os.Looper;

import org.litepal.crud.callback.SaveCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SaveExecutor {
    /** One daemon worker, so async saves run in the order they were started. */
    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "LitePal-worker");
            t.setDaemon(true);
            return t;
        }
    });

    private SaveCallback callback;
    private boolean done;
    private boolean result;

    /** Starts the save at once; listen() may come before or after it finishes. */
    public SaveExecutor(final Callable<Boolean> save) {
        WORKER.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                try {
                    ok = Boolean.TRUE.equals(save.call());
                } catch (Exception e) {
                    e.printStackTrace();
                    ok = false;
                }
                SaveCallback cb;
                synchronized (SaveExecutor.this) {
                    done = true;
                    result = ok;
                    cb = callback;
                }
                if (cb != null) {
                    post(cb, ok);
                }
            }
        });
    }

    /** onFinish(success) is posted to the main looper once the save has run. */
    public void listen(SaveCallback callback) {
        boolean finished;
        boolean ok;
        synchronized (this) {
            this.callback = callback;
            finished = done;
            ok = result;
        }
        if (finished && callback != null) {
            post(callback, ok);
        }
    }

    private static void post(final SaveCallback cb, final boolean ok) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cb.onFinish(ok);
            }
        });
    }
}
