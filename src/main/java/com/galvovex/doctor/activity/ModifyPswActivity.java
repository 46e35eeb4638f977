/*
 * Changes the signed-in user's password. The button requires the old and new fields to be
 * non-empty and the new password to be typed twice identically. modifyPsw then checks password
 * strength and, only on a pass, posts the old and new passwords as a signed form. The server's
 * reply code decides whether the screen closes with a success toast or stays with the server's
 * message. Network callbacks run off the main thread, so every toast goes through runOnUiThread.
 */
package com.galvovex.doctor.activity;

import android.content.Context;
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
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

//修改密码
public class ModifyPswActivity extends BaseActivity {

    private LinearLayout mBackImageView;
    private EditText mOldPswEditText;
    private EditText mNewPswEditText;
    private EditText mNewPswCommitEditText;
    private Button mModifyButton;
    /**
     * Set in initData and passed to the strength check, so a click must come after initData has
     * run.
     */
    private Context mContext;

    @Override
    protected int initLayout() {
        return R.layout.activity_modify_psw;
    }

    @Override
    protected void initView() {
        mBackImageView = findViewById(R.id.image_back);
        mOldPswEditText = findViewById(R.id.et_psw);
        mNewPswEditText = findViewById(R.id.et_new_psw);
        mNewPswCommitEditText = findViewById(R.id.et_psw_commit);
        mModifyButton = findViewById(R.id.btn_modify);
        mBackImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable e) {
                }
            }
        });
        mModifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String oldPsw = mOldPswEditText.getText().toString();
                String newPsw = mNewPswEditText.getText().toString();
                String newPswCommit = mNewPswCommitEditText.getText().toString();

                // Only the old and new fields are checked for emptiness. An empty confirmation
                // with a filled new password falls through to the mismatch toast. For example,
                // "abc" against "abd" also shows the mismatch toast.
                if (TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(newPsw)) {
                    Toast.makeText(ModifyPswActivity.this, "密码不能为空", Toast.LENGTH_SHORT).show();
                } else if (newPsw.equals(newPswCommit)) {
                    modifyPsw(oldPsw, newPsw);
                } else {
                    Toast.makeText(ModifyPswActivity.this, "前后两次密码不一致", Toast.LENGTH_SHORT).show();
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable e) {
                }
            }
        });

    }

    @Override
    protected void initData() {
       mContext = this;
    }

    /**
     * The caller has already guaranteed that both strings are non-empty and that the confirmation
     * matches.
     */
    private void modifyPsw(String oldPsw, String newPsw) {

        // Return value 1 sends the request and 3 shows the strength rule. Any other value does
        // nothing in this method.
        int passwardCode = PasswardUtils.isValidataPsw(mContext,newPsw);
        if (passwardCode == 1) {
            String url = "";
            if (APPConst.isDebug) {
                url = APPConst.URL_TEST_SEVER + APPConst.URL_MODIFY_PSW;
            } else {
                url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_MODIFY_PSW;
            }
            OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();

            // The signature for this POST is computed with a different signing helper than the
            // token's, over the URL alone with the "post" method. The form fields are not part of
            // it.
            String appSign = DoctorSignUtil.signHeader(url, "post");
            String token = SignUtil.getToken();
            String doctorId = TUIChatService.getDoctorID();
            String orgcode = TUIChatService.getOrgCode();

            RequestBody requestBody = new FormBody.Builder()
                    .add("old_pwd", oldPsw)
                    .add("new_pwd", newPsw)
                    .build();
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .addHeader("sign", appSign)
                    .addHeader("token", token)
                    .addHeader("orgcode", orgcode)
                    .build();

            // A network failure shows a toast on the UI thread. The screen simply stays open.
            mOkHttpClient.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            Toast.makeText(ModifyPswActivity.this, "网络异常，密码修改失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String json = response.body().string();
                    Log.e("dbg", "密码修改成功==" + json);

                    Gson gson = new Gson();
                    // The reply is treated as success only when its code field equals 200. Any
                    // other code shows the server's msg text.
                    VerifyCodeBean resultBean = gson.fromJson(json,VerifyCodeBean.class);
                    if (resultBean.code==200){
                        // The screen is finished before the toast is queued. The toast still
                        // appears because it uses a Toast, not a view of this screen.
                        finish();
                        runOnUiThread(new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                Toast.makeText(ModifyPswActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }else {
                        // Copied into a local so the UI runnable can capture it.
                        String message = resultBean.msg;
                        runOnUiThread(new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                Toast.makeText(ModifyPswActivity.this, message, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }else if (passwardCode == 3){
            // The hint states the rule: at least eight characters combining letters, digits and
            // special characters.
            Toast.makeText(ModifyPswActivity.this, "请输入8位以上字母、数字和特殊字符组合的密码", Toast.LENGTH_SHORT).show();
        }

    }
}
