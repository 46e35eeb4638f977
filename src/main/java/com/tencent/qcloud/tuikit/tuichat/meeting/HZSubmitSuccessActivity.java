/*
 * Shows a confirmation screen after a consultation application is submitted, then in the
 * background looks up the application's details and the receiving doctor's device number. The
 * looked-up values are handed to ChatView.sendHZJPushMsgTask along with a message. initData reads
 * the application id and group id from the intent and starts sendJPushMsgTask, which calls
 * getApplyInfo. Its OkHttp callback posts to mHandler, which fills the hospital, user and
 * emergency fields and calls queryDoctorInfo. That callback builds the message from those fields.
 * The three clickable views close the screen, open the detail screen, or enter the group chat.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.MyDoctorInfoBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyInfoDetailBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * initView has to run before initData, because initData sets the visibility of mHzIntoButton and
 * would fail on a null view otherwise.
 */
public class HZSubmitSuccessActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLayout;
    private Button mHzDetailButton,mHzIntoButton;
    /**
     * Both start as "" but become null when the intent lacks the extra, since getStringExtra
     * returns null for a missing key.
     */
    private String appLid = "",hz_group_id = "";
    /**
     * Both codes are posted by getApplyInfo, but mHandler's switch only has a case for the success
     * code, so failure messages reach no branch.
     */
    private final int MSG_CODE_GET_APPLY_INFO_FAIL = 1004, MSG_CODE_GET_APPLY_INFO_SUCCESS = 1005;
    /**
     * Written on the main thread by mHandler just before queryDoctorInfo is called, and read later
     * in that method's response callback to build the message text.
     */
    private String mApplyHospitalName, mApplyUserName, mEmergency;

    @Override
    protected int initLayout() {
        return R.layout.activity_hz_submit_success;
    }

    @Override
    protected void initView() {
        mBackLayout = findViewById(R.id.ll_back);
        mBackLayout.setOnClickListener(this);
        mHzDetailButton = findViewById(R.id.btn_hz_list);
        mHzDetailButton.setOnClickListener(this);
        mHzIntoButton = findViewById(R.id.btn_into_hz);
        mHzIntoButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //appLid
        appLid = getIntent().getStringExtra("appLid");
        //会诊群组ID
        hz_group_id = getIntent().getStringExtra("hz_group_id");
        // Only the exact value "save" hides the enter-group button; any other value, including
        // null, shows it.
        String operate = TUIChatService.getHZApplyInfoBean().operate;
        //如果是直接提交申请，显示进入会诊群按钮
        if ("save".equals(operate)){//仅保存
            mHzIntoButton.setVisibility(View.GONE);
        }else {
            mHzIntoButton.setVisibility(View.VISIBLE);
        }
        String[] strings = {appLid};
        // getApplyInfo only enqueues an OkHttp call, so the background thread just builds the
        // request; the actual network work runs on OkHttp's own threads.
        new sendJPushMsgTask().execute(strings);
    }

    /**
     * Wraps appLid into a JSON string, signs that string with a fresh timestamp and nonce, and
     * posts it with the client id. For example, appLid "A1" gives paramJsonStr {"appLid":"A1"}.
     */
    private void getApplyInfo(String appLid) {
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_GET_CONSULT_DETAIL;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_GET_CONSULT_DETAIL;
        }
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();

        JSONObject jsonObject = null, jsParamsObj = null;
        try {
            jsParamsObj = new JSONObject();
            jsParamsObj.put("appLid", appLid);
        } catch (Exception e) {
        }
        String paramJsonStr = jsParamsObj.toString();
        // The sign covers exactly the paramJsonStr string that goes into the body, so the two must
        // come from the same serialization.
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp)
                    .put("nonce", nonce)
                    .put("sign", sign);
        } catch (Exception e) {
        }

        // If no token is stored, the header becomes "Bearer " with nothing after it.
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String paramsStr = jsonObject.toString();
        Log.e("HZSubmit", "get apply info 入参==" + paramsStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramsStr);
        Request request = new Request.Builder().addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json").url(url).post(body).build();
        // Both callbacks run off the main thread, so they only package the result into a Message
        // and leave UI-thread work to mHandler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                final String responseData = e.toString();
                Log.e("HZSubmit", "get apply infofail==" + e.toString());
                Message responseMsg = new Message();
                Bundle b = new Bundle();
                b.putString("responseData", responseData);
                responseMsg.what = MSG_CODE_GET_APPLY_INFO_FAIL;
                responseMsg.setData(b);
                mHandler.sendMessage(responseMsg);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {
                // The response body can be read only once; the string is copied into the Bundle
                // for the handler.
                final String responseData = response.body().string();
                Log.e("HZSubmit", "get apply info success");
                Message responseMsg = new Message();
                Bundle b = new Bundle();
                b.putString("responseData", responseData);
                responseMsg.what = MSG_CODE_GET_APPLY_INFO_SUCCESS;
                responseMsg.setData(b);
                mHandler.sendMessage(responseMsg);
            }
        });
    }

    /**
     * Created with no Looper argument during field initialization, so it binds to the main
     * thread's looper. It overrides dispatchMessage, so every message goes straight into this
     * switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_GET_APPLY_INFO_SUCCESS:
                    try {
                        Gson gson = new Gson();
                        // Any missing level in data.result throws a NullPointerException, which
                        // the catch logs, so no doctor lookup and no push happen in that
                        // case.
                        HZApplyInfoDetailBean resultBean = gson.fromJson(msg.getData().getString("responseData"), HZApplyInfoDetailBean.class);
                        mApplyHospitalName = resultBean.data.result.appHospitalName;
                        mApplyUserName = resultBean.data.result.appUserName;
                        mEmergency = resultBean.data.result.emergencyLevel;
                        //emergencyLevel
                        if ("2".equals(mEmergency)) mEmergency = "紧急";
                        else mEmergency = "普通";

                        final String leftIm = resultBean.data.result.conUserIm;
                        TUIConfig.setLeftUserIm(leftIm);
                        //查询接诊医生的设备号
                        String doctorSign = leftIm;
                        // The "doctor" check is looser than the replacement: "doctor_123" becomes
                        // "123", but a value containing "doctor" without an underscore is passed
                        // on unchanged.
                        if (!TextUtils.isEmpty(doctorSign) && doctorSign.contains("doctor"))
                            doctorSign = doctorSign.replace("doctor_", "");
                        queryDoctorInfo(doctorSign);
                    } catch (Exception e) {
                        Log.e("HZSubmit", "get apply info parse error==" + e.toString());
                    }

                    break;
            }
        }
    };

    /**
     * Only params[0] is read, so any extra strings passed to execute are ignored.
     */
    public class sendJPushMsgTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String appLid = params[0];
            getApplyInfo(appLid);
            return null;
        }
    }

    /**
     * Sends a GET request with userIm appended to the URL path. The sign header is derived from
     * that full URL and the method name.
     */
    private void queryDoctorInfo(String userIm) {
        // A one-element array, so the anonymous callback can assign the device number.
        final String[] doctorRegIds = {""};
        String url;
        if (APPConst.isDebug)
            url = APPConst.URL_TEST_SEVER + APPConst.URL_QUERY_DOCTOR_INFO + userIm;
        else
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_QUERY_DOCTOR_INFO + userIm;
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url, "get");
        String token = SignUtil.getToken();
        Request request = new Request.Builder().url(url).addHeader("sign", sign)
                .addHeader("token", token)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            // Network failures are dropped here, so no message is sent in that case.
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {

            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                String responseData = response.body().string();
                Log.e("HZSubmit", "doctorInfo==" + responseData);
                try {
                    Gson gson = new Gson();
                    MyDoctorInfoBean myDoctorInfoBean = gson.fromJson(responseData, MyDoctorInfoBean.class);
                    // An empty device number means there is nowhere to push, so nothing is sent. A
                    // response without a data object throws inside the try and is logged.
                    if (myDoctorInfoBean != null && !TextUtils.isEmpty(myDoctorInfoBean.data.device_no)) {
                        doctorRegIds[0] = myDoctorInfoBean.data.device_no;
                        // Relies on mHandler having already set these three fields; a null field
                        // is concatenated as the text "null".
                        String leftMsg = "您好，" + mApplyHospitalName + mApplyUserName + "医生向您发起会诊申请（紧急程度：" + mEmergency + ") 点击查看>";
                        List<String> regIdList = new ArrayList<>();
                        regIdList.add(doctorRegIds[0]);
                        // The list always holds exactly one entry at this point, so this check
                        // always passes.
                        if (regIdList.size() > 0) {
                            TUIConfig.setLeftRegidList(regIdList);
                            // The task receives its arguments in this order: message text, title,
                            // group id, device number.
                            String[] strings = {leftMsg, "极速会诊订单提醒", hz_group_id, doctorRegIds[0]};
                            new ChatView.sendHZJPushMsgTask().execute(strings);
                        }
                    }
                } catch (Exception e) {
                    Log.e("HZSubmit", "doctorInfo parse error==" + e.toString());
                }

            }
        });
    }


    @Override
    public void onClick(View view) {
        // Each branch is chosen by view id. The tracking call after the chain runs for every
        // click, including the one that finishes the activity.
        if (view.getId() == R.id.ll_back) {
            finish();
        }else if (view.getId() == R.id.btn_hz_list){
            Intent intent = new Intent(this,HZConsultDetailActivity.class);
            intent.putExtra("appLid",appLid);
            startActivity(intent);
        }else if (view.getId() == R.id.btn_into_hz){
            // These flags are set before the chat opens so the group chat starts in the waiting
            // state with no connection flag.
            TUIChatService.setIsConn(false);
            String groupId = hz_group_id;
            TUIConfig.setHZ(true);
            TUIChatService.setHZAppStatus(APPConst.HZ_WAIT);
            startChatActivity(groupId,TUIChatService.getDoctorName());
        }
        // Throwable is caught so that a failure in click tracking cannot break the click handling
        // above.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(view,false);
        } catch (Throwable e) {
        }
    }

    /**
     * Opens the group chat through TUICore by the registered name "TUIHZGroupChatActivity". The
     * bundle marks the chat as a group, passes appLid along, and sets the data-from-server flag to
     * false.
     */
    private void startChatActivity(String groupId, String groupName) {
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", V2TIMConversation.V2TIM_GROUP);
        bundle.putString("chatId", groupId);
        bundle.putBoolean(APPConst.IM_IS_DATA_FROM_SERVER, false);
        bundle.putString("appLid",appLid);
        bundle.putString("chatName", groupName);
        TUICore.startActivity("TUIHZGroupChatActivity", bundle);
    }


}
