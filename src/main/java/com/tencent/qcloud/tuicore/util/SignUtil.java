package com.tencent.qcloud.tuicore.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.galvovex.doctor.application.DemoApplication;
import com.galvovex.doctor.utils.Const;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZTokenBean;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Request signing. Main server: header "sign" = MD5(url without query + method + app secret).
 * HZ server: body "sign" = MD5(clientId + timestamp + nonce + paramJsonStr + HZ secret), with the
 * token from {@link #getHZToken} sent as "Authorization: Bearer <token>".
 */
public class SignUtil {
    private static final String TAG = "SignUtil";
    private static final String APP_SECRET = "galvovex-doctor-app";
    private static final String HZ_SECRET = "galvovex-doctor-hz";
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /** Client id of the app at the HZ server. */
    public static String hz_clientId = "galvovex_doctor";

    /** Value of the "sign" header for a request to url (no query string) with method "get"/"post"/... */
    public static String signHeader(String url, String method) {
        return md5(url + method + APP_SECRET);
    }

    /** Token of the logged-in doctor (stored at login), "" when nobody is logged in. */
    public static String getToken() {
        return DemoApplication.sp == null ? "" : DemoApplication.sp.getString(Const.DOCTOR_TOKEN, "");
    }

    public static String createTimestampMilli() {
        return String.valueOf(System.currentTimeMillis());
    }

    /** A random 16-character nonce of letters and digits. */
    public static String getStringRandom() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(RANDOM_CHARS.charAt(RANDOM.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    /** Signature of an HZ request whose parameters are oper (the paramJsonStr, or ""). */
    public static String getSign(String timestamp, String nonce, String oper) {
        return md5(hz_clientId + timestamp + nonce + oper + HZ_SECRET);
    }

    /**
     * Asks the HZ server for the token of the doctor with this phone number and stores it in
     * TUIConfig.sp[APPConst.HZ_TOKEN]; a refusal stores "" (the doctor is no HZ user). Then, or
     * after a failure, answered runs on the main thread.
     */
    public static void getHZToken(String phone, Runnable answered) {
        String url = (APPConst.isDebug ? APPConst.URL_HZ_TEST_SEVER : APPConst.URL_HZ_SEVER) + APPConst.URL_HZ_GET_TOKEN;
        String timestamp = createTimestampMilli();
        String nonce = getStringRandom();
        String body;
        try {
            String paramJsonStr = new JSONObject().put("phone", phone == null ? "" : phone).toString();
            body = new JSONObject().put("paramJsonStr", paramJsonStr).put("clientId", hz_clientId)
                    .put("timestamp", timestamp).put("nonce", nonce)
                    .put("sign", getSign(timestamp, nonce, paramJsonStr)).toString();
        } catch (Exception e) {
            return;
        }
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body)).build();
        TUICore.getInterceptOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "hz token fail==" + e);
                new Handler(Looper.getMainLooper()).post(answered);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String token = "";
                try {
                    HZTokenBean bean = new Gson().fromJson(response.body().string(), HZTokenBean.class);
                    if (bean != null && bean.code != null && bean.code == 200 && bean.data != null && bean.data.result != null
                            && bean.data.result.token != null) {
                        token = bean.data.result.token;
                    }
                } catch (Exception e) {
                    Log.e(TAG, "hz token reply==" + e);
                }
                TUIConfig.sp.edit().putString(APPConst.HZ_TOKEN, token).commit();
                new Handler(Looper.getMainLooper()).post(answered);
            }
        });
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
