/*
 * Holds shared static values for the app: two server base addresses, relative request paths, short
 * identifier strings (mostly key names), broadcast action names, fragment tags, HTTP method names,
 * and display texts for custom chat message types. Every field is public static and none is final,
 * so any code can reassign a value at runtime and all later readers see the change.
 */
package com.galvovex.doctor.utils;

public class Const {

    public static String URL_PRODUCT_SEVER = "https://server.clinic.example";
    public static String URL_TEST_SEVER = "https://servertest.clinic.example";

    /**
     * Bare host names with no scheme, unlike the two bases above, so a scheme must be added before
     * they form a URL.
     */
    public static String URL_TEST_YWX_SERVER = "test.51trust.com";
    public static String URL_YWX_SERVER = "51trust.com";

    public static int APPID = 0;

    public static String DOCTOR_ID = "DOCTOR_ID";
    public static String DOCTOR_TOKEN = "DOCTOR_TOKEN";
    public static String IM_USER_SIGN = "userSig";                    //用户登录腾讯IM的签名
    public static String IM_APP_ID= "sdkappid";                                  //appid
    public static String URL_IMAGE_BOY_DOCTOR_DEFAULT = "https://assets.clinic.example/img/doctor_boy.png";
    public static String URL_IMAGE_GIRL_DOCTOR_DEFAULT = "https://assets.clinic.example/img/doctor_girl.png";
    public static String ORG_CODE = "org_code";
    public static String DOCTOR_PHONE = "doctor_phone";
    public static String TYPE_SMS_CODE ="N4EUZ6";
    public static String TYPE_SMS_CODE_for_MODIFY_PHONE ="4343JZ";
    public static String VERIFY_CODE_SYSID = "verify_code_sysid";
    public static String IMAGE_FULL_PATH = "image_full_path";
    /**
     * An absolute path that holds only while the package id is com.galvovex.doctor and primary
     * storage sits at /storage/emulated/0.
     */
    public static String SAVE_MEDIA_PATH = "/storage/emulated/0/Android/data/com.galvovex.doctor/cache/luban_disk_cache/";
    public static String VIDEO_PATH = "video_path";
    public static String VIDEO_SNAPSHOT_PATH = "video_snapshot_path";

    public static String UNREAD_COUNT = "unread_count";                                 //未读消息数
    /**
     * HZ_UNREAD_COUNT and ZX_UNREAD_COUNT are distinct strings from UNREAD_COUNT, so each count
     * stored under them is kept apart from the total.
     */
    public static String HZ_UNREAD_COUNT = "hz_unread_count";                                 //未读消息数
    public static String ZX_UNREAD_COUNT = "zx_unread_count";                                 //未读消息数
    public static String VIDEO_DURATION = "video_duration";
    public static String IS_IMAGE_SEND_COMPLETE = "is_image_send_complete";
    public static String IS_VIDEO_SEND_COMPLETE = "is_video_send_complete";
    public static String IS_FINISH_ORDER_CLICKABLE = "is_finish_order_clickable";                                 //结单按钮是否可点击
    public static String IS_REFUND_ORDER_CLICKABLE = "is_refund_order_clickable";                               //退单按钮是否可点击

    /**
     * Action names for the send-complete events; they are separate strings from the
     * IS_*_SEND_COMPLETE identifiers above.
     */
    public static String ACTION_IMAGE_SEND_COMPLETE = "action.image.send.complete.doctor";
    public static String ACTION_VIDEO_SEND_COMPLETE = "action.video.send.complete.doctor";

    /**
     * Relative paths under /api/v1, /admin/v1 and /third/v1; each needs one of the base addresses
     * above prefixed before it can be requested.
     */
    public static String URL_SEND_CODE = "/api/v1/sms_code";     //发送验证码URL
    public static String URL_VERIFY_CODE = "/api/v1/user/check_code";     //校验验证码URL
    public static String URL_GET_IM_USER_SIGIN = "/api/v1/im/user_sig";
    public static String URL_LOGIN = "/admin/v1/doctor/login";
    /**
     * Ends with a slash so an id can be appended directly: base + "/admin/v1/doctor/" + "42" gives
     * ".../admin/v1/doctor/42". URL_GET_AGREEMENT follows the same pattern.
     */
    public static String URL_QUERY_DOCTOR_INFO = "/admin/v1/doctor/";                 //查询个人信息
    public static String URL_GET_SERVER_LIST = "/admin/v1/consultation/service_list";
    public static String URL_DOCTOR_QRCODE = "/api/v1/wx/forQrcode";//生成个人二维码
    public static String URL_GET_AGREEMENT = "/admin/v1/article_one/";
    public static String URL_MODIFY_PSW = "/admin/v1/doctor/reset_pwd";
    public static String SYNC_DOCTOR_URL = "/third/v1/ywxin/doctor_syn";  //同步医生信息
    public static String SYNC_RECIPE_URL = "/third/v1/recipe_syn";  //同步处方信息




    /**
     * Each of these flag names has a value equal to its own field name.
     */
    public static String isLoginActivityFirstRun ="isLoginActivityFirstRun";  //LoginActivity第一次启动
    public static String isLogin ="isLogin";                 //已经登录标识
    public static String isAllowChecked ="isAllowChecked";

    public static String DOCTOR_INFO = "doctorInfo";

    public static String FRAGMENT_MESSAGE = "fragment_message";
    public static String FRAGMENT_SIGN = "fragment_sign";
    public static String FRAGMENT_SELECTED = "fragment_selected";
    public static String FRAGMENT_MY = "fragment_my";
    public static String FRAGMENT_MAIN = "fragment_main";

    /**
     * Both method names are lowercase, so a comparison against them with equals must use lowercase
     * text.
     */
    public static String METHOD_GET = "get";
    public static String METHOD_POST = "post";

    /**
     * Chinese display texts; the status type is paired with the start and stop values below, and
     * matching against them needs the exact characters.
     */
    public static String CUSTOM_TYPE_DOCTOR_STATUS = "医生接诊状态";
    public static String CUSTOM_TYPE_DOCTOR_VALUE_START = "咨询开始";
    public static String CUSTOM_TYPE_DOCTOR_VALUE_STOP = "咨询关闭";

    public static String CUSTOM_TYPE_PATIENT_STATUS = "患者发起问诊";

    /**
     * Recall notices: the first is shown for your own recalled message, the second for one
     * recalled by the other side.
     */
    public static String CUSTOM_TIPS_SEND = "你撤回一条消息";
    public static String CUSTOM_TIPS_RECEIVE = "对方撤回一条消息";

    public static String CUSTOM_TYPE_REPLY = "快捷回复";
    public static String CUSTOM_TYPE_TUIKUAN = "发起退款";
    public static String CUSTOM_TYPE_HISTORY = "历史处方";
    public static String CUSTOM_TYPE_SIGN = "处方签章";

    public static String CA_SIGN_NAME_INFO = "ca_sign_name_info";

}
