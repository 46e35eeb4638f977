/*
 * Final step of a password reset: the phone number, sms_id and sms_code arrive as intent extras,
 * and the user types the new password twice. The button handler checks the two entries locally.
 * modifyPsw then applies the password rule, Base64-encodes phone and password, and posts them with
 * the SMS values as a signed form. The reply is parsed on OkHttp's callback thread; code 200 opens
 * LoginActivity and closes this screen, and the callbacks post their toasts back to the main
 * thread.
 */
package com.galvovex.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.VerifyCodeBean;
import com.galvovex.doctor.utils.DoctorSignUtil;
import com.galvovex.doctor.utils.PasswardUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;

import java.io.IOException;
import java.util.Base64;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 忘记密码
 */
public class ForgetPswActivity extends BaseActivity {

    private LinearLayout mBackImageView;
    private EditText mPswEditText, mCommitPswEditText;
    private Button mModifyButton;
    /**
     * Filled in initData from the launching intent and sent by modifyPsw, unchanged apart from the
     * Base64 encoding of the phone.
     */
    private String phoneNum, sms_id, sms_code;
    private Context mContext;

    @Override
    protected void initView() {
        mBackImageView = (LinearLayout) findViewById(R.id.image_back);
        mPswEditText = (EditText) findViewById(R.id.et_psw);
        mCommitPswEditText = (EditText) findViewById(R.id.et_psw_commit);
        mModifyButton = (Button) findViewById(R.id.btn_modify);

        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                }catch (Throwable throwable){
                }
            }
        });

        mModifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String psw = mPswEditText.getText().toString();
                String mPswCommit = mCommitPswEditText.getText().toString();
                // Checks run in order: an empty password first, then an empty or different
                // confirmation. For example, "abc" against "abd" gives the mismatch toast; only a
                // matching pair reaches modifyPsw.
                if (TextUtils.isEmpty(psw)) {
                    Toast.makeText(ForgetPswActivity.this, "请输入有效的密码", Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.isEmpty(mPswCommit) || !psw.equals(mPswCommit)) {
                        Toast.makeText(ForgetPswActivity.this, "前后两次密码不一致", Toast.LENGTH_SHORT).show();
                    } else {
                        modifyPsw(phoneNum, psw);
                    }
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                }catch (Throwable throwable){
                }
            }
        });
    }

    @Override
    protected void initData() {
        mContext = this;
        phoneNum = getIntent().getStringExtra("phone");
        sms_code = getIntent().getStringExtra("sms_code");
        sms_id = getIntent().getStringExtra("sms_id");
    }

    private void modifyPsw(String phoneNum, String psw) {
        //密码验证规则
        int isOk = PasswardUtils.isValidataPsw(mContext, psw);
        // Result 1 sends the request and 3 shows the format toast; any other result does nothing
        // here.
        if (isOk == 1) {
            String pswResetUrl = "";
            if (APPConst.isDebug) {
                pswResetUrl = APPConst.URL_TEST_SEVER + APPConst.URL_RESET_PSW;
            } else {
                pswResetUrl = APPConst.URL_PRODUCT_SEVER + APPConst.URL_RESET_PSW;
            }
            //base64编码
            try {
                Base64.Encoder encoder = Base64.getEncoder();
                // Standard Base64 of the UTF-8 bytes; for example, phone "138" is sent as "MTM4".
                phoneNum = encoder.encodeToString(phoneNum.getBytes("UTF-8"));
                psw = encoder.encodeToString((psw.getBytes("UTF-8")));
            } catch (Exception e) {
                Log.e("lzh", "=Exception=" + e.toString());
            }
            Log.e("lzh", "=phoneNum=" + phoneNum);
            OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
            //签名
            String signKey = DoctorSignUtil.signHeader(pswResetUrl, "post");
            FormBody formBody = new FormBody.Builder()
                    .add("phone", phoneNum)
                    .add("password", psw)
                    .add("sms_id", sms_id)
                    .add("sms_code", sms_code)
                    .build();
            Request request = new Request.Builder().url(pswResetUrl).post(formBody).addHeader("sign", signKey).build();
            // Both callbacks run on an OkHttp worker thread, so each toast is posted through
            // runOnUiThread. The Thread objects are only used as Runnables: no thread is started,
            // and super.run() does nothing because none was given a target.
            okHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    ForgetPswActivity.this.runOnUiThread(new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            Toast.makeText(ForgetPswActivity.this, "网络异常，密码修改失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read completely into one string; it can be read only once.
                    String str = response.body().string();
                    Log.e("lzh", "密码修改成功==" + str);
                    Gson gson = new Gson();
                    VerifyCodeBean verifyCodeBean;
                    try {
                        verifyCodeBean = gson.fromJson(str, VerifyCodeBean.class);
                    } catch (JsonSyntaxException e) {
                        verifyCodeBean = null;
                    }
                    // A reply that is no JSON, such as an error page, or an empty body fails as the
                    // network does.
                    if (verifyCodeBean == null) {
                        // Reuses onFailure so a bad reply shows the same network toast as a failed
                        // call.
                        onFailure(call, new IOException(str));
                        return;
                    }

                    if (verifyCodeBean.code == 200) {
                        // Start and finish are called from the callback thread; only the toast is
                        // posted to the main thread, after this screen has been finished.
                        Intent intent = new Intent(ForgetPswActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                        ForgetPswActivity.this.runOnUiThread(new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                Toast.makeText(ForgetPswActivity.this, "密码修改成功,请重新登录", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        // Any other code shows the server's msg text; the local copy is what the
                        // inner Runnable captures.
                        String msg = verifyCodeBean.msg;
                        ForgetPswActivity.this.runOnUiThread(new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                Toast.makeText(ForgetPswActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            });
        } else if (isOk == 3) {
            Toast.makeText(this, "请输入8位以上字母、数字和特殊字符组合的密码", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_forget_psw;
    }
}
