package com.galvovex.doctor.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.analysys.AnalysysAgent;
import com.galvovex.doctor.utils.Const;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;

/**
 * The app: its preference file, the shared state of the chat kit, the saved login restored on a
 * cold start, and the push and analytics services once the user has agreed to the terms.
 */
public class DemoApplication extends Application {
    public static SharedPreferences sp;
    private static DemoApplication instance;

    public static DemoApplication instance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        sp = getSharedPreferences("doctor_app", MODE_PRIVATE);
        TUIConfig.init(this);
        TUIChatService.init(this);

        APPConst.ORG_CODE = sp.getString(Const.ORG_CODE, APPConst.ORG_CODE);
        TUIChatService.setOrgCode(APPConst.ORG_CODE);
        if (sp.getBoolean(Const.isLogin, false)) {
            TUIChatService.setDoctorID(sp.getString(Const.DOCTOR_ID, ""));
            TUIChatService.setPhoneNum(decodePhone(sp.getString(Const.DOCTOR_PHONE, "")));
        }
        // After the first consent LoginActivity starts these itself; on later starts they are
        // started here.
        if (sp.getBoolean(Const.isAllowChecked, false)) {
            initLoginStatusListener();
            initYiGuanSDK();
            JPushInterface.setDebugMode(false);
            JPushInterface.init(this);
            JCoreInterface.setWakeEnable(this, false);
        }
    }

    /** The login stores the phone number Base64-encoded. */
    private static String decodePhone(String stored) {
        try {
            return new String(Base64.getDecoder().decode(stored), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return stored;
        }
    }

    /** Tells the user when the IM login of the doctor fails, so chats will not arrive. */
    public void initLoginStatusListener() {
        final Handler main = new Handler(Looper.getMainLooper());
        TUILogin.setLoginStatusListener((userId, code, desc) -> {
            Log.e("DemoApplication", "IM login failed " + userId + " " + code + " " + desc);
            main.post(() -> Toast.makeText(this, "消息服务登录失败,请重新登录", Toast.LENGTH_SHORT).show());
        });
    }

    /** Analytics (易观): events of a logged-in doctor are recorded under the doctor's id. */
    public void initYiGuanSDK() {
        String doctorId = sp.getString(Const.DOCTOR_ID, "");
        if (sp.getBoolean(Const.isLogin, false) && !TextUtils.isEmpty(doctorId)) {
            AnalysysAgent.alias(this, doctorId);
        }
    }
}
