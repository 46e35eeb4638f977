/*
 * Hub screen for the consultation features: three entries open the request, response and
 * consultation lists, but only while a token is stored under APPConst.HZ_TOKEN in TUIConfig.sp.
 * initData sets TUIConfig's HZ flag and asks SignUtil for the token. Once that request answers,
 * and on every later resume, getAuth posts a signed JSON body with the token as bearer. Its reply
 * travels through mHandler to the main thread, which stores the returned userLid in TUIChatService
 * and updates the two count badges.
 */
package com.galvovex.doctor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.HZExpertAuthBean;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.UnreadCountTextView;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZConsultListActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZDoctorListActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZResponseListActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HZMainActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLayout, mRequestConsultationLayout, mResponseConsultationLayout, mGetConsultationLayout;
    /**
     * Not cached: every use reads it again from TUIConfig.sp, so a token stored after the screen
     * opened is picked up.
     */
    private String mHZToken;
    private UnreadCountTextView mHZResponseCountTextView,mHZAPPlyCountTextView;

    @Override
    protected void initView() {
        mHZResponseCountTextView = (UnreadCountTextView) findViewById(R.id.tv_response_count);
        mHZAPPlyCountTextView = (UnreadCountTextView) findViewById(R.id.tv_app_count);
        mBackLayout = (LinearLayout) findViewById(R.id.ll_back);
        mRequestConsultationLayout = (LinearLayout) findViewById(R.id.ll_request_consultation);
        mResponseConsultationLayout = (LinearLayout) findViewById(R.id.ll_response_consultation);
        mGetConsultationLayout = (LinearLayout) findViewById(R.id.ll_get_consultation);

        mBackLayout.setOnClickListener(this);
        mRequestConsultationLayout.setOnClickListener(this);
        mResponseConsultationLayout.setOnClickListener(this);
        mGetConsultationLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each entry checks the token at click time and shows the same toast when it is empty.
        if (v.getId() == R.id.ll_back) {
            finish();
        } else if (v.getId() == R.id.ll_request_consultation) {
            mHZToken = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
            if (!TextUtils.isEmpty(mHZToken)){
                Intent intent = new Intent(this, HZDoctorListActivity.class);
                startActivity(intent);
            }else {
                Toast.makeText(this, "极速会诊暂无此用户,请联系系统管理员", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.ll_response_consultation) {
            mHZToken = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
            if (!TextUtils.isEmpty(mHZToken)){
                Intent intent = new Intent(this, HZResponseListActivity.class);
            startActivity(intent);
            }else {
                Toast.makeText(this, "极速会诊暂无此用户,请联系系统管理员", Toast.LENGTH_SHORT).show();
            }
        } else if (v.getId() == R.id.ll_get_consultation) {
            mHZToken = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
            if (!TextUtils.isEmpty(mHZToken)){
                Intent intent = new Intent(this, HZConsultListActivity.class);
            startActivity(intent);
            }else {
                Toast.makeText(this, "极速会诊暂无此用户,请联系系统管理员", Toast.LENGTH_SHORT).show();
            }
        }
        // Tracking failures are swallowed so they cannot break the click.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        }catch (Throwable throwable){
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_hz_main;
    }

    @Override
    protected void initData() {
        String phoneNum = TUIChatService.getPhoneNum();
        TUIConfig.setHZ(true);
        // The token comes asynchronously: it is read once it has come, and on each resume after.
        SignUtil.getHZToken(phoneNum, new Runnable() {
            @Override
            public void run() {
                // Set before reading the token, so that every onResume from now on also refreshes
                // the authorisation.
                mHZTokenAnswered = true;
                mHZToken = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
                if (!TextUtils.isEmpty(mHZToken)){
                    getAuth();
                }else {
                    Toast.makeText(HZMainActivity.this, "极速会诊暂无此用户,请联系系统管理员", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /** Whether the token request of this screen has answered; before that the token is not read. */
    private boolean mHZTokenAnswered = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Until the token callback has run, resuming does nothing, so getAuth is not sent before
        // the token request has answered.
        if (!mHZTokenAnswered) {
            return;
        }
        mHZToken = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        if (!TextUtils.isEmpty(mHZToken)){
            //获得权限
            getAuth();
        }else {
            Toast.makeText(this, "极速会诊暂无此用户,请联系系统管理员", Toast.LENGTH_SHORT).show();
        }

    }

    private void getAuth() {
        String url = "";
        //测试环境
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_GET_AUTH;
        } else {
            //正式环境
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_GET_AUTH;
        }
        // The timestamp and nonce feed the sign and are also sent in the body beside it; oper is
        // left empty.
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        String oper = "";
        String sign = SignUtil.getSign(timestamp,nonce,oper);
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        // The constructor cannot fail, so params is never null below; if a put throws, the body
        // goes out with only the keys added before it.
        JSONObject params = null;
        try {
            params = new JSONObject();
            params.put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp)
                    .put("nonce", nonce)
                    .put("sign", sign);
        }catch (Exception e){

        }
        // Read again here, so the header carries the token as stored at send time.
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String paramsInfo = params.toString();
        //查看请求入参
        Log.e("lzh", "获得权限 入参==" + paramsInfo);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(mediaType, paramsInfo);
        Request request = new Request.Builder().
                addHeader("Authorization","Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(url).post(requestBody).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.toString();
                Log.e("lzh", "hz " + "获得权限 fail==" + error);
                //发送消息到ui线程
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", error);
                message.what = MSG_CODE_GET_AUTH_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                // 成功
                Log.e("lzh", "hz " + "获得权限 success==" + str);
                //发送消息到ui线程
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", str);
                message.what = MSG_CODE_GET_AUTH_SUCCESS;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }
    private final int MSG_CODE_GET_AUTH_SUCCESS = 1001;
    private final int MSG_CODE_GET_AUTH_FAIL = 1002;
    /**
     * Allows one retry per screen instance. It is never reset, so after one retry, later non-200
     * replies, for example on resume, are not retried.
     */
    private boolean isAgain = false;
    /**
     * Created with the no-argument constructor while the activity is built, so it is bound to that
     * thread's looper, the main thread here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_GET_AUTH_SUCCESS:
                    //取到
                    String args1 = msg.getData().getString("responseData");
                    try{
                        Gson gson = new Gson();
                        HZExpertAuthBean hzExpertAuthBean = gson.fromJson(args1, HZExpertAuthBean.class);
                        // A missing code, data or result throws, and the catch below swallows it,
                        // leaving the badges as they were.
                        if (hzExpertAuthBean.code.intValue() == 200){
                            //设置传递userLid
                            TUIChatService.setHZUserLid(hzExpertAuthBean.data.result.userLid);
                            String appNum = hzExpertAuthBean.data.result.appNum;
                            String conNum = hzExpertAuthBean.data.result.conNum;
                            // A count that is empty or not above zero hides its badge while
                            // keeping its space: "3" shows 3, and "0" hides it. A non-numeric
                            // count throws, so any badge after it keeps its old state.
                            if (TextUtils.isEmpty(appNum)|| Integer.parseInt(appNum) <= 0){
                                mHZAPPlyCountTextView.setVisibility(View.INVISIBLE);
                            }else {
                                mHZAPPlyCountTextView.setVisibility(View.VISIBLE);
                                mHZAPPlyCountTextView.setText(appNum);
                            }
                            if (TextUtils.isEmpty(conNum) || Integer.parseInt(conNum) <= 0){
                                mHZResponseCountTextView.setVisibility(View.INVISIBLE);
                            }else {
                                mHZResponseCountTextView.setVisibility(View.VISIBLE);
                                mHZResponseCountTextView.setText(conNum);
                            }
                        }else {
                            //只重新请求一次
                            if (!isAgain){
                                Log.e("lzh", "重新请求一遍getAuth");
                                isAgain = true;
                                getAuth();
                            }
                        }
                    }catch (Exception e){
                        //异常不处理
                    }
                    break;
                // A failed call gets no retry; only the toast is shown.
                case MSG_CODE_GET_AUTH_FAIL:
                    //取不到
                    String args2 = msg.getData().getString("responseData");
                    // Shows the exception text; the empty-string prefix turns a missing value into
                    // "null" instead of failing.
                    Toast.makeText(HZMainActivity.this,""+args2,Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };
}
