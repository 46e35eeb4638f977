/*
 * Groups fixed strings by use: hosts as full origins, endpoint paths that begin with a slash and
 * hold no host, keys for preferences and extras, dictionary codes, broadcast action names and
 * consultation status codes. Every host is computed once, when the class initialises, because each
 * host field is a static initialiser that calls host(). Some fields are not final, such as
 * isDebug, ORG_CODE and every host, so code elsewhere can reassign them at run time. No request is
 * built or sent here; the class only holds values.
 */
package com.tencent.qcloud.tuicore.util;

/**
 * Constants shared by the app and the chat kit: server hosts, endpoint paths, preference and
 * extra keys, broadcast actions and the status codes of the expert consultation (HZ) server.
 * Every host is taken from the system property "doctor.server" when it is set, so one setting
 * points all of them at one server; otherwise the example hosts below are used.
 */
public class APPConst {

    /** true: the test hosts (URL_TEST_*) are used, false: the product hosts. */
    public static boolean isDebug = false;

    /**
     * Reads the property at call time, but its only callers are static field initialisers, so the
     * hosts are fixed when the class initialises and a property set later is not seen.
     */
    private static String host(String fallback) {
        String server = System.getProperty("doctor.server");
        // A null or empty property falls back; any other value replaces the whole origin, so with
        // the property set URL_PRODUCT_ZZ and URL_PRODUCT_ZZ_8083 become the same string and the
        // 8083 port of the fallback is lost.
        return server == null || server.isEmpty() ? fallback : server;
    }

    // ---------- hosts ----------
    public static String URL_PRODUCT_SEVER = host("https://server.clinic.example");
    /**
     * Each test host pairs with the product host on the line before it, so the ten host fields
     * form five pairs.
     */
    public static String URL_TEST_SEVER = host("https://servertest.clinic.example");
    /**
     * Host pair for the paths in the HZ server section below.
     */
    public static String URL_HZ_SEVER = host("https://hz.clinic.example");
    public static String URL_HZ_TEST_SEVER = host("https://hztest.clinic.example");
    /**
     * Two host pairs are named for ZZ; in their fallbacks the _8083 pair differs from the plain
     * pair only by its port.
     */
    public static String URL_PRODUCT_ZZ = host("https://zz.clinic.example");
    public static String URL_TEST_ZZ = host("https://zztest.clinic.example");
    public static String URL_PRODUCT_ZZ_8083 = host("https://zz.clinic.example:8083");
    public static String URL_TEST_ZZ_8083 = host("https://zztest.clinic.example:8083");
    /**
     * Host pair whose name matches the ywx prefix of URL_YWX_UNSIGN_LIST.
     */
    public static String URL_PRODUCT_YWX_SERVER = host("https://ywx.clinic.example");
    public static String URL_TEST_YWX_SERVER = host("https://ywxtest.clinic.example");

    /**
     * A full image address, not a host: it does not go through host(), so the property leaves it
     * unchanged.
     */
    public static String URL_IMAGE_BOY_DOCTOR_DEFAULT = "https://assets.clinic.example/img/doctor_boy.png";

    // ---------- organisations ----------
    /** The logged-in doctor's organisation; restored at start and set at login. */
    public static String ORG_CODE = "";
    /** Organisation whose doctors confirm their ID card at login and see the hospital rules. */
    public static final String ZB_ORG_CODE = "ZB0001";
    /** Organisation whose prescriptions are always sent to the hospital system. */
    public static final String ORG_CODE_BDGJ = "BDGJ01";

    // ---------- SMS code types (same values as Const.TYPE_SMS_CODE*) ----------
    public static final String TYPE_SMS_CODE_FOR_FORGET_PSW = "N4EUZ6";
    /**
     * Kept as an opaque value; it must stay equal to its Const twin named in the section comment,
     * or the two sides would send different types.
     */
    public static final String TYPE_SMS_CODE_FOR_MODIFY_PHONE = "4343JZ";

    // ---------- keys ----------
    public static final String HZ_TOKEN = "hz_token";
    /**
     * Renaming any of these keys leaves values already stored under the old name unread.
     */
    public static final String PHONE_NUM = "phone_num";
    public static final String IM_IS_DATA_FROM_SERVER = "im_is_data_from_server";

    /** Dictionary codes of the common config (TUIConfig.getBasicConfigMap() keys). */
    public static final String CODE_SEX = "sex";
    /**
     * Each code is a key of the map from TUIConfig.getBasicConfigMap(); a code with no entry there
     * gives null from Map.get.
     */
    public static final String CODE_BUSINESS_TYPE = "business_type";
    public static final String CODE_ORDER_STATUS = "order_status";
    public static final String CODE_MEDICAL_INSURE_TYPE = "medical_insure_type";
    /**
     * Also the dictionary whose group TUIConfig.getCommonDataBean() returns.
     */
    public static final String CODE_MEDICINE_CHANNEL = "medicine_channel";
    public static final String CODE_FREQUENCY = "frequency";

    /** What the inpatient-card picker searches for. */
    public static final String SELECT_TYPE_DIAGNOSE = "diagnose";
    /**
     * Lower-case words, unlike the upper-case status codes below, so the two sets cannot be mixed
     * up by value.
     */
    public static final String SELECT_TYPE_CLINIC = "clinic";
    public static final String SELECT_TYPE_WARD = "ward";

    // ---------- broadcast actions ----------
    public static final String UPDATE_CONSULT_COMPLETE_RECEIVER = "com.galvovex.doctor.action.UPDATE_CONSULT_COMPLETE";
    /**
     * All actions share one prefix; a receiver gets a broadcast only when its filter lists exactly
     * the same action string.
     */
    public static final String RECEIVER_SEND_INPATIENT_CARD = "com.galvovex.doctor.action.SEND_INPATIENT_CARD";
    /** Asks the chat page to send extra "patient_payment" (CustomPatientPaymentMessage) as a card. */
    public static final String RECEIVER_SEND_PATIENT_PAYMENT = "com.galvovex.doctor.action.SEND_PATIENT_PAYMENT";
    /**
     * Sender and receiver must use the same constant; a one-character difference means the
     * broadcast is delivered to nobody.
     */
    public static final String RECEIVER_UPDATE_CONSULT_LIST = "com.galvovex.doctor.action.UPDATE_CONSULT_LIST";
    public static final String RECEIVER_UPDATE_RESPONSE_LIST = "com.galvovex.doctor.action.UPDATE_RESPONSE_LIST";
    public static final String RECEIVER_UPDATE_DOCTOR_SCHEDULE = "com.galvovex.doctor.action.UPDATE_DOCTOR_SCHEDULE";

    // ---------- HZ application status (appStatus) ----------
    public static final String HZ_START = "STA001";          // 草稿/已撤回
    /**
     * The six status values are distinct, so one appStatus value matches at most one of these
     * constants.
     */
    public static final String HZ_WAIT = "STA002";           // 待接诊
    public static final String HZ_CONSULTING = "STA003";     // 会诊中
    public static final String HZ_PAUSE_CONSULT = "STA004";  // 暂缓会诊
    public static final String HZ_REPORT = "STA005";         // 待出报告
    public static final String HZ_COMPLETE = "STA006";       // 已完成

    // ---------- main server: account and profile ----------
    public static final String URL_GET_IM_USER_SIGIN = "/api/v1/im/user_sig";
    /**
     * Paths of this section are relative; a full URL is a host from above followed by the path,
     * and because the hosts end without a slash and the paths begin with one, plain string joining
     * gives exactly one slash.
     */
    public static final String URL_GET_PIC_CAPTCHA = "/api/v1/captcha";
    public static final String URL_SEND_CODE = "/api/v1/sms_code";
    public static final String URL_VERIFY_CODE = "/api/v1/user/check_code";
    public static final String URL_RESET_PSW = "/api/v1/user/forget_pwd";
    /**
     * Lies under /admin/v1, while the reset path on the line before it lies under /api/v1, so the
     * two cannot share a prefix constant.
     */
    public static final String URL_MODIFY_PSW = "/admin/v1/doctor/reset_pwd";
    /**
     * Ends with a slash, so whatever is appended becomes its own path segment;
     * URL_DOCTOR_MODIFY_SPECIALTY and URL_MODIFY_ONE_EVALUATE end the same way.
     */
    public static final String URL_QUERY_DOCTOR_INFO = "/admin/v1/doctor/";
    public static final String URL_DOCTOR_MODIFY_SPECIALTY = "/admin/v1/doctor_modify/";
    public static final String URL_GET_PHONE_REGISTER_STATE = "/admin/v1/doctor_phone/state";
    public static final String URL_MODIFY_PHONE_NUM = "/admin/v1/doctor_phone/modify";
    public static final String URL_GET_CONFIG_INFO = "/admin/v1/org_config";
    public static final String URL_GET_COMMON_CONFIG_DATA_CONST = "/admin/v1/common_config/data";
    public static final String URL_GET_CONSULT_COUNT = "/admin/v1/consultation/count";
    public static final String URL_GET_EVALUATE_LIST = "/admin/v1/evaluate/list";
    public static final String URL_MODIFY_ONE_EVALUATE = "/admin/v1/evaluate/";
    /**
     * URL_EDIT_UPDATE_INFO extends this path by one segment, so both share the
     * /admin/v1/app_version prefix.
     */
    public static final String URL_GET_UPDATE_INFO = "/admin/v1/app_version";
    public static final String URL_EDIT_UPDATE_INFO = "/admin/v1/app_version/edit";

    // ---------- main server: CA signing ----------
    public static final String URL_SYCN_DOCTOR = "/third/v1/ywxin/doctor_syn";
    /**
     * This path and URL_SYCN_DOCTOR differ only in their last segment under /third/v1/ywxin.
     */
    public static final String URL_SYCN_DOCTOR_SEARCH = "/third/v1/ywxin/doctor_search";
    public static final String URL_REQUEST_AUTO_SIGN = "/third/v1/ywxin/auto_sign";
    public static final String URL_GET_CA_UNSIGN_LIST = "/admin/v1/ca/unsign_list";
    public static final String URL_MODIFY_CA_SIGN_STATUS = "/admin/v1/ca/sign_status";
    /**
     * Begins with /ywx, unlike the /admin and /third paths of this section.
     */
    public static final String URL_YWX_UNSIGN_LIST = "/ywx/v1/unsign_list";

    // ---------- main server: consultations ----------
    public static final String URL_GET_CONVERSATION_LIST = "/admin/v1/consultation/list";
    /**
     * Same /admin/v1/consultation prefix as the list path before it and the withdrawal path after
     * it.
     */
    public static final String URL_GET_ORDER_DETAIL = "/admin/v1/consultation/detail";
    public static final String URL_DOCTOR_WITHDRAWAL = "/admin/v1/consultation/withdrawal";
    public static final String URL_IH_SCHEDULE_RECEIVE = "/admin/v1/ih/schedule_receive";
    public static final String URL_SYNC_PRESCRIPTION_FROM_IH = "/admin/v1/ih/prescription_sync";

    // ---------- main server: prescriptions and cases ----------
    public static final String URL_POST_PRESCRIPTION = "/admin/v1/prescription/create";
    /**
     * The create, update, cancel and success paths differ only in their last segment after
     * /admin/v1/prescription.
     */
    public static final String URL_UPDATE_PRESCRIPTION = "/admin/v1/prescription/update";
    public static final String URL_CANCEL_PRESCRIPTION = "/admin/v1/prescription/cancel";
    public static final String URL_PRESCRIBE_SUCCESS = "/admin/v1/prescription/success";
    public static final String URL_GET_PRESCRIPTION_DETAIL = "/admin/v1/prescription/detail";
    public static final String URL_GET_PRESCRIPTION_MEDICINE_AMOUNT = "/admin/v1/prescription/medicine_amount";
    public static final String URL_GET_PRESCRIPTION_MEDICINE_INVENTORY = "/admin/v1/prescription/medicine_inventory";
    /**
     * Ends at the resource name with no action segment, unlike its neighbours in this section.
     */
    public static final String URL_PRSCRIPTION_TEMPLATE = "/admin/v1/prescription_template";
    public static final String URL_GET_MEDICINE_LIST = "/admin/v1/medicine/list";
    public static final String URL_GET_FREQUENCY_LIST = "/admin/v1/frequency/list";
    public static final String URL_GET_DIAGNOSE_LIST = "/admin/v1/diagnose/list";
    public static final String URL_GET_WARD_LIST = "/admin/v1/ward/list";
    public static final String URL_GET_INPATIENT_CARD = "/admin/v1/inpatient_card/list";
    public static final String URL_COMMIT_INPATIENT_CARD = "/admin/v1/inpatient_card/commit";
    /**
     * The commit and cancel paths share the /admin/v1/inpatient_card prefix with the list path
     * above.
     */
    public static final String URL_CANCEL_INPATIENT_CARD = "/admin/v1/inpatient_card/cancel";
    /** A patient's unpaid charges: GET ?pid&start_date&end_date, header org_code. */
    public static final String URL_GET_PATIENT_UNPAID_COST = "/admin/v1/patient_cost/unpaid_list";

    // ---------- main server: quick replies ----------
    public static final String URL_QUICK_REPLY_SEARCH = "/admin/v1/quick_reply/search";
    /**
     * The search paths of this section all share the /admin/v1/quick_reply prefix, which any
     * change to that prefix must keep across every one of them.
     */
    public static final String URL_QUICK_REPLY_SEARCH_BY_TYPE = "/admin/v1/quick_reply/search_by_type";
    public static final String URL_QUICK_REPLY_SEARCH_MORE = "/admin/v1/quick_reply/search_more";
    public static final String URL_QUICK_REPLY_SEARCH_MORE_DISEASE_LABEL = "/admin/v1/quick_reply/search_more_label";
    public static final String URL_QUICK_REPLY_TEMPLATE = "/admin/v1/quick_reply/template";
    public static final String URL_COLLECT_REPLY_TEMPLATE = "/admin/v1/quick_reply/collect";
    public static final String URL_GET_HOT_SEARCH = "/admin/v1/quick_reply/hot_search";
    public static final String URL_SEARCH_HISTORY = "/admin/v1/quick_reply/search_history";

    // ---------- HZ server ----------
    public static final String URL_HZ_GET_TOKEN = "/hz/api/token";
    /**
     * Every HZ path begins with /hz/api and holds no host, so it needs one of the HZ hosts in
     * front of it.
     */
    public static final String URL_HZ_GET_AUTH = "/hz/api/auth";
    public static final String URL_HZ_GET_HOSPITAL_LIST = "/hz/api/hospital/list";
    public static final String URL_HZ_GET_DEPT_LIST = "/hz/api/dept/list";
    public static final String URL_HZ_GET_EXPERT_LIST = "/hz/api/expert/list";
    public static final String URL_HZ_GET_VIDEO_EXPERT_LIST = "/hz/api/expert/video_list";
    public static final String URL_HZ_GET_EXPERT_INFO = "/hz/api/expert/info";
    public static final String URL_HZ_SAVE_APPLY_INFO = "/hz/api/apply/save";
    public static final String URL_HZ_GET_APPLY_LIST = "/hz/api/apply/list";
    public static final String URL_HZ_GET_CONSULT_DETAIL = "/hz/api/apply/detail";
    public static final String URL_HZ_RECALL_APPLY = "/hz/api/apply/recall";
    public static final String URL_HZ_DELETE_APPLY = "/hz/api/apply/delete";
    /**
     * URL_HZ_UPDATE_RAPID_STATUS on the next line differs from this one by its /rapid segment
     * instead of /apply.
     */
    public static final String URL_HZ_UPDATE_RAPID_APP_STATUS = "/hz/api/apply/status";
    public static final String URL_HZ_UPDATE_RAPID_STATUS = "/hz/api/rapid/status";
    public static final String URL_HZ_GET_CONSULT_LIST = "/hz/api/consult/list";
    public static final String URL_HZ_ADD_GROUP_MEMBER = "/hz/api/group/add_member";
    public static final String URL_HZ_SEND_MESSAGE = "/hz/api/message/send";
    public static final String URL_HZ_UPLOAD_ATTACHMENT_FILE = "/hz/api/attachment/upload";
    public static final String URL_HZ_LOOK_ATTACHMENT_FILE = "/hz/api/attachment/look";
    public static final String URL_HZ_DELETE_ATTACHMENT_FILE = "/hz/api/attachment/delete";
    public static final String URL_HZ_SAVE_REPORT = "/hz/api/report/save";
    public static final String URL_HZ_FINISH_REPORT = "/hz/api/report/finish";
    /**
     * Extends URL_HZ_SAVE_REPORT's /hz/api/report prefix with an attachment upload segment.
     */
    public static final String URL_HZ_UPLOAD_REPORT_ATTACHMENT_FILE = "/hz/api/report/attachment/upload";

    // ---------- ZZ (referral) servers ----------
    public static final String URL_ZZ_GET_TRANSFERRED_ORG = "/zz/org/transferred";
    /**
     * Every ZZ path begins with /zz; two ZZ host pairs exist, and the paths alone do not tie a
     * call to either pair.
     */
    public static final String URL_ZZ_GET_CLINIC_LIST = "/zz/clinic/list";
    public static final String URL_ZZ_GET_DOCTOR_LIST = "/zz/doctor/list";
    public static final String URL_ZZ_GET_REGISTER_SCHEDULE = "/zz/schedule/list";
    public static final String URL_ZZ_GET_SCHEDULE_DETAIL = "/zz/schedule/detail";
    public static final String URL_ZZ_PATIENT = "/zz/patient";
    public static final String URL_ZZ_REGISTER = "/zz/register";
    /**
     * Extends URL_ZZ_REGISTER by one segment, so both share the /zz/register prefix.
     */
    public static final String URL_ZZ_CANCEL_REGISTER = "/zz/register/cancel";
    /**
     * Last referral path; like the others it is relative and needs a ZZ host in front of it.
     */
    public static final String URL_ZZ_REFERRAL_SEARCH = "/zz/referral/search";
}
