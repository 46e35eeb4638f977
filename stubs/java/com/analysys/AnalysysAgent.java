// Stand-in for the Analysys analytics SDK (com.analysys.AnalysysAgent), a service that is not
// rebuilt: the app's analytics calls are accepted and nothing is recorded or sent.
package com.analysys;

import android.content.Context;

import java.util.Map;

public class AnalysysAgent {

    public static void alias(Context context, String aliasId) {
    }

    public static void pageView(Context context, String pageName) {
    }

    public static void track(Context context, String eventName, Map<String, Object> properties) {
    }
}
