/*
 * Keeps process-wide state in plain static fields that one screen writes through a setter and
 * another reads back later, so values move between screens without being passed along. Nothing
 * here resets a field: each value stays until the next setter call replaces it. The doctor's
 * strings start as "" while most consultation and HZ fields start as null, false or 0. Setters
 * keep the very reference they are given, so a list, map or bean read back is the object other
 * code may still be changing. init must run before sp is read, as getHistoryReplyList reads it
 * directly.
 */
package com.tencent.qcloud.tuikit.tuichat;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qcloud.tuicore.CommonDataBean;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuikit.tuichat.bean.DiagnoseDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyInfoBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZBase64PicBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZConsultListBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZExpertListBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZHospitalBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZResponseListBean;
import com.tencent.qcloud.tuikit.tuichat.searchlist.MedicineDetailBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shared state of the app and the chat kit: the logged-in doctor, the consultation being worked
 * on (order, case, prescription lists), the expert consultation (HZ) in hand, and the kit's
 * preference file.
 */
public class TUIChatService {

    /** businessID values of the custom chat messages. */
    public static final String CUSTOM_TYPE_CONSULTATION_ORDER = "consultation_order";
    /**
     * The values are plain strings, so a payload's businessID, as
     * MessageInfo.getCustomString("businessID") returns it, matches one only when every character
     * agrees, case included; a message already stored with an earlier value keeps that value.
     */
    public static final String CUSTOM_TYPE_PRESCRIBE = "prescribe";
    public static final String CUSTOM_TYPE_CASE_HISTORY = "case_history";
    public static final String CUSTOM_TYPE_INPATIENT_CARD = "inpatient_card";
    public static final String CUSTOM_TYPE_PATIENT_PAYMENT = "patient_payment";
    /**
     * Its value names the rapid consultation card, whose fields (purpose, summary, patient,
     * appLid) CustomHelloMessage in the bean package holds.
     */
    public static final String CUSTOM_TYPE_HZ = "rapid_consultation";
    /**
     * The two AI choice cards differ in single versus multiple selection; what was already picked
     * in either is kept in choiceValue.
     */
    public static final String CUSTOM_TYPE_AI_SINGLE_CHOICE = "ai_single_choice";
    public static final String CUSTOM_TYPE_AI_MULTI_CHOICE = "ai_multi_choice";

    /** Keys in {@link #sp}. */
    public static final String CA_SIGN_NAME_INFO = "ca_sign_name_info";
    /**
     * Each key names one entry in the "tuichat" preference file that init opens; only
     * SEARCH_REPLY_HISTORY is read here, as entries joined and ended by "&&".
     */
    public static final String SEARCH_KEYWORD = "search_keyword";
    public static final String SEARCH_DIAGNOSE_HISTORY = "search_diagnose_history";
    public static final String SEARCH_HZ_EXPERT_HISTORY = "search_hz_expert_history";
    public static final String SEARCH_REPLY_HISTORY = "search_reply_history";
    public static final String SEARCH_MORE_REPLY_HISTORY = "search_more_reply_history";

    /**
     * Null until init runs; reading a key through it before then throws a NullPointerException, as
     * getHistoryReplyList would.
     */
    public static SharedPreferences sp;

    // the doctor
    private static String doctorID = "";
    /**
     * Like doctorID, the doctor's strings start as "" so a read before any setter runs yields
     * empty text, not null; evaluate, serviceTotal and the three flags start at 0 and false.
     */
    private static String doctorName = "";
    private static String doctorCode = "";
    private static String orgCode = "";
    private static String orgName = "";
    private static String clinicCode = "";
    private static String department = "";
    private static String phoneNum = "";
    private static float evaluate;
    private static int serviceTotal;
    private static boolean isOnline;
    private static boolean isUsePrescribe;
    private static boolean isConsultActivity;

    // the consultation in hand
    private static OrderDetailBean orderDetailBean;
    /**
     * Unlike the doctor's strings, the consultation fields start as null (groupIDStrs and
     * curGroupId excepted), so readers must handle null before the matching setter runs.
     */
    private static GroupInfo groupInfo;
    private static String groupIDStrs = "";
    private static String curGroupId = "";
    private static String patientName;
    private static String caseId;
    private static String consultationId;
    /**
     * Both flags start false and stay as last set; nothing here clears them.
     */
    private static boolean isOnlyWriteCase;
    private static boolean isFromModifyPrescribeDetail;
    /**
     * writeCasePosition, medicinePosition and prescribePosition all start at 0, which is also the
     * first index of a list, so 0 cannot tell an unset position from the first item.
     */
    private static int writeCasePosition;
    private static List<DiagnoseDetailBean> searchDiagnoseList;
    /**
     * The medicine lists are the caller's own List objects; adding to what getWesternMedicineList
     * returns changes the list every later reader gets, and a null passed in is returned as null.
     */
    private static List<MedicineDetailBean.DataBean.ResultBean> westernMedicineList;
    private static List<MedicineDetailBean.DataBean.ResultBean> traditionMedicineList;
    private static List<MedicineDetailBean.DataBean.ResultBean> modifyMedicineList;
    private static MedicineDetailBean.DataBean.ResultBean medicineBean;
    private static int medicinePosition;
    private static int prescribePosition;
    private static CommonDataBean.DataBeanX frequencyBean;
    private static String templateContent;
    private static String choiceValue;
    /**
     * Null until setNotificationGroupAndNId runs; the getter hands out the map itself, so edits by
     * one caller show up for all.
     */
    private static Map<String, List<Integer>> notificationGroupAndId;

    // the expert consultation (HZ) in hand
    private static String hzUserLid;
    private static String hzAppLid;
    private static String hzAppStatus;
    private static String hzGroupId;
    /**
     * Starts at 0, like the other positions, so an unset value reads as the first item.
     */
    private static int hzModifyPosition;
    /**
     * Starts false, which getIsConn's meaning reads as the applicant side until setIsConn runs.
     */
    private static boolean isConn;
    private static boolean isHZOnline;
    private static HZApplyInfoBean hzApplyInfoBean;
    private static HZBase64PicBean hzBase64PicBean;
    private static HZExpertListBean.DataBean.ResultBean.RowsBean hzDoctorBean;
    private static HZConsultListBean.DataBean.ResultBean.RowsBean hzConsultListBean;
    private static HZResponseListBean.DataBean.ResultBean.RowsBean hzResponseListBean;
    private static HZHospitalBean hospitalBean;
    private static List<String> groupMemberList;

    /**
     * getApplicationContext lets any Context be passed, so an Activity handed in is not what opens
     * the file; calling init again yields the same "tuichat" file in private mode.
     */
    public static void init(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("tuichat", Context.MODE_PRIVATE);
    }

    /**
     * Forwards to TUIConfig instead of keeping a context here, so it returns whatever TUIConfig
     * holds at call time.
     */
    public static Context getAppContext() {
        return TUIConfig.getAppContext();
    }

    /**
     * The accessors below only read or write one field, with no checks: setDoctorID(null), for
     * one, makes getDoctorID return null despite the "" starting value.
     */
    public static String getDoctorID() { return doctorID; }
    public static void setDoctorID(String id) { doctorID = id; }
    public static String getDoctorName() { return doctorName; }
    public static void setDoctorName(String name) { doctorName = name; }
    /** The doctor's code in the hospital system (visit_doctor_code). */
    public static String getDoctorCode() { return doctorCode; }
    public static void setDoctorCode(String code) { doctorCode = code; }
    public static String getOrgCode() { return orgCode; }
    public static void setOrgCode(String code) { orgCode = code; }
    public static String getOrgName() { return orgName; }
    public static void setOrgName(String name) { orgName = name; }
    public static String getClinicCode() { return clinicCode; }
    public static void setClinicCode(String code) { clinicCode = code; }
    /** Department code of the doctor (dept_code of stock and template requests). */
    public static String getDepartment() { return department; }
    public static void setDepartment(String code) { department = code; }
    public static String getPhoneNum() { return phoneNum; }
    public static void setPhoneNum(String phone) { phoneNum = phone; }
    public static float getEvaluate() { return evaluate; }
    public static void setEvaluate(float value) { evaluate = value; }
    public static int getServiceTotal() { return serviceTotal; }
    public static void setServiceTotal(int total) { serviceTotal = total; }
    /** Whether the doctor takes online consultations. */
    public static boolean getIsonline() { return isOnline; }
    public static void setIsOnline(boolean online) { isOnline = online; }
    public static boolean getIsUsePrescribe() { return isUsePrescribe; }
    public static void setIsUsePrescribe(boolean use) { isUsePrescribe = use; }
    public static void setIsConsultActivity(boolean shown) { isConsultActivity = shown; }

    /**
     * Stored by reference: fields changed on the returned bean are seen by every later
     * getOrderDetailBean caller.
     */
    public static OrderDetailBean getOrderDetailBean() { return orderDetailBean; }
    public static void setOrderDetailBean(OrderDetailBean bean) { orderDetailBean = bean; }
    /** The group of the open consultation chat. */
    public static GroupInfo getGroupInfo() { return groupInfo; }
    public static void setGroupInfo(GroupInfo info) { groupInfo = info; }
    /** Ids of the groups the doctor has joined, joined in one string. */
    public static String getGroupIDStrs() { return groupIDStrs; }
    public static void setGroupIDStrs(String ids) { groupIDStrs = ids; }
    public static String getCurGroupId() { return curGroupId; }
    public static void setCurGroupId(String id) { curGroupId = id; }
    public static void setPatientName(String name) { patientName = name; }
    public static String getCaseId() { return caseId; }
    public static void setCaseId(String id) { caseId = id; }
    public static String getConsultationId() { return consultationId; }
    public static void setConsultationId(String id) { consultationId = id; }
    public static boolean getIsOnlyWriteCase() { return isOnlyWriteCase; }
    public static void setIsOnlyWriteCase(boolean only) { isOnlyWriteCase = only; }
    public static boolean getIsFromModifyPrescribeDetail() { return isFromModifyPrescribeDetail; }
    public static void setIsFromModifyPrescribeDetail(boolean modify) { isFromModifyPrescribeDetail = modify; }
    public static int getWriteCasePosition() { return writeCasePosition; }
    public static void setWriteCasePosition(int position) { writeCasePosition = position; }
    public static List<DiagnoseDetailBean> getSearchDiagnoseList() { return searchDiagnoseList; }
    public static void setSearchDiagnoseList(List<DiagnoseDetailBean> list) { searchDiagnoseList = list; }
    public static List<MedicineDetailBean.DataBean.ResultBean> getWesternMedicineList() { return westernMedicineList; }
    public static void setWesternMedicineList(List<MedicineDetailBean.DataBean.ResultBean> list) { westernMedicineList = list; }
    public static List<MedicineDetailBean.DataBean.ResultBean> getTraditionMedicineList() { return traditionMedicineList; }
    public static void setTraditionMedicineList(List<MedicineDetailBean.DataBean.ResultBean> list) { traditionMedicineList = list; }
    public static void setModifyMedicineList(List<MedicineDetailBean.DataBean.ResultBean> list) { modifyMedicineList = list; }
    /**
     * medicineBean and medicinePosition are set separately; nothing here ties the bean to the
     * index, and each keeps its last set value.
     */
    public static MedicineDetailBean.DataBean.ResultBean getMedicineBean() { return medicineBean; }
    public static void setMedicineBean(MedicineDetailBean.DataBean.ResultBean bean) { medicineBean = bean; }
    public static int getMedicinePosition() { return medicinePosition; }
    public static void setMedicinePosition(int position) { medicinePosition = position; }
    public static int getPrescribePosition() { return prescribePosition; }
    public static void setPrescribePosition(int position) { prescribePosition = position; }
    public static void setFrequencyBean(CommonDataBean.DataBeanX bean) { frequencyBean = bean; }
    /** Quick-reply text chosen for the chat input. */
    public static String getTemplateContent() { return templateContent; }
    public static void setTemplateContent(String content) { templateContent = content; }
    /** Value(s) already chosen in the AI pre-consultation choice message. */
    public static String getChoiceValue() { return choiceValue; }
    public static void setChoiceValue(String value) { choiceValue = value; }
    /** The stored quick-reply search history (sp[SEARCH_REPLY_HISTORY], "a&&b&&"), as a new list. */
    public static List<String> getHistoryReplyList() {
        // A fresh list each call, so callers may sort or edit it without touching the stored
        // string; duplicates in the string stay duplicates.
        List<String> list = new ArrayList<>();
        // split takes a regex, but "&&" has no special characters so it splits on the literal
        // pair; Java drops trailing empty pieces, so "a&&b&&" gives a and b, and a missing key
        // gives one empty piece.
        for (String keyword : sp.getString(SEARCH_REPLY_HISTORY, "").split("&&")) {
            // Skips empty pieces, so "" yields an empty list and "a&&&&b" yields a and b; a single
            // "&" inside an entry, as in "x&y&&", stays part of x&y.
            if (!keyword.isEmpty()) {
                list.add(keyword);
            }
        }
        return list;
    }
    /** Group id to the ids of its shown notifications. */
    public static Map<String, List<Integer>> getNotificationGroupAndId() { return notificationGroupAndId; }
    /**
     * Stores the map itself, not a copy, so later changes to it by the caller are seen by
     * getNotificationGroupAndId.
     */
    public static void setNotificationGroupAndNId(Map<String, List<Integer>> map) { notificationGroupAndId = map; }

    public static void setHZUserLid(String lid) { hzUserLid = lid; }
    public static String getHZAppLid() { return hzAppLid; }
    public static void setHZAppLid(String lid) { hzAppLid = lid; }
    public static String getHZAppStatus() { return hzAppStatus; }
    public static void setHZAppStatus(String status) { hzAppStatus = status; }
    public static String getHZGroupId() { return hzGroupId; }
    public static void setHZGroupId(String id) { hzGroupId = id; }
    public static int getHZModifyPosition() { return hzModifyPosition; }
    public static void setHZModifyPosition(int position) { hzModifyPosition = position; }
    /** true when the doctor is the consulted expert of the HZ in hand, false when the applicant. */
    public static boolean getIsConn() { return isConn; }
    public static void setIsConn(boolean conn) { isConn = conn; }
    public static boolean getIsHZOnline() { return isHZOnline; }
    public static void setIsHZOnline(boolean online) { isHZOnline = online; }
    public static HZApplyInfoBean getHZApplyInfoBean() { return hzApplyInfoBean; }
    public static void setHZApplyInfoBean(HZApplyInfoBean bean) { hzApplyInfoBean = bean; }
    public static HZBase64PicBean getHZBase64PicBean() { return hzBase64PicBean; }
    public static void setHZBase64PicBean(HZBase64PicBean bean) { hzBase64PicBean = bean; }
    public static HZExpertListBean.DataBean.ResultBean.RowsBean getHZDoctorBean() { return hzDoctorBean; }
    public static void setHZDoctorBean(HZExpertListBean.DataBean.ResultBean.RowsBean bean) { hzDoctorBean = bean; }
    public static void setHZConsultListBean(HZConsultListBean.DataBean.ResultBean.RowsBean bean) { hzConsultListBean = bean; }
    public static void setHZResponseListBean(HZResponseListBean.DataBean.ResultBean.RowsBean bean) { hzResponseListBean = bean; }
    public static void setHospitalBean(HZHospitalBean bean) { hospitalBean = bean; }
    /**
     * Null until set; the returned list is the one stored, so changes to it alter the members
     * every reader sees.
     */
    public static List<String> getGroupMemberList() { return groupMemberList; }
    public static void setGroupMemberList(List<String> list) { groupMemberList = list; }
}
