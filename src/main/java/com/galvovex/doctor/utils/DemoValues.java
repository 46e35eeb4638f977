/*
 * Stores demo settings in a private SharedPreferences file named "demoFile". Static helpers read
 * and write the client id and doctor id through whatever Context is passed in. The singleton's
 * instance methods instead use the application Context saved by init, so init must run first;
 * otherwise mContext is null and set, getString and getEnvType throw. Both paths use the same file
 * and keys, so getString(KeyDemo.CLIENT_ID) returns the same value as getClientId.
 */
package com.galvovex.doctor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import cn.org.bjca.sdk.core.values.DoctorUrl;
import cn.org.bjca.sdk.core.values.EnvType;

public class DemoValues {
    private static DemoValues instance;
    private Context mContext; //SharedPreferenced需要

    /**
     * Used by getEnvType when no environment has been stored.
     */
    private final static EnvType mDefEvnType = EnvType.INTEGRATE;
    private static final String FILE_DEMO = "demoFile";
    public static final String CLIENTID_DEFAULT = "YOUR_CLIENT_ID";
    public static final String QR_RESULT_TEXT = "qrText";

    /**
     * Appended to getBaseUrl() with no separator added, so the base URL must end with a slash.
     */
    public static final String SYN_DATA_URL = "AppOAuthDemo/synSdkRecipeInfoForBatch";
    public static final int SYN_SUCCESS = 1005;
    public static final int SYN_FAILURE = 1006;


    public class KeyDemo {
        /**
         * 配置项 key值
         */
        public static final String CLIENT_ID = "clientId";
        public static final String DOCTOR_ID = "doctor";
        public static final String ENV_TYPE = "envType";


    }

    private DemoValues() {
    }

    /**
     * Lazy creation: the second null check under the class lock stops two threads that both saw
     * null from each building an instance.
     */
    public static DemoValues getInstance() {
        if (instance == null) {
            synchronized (DemoValues.class) {
                if (instance == null) {
                    instance = new DemoValues();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param mContext
     */
    public void init(Context mContext) {
        // Keeps the application Context rather than the caller's, so the singleton does not hold
        // on to an Activity.
        this.mContext = mContext.getApplicationContext();
    }

    public EnvType getEnvType() {
        // The stored text must exactly match an EnvType constant name, or valueOf throws
        // IllegalArgumentException; when nothing is stored, the default's toString() is parsed
        // instead.
        return Enum.valueOf(EnvType.class, getString(KeyDemo.ENV_TYPE, mDefEvnType.toString()));
    }

    public static boolean setClientId(Context context, String clientId){
        SharedPreferences sp = context.getSharedPreferences(FILE_DEMO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KeyDemo.CLIENT_ID, clientId);
        // commit writes synchronously and returns whether the write succeeded.
        return edit.commit();
    }
    public static String getClientId(Context context){
        SharedPreferences sp = context.getSharedPreferences(FILE_DEMO, Context.MODE_PRIVATE);
        // Returns the placeholder "YOUR_CLIENT_ID" until a client id is set.
        return sp.getString(KeyDemo.CLIENT_ID, CLIENTID_DEFAULT);
    }

    public static boolean setDoctorId(Context context, String doctorId){
        SharedPreferences sp = context.getSharedPreferences(FILE_DEMO, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(KeyDemo.DOCTOR_ID, doctorId);
        return edit.commit();
    }
    public static String getDoctorId(Context context){
        SharedPreferences sp = context.getSharedPreferences(FILE_DEMO, Context.MODE_PRIVATE);
        // Returns an empty string, not null, when no doctor id is stored.
        return sp.getString(KeyDemo.DOCTOR_ID, "");
    }


    private SharedPreferences getSharedPreferences(){
        return mContext.getSharedPreferences(FILE_DEMO, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getEditor(){
        return getSharedPreferences().edit();
    }


    /*************存入************/
    public void set(String key, String value) {
        SharedPreferences.Editor edit = getEditor();
        edit.putString(key, value);
        // The boolean from commit is dropped, so callers cannot learn whether the write succeeded.
        edit.commit();
    }

    /**************获取值*************/
    public String getString(String key) {
        // Returns null when the key is absent.
        return getString(key, null);
    }

    public String getString(String key, String def) {
        return getSharedPreferences().getString(key, def);
    }



    /**
     * 数据同步链接
     * @param context
     * @return
     */
    public static String synDataForSign(Context context){
        // This local named instance hides the static singleton field of the same name.
        DoctorUrl instance = DoctorUrl.getInstance(context);
        return instance.getBaseUrl() + SYN_DATA_URL;
    }

}
