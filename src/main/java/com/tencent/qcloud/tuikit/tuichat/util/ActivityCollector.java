package com.tencent.qcloud.tuikit.tuichat.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Screens of one flow (the quick-reply screens) that are closed together. */
public class ActivityCollector {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    /** Finishes every registered screen that is still open and forgets them all. */
    public static void finishAll() {
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
