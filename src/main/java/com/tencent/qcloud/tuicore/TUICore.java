package com.tencent.qcloud.tuicore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** Entry points of the kit: the one HTTP client and starting kit screens by name. */
public class TUICore {
    private static final String TAG = "TUICore";
    /** Package of the chat screens that are started by their simple class name. */
    private static final String PAGE_PACKAGE = "com.tencent.qcloud.tuikit.tuichat.ui.page.";
    private static OkHttpClient okHttpClient;

    /** The OkHttpClient every request of the app goes through (one pool, one dispatcher). */
    public static synchronized OkHttpClient getInterceptOkHttpClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return okHttpClient;
    }

    /**
     * Starts the chat screen named activityName (e.g. "TUIGroupChatActivity") with param as its
     * extras, from the application context in a new task.
     */
    public static void startActivity(String activityName, Bundle param) {
        Context context = TUIConfig.getAppContext();
        try {
            Intent intent = new Intent(context, Class.forName(PAGE_PACKAGE + activityName));
            if (param != null) {
                intent.putExtras(param);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "no activity named " + activityName);
        }
    }
}
