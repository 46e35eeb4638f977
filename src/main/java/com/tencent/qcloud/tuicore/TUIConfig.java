package com.tencent.qcloud.tuicore;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process-wide settings of the chat kit: its preference file, the dictionaries of the common
 * config, and the state one screen leaves for the next (HZ mode, completed consultation, ...).
 */
public class TUIConfig {
    /** Preference file of the kit (holds APPConst.HZ_TOKEN). */
    public static SharedPreferences sp;
    private static Context appContext;

    /** Dictionary code (APPConst.CODE_*) to its entries, entry code to display name. */
    private static final Map<String, Map<String, String>> basicConfigMap = new ConcurrentHashMap<>();
    private static CommonDataBean commonDataBean;

    private static boolean isHZ;
    private static boolean isCompleted;
    private static boolean updateFromClick;
    private static int isShow;
    private static int total;
    private static String leftUserIm;
    private static List<String> leftRegidList;
    private static boolean isInviteMessage;
    private static List<String> inviteRegidList;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        sp = appContext.getSharedPreferences("tuicore", Context.MODE_PRIVATE);
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Map<String, Map<String, String>> getBasicConfigMap() {
        return basicConfigMap;
    }

    /** Dictionary of the medicine channels (APPConst.CODE_MEDICINE_CHANNEL). */
    public static CommonDataBean getCommonDataBean() {
        return commonDataBean;
    }

    public static void setCommonDataBean(CommonDataBean bean) {
        commonDataBean = bean;
    }

    /** true while an expert-consultation (HZ) screen or chat is in use. */
    public static boolean getHZ() {
        return isHZ;
    }

    public static void setHZ(boolean hz) {
        isHZ = hz;
    }

    /** true when the open chat belongs to a finished consultation (history from the server). */
    public static boolean getIsCompleted() {
        return isCompleted;
    }

    public static void setIsCompleted(boolean completed) {
        isCompleted = completed;
    }

    /** true when the update check was started by the user, so "already newest" is shown. */
    public static boolean getIsFromClickUpdate() {
        return updateFromClick;
    }

    public static void setUpdateFromClick(boolean fromClick) {
        updateFromClick = fromClick;
    }

    /** Evaluation filter of the last request: 1 shown, 0 hidden, 2 all. */
    public static int getIsShow() {
        return isShow;
    }

    public static void setIsShow(int show) {
        isShow = show;
    }

    /** Total of the last paged list a screen loaded. */
    public static void setTotal(int count) {
        total = count;
    }

    /** IM id(s) of the other side of an HZ consultation, comma-joined. */
    public static void setLeftUserIm(String userIm) {
        leftUserIm = userIm;
    }

    /** Push registration ids of the other members of the HZ group. */
    public static List<String> getLeftRegidList() {
        return leftRegidList;
    }

    public static void setLeftRegidList(List<String> list) {
        leftRegidList = list;
    }

    public static void setIsInviteMessage(boolean invite) {
        isInviteMessage = invite;
    }

    public static void setInviteRegidList(List<String> list) {
        inviteRegidList = list;
    }
}
