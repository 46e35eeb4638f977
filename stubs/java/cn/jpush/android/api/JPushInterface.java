// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface), a service that is not rebuilt:
// no push connection is made. init gives the device a registration id, generated once and kept
// (so it is stable across runs); the alias and the stopped/resumed state are kept too. All of it
// lives in the "jpush_stub" SharedPreferences of the context.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class JPushInterface {
    private static final String PREFS = "jpush_stub";

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The stand-in writes no push log, so there is nothing to switch. */
    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
        SharedPreferences sp = prefs(context);
        if (sp.getString("registration_id", "").isEmpty()) {
            StringBuilder id = new StringBuilder();
            SecureRandom random = new SecureRandom();
            for (int i = 0; i < 19; i++) id.append("0123456789abcdef".charAt(random.nextInt(16)));
            sp.edit().putString("registration_id", id.toString()).commit();
        }
    }

    /** The id given at init; "" before the first init. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).putInt("alias_sequence", sequence).commit();
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean("stopped", true).commit();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean("stopped", false).commit();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean("stopped", false);
    }
}
