// Stand-in for the JPush core SDK (cn.jiguang.api.JCoreInterface), a service that is not rebuilt:
// the wake-up setting is only kept in the "jpush_stub" SharedPreferences of the context.
package cn.jiguang.api;

import android.content.Context;

public class JCoreInterface {

    public static void setWakeEnable(Context context, boolean enable) {
        context.getApplicationContext().getSharedPreferences("jpush_stub", Context.MODE_PRIVATE)
                .edit().putBoolean("wake_enable", enable).commit();
    }
}
