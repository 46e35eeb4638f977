package com.galvovex.doctor.utils;

/**
 * Keys and ids for crash reporting and vendor push services; each must be filled in before the
 * matching service is set up.
 */
public class PrivateConstants {

    /**
     * 腾讯bugly的appid
     */
    public static final String BUGLY_APPID = "";

    /*******************************************  第三方push相关，如小米，华为等  *******************************************/

    /**
     * 小米推送app id
     */
    public static final String XM_PUSH_APPID = "";

    /**
     * 小米推送 app key
     */
    public static final String XM_PUSH_APPKEY = "";

    /**
     * 华为推送app id
     */
    public static final String HW_PUSH_APPID = "";

    /**
     * OPPO推送app id
     */
    public static final String OPPO_PUSH_APPID = "";

    /**
     * OPPO推送app key
     */
    public static final String OPPO_PUSH_APPKEY = "";

    /**
     * OPPO推送app secret
     */
    public static final String OPPO_PUSH_APPSECRET ="";

    /**
     * 魅族推送app id
     */
    public static final String MZ_PUSH_APPID = "";

    /**
     * 魅族推送 app key
     */
    public static final String MZ_PUSH_APPKEY = "";

    /**
     * vivo 推送 app id
     */
    public static final String VIVO_PUSH_APPID = "";

    /**
     * vivo 推送 app key
     */
    public static final String VIVO_PUSH_APPKEY = "";

    /**
     * Business ids that pair each push vendor's token with its server-side certificate; 0 here,
     * like the empty strings above.
     */
    public static final long XM_PUSH_BUZID =0;

    public static final long HW_PUSH_BUZID = 0;

    public static final long OPPO_PUSH_BUZID =0;

    public static final long MZ_PUSH_BUZID =0;

    public static final long GOOGLE_FCM_PUSH_BUZID =0;

    public static final long VIVO_PUSH_BUZID =0;



}
