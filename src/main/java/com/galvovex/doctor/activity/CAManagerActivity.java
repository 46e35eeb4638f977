/*
 * Manages a user's signing certificate through BJCASDK: downloading, updating, clearing, resetting
 * its PIN, drawing and showing the stamp image, handling scanned QR codes, and starting or
 * stopping auto-sign. onCreate reads the doctor's phone from a JSON intent extra, saves it, and
 * starts an async server query whose open_id and process results go into TUIChatService.sp. The
 * static mContext, mClientId and mHandler are shared state, so static methods and OkHttp or SDK
 * callbacks can reach the screen. Background results are posted to mHandler as message codes, and
 * its cases show toasts or continue a flow. Auto-sign runs openSignAuto, then the out-of-time
 * message, then a server notice plus signForSignAuto.
 */
package com.galvovex.doctor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.MyDoctorInfoBean;
import com.galvovex.doctor.bean.SyncDoctorSearchBean;
import com.galvovex.doctor.utils.DemoValues;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.AutoSignInfoBean;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.util.PermissionHelper;
import com.tencent.qcloud.tuikit.tuichat.util.TimeUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CAManagerActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Static pointer to the most recently created instance, set in onCreate and cleared in
     * onDestroy. mHandler drops every message while it is null, so replies arriving after the
     * screen is gone do nothing.
     */
    private static Context mContext;
    LinearLayout clear_ca;
    LinearLayout sign_auto;
    LinearLayout stop_sign_auto;
    LinearLayout down_ca;
    LinearLayout back;
    LinearLayout refresh;
    LinearLayout change_pwd;
    LinearLayout check_ca;
    LinearLayout sys;
    LinearLayout set_style;
    /**
     * Kept so anonymous listeners can pass the activity to SDK calls without writing
     * CAManagerActivity.this.
     */
    Activity mActivity = this;
    /**
     * A field rather than a local so the dialog's own button listeners can dismiss it;
     * showCancelPrescribeDialog replaces it on every call.
     */
    private Dialog mCommitClearCACertDialog;
    private ImageView mIvStampPic;
    /**
     * Reused by showMessage, so a new message replaces the text of the current toast instead of
     * queueing another toast.
     */
    Toast mToast;
    /**
     * The what codes below are the only ones mHandler handles; any other code passes through its
     * switch untouched.
     */
    private static final int MSG_IS_OUT_OF_TIME = 1001;
    private static final int MSG_AUTO_SIGN_ALREADY = 1002;
    private static final int MSG_SYNC_DOCTOR_SUCCESS =1003;
    private static final int MSG_SYNC_DOCTOR_FAIL =1004;
    /**
     * Request code for QRActivity; onActivityResult acts only on results carrying this code.
     */
    private static final int CODE_QR = 2018;

    String mPhone;
    /**
     * Static so the static methods and mHandler can pass it to the SDK; each new instance
     * overwrites it from the "clientId" extra in onCreate.
     */
    private static String mClientId;

    /**
     * Created during class initialization, so it is bound to the looper of the thread that first
     * loads this class. Background callbacks send their results here instead of touching the UI
     * themselves.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            if (mContext == null) {
                return;
            }
            switch (msg.what) {
                // Sent when auto-sign is off or its end time fails the TimeUtils check. open_id is
                // the value stored by the sync queries, or "" if none was ever stored.
                case MSG_IS_OUT_OF_TIME:
                    String open_id = TUIChatService.sp.getString("open_id", "");
                    //通知服务器
                    serverRequestAutoSign(open_id);

                    //开启自动签名
                    SystemClock.sleep(500);
                    // serverRequestAutoSign only enqueues its call, so the 500 ms sleep is a fixed
                    // pause on this handler's thread, not a wait for the server's reply. The cast
                    // holds because mContext is always set to an activity instance.
                    BJCASDK.getInstance().signForSignAuto((Activity) mContext, mClientId, "NULL", new YWXListener() {
                        @Override
                        public void callback(String msg) {
                            Log.e("lzh", "自动签名==" + msg);
                        }
                    });

                    break;
                case MSG_AUTO_SIGN_ALREADY:
                    // The end time is shown exactly as the SDK returned it, with no reformatting.
                    String end_time = msg.getData().getString("end_time");
                    Toast.makeText(mContext, "自动签名已开启，有效期为:" + end_time, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SYNC_DOCTOR_SUCCESS:
                    // Sent by syncDoctor after a code 200 reply. The 1000 ms sleep blocks this
                    // handler's thread before the status query is enqueued again, and that query
                    // rewrites open_id and process.
                    String phone = msg.getData().getString("phone");

                    //从服务器查询 用户开通结果状态
                    SystemClock.sleep(1000);
                    getDoctorSyncResult(phone);
                    break;
                case MSG_SYNC_DOCTOR_FAIL:
                    // Holds either an exception's toString() or the server's msg field, depending
                    // on which path failed.
                    String errorMsg = msg.getData().getString("errorMsg");
                    Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView so the layout is laid out full screen from the start.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        // Set before any request is started, so every handler message posted from here on finds a
        // live context.
        mContext = this;
        setContentView(R.layout.activity_ca_manager);

        // If the extra is missing, Gson returns null for the null string, mPhone stays null, and
        // no query is sent. Malformed JSON is swallowed, so the screen still opens without a phone
        // number.
        String doctorInfoBean = getIntent().getStringExtra("doctorInfo");
        try {
            Gson gson = new Gson();
            MyDoctorInfoBean myDoctorInfoBean = gson.fromJson(doctorInfoBean, MyDoctorInfoBean.class);
            if (myDoctorInfoBean!=null){
                if(myDoctorInfoBean.data!=null){
                    mPhone = myDoctorInfoBean.data.phone;
                }
            }

            if (!TextUtils.isEmpty(mPhone)){
                //保存
                TUIChatService.sp.edit().putString(APPConst.PHONE_NUM,mPhone).commit();
                // Only starts the async query. Its results land in preferences later, so open_id
                // may still be empty if auto-sign is tapped right away.
                getDoctorSyncResult(mPhone);
            }
        } catch (Exception e) {
        }

        // Read after the query starts because that query does not use the client id; every SDK
        // call below does.
        mClientId = getIntent().getStringExtra("clientId");

        // Each row is wired to this activity, so all taps go through the single onClick switch.
        clear_ca = findViewById(R.id.clear_ca);
        clear_ca.setOnClickListener(this);
        sign_auto = findViewById(R.id.sign_auto);
        sign_auto.setOnClickListener(this);
        stop_sign_auto = findViewById(R.id.stop_sign_auto);
        stop_sign_auto.setOnClickListener(this);
        down_ca = findViewById(R.id.down_ca);
        down_ca.setOnClickListener(this);
        back = findViewById(R.id.ll_back);
        back.setOnClickListener(this);
        refresh = findViewById(R.id.refresh);
        refresh.setOnClickListener(this);
        change_pwd = findViewById(R.id.change_pwd);
        change_pwd.setOnClickListener(this);
        check_ca = findViewById(R.id.check_ca);
        check_ca.setOnClickListener(this);
        sys = findViewById(R.id.sys);
        sys.setOnClickListener(this);
        set_style = findViewById(R.id.set_style);
        set_style.setOnClickListener(this);
        // No case in onClick matches this id, so tapping the stamp image only reaches the
        // click-tracking call.
        mIvStampPic = findViewById(R.id.id_stamp_pic);
        mIvStampPic.setOnClickListener(this);

        initData();
    }

    private void initData() {

    }



    /**
     * Posts org_code and phone as a form to the sync-search endpoint. On success it stores open_id
     * and process in preferences. Failures are posted to mHandler as MSG_SYNC_DOCTOR_FAIL, which
     * shows the error to the user.
     */
    public static void getDoctorSyncResult(String phone) {
        // All three requests share this TUICore client and the same pattern: a base URL chosen by
        // APPConst.isDebug, plus sign and token headers.
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("org_code", APPConst.ORG_CODE)
                .add("phone",phone)//电话号码
                .build();
        String synic_doctor_search;
        if (APPConst.isDebug){
            synic_doctor_search = APPConst.URL_TEST_SEVER + APPConst.URL_SYCN_DOCTOR_SEARCH;
        }else {
            synic_doctor_search = APPConst.URL_PRODUCT_SEVER + APPConst.URL_SYCN_DOCTOR_SEARCH;

        }

        // The signature is computed over the full URL and the literal method "post". Changing the
        // URL after signing would make the header no longer match it.
        String sign = SignUtil.signHeader(synic_doctor_search, "post");
        String token = SignUtil.getToken();
        Request request = new Request.Builder()
                .url(synic_doctor_search)
                .post(formBody)//表单传参
                .addHeader("sign",sign)
                .addHeader("token",token)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("errorMsg", e.toString());
                msg.what = MSG_SYNC_DOCTOR_FAIL;
                msg.setData(data);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() consumes the body, so it can be read only once; the HTTP status is
                // never checked before parsing.
                String string = response.body().string();
                Log.e("lzh", "结果查询==" + string);
                try {
                    Gson gson = new Gson();
                    SyncDoctorSearchBean syncDoctorSearchBean = gson.fromJson(string, SyncDoctorSearchBean.class);
                    // A reply without a data object writes nothing and posts nothing, so earlier
                    // open_id and process values stay and the user sees no feedback.
                    if (syncDoctorSearchBean!=null){
                        if (syncDoctorSearchBean.data!=null){
                            String open_id = syncDoctorSearchBean.data.open_id;
                            String process = syncDoctorSearchBean.data.process;
                            TUIChatService.sp.edit().putString("open_id",open_id).commit();
                            TUIChatService.sp.edit().putString("process",process).commit();
                        }
                    }
                } catch (Exception e) {
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("errorMsg", e.toString());
                    msg.what = MSG_SYNC_DOCTOR_FAIL;
                    msg.setData(data);
                    mHandler.sendMessage(msg);
                }

            }
        });
    }

    private void  syncDoctor(MyDoctorInfoBean myDoctorInfoBean){

        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("org_code",myDoctorInfoBean.data.org_code)//业务机构码
                    .put("phone", myDoctorInfoBean.data.phone)//手机号码
                    .put("uid", myDoctorInfoBean.data.idCard) //用户标识
                    .put("doctor_name", myDoctorInfoBean.data.name)//姓名
                    .put("dept_name", myDoctorInfoBean.data.clinic_name)//部门或科室名称
                    .put("uid_card_type","SF")//证件类型
                    .put("doctor_id_type","QT")//医生出具证件类型
                    .put("doctor_id_no","")//医生证件编号
                    .put("email","");//邮箱
        } catch (Exception e) {
        }
        String jsonStr = jsonObject.toString();

        Log.e("lzh","jsonStr=="+jsonStr);


        RequestBody jsonRequestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonStr
        );

        String synic_doctor;
        if (APPConst.isDebug){
            synic_doctor= APPConst.URL_TEST_SEVER+APPConst.URL_SYCN_DOCTOR;
        }else {
            synic_doctor= APPConst.URL_PRODUCT_SEVER+APPConst.URL_SYCN_DOCTOR;
        }
        String sign = SignUtil.signHeader(synic_doctor, "post");
        String token = SignUtil.getToken();
        Request request = new Request.Builder()
                .url(synic_doctor)
                .post(jsonRequestBody)//json传参
                .addHeader("sign",sign)
                .addHeader("token",token)
                .build();


        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull final IOException e) {
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("errorMsg", e.toString());
                msg.what = MSG_SYNC_DOCTOR_FAIL;
                msg.setData(data);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {

                String string = response.body().string();
                Log.e("lzh", "同步医师成功==" + string);

                Message msg = new Message();
                Bundle data = new Bundle();
                try {

                    Gson gson = new Gson();
                    SyncDoctorSearchBean syncDoctorSearchBean = gson.fromJson(string, SyncDoctorSearchBean.class);
                    if (syncDoctorSearchBean.code == 200) {
                        String open_id = syncDoctorSearchBean.data.open_id;
                        String process = syncDoctorSearchBean.data.process;
                        TUIChatService.sp.edit().putString("open_id", open_id).commit();
                        TUIChatService.sp.edit().putString("process", process).commit();
                        data.putString("phone",syncDoctorSearchBean.data.phone);
                        msg.what = MSG_SYNC_DOCTOR_SUCCESS;
                    } else {
                        //失败，需要服务器返回失败的原因
                        data.putString("errorMsg", syncDoctorSearchBean.msg);
                        msg.what = MSG_SYNC_DOCTOR_FAIL;
                    }

                } catch (Exception e) {
                    data.putString("errorMsg", e.toString());
                    msg.what = MSG_SYNC_DOCTOR_FAIL;

                    Log.e("lzh", "同步医师成功 Exception==" + e.toString());
                }
                msg.setData(data);
                mHandler.sendMessage(msg);
            }



        });


    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.clear_ca:
                showCancelPrescribeDialog();
                break;
            case R.id.sign_auto:
                openSignAuto();

                break;
            case R.id.stop_sign_auto:
                stopSignAuto();
                break;
            case R.id.down_ca:
                String synDataForSign = DemoValues.synDataForSign(this);
                Log.e("lzh", "生成待签数据baseUrl=" + synDataForSign);
                Log.e("lzh", "下载签章mPhone==" + mPhone);
                Log.e("lzh", "下载签章mClientId==" + mClientId);

                // mPhone is null when the intent carried no usable doctor info, and it is passed
                // to the SDK as is. The callback toasts the JSON "message" field; unparsable
                // replies are dropped silently.
                BJCASDK.getInstance().certDown(mActivity,mClientId, mPhone, new YWXListener() {
                    @Override
                    public void callback(String msg) {
                        Log.e("lzh", "下载证书msg==" + msg);
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            String message = jsonObject.getString("message");
                            showMessage(message);
                        } catch (Exception e) {

                        }
                    }
                });
                break;
            case R.id.ll_back:
                finish();
                break;
            case R.id.refresh:
                // Same reply handling as the download: show "message" if present, otherwise
                // nothing.
                BJCASDK.getInstance().certUpdate(mActivity, mClientId, new YWXListener() {

                    @Override
                    public void callback(String msg) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            String message = jsonObject.getString("message");
                            showMessage(message);
                        } catch (Exception e) {

                        }
                    }
                });
                break;
            case R.id.change_pwd:
                BJCASDK.getInstance().certResetPin(mActivity,mClientId,new YWXListener() {

                    @Override
                    public void callback(String msg) {
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            String message = jsonObject.getString("message");
                            showMessage(message);
                        } catch (Exception e) {

                        }
                    }
                });
                break;
            case R.id.check_ca:
                onShowStampPicClick();
                break;
            case R.id.sys:

                // 请求扫码所需权限
                PermissionHelper.requestPermission(4, new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        Intent qrIntent = new Intent(CAManagerActivity.this, QRActivity.class);
                        qrIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(qrIntent, CODE_QR);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;
            case R.id.set_style:
                // A status of "0" also carries stampPic, which is shown and saved through
                // showStampPic. Any other status only shows the message. A reply missing status or
                // message throws before anything is shown.
                BJCASDK.getInstance().drawStamp(mActivity, mClientId, new YWXListener() {
                    @Override
                    public void callback(String msg) {
                        Log.e("lzh", "msg===" + msg.toString());
                        try {
                            JSONObject jsonObject = new JSONObject(msg);
                            String status = jsonObject.getString("status");
                            String message = jsonObject.getString("message");
                            if (TextUtils.equals(status, "0")) {
                                String stampPic = jsonObject.getString("stampPic");
                                showStampPic(stampPic);
                            }
                            showMessage(message);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
        // Runs after every case, including unmatched ids. Any Throwable is swallowed, so tracking
        // problems never break a click.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(view,false);
        } catch (Throwable e) {

        }
    }

    private void showCancelPrescribeDialog() {
        // A new non-cancelable dialog each time, so only its two buttons can close it.
        mCommitClearCACertDialog = new BaseDialog(this, R.layout.dialog_commit_clear_cacert);
        mCommitClearCACertDialog.setCancelable(false);
        //设置window背景
        mCommitClearCACertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (null != mCommitClearCACertDialog) {
            mCommitClearCACertDialog.show();
        }

        final TextView cancelView = (TextView) mCommitClearCACertDialog.findViewById(R.id.tv_cancel);
        final TextView okView = (TextView) mCommitClearCACertDialog.findViewById(R.id.tv_ok);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCommitClearCACertDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v,false);
                } catch (Throwable e) {

                }
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clearCert's returned string decides the toast: empty or null means no local
                // certificate was found, anything else counts as cleared.
                String msg = BJCASDK.getInstance().clearCert(CAManagerActivity.this);
                if (TextUtils.isEmpty(msg)) {
                    Toast.makeText(CAManagerActivity.this, "本地证书不存在！", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CAManagerActivity.this, "本地证书清除成功！", Toast.LENGTH_SHORT).show();
                }
                mCommitClearCACertDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v,false);
                } catch (Throwable e) {

                }
            }
        });
    }


    /**
     * 开启自动签名
     */
    public static void openSignAuto() {
        // Static, so it works through mContext and mClientId. It needs both a local certificate
        // and a non-empty stamp picture before asking the SDK for auto-sign status; otherwise it
        // just toasts.
        if (BJCASDK.getInstance().existsCert(mContext)) {
            String pic = BJCASDK.getInstance().getStampPic(mContext);//获取用户签名图片
            if (!TextUtils.isEmpty(pic)) {
                BJCASDK.getInstance().signAutoInfo((Activity) mContext, mClientId, new YWXListener() {
                    @Override
                    public void callback(String msg) {
                        Log.e("lzh", "自动签名状态==" + msg);

                        Gson gson = new Gson();
                        // The SDK's JSON is parsed without a guard. Any status other than "0" goes
                        // straight to the out-of-time path, which enables auto-sign.
                        AutoSignInfoBean autoSignInfoBean = gson.fromJson(msg, AutoSignInfoBean.class);
                        //用户的自动签名状态，0为已经开启服务，其余为未开启服务
                        if ("0".equals(autoSignInfoBean.status)) {
                            String endTime = autoSignInfoBean.data.selfSignSession.endTime;//到期时间


                            // With status "0" but an empty end time, no message is posted and the
                            // user sees nothing.
                            if (!TextUtils.isEmpty(endTime)) {
                                // For example, status "0" with an end time that passes the check
                                // posts MSG_AUTO_SIGN_ALREADY and toasts that time. If the check
                                // fails, MSG_IS_OUT_OF_TIME re-enables auto-sign.
                                boolean timeEnable = TimeUtils.isTimeEnable(TimeUtils.getTimeStamp(endTime));
                                if (!timeEnable) {
                                    Message message = new Message();
                                    message.what = MSG_IS_OUT_OF_TIME;
                                    mHandler.sendMessage(message);
                                } else {
                                    Message message = new Message();
                                    Bundle data = new Bundle();
                                    data.putString("end_time", endTime);
                                    message.what = MSG_AUTO_SIGN_ALREADY;
                                    message.setData(data);
                                    mHandler.sendMessage(message);
                                    Log.e("lzh", "已开启自动签名，在有效期内");
                                }
                            }
                        } else {
                            Message message = new Message();
                            message.what = MSG_IS_OUT_OF_TIME;
                            mHandler.sendMessage(message);
                        }
                    }
                });
            } else {
                Toast.makeText(mContext, "请先设置签名！", Toast.LENGTH_SHORT).show();

            }
        } else {
            Toast.makeText(mContext, "本地不存在证书，请先下载证书！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 停止自动签名
     */
    public void stopSignAuto() {
        // Uses the static mContext rather than this; in normal use they are the same instance.
        BJCASDK.getInstance().stopSignAuto((Activity) mContext, mClientId, "NULL", new YWXListener() {
            @Override
            public void callback(String msg) {
                try {
                    JSONObject jsonObject = new JSONObject(msg);
                    String message = jsonObject.getString("message");
                    showMessage(message);
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * 开启自动签名时通知服务器
     */
    private static void serverRequestAutoSign(String open_id) {
        // Fire and forget: failures are ignored and the reply is only logged, so signForSignAuto
        // runs whatever the server answers.
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("org_code",APPConst.ORG_CODE)//业务机构码
                .add("open_id",open_id)
                .build();
        Log.e("lzh","open_id=="+open_id);
        String requst_auto_sign;
        if (APPConst.isDebug){
            requst_auto_sign = APPConst.URL_TEST_SEVER + APPConst.URL_REQUEST_AUTO_SIGN;
        }else {
            requst_auto_sign = APPConst.URL_PRODUCT_SEVER + APPConst.URL_REQUEST_AUTO_SIGN;
        }

        String sign = SignUtil.signHeader(requst_auto_sign, "post");
        String token = SignUtil.getToken();
        Request request = new Request.Builder()
                .url(requst_auto_sign)
                .post(formBody)//表单传参
                .addHeader("sign",sign)
                .addHeader("token",token)
                .build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                Log.e("lzh","服务端自动签名成功=="+string);
            }
        });
    }




    private void onShowStampPicClick() {
        // A missing certificate stops here with a toast, so showStampPic never runs and the saved
        // stamp value is left unchanged.
        boolean exitCert = BJCASDK.getInstance().existsCert(mActivity);
        if (!exitCert) {
            showMessage("用户证书不存在，请先下载证书～");
            return;
        }
        // The SDK returns the image as a Base64 string, which showStampPic decodes; despite the
        // name, it is not a file path.
        String path = BJCASDK.getInstance().getStampPic(mActivity);//获取用户签名图片
        showStampPic(path);

    }

    private void showStampPic(String path) {
        // Saved before the emptiness check, so an empty value also overwrites whatever stamp was
        // stored before.
        TUIChatService.sp.edit().putString(TUIChatService.CA_SIGN_NAME_INFO,path).commit();
        if (TextUtils.isEmpty(path)) {
            mIvStampPic.setVisibility(View.GONE);
            showMessage("用户个人签章图片未设置～");
        } else {
            try {
                // Invalid Base64 throws and is swallowed, leaving the old image. Valid Base64 that
                // is not an image gives a null bitmap, which clears the view but still makes it
                // visible.
                byte[] decode = Base64.decode(path, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                mIvStampPic.setImageBitmap(bitmap);
                mIvStampPic.setVisibility(View.VISIBLE);
            } catch (Exception e) {
            }
        }
    }

    /**
     * The first call builds a LENGTH_LONG toast. Later calls reuse it and swap the text, so quick
     * successive messages show only the latest one.
     */
    protected synchronized void showMessage(final String message) {
        if (null == mToast) {
            mToast = new Toast(this);
            mToast = Toast.makeText(this, message, Toast.LENGTH_LONG);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.setText(message);
        mToast.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than a cancel is processed, including codes this screen did not
        // request.
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        String qrText;
        if (requestCode == CODE_QR) {

            // The scanner returns its text under the "qrText" extra. The SDK handles it, and its
            // JSON "message" is toasted if it parses.
            qrText = data.getStringExtra("qrText");
            BJCASDK.getInstance().qrDispose(this, mClientId, qrText, new YWXListener() {
                @Override
                public void callback(String msg) {
                    try {
                        JSONObject jsonObject = new JSONObject(msg);
                        String message = jsonObject.getString("message");
                        showMessage(message);
                    } catch (Exception e) {

                    }

                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static pointer only if it still refers to this instance, so destroying an
        // older instance does not cut off a newer one's messages.
        if (mContext == this) {
            mContext = null;
        }
        super.onDestroy();
    }


}
