/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk): the entry point. Login state is kept here;
 * groups, conversations and messages live in the IM service (see ImHttp).
 */
package com.tencent.imsdk.v2;

import android.content.Context;

public class V2TIMManager {
    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();
    private static final V2TIMConversationManager CONVERSATION_MANAGER = new V2TIMConversationManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();

    private volatile String loginUser;
    private int sdkAppID;

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    public static V2TIMConversationManager getConversationManager() {
        return CONVERSATION_MANAGER;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    /** Keeps the app id, which goes along with the login. */
    public boolean initSDK(Context context, int sdkAppID) {
        this.sdkAppID = sdkAppID;
        return true;
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        ImHttp.call("POST", "/im/login", ImHttp.params("user_id", userID, "user_sig", userSig, "sdk_app_id", sdkAppID),
                data -> {
                    loginUser = userID;
                    return null;
                }, callback == null ? null : new V2TIMValueCallback<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(int code, String desc) {
                        callback.onError(code, desc);
                    }
                });
    }

    /** The user id of the login, null before it. */
    public String getLoginUser() {
        return loginUser;
    }
}
