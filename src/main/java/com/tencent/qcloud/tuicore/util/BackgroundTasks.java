package com.tencent.qcloud.tuicore.util;

import android.os.Handler;
import android.os.Looper;

/** Runs work on the main thread from callbacks of other threads. */
public class BackgroundTasks {
    private static final BackgroundTasks INSTANCE = new BackgroundTasks();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static BackgroundTasks getInstance() {
        return INSTANCE;
    }

    public void runOnUiThread(Runnable runnable) {
        handler.post(runnable);
    }
}
