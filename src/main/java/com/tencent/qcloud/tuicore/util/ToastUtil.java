/*
 * Both public methods only pick a duration and pass the text to show, which queues the toast on
 * the main looper.
 */
package com.tencent.qcloud.tuicore.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.qcloud.tuicore.TUIConfig;

/** Toasts from any thread, shown on the main thread with the application context. */
public class ToastUtil {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void toastShortMessage(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void toastLongMessage(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private static void show(final String message, final int duration) {
        // TUIConfig's context is read inside the lambda, so it is fetched on the main thread when
        // the task runs, not when show is called.
        MAIN.post(() -> Toast.makeText(TUIConfig.getAppContext(), message, duration).show());
    }
}
