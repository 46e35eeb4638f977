/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk), which no registry serves: its thread helper.
 * Every IM call of the stand-in runs on this background pool and reports on the main looper.
 */
package com.tencent.imsdk.base;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "imsdk-worker");
        thread.setDaemon(true);
        return thread;
    });
    private static Handler mainHandler;

    public static void execTask(Runnable task) {
        POOL.execute(task);
    }

    public static synchronized void runOnUiThread(Runnable task) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(task);
    }
}
