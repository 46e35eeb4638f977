/*
 * Shows one consultation expert's profile and lets the user start a consultation with them.
 * initData reads the selected list row from TUIChatService and sends a signed POST for that
 * expert's details. The OkHttp callback runs off the main thread, so it only packs the body or
 * error text into a Message for mHandler. The handler parses the body and fills the name,
 * hospital, department, specialty and photo, or shows a toast. initData uses views found in
 * initView, so initView has to run first.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZExpertInfoBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZExpertListBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HZDoctorDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Message codes are local to mHandler, so they can share values with other activities'
     * handlers.
     */
    private static final int MSG_GET_EXPERT_INFO_SUCCESS = 1000;
    private static final int MSG_GET_EXPERT_INFO_FAIL = 1001;
    private LinearLayout mBackLayout;
    /**
     * This activity, set in initData.
     */
    private Context mContext;

    private ImageView mDoctorImageView;
    private TextView mDoctorNameTextView;
    private TextView mHospitalTextView;
    private TextView mDepartmentTextView;
    private TextView mGoodAtTextView;
    private TextView mExpandTextView;
    private TextView mStartHZTextView;
    private HZExpertListBean.DataBean.ResultBean.RowsBean mDoctorBean;
    /**
     * Built during field initialisation on the main thread, so this Handler runs on the main
     * Looper and may touch views. The super call comes first, but handleMessage is not overridden,
     * so the switch below does all the work.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            int what = msg.what;
            switch (what) {
                case MSG_GET_EXPERT_INFO_FAIL:
                    // The "responseData" key is filled by both callbacks: on failure it holds the
                    // IOException text or a non-2xx body, shown here unchanged.
                    String responseDataFial = msg.getData().getString("responseData", "");
                    Toast.makeText(mContext, responseDataFial, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_GET_EXPERT_INFO_SUCCESS:
                    try {
                        String responseData = msg.getData().getString("responseData", "");
                        // A missing data or result object makes the field reads below throw
                        // NullPointerException, which the catch turns into a toast instead of a
                        // crash.
                        HZExpertInfoBean expertInfoBean = new Gson().fromJson(responseData, HZExpertInfoBean.class);
                        mDoctorNameTextView.setText(expertInfoBean.data.result.userName);
                        mHospitalTextView.setText(expertInfoBean.data.result.hospitalName);
                        mDepartmentTextView.setText(expertInfoBean.data.result.deptName);
                        // 擅长
                        mGoodAtTextView.setText(expertInfoBean.data.result.userJobexper);
                        // 头像
                        String imgUrl = APPConst.URL_IMAGE_BOY_DOCTOR_DEFAULT;
                        // Glide is bound to the mContext set in initData, so the request
                        // follows that activity's lifecycle.
                        RequestManager requestManager = Glide.with(mContext);
                        // load方法上面调用失败时，才会加载error中的图片，而且报错又不会影响程序运行
                        requestManager.load(expertInfoBean.data.result.userPhoto)
                                .error(requestManager.load(imgUrl))
                                .into(mDoctorImageView);
                    } catch (Exception e) {
                        // An unparseable body or an empty string (fromJson returns null for it)
                        // ends up here, leaving the views as they were in the layout.
                        Log.e("lzh", "hz ExpertInfo parse fail", e);
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Clicks on the three buttons are handled by their own listeners in initData; this method only
     * passes the view to ASMProbeHelp, and any throwable from it is dropped.
     */
    @Override
    public void onClick(View v) {
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable th) {
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_hz_doctor_detail;
    }

    @Override
    protected void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.ll_back);
        mDoctorImageView = (ImageView) findViewById(R.id.image_doctor);
        mDoctorNameTextView = (TextView) findViewById(R.id.tv_doctor_name);
        mHospitalTextView = (TextView) findViewById(R.id.tv_org);
        mDepartmentTextView = (TextView) findViewById(R.id.tv_department);
        mGoodAtTextView = (TextView) findViewById(R.id.tv_good_at);
        mExpandTextView = (TextView) findViewById(R.id.tv_expand);
        mStartHZTextView = (TextView) findViewById(R.id.tv_start_hz);
    }

    @Override
    protected void initData() {
        mContext = this;
        // The doctor row is handed over through TUIChatService, not intent extras; it must be set
        // before this activity opens, since userLid is read straight away.
        mDoctorBean = TUIChatService.getHZDoctorBean();
        getExpertInfo(mDoctorBean.userLid);
        mExpandTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 展开擅长
                mGoodAtTextView.setMaxLines(1000);
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable th) {
                }
            }
        });
        mStartHZTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开始会诊
                TUIChatService.setHZDoctorBean(mDoctorBean);
                Intent intent = new Intent(mContext, HZApplyActivity.class);
                mContext.startActivity(intent);
                // Each listener reports its click to ASMProbeHelp after doing its work; a failure
                // there is swallowed so the action is not undone.
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable th) {
                }
            }
        });
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable th) {
                }
            }
        });
    }

    /**
     * Builds a signed request with the single parameter userLid. The parameter object is turned
     * into a string, signed together with a millisecond timestamp and a random nonce, and then
     * placed as a string field in the outer body. Example: userlid "42" gives paramJsonStr
     * {"userLid":"42"} and a body like
     * {"paramJsonStr":"{\"userLid\":\"42\"}","clientId":…,"timestamp":…,"nonce":…,"sign":…}.
     */
    private void getExpertInfo(String userlid) {
        // 获取接口调用URL
        String URL;
        // APPConst.isDebug picks between the test and live server base; the endpoint path is the
        // same for both.
        if (APPConst.isDebug) {
            URL = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_GET_EXPERT_INFO;
        } else {
            URL = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_GET_EXPERT_INFO;
        }

        // 获取签名参数
        String timestamp = SignUtil.createTimestampMilli();// 时间戳,毫秒
        String nonce = SignUtil.getStringRandom();// 随机数
        JSONObject paramjsonObject = null;
        try {
            paramjsonObject = new JSONObject();
            paramjsonObject.put("userLid", userlid);
        } catch (Exception e) {
        }
        // The sign is computed over this exact string, and the same string goes in the body, so
        // the two must not be rebuilt separately.
        String paramJsonStr = paramjsonObject.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);

        // 封装数据
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        JSONObject bodyjsonObject = null;
        try {
            bodyjsonObject = new JSONObject();
            bodyjsonObject.put("paramJsonStr", paramJsonStr).put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp).put("nonce", nonce).put("sign", sign);
        } catch (Exception e) {
        }
        // The bearer token comes from shared preferences; when none is stored the header is just
        // "Bearer ".
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String getData = bodyjsonObject.toString();
        Log.e("lzh", "getExpertInfo 入参==" + getData);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), getData);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(URL)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once and runs the callbacks on an OkHttp worker thread, which is why
        // results go through mHandler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // 失败回调
                String responseFailedDate = e.toString();
                Log.e("lzh", "hz ExpertInfo fail==" + responseFailedDate);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseFailedDate);
                msg.what = MSG_GET_EXPERT_INFO_FAIL;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // 获取成功回调
                String responseData = response.body().string();
                Log.e("lzh", "hz ExpertInfo success==" + responseData);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                // A reply with a non-2xx status still carries its body text, but it is routed to
                // the failure case and shown as a toast.
                msg.what = response.isSuccessful() ? MSG_GET_EXPERT_INFO_SUCCESS : MSG_GET_EXPERT_INFO_FAIL;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }
}
