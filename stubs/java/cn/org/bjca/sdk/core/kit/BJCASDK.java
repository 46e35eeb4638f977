// Stand-in for the BJCA 医网信 CA-signing SDK (cn.org.bjca.sdk.core.kit.BJCASDK), a service that
// is not rebuilt: no CA server, PIN screen or hand-drawn stamp. The doctor's state is kept in the
// "bjca_sdk_stub" SharedPreferences of the context: the certificate (after certDown), the stamp
// image as Base64 PNG (after drawStamp) and the self-sign (auto-sign) session with its end time;
// stopping auto-sign also ends it at the CA service, the backend stand-in at DoctorUrl's base.
// Every call answers on the main thread through its YWXListener with a JSON object carrying
// "status" ("0" ok, else a failure code) and "message", plus what that call returns.
package cn.org.bjca.sdk.core.kit;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import cn.org.bjca.sdk.core.values.DoctorUrl;
import cn.org.bjca.sdk.core.values.EnvType;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class BJCASDK {
    private static final String PREFS = "bjca_sdk_stub";
    private static final long CERT_VALIDITY_MS = 365L * 24 * 3600 * 1000;
    private static final long AUTO_SIGN_MS = 48L * 3600 * 1000;
    private static final String NO_CERT = "1001", NO_STAMP = "1002", NO_AUTO_SIGN = "1003", BAD_INPUT = "1004",
            NO_SERVICE = "1005";
    private static BJCASDK sInstance;

    private EnvType mEnvType = EnvType.INTEGRATE;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public static synchronized BJCASDK getInstance() {
        if (sInstance == null) sInstance = new BJCASDK();
        return sInstance;
    }

    public void setServerUrl(EnvType envType) {
        mEnvType = envType;
    }

    public EnvType getEnvType() {
        return mEnvType;
    }

    public boolean existsCert(Context context) {
        return !TextUtils.isEmpty(prefs(context).getString("cert_sn", ""));
    }

    /** The stamp image as Base64 PNG, "" when none is set. */
    public String getStampPic(Context context) {
        return existsCert(context) ? prefs(context).getString("stamp_pic", "") : "";
    }

    /** Removes the certificate, stamp and auto-sign session; "" when there was no certificate. */
    public String clearCert(Context context) {
        if (!existsCert(context)) return "";
        prefs(context).edit().clear().commit();
        return "本地证书已清除";
    }

    public void certDown(Activity activity, String clientId, String phone, YWXListener listener) {
        if (TextUtils.isEmpty(phone)) {
            answer(listener, result(BAD_INPUT, "手机号不能为空"));
            return;
        }
        prefs(activity).edit()
                .putString("cert_sn", UUID.randomUUID().toString().replace("-", ""))
                .putString("client_id", clientId)
                .putString("phone", phone)
                .putLong("cert_end", System.currentTimeMillis() + CERT_VALIDITY_MS)
                .commit();
        answer(listener, result("0", "证书下载成功"));
    }

    public void certUpdate(Activity activity, String clientId, YWXListener listener) {
        if (noCert(activity, listener)) return;
        prefs(activity).edit().putLong("cert_end", System.currentTimeMillis() + CERT_VALIDITY_MS).commit();
        answer(listener, result("0", "证书更新成功，有效期至" + format(System.currentTimeMillis() + CERT_VALIDITY_MS)));
    }

    public void certResetPin(Activity activity, String clientId, YWXListener listener) {
        if (noCert(activity, listener)) return;
        answer(listener, result("0", "证书密码修改成功"));
    }

    /** Makes the doctor's stamp image and keeps it; the answer carries it as "stampPic". */
    public void drawStamp(Activity activity, String clientId, YWXListener listener) {
        if (noCert(activity, listener)) return;
        String stampPic = renderStamp(prefs(activity).getString("phone", ""));
        prefs(activity).edit().putString("stamp_pic", stampPic).commit();
        JSONObject json = result("0", "签章设置成功");
        put(json, "stampPic", stampPic);
        answer(listener, json);
    }

    /** Signs the given ids: all of them with a certificate, none without. */
    public void sign(Activity activity, String clientId, List<String> uniqueIds, YWXListener listener) {
        if (noCert(activity, listener)) return;
        if (uniqueIds == null || uniqueIds.isEmpty()) {
            answer(listener, result(BAD_INPUT, "待签数据为空"));
            return;
        }
        JSONObject json = result("0", "签名成功");
        put(json, "uniqueIds", new JSONArray(uniqueIds));
        put(json, "failUniqueIds", new JSONArray(new ArrayList<String>()));
        answer(listener, json);
    }

    /** The self-sign session: status "0" with data.selfSignSession.endTime while one exists. */
    public void signAutoInfo(Activity activity, String clientId, YWXListener listener) {
        if (noCert(activity, listener)) return;
        long end = prefs(activity).getLong("auto_sign_end", 0);
        if (end == 0) {
            answer(listener, result(NO_AUTO_SIGN, "未开启自动签名"));
            return;
        }
        JSONObject session = new JSONObject();
        put(session, "clientId", prefs(activity).getString("auto_sign_client", clientId));
        put(session, "endTime", format(end));
        JSONObject data = new JSONObject();
        put(data, "selfSignSession", session);
        JSONObject json = result("0", "自动签名已开启");
        put(json, "data", data);
        answer(listener, json);
    }

    /** Opens a self-sign session of 48 hours; needs the certificate and the stamp. */
    public void signForSignAuto(Activity activity, String clientId, String sysTag, YWXListener listener) {
        if (noCert(activity, listener)) return;
        if (TextUtils.isEmpty(getStampPic(activity))) {
            answer(listener, result(NO_STAMP, "请先设置签章"));
            return;
        }
        long end = System.currentTimeMillis() + AUTO_SIGN_MS;
        prefs(activity).edit().putLong("auto_sign_end", end).putString("auto_sign_client", clientId).commit();
        answer(listener, result("0", "自动签名开启成功，有效期至" + format(end)));
    }

    public void stopSignAuto(Activity activity, String clientId, String sysTag, YWXListener listener) {
        if (noCert(activity, listener)) return;
        if (prefs(activity).getLong("auto_sign_end", 0) == 0) {
            answer(listener, result(NO_AUTO_SIGN, "未开启自动签名"));
            return;
        }
        // The CA service (the backend stand-in at DoctorUrl's base) ends the server's session too,
        // so that prescriptions submitted afterwards wait to be signed.
        final String url = DoctorUrl.getInstance(activity).getBaseUrl() + "ywx/stop_sign_auto";
        final SharedPreferences prefs = prefs(activity);
        final RequestBody form = new FormBody.Builder().add("phone", prefs.getString("phone", "")).build();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(form).build()).execute()) {
                    if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                    prefs.edit().remove("auto_sign_end").remove("auto_sign_client").commit();
                    answer(listener, result("0", "自动签名已关闭"));
                } catch (IOException e) {
                    answer(listener, result(NO_SERVICE, "自动签名关闭失败，请稍后重试"));
                }
            }
        }).start();
    }

    /** Handles a scanned 医网信 QR text (login or sign request) with the doctor's certificate. */
    public void qrDispose(Activity activity, String clientId, String qrText, YWXListener listener) {
        if (noCert(activity, listener)) return;
        if (TextUtils.isEmpty(qrText)) {
            answer(listener, result(BAD_INPUT, "二维码内容无效"));
            return;
        }
        answer(listener, result("0", "扫码处理成功"));
    }

    private boolean noCert(Context context, YWXListener listener) {
        if (existsCert(context)) return false;
        answer(listener, result(NO_CERT, "用户证书不存在，请先下载证书"));
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    private static JSONObject result(String status, String message) {
        JSONObject json = new JSONObject();
        put(json, "status", status);
        put(json, "message", message);
        return json;
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void answer(final YWXListener listener, final JSONObject json) {
        if (listener == null) return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.callback(json.toString());
            }
        });
    }

    /** A red-framed stamp with the certificate holder's phone number, as Base64 PNG. */
    private static String renderStamp(String phone) {
        Bitmap bitmap = Bitmap.createBitmap(240, 96, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawRect(4, 4, 236, 92, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(28);
        canvas.drawText("医师签章", 120, 44, paint);
        paint.setTextSize(18);
        canvas.drawText(phone, 120, 76, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
