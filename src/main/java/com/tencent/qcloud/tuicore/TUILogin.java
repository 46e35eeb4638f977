package com.tencent.qcloud.tuicore;

import android.content.Context;

import com.tencent.imsdk.v2.V2TIMCallback;
import com.tencent.imsdk.v2.V2TIMManager;

/** Starts the IM SDK and logs the doctor in to it. */
public class TUILogin {

    /** Told when the IM login of the doctor fails (expired or wrong user sig, no service). */
    public interface LoginStatusListener {
        void onLoginFailed(String userId, int code, String desc);
    }

    private static int initedSdkAppId;
    private static LoginStatusListener loginStatusListener;

    /**
     * Initialises the IM SDK for sdkAppId once. config and listener are the SDK's optional
     * settings; the callers pass none and the SDK runs with its defaults.
     */
    public static synchronized void init(Context context, int sdkAppId, Object config, Object listener) {
        if (initedSdkAppId == sdkAppId) {
            return;
        }
        V2TIMManager.getInstance().initSDK(context.getApplicationContext(), sdkAppId);
        initedSdkAppId = sdkAppId;
    }

    public static void setLoginStatusListener(LoginStatusListener listener) {
        loginStatusListener = listener;
    }

    /** Logs userId in with its user sig; callback gets the result. */
    public static void login(final String userId, String userSig, final V2TIMCallback callback) {
        V2TIMManager.getInstance().login(userId, userSig, new V2TIMCallback() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String desc) {
                if (loginStatusListener != null) {
                    loginStatusListener.onLoginFailed(userId, code, desc);
                }
                if (callback != null) {
                    callback.onError(code, desc);
                }
            }
        });
    }
}
