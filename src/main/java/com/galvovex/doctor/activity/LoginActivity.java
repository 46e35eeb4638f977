/*
 * Drives the doctor's sign-in screen: it gates login behind agreement to the user agreement and
 * privacy policy, posts the phone number and password, and routes the result into the main screen.
 * Network calls run on OkHttp background threads and hand their results to the static mHandler,
 * which does the parsing and UI work through the static mContext and mActivity set in initView. A
 * successful login may first pass an ID card check, then loginSuccess persists the doctor's
 * session in DemoApplication.sp, starts an asynchronous IM signature fetch and opens MainActivity.
 * Consent state lives in the isAllowChecked and isLoginActivityFirstRun preferences, which decide
 * both dialog display and one-time SDK start-up.
 */
package com.galvovex.doctor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.api.JCoreInterface;
import cn.jpush.android.api.JPushInterface;

import com.analysys.AnalysysAgent;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.application.DemoApplication;
import com.galvovex.doctor.bean.AgreementBean;
import com.galvovex.doctor.bean.IMSignBean;
import com.galvovex.doctor.bean.LoginBean;
import com.galvovex.doctor.fragment.MyFragment;
import com.galvovex.doctor.receiver.NetWorkStateReceiver;
import com.galvovex.doctor.utils.Const;
import com.galvovex.doctor.utils.DoctorSignUtil;
import com.galvovex.doctor.utils.PhoneFormatCheckUtils;
import com.galvovex.doctor.utils.UpdateUtils;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.TUILogin;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;

import java.io.IOException;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Only the login button uses this class as its click listener; the forgot-password link, the
 * checkbox and the dialog buttons use their own anonymous listeners.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText mPhoneNumEditText;
    private EditText mPswEditText;
    private Button mLoginButton;
    private TextView mPermitTextView, mDesTextView, mForgetPswTextView;
    private CheckBox mCheckBox;
    /**
     * Read from the "is_update" intent extra; when true, the first consent through the checkbox
     * also runs the update check.
     */
    private boolean isUpdate;
    //登陆成功
    private static final int LOGIN_CODE_SUCCESS = 1000;
    //登录失败
    private static final int LOGIN_CODE_FAIL = 1001;
    private static final int LOGIN_CODE = 1002;
    //用户协议
    private static final int GET_AGREEMENT = 1003;
    /**
     * Static so the static handler, verifyIdCard and loginSuccess can reach the current screen;
     * both fields are assigned in initView, so any message handled before initView runs would find
     * them null.
     */
    private static Context mContext;
    private static Activity mActivity;
    private Dialog mCommitClearCACertDialog;
    /**
     * Sequence number passed to JPushInterface.setAlias; it is incremented before each use, so the
     * first login attempt sends 1, the second 2, and so on within one activity instance.
     */
    private int number = 0;
    private NetWorkStateReceiver netWorkStateReceiver;


    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that initializes this class; every OkHttp callback below sends its result here instead of
     * touching views from the network thread.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // The default dispatch runs first, then the switch acts on msg.what; a message whose
            // code matches no case is ignored.
            super.dispatchMessage(msg);
            String responseData;
            switch (msg.what) {
                // Carries the full login JSON and the phone number as sent to the server (Base64
                // encoded when encoding succeeded) in the message's Bundle.
                case LOGIN_CODE_SUCCESS:
                    String resultData = msg.getData().getString("resultData");
                    String finalPhoneNum1 = msg.getData().getString("finalPhoneNum");
                    //解析json数据
                    Gson gson = new Gson();
                    try {
                        // Gson returns null for an empty body, which is why the null check
                        // follows; a null data field instead throws on the next line and lands in
                        // the catch.
                        LoginBean loginBean = gson.fromJson(resultData, LoginBean.class);
                        if (null == loginBean) {
                            return;
                        }
                        // Accounts whose org_code equals APPConst.ZB_ORG_CODE must confirm their
                        // ID card number in a dialog before login completes; all others go
                        // straight to loginSuccess.
                        if (loginBean.data.org_code.equals(APPConst.ZB_ORG_CODE)) {
                            verifyIdCard(loginBean, finalPhoneNum1);
                        } else {
                            loginSuccess(loginBean, finalPhoneNum1);
                        }
                    } catch (Exception e) {
                        // Any parse or navigation error is shown raw to the user as the
                        // exception's text rather than a fixed message.
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // msg.obj holds either the server's msg field or the fixed "登录失败" text set when
                // the response could not be parsed.
                case LOGIN_CODE_FAIL:
                    String message = (String) msg.obj;
                    Log.e("lzh", "message==" + message);
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    break;
                // Triggered by getAgreementInfo; the Bundle carries the raw response and the title
                // that was requested, which decides the heading shown.
                case GET_AGREEMENT:
                    responseData = msg.getData().getString("responseData");
                    Log.e("lzh", "在线问诊服务协议成功==" + responseData);
                    String title = msg.getData().getString("title");
                    try {
                        Gson gson2 = new Gson();
                        AgreementBean agreementBean = gson2.fromJson(responseData, AgreementBean.class);
                        if (agreementBean.code == 200) {
                            Intent intent_agreement = new Intent(DemoApplication.instance(), AgreementActivity.class);
                            // The two request titles used by the span handlers are shortened for
                            // display, e.g. "医生端用户协议" becomes "用户协议"; any other title is shown
                            // unchanged.
                            if (title.equals("医生端用户协议")) {
                                intent_agreement.putExtra("title", "用户协议");
                            } else if (title.equals("医生端隐私政策")) {
                                intent_agreement.putExtra("title", "隐私政策");
                            } else {
                                intent_agreement.putExtra("title", title);
                            }
                            // With no data object the agreement screen still opens, showing an
                            // empty body.
                            if (null != agreementBean.data) {
                                intent_agreement.putExtra("content", agreementBean.data.content);
                            } else {
                                intent_agreement.putExtra("content","");
                            }
                            // Required because the activity is started from the application
                            // context rather than from an Activity.
                            intent_agreement.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            DemoApplication.instance().startActivity(intent_agreement);
                        } else {
                            Log.e("lzh", "协议Exception==" + agreementBean.msg);
                            Toast.makeText(DemoApplication.instance(), agreementBean.msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("lzh", "协议Exception==" + e.toString());
                        Toast.makeText(DemoApplication.instance(), "获取协议失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        // setStatusBarColor only takes effect when the window draws the system bar backgrounds, so
        // this flag must be set first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.text_blue));
        return R.layout.activity_login;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void initView() {
        // Both static references point at this instance from here on; the static handler and
        // helpers depend on them being set before any network result arrives.
        mContext = this;
        mActivity = this;
        setShowStatusBar(false);
        mPhoneNumEditText = (EditText) findViewById(R.id.et_phoneNum);
        mPswEditText = (EditText) findViewById(R.id.et_psw);
        mPermitTextView = (TextView) findViewById(R.id.tv_allow);
        mDesTextView = (TextView) findViewById(R.id.tv_des1);
        mForgetPswTextView = (TextView) findViewById(R.id.tv_forget_psw);
        mLoginButton = (Button) findViewById(R.id.btn_login);

        // The checkbox gets its listener in initData, after its initial state is set.
        mLoginButton.setOnClickListener(this);
        mCheckBox = findViewById(R.id.cb_isAllow);

    }

    @Override
    protected void initData() {
        // Defaults to false when the launching intent has no "is_update" extra.
        isUpdate = getIntent().getBooleanExtra("is_update", false);
        showPermmitText(mPermitTextView, "同意", "");
        mDesTextView.setText(getResources().getString(R.string.text_des1));
        mForgetPswTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, VerifyActivity.class);
                startActivity(intent);
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable e) {

                }
            }
        });
        //第一次启动展示用户协议
        if (DemoApplication.sp.getBoolean(Const.isAllowChecked, false)) {
            // Agreement was already given in an earlier session, so the button is enabled and the
            // update check runs immediately.
            mCheckBox.setChecked(true);
            mLoginButton.setBackground(getResources().getDrawable(R.drawable.button_round_bg));
            mLoginButton.setClickable(true);
            UpdateUtils.updateAPP(mContext, "1");
        } else {
            // Marks the next checkbox consent as the first one, so checking the box (directly or
            // via the dialog's OK button) runs the one-time SDK start-up in the listener below.
            DemoApplication.sp.edit().putBoolean(Const.isLoginActivityFirstRun, true).apply();
            showPermitDialog();
            mCheckBox.setChecked(false);
            mLoginButton.setBackground(getResources().getDrawable(R.drawable.button_round_bg_gray));
        }
        // Registered after the initial setChecked calls above, so restoring the saved state does
        // not itself fire this listener and does not re-run SDK start-up.
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Withdrawing consent clears both flags; because isLoginActivityFirstRun becomes
                // false, re-checking later in the session skips the SDK start-up block and only
                // restores the allowed state.
                if (!isChecked) {
                    DemoApplication.sp.edit().putBoolean(Const.isLoginActivityFirstRun, false).apply();
                    DemoApplication.sp.edit().putBoolean(Const.isAllowChecked, false).apply();
                    mLoginButton.setBackground(getResources().getDrawable(R.drawable.button_round_bg_gray));
                } else {
                    // Defaults to true when the key has never been written, so a fresh install
                    // counts as a first run.
                    boolean isLoginActivityFirstRun = DemoApplication.sp.getBoolean(Const.isLoginActivityFirstRun, true);
                    Log.e("lzh", "isLoginActivityFirstRun==" + isLoginActivityFirstRun);
                    // Runs only on the first consent: the flag is cleared before the SDK calls, so
                    // a second check in the same session enables the button without initializing
                    // again.
                    if (isLoginActivityFirstRun) {
                        DemoApplication.sp.edit().putBoolean(Const.isLoginActivityFirstRun, false).apply();
                        //SDK 初始化
                        Log.e("lzh", "LoginActivity SDK 初始化");
                        DemoApplication.instance().initLoginStatusListener();
                        DemoApplication.instance().initYiGuanSDK();
                        JPushInterface.setDebugMode(false);
                        JPushInterface.init(getApplicationContext());
                        JCoreInterface.setWakeEnable(context, false);
                        if (isUpdate) {
                            //更新应用
                            if (mContext != null) {
                                UpdateUtils.updateAPP(mContext, "1");
                            }

                        }
                    }

                    // Login is gated by this preference in onClick, not by the button's
                    // clickability, so the saved flag is what actually permits login().
                    DemoApplication.sp.edit().putBoolean(Const.isAllowChecked, true).apply();
                    mLoginButton.setBackground(getResources().getDrawable(R.drawable.button_round_bg));
                    mLoginButton.setClickable(true);

                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(buttonView, false);
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * 点击高亮
     *
     * @param textView
     */
    private void showPermmitText(TextView textView, String source_beginning, String source_ending) {
        // The span offsets below are fixed positions for a two-character prefix: "同意" takes 0..2,
        // "《用户协议》" is six characters at 2..8, "和" is at 8, and "《隐私政策》" sits at 9..15; a prefix of
        // another length needs new offsets.
        String source = source_beginning + "《用户协议》和《隐私政策》" + source_ending;
        SpannableString spannableString = new SpannableString(source);
        Pattern patternUserAgreement = Pattern.compile("《用户协议》");
        Pattern patternPrivacyPolicy = Pattern.compile("《隐私政策》");
        Matcher matcherUserAgreement = patternUserAgreement.matcher(source);
        Matcher matcherPrivacyPolicy = patternPrivacyPolicy.matcher(source);
        // Each title occurs once in the built string, so each loop body runs once; the matcher
        // only decides whether the span is applied, not where.
        while (matcherUserAgreement.find()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    getAgreementInfo(APPConst.ORG_CODE, "医生端用户协议");
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                    } catch (Throwable e) {

                    }
                }

                public void updateDrawState(TextPaint ds) {
                    //去掉下划线
                    ds.setUnderlineText(false);
                }
            }, 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A separate color span keeps the link text blue, since the ClickableSpan's
            // updateDrawState only removes the underline and does not set a color.
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_blue));
            spannableString.setSpan(colorSpan, 2, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Tapping this span requests the privacy policy for the current APPConst.ORG_CODE; the
        // result arrives later through the GET_AGREEMENT case of mHandler.
        while (matcherPrivacyPolicy.find()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    getAgreementInfo(APPConst.ORG_CODE, "医生端隐私政策");
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                    } catch (Throwable e) {

                    }
                }

                public void updateDrawState(TextPaint ds) {
                    //去掉下划线
                    ds.setUnderlineText(false);
                }
            }, 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_blue));
            spannableString.setSpan(colorSpan, 9, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpans.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // 去掉点击后的背景色
        textView.setHighlightColor(Color.parseColor("#00FFFFFF"));
    }


    /**
     * 高亮
     *
     * @param textView
     */
    private void showPermmitText2(TextView textView, String source_beginning, String source_ending) {
        // Same layout as showPermmitText but with offsets for a five-character prefix: "阅读完整的"
        // takes 0..5, so the user agreement sits at 5..11, "和" at 11 and the privacy policy at
        // 12..18.
        String source = source_beginning + "《用户协议》和《隐私政策》" + source_ending;
        SpannableString spannableString = new SpannableString(source);
        Pattern patternUserAgreement = Pattern.compile("《用户协议》");
        Pattern patternPrivacyPolicy = Pattern.compile("《隐私政策》");
        Matcher matcherUserAgreement = patternUserAgreement.matcher(source);
        Matcher matcherPrivacyPolicy = patternPrivacyPolicy.matcher(source);
        // These offsets match only the prefix passed from showPermitDialog; the suffix does not
        // shift them because it follows both titles.
        while (matcherUserAgreement.find()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    getAgreementInfo(APPConst.ORG_CODE, "医生端用户协议");
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                    } catch (Throwable e) {

                    }
                }

                public void updateDrawState(TextPaint ds) {
                    //去掉下划线
                    ds.setUnderlineText(false);
                }
            }, 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_blue));
            spannableString.setSpan(colorSpan, 5, 11, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        while (matcherPrivacyPolicy.find()) {
            spannableString.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    getAgreementInfo(APPConst.ORG_CODE, "医生端隐私政策");
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                    } catch (Throwable e) {

                    }
                }

                public void updateDrawState(TextPaint ds) {
                    //去掉下划线
                    ds.setUnderlineText(false);
                }
            }, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.text_blue));
            spannableString.setSpan(colorSpan, 12, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannableString);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // 去掉点击后的背景色
        textView.setHighlightColor(Color.parseColor("#00FFFFFF"));
    }

    @Override
    public void onClick(View v) {

        // Only btn_login is handled; the analytics tracking call below runs for every click
        // regardless of the branch taken.
        switch (v.getId()) {
            case R.id.btn_login:
                //直接调用登录接口
                if (DemoApplication.sp.getBoolean(Const.isAllowChecked, false)) {
                    // Without stored consent the tap reopens the agreement dialog instead of
                    // logging in.
                    login();
                } else {
                    showPermitDialog();
                }
                break;
        }
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {

        }
    }

    private void showPermitDialog() {
        final Dialog mPermitDialog = new BaseDialog(mContext, R.layout.dialog_show_permit);
        // Not cancelable, so the dialog can only be closed with its cancel or OK button.
        mPermitDialog.setCancelable(false);
        Window window1 = mPermitDialog.getWindow();
        window1.setBackgroundDrawableResource(android.R.color.transparent);
        mPermitDialog.show();
        TextView mPermitTextView1 = mPermitDialog.findViewById(R.id.tv_permit_content);
        // The prefix and suffix here must keep the lengths that showPermmitText2's fixed offsets
        // assume.
        showPermmitText2(mPermitTextView1, "阅读完整的", "了解详细内容");
        mPermitDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPermitDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {

                }
            }
        });
        mPermitDialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPermitDialog.dismiss();
                // Checking the box fires the checkbox listener, which stores consent, enables the
                // button and, on a first run, starts the SDKs.
                mCheckBox.setChecked(true);
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {

                }
            }
        });
    }

    //获取协议
    public static void getAgreementInfo(String orgCode, String title) {
        OkHttpClient mOkHttpClient;
        String url;
        //测试环境
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + Const.URL_GET_AGREEMENT;
        } else {
            //正式环境
            url = APPConst.URL_PRODUCT_SEVER + Const.URL_GET_AGREEMENT;
        }
        //签名auth
        String md5Str = DoctorSignUtil.signHeader(url, "get");
        // The signature is computed over the base URL only; the org_code and name query parameters
        // are appended afterwards and are not part of what is signed.
        String agreement_url = url + "?org_code=" + orgCode + "&name=" + title;
        // Uses the client provided by TUICore, so any interceptors it carries apply to this
        // request too.
        mOkHttpClient = TUICore.getInterceptOkHttpClient();
        final Request request = new Request.Builder()
                .url(agreement_url)
                .addHeader("sign", md5Str)
                .build();
        Log.e("lzh", "agreement_url===" + agreement_url);
        Call call = mOkHttpClient.newCall(request);
        // The call is asynchronous and the method returns at once; the agreement screen opens only
        // when the handler processes GET_AGREEMENT.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("lzh", "获取协议失败==" + e.toString());
                postToast("获取协议失败");
            }

            @Override
            // 请求成功执行方法
            public void onResponse(Call call, Response response) throws IOException {
                // 获取服务器端返回的数据
                String responseData = response.body().string();
                // Any HTTP status with a body is forwarded, since success is decided by the JSON
                // code field in the handler rather than by the response status.
                Message i = new Message();
                Bundle mBundle = new Bundle();
                mBundle.putString("responseData", responseData);
                mBundle.putString("title", title);
                i.what = GET_AGREEMENT;
                i.setData(mBundle);
                mHandler.sendMessage(i);
            }
        });
    }

    private void login() {
        // Both values are read before validation; an empty phone or password stops here with a
        // toast and no request.
        String phoneNum = mPhoneNumEditText.getText().toString();
        String psw = mPswEditText.getText().toString();
        if (TextUtils.isEmpty(phoneNum) || TextUtils.isEmpty(psw)) {
            Toast.makeText(this, "手机号或者密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (PhoneFormatCheckUtils.isPhoneLegal(phoneNum)) {
            String url;
            //测试环境
            if (APPConst.isDebug) {
                url = APPConst.URL_TEST_SEVER + Const.URL_LOGIN;
            } else {
                //正式环境
                url = APPConst.URL_PRODUCT_SEVER + Const.URL_LOGIN;
            }
            // The registration id becomes the device_no form field; if push has not registered yet
            // it may be empty.
            String registration_id = JPushInterface.getRegistrationID(getApplicationContext());
            if (TextUtils.isEmpty(registration_id)) { //防止获取不到，再初始化一次
                DemoApplication.instance().initLoginStatusListener();
                JPushInterface.setDebugMode(false);
                JPushInterface.init(getApplicationContext());
                // Blocks the calling thread for 500 ms to give the push SDK time to register
                // before the id is read a second time; the id may still be empty after this retry.
                SystemClock.sleep(500);
                registration_id = JPushInterface.getRegistrationID(getApplicationContext());
            }
            Log.e("lzh", "registration_id222===" + registration_id);
            // Pre-increment gives each alias request a new sequence number, starting from 1.
            number++;
            JPushInterface.setAlias(getApplicationContext(), number, phoneNum);
            //手机号设置给IM
            TUIChatService.setPhoneNum(phoneNum);
            // The raw, unencoded phone number has already been handed to TUIChatService above,
            // before the reassignment below.
            OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
            //Base64 编码
            try {
                // Both phone and password are replaced by their Base64 text, e.g. "123" becomes
                // "MTIz"; if encoding throws, the values stay as typed and the request still goes
                // out.
                Base64.Encoder encoder = Base64.getEncoder();
                byte[] textByte = phoneNum.getBytes("UTF-8");
                phoneNum = encoder.encodeToString(textByte);
                byte[] textByte2 = psw.getBytes("UTF-8");
                psw = encoder.encodeToString(textByte2);
            } catch (Exception e) {
                Log.e("lzh", "=Exception=" + e.toString());
            }

            // Signed with the same base URL the request posts to, since the form data travels in
            // the body rather than the query.
            String md5Str = DoctorSignUtil.signHeader(url, "post");
            FormBody formBody = new FormBody.Builder()
                    .add("phone", phoneNum)
                    .add("password", psw)
                    .add("device_no", registration_id)
                    .build();
            // Captures the phone number after encoding, so loginSuccess stores and compares the
            // encoded form under DOCTOR_PHONE.
            String finalPhoneNum = phoneNum;
            final Request request = new Request.Builder()
                    .url(url)
                    .post(formBody)
                    .addHeader("sign", md5Str)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            // Results go through mHandler for success and server-side failure, while transport
            // failure uses runOnUiThread directly.
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("lzh", "登录失败==" + e.toString());
                    // onFailure runs on an OkHttp thread, so the toast is moved to the UI thread
                    // first.
                    LoginActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                // 请求成功执行方法
                public void onResponse(Call call, Response response) throws IOException {
                    // 获取服务器端返回的数据
                    Message message = new Message();
                    // The body is read once and forwarded whole; the handler parses it again into
                    // a LoginBean.
                    String resultData = response.body().string();
                    Gson gson = new Gson();
                    try {
                        LoginBean bean = gson.fromJson(resultData, LoginBean.class);
                        // Only code 200 counts as success; any other code shows the server's msg
                        // text.
                        if (bean.code == 200) {
                            Bundle i = new Bundle();
                            i.putString("resultData", resultData);
                            i.putString("finalPhoneNum", finalPhoneNum);
                            //成功返回登录成功
                            message.what = LOGIN_CODE_SUCCESS;
                            message.setData(i);
                        } else {
                            // If the server omits msg, the handler receives a null text for the
                            // toast.
                            message.obj = bean.msg;
                            //失败直接提示
                            message.what = LOGIN_CODE_FAIL;
                        }
                        mHandler.sendMessage(message);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A fresh Message is built because the earlier one may already have been
                        // sent before the exception.
                        message = new Message();
                        message.obj = "登录失败";
                        //失败直接提示
                        message.what = LOGIN_CODE_FAIL;
                        mHandler.sendMessage(message);
                    }

                }
            });
        } else {
            Toast.makeText(LoginActivity.this, "请输入有效手机号", Toast.LENGTH_SHORT).show();
        }
    }

    private static void verifyIdCard(LoginBean loginBean, String finalPhoneNum) {
        // Without an ID card number configured on the server the user is told to contact an
        // administrator and stays on the login screen.
        if (TextUtils.isEmpty(loginBean.data.idCard)) {
            Toast.makeText(mContext, "联系管理员配置身份证信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // Not cancelable, so only the exit icon or a successful check closes it; exiting leaves
        // the user on the login screen without a session.
        Dialog dialog = new BaseDialog(mContext, R.layout.dialog_login_idcard_check);
        dialog.setCancelable(false);
        dialog.getWindow();
        dialog.show();
        ((Activity) mContext).getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        // Together with the activity's decor view set transparent above, this lets the dialog
        // layout show without its own background.
        dialog.findViewById(R.id.root).setBackgroundColor(Color.TRANSPARENT);
        dialog.findViewById(R.id.image_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {

                }
            }
        });
        dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty entry gets the same message as a wrong one and keeps the dialog open.
                if (TextUtils.isEmpty(((EditText) dialog.findViewById(R.id.idcard)).getText().toString())) {
                    Toast.makeText(mContext, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable e) {

                    }
                    return;
                }
                // Exact, case-sensitive string comparison with the server's idCard; e.g. a
                // trailing lowercase "x" does not match an uppercase "X".
                if (((EditText) dialog.findViewById(R.id.idcard)).getText().toString().equals(loginBean.data.idCard)) {
                    dialog.dismiss();
                    loginSuccess(loginBean, finalPhoneNum);
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable e) {

                    }
                    return;
                }

                Toast.makeText(mContext, "请输入正确的身份证号", Toast.LENGTH_SHORT).show();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {

                }

            }
        });
    }

    private static void loginSuccess(LoginBean loginBean, String finalPhoneNum) {
        // Links analytics to the doctor_id before anything else is stored.
        AnalysysAgent.alias(mContext, loginBean.data.doctor_id);
        // The org code is kept both in preferences and in the static APPConst.ORG_CODE, which the
        // agreement links read later.
        DemoApplication.sp.edit().putString(Const.ORG_CODE, loginBean.data.org_code).commit();
        APPConst.ORG_CODE = loginBean.data.org_code;
        Log.e("lzh", "org_code==" + APPConst.ORG_CODE);

        // Push may have been stopped elsewhere, so it is resumed for the logged-in doctor.
        if (JPushInterface.isPushStopped(mContext)) {
            JPushInterface.resumePush(mContext);
        }
        //获取IM用户Sign
        getIMUserSign(loginBean.data.doctor_id, loginBean.data.token);
        // getIMUserSign is asynchronous, so MainActivity is launched without waiting for the IM
        // app id and signature to be saved.
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.putExtra("doctor_id", loginBean.data.doctor_id);
        TUIChatService.setDoctorID(loginBean.data.doctor_id);
        // CA SDK set-up reruns only when the phone differs from the stored DOCTOR_PHONE; the
        // stored value is the encoded phone, so a repeat login with the same number skips it.
        if (!finalPhoneNum.equals(DemoApplication.sp.getString(Const.DOCTOR_PHONE, ""))) {
            DemoApplication.sp.edit().putString(Const.DOCTOR_PHONE, finalPhoneNum).apply();
            if (APPConst.isDebug) {
                MyFragment.initCASDK("0");
            } else {
                MyFragment.initCASDK("1");
            }
        }
        // Restores the first-run flag so that consent after a later logout runs SDK start-up
        // again.
        DemoApplication.sp.edit().putBoolean(Const.isLoginActivityFirstRun, true).apply();
        DemoApplication.sp.edit().putBoolean(Const.isLogin, true).commit();
        DemoApplication.sp.edit().putString(Const.DOCTOR_TOKEN, loginBean.data.token).commit();
        DemoApplication.sp.edit().putString(Const.DOCTOR_ID, loginBean.data.doctor_id).commit();
        intent.putExtra("token", loginBean.data.token);
        // Finishing removes the login screen from the back stack once MainActivity is started.
        mActivity.startActivity(intent);
        mActivity.finish();
    }

    private static void getIMUserSign(String doctor_id, String token) {
        // The IM user id is the doctor id with a prefix, e.g. doctor_id "42" gives "doctor_42".
        String identifier = "doctor_" + doctor_id;
        String url;
        //测试环境
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_IM_USER_SIGIN;
        } else {
            //正式环境
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_IM_USER_SIGIN;
        }
        String url2 = url + "?user_id=" + identifier;
        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
        // As in the agreement request, the signature covers the base URL without the user_id
        // query, while the token header identifies the session.
        String md5Str = DoctorSignUtil.signHeader(url, "get");
        final Request request = new Request.Builder()
                .url(url2)
                .addHeader("sign", md5Str)
                .addHeader("token", token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("lzh", "获取IM签名失败==" + e.toString());
                postToast("获取IM签名失败");
            }

            @Override
            // 请求成功执行方法
            public void onResponse(Call call, Response response) throws IOException {
                // 获取服务器端返回的数据
                String responseData = response.body().string();
                IMSignBean mIMSignBean = new Gson().fromJson(responseData, IMSignBean.class);
                // An empty body or a response without data is reported as a failure and nothing is
                // stored.
                if (mIMSignBean == null || mIMSignBean.data == null) {
                    Log.e("lzh", "获取IM签名失败==" + responseData);
                    postToast("获取IM签名失败");
                    return;
                }

                // The IM SDK is initialized with the server-provided app id before the id and
                // userSig are committed to preferences for later IM login.
                TUILogin.init(mContext, mIMSignBean.data.sdkappid, null, null);
                DemoApplication.sp.edit().putInt(Const.IM_APP_ID, mIMSignBean.data.sdkappid).commit();
                DemoApplication.sp.edit().putString(Const.IM_USER_SIGN, mIMSignBean.data.userSig).commit();
                Log.e("lzh", "IM_APP_ID===" + mIMSignBean.data.sdkappid);
            }
        });
    }

    private static void postToast(final String text) {
        // Posting to mHandler moves the toast off the OkHttp thread; the application context keeps
        // it independent of the login activity.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DemoApplication.instance(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
