/*
 * Runs a two-step phone verification screen in one of two modes chosen by an intent flag. In
 * forgot-password mode it loads an SVG image captcha, checks the typed phone number and captcha,
 * and requests an SMS code. It then verifies that code and hands the phone, code and SMS id to the
 * password reset screen. In modify-phone mode it sends the SMS code at once using intent extras,
 * submits the code with the new number, and on success refreshes and syncs the doctor record.
 * Responses arrive on OkHttp background threads and are passed to mHandler as Messages, so parsing
 * and view updates run on the thread that created the activity; the final doctor sync handles its
 * reply in the callback itself, and the SMS id from the send step is kept in shared preferences
 * until the code is checked.
 */
package com.galvovex.doctor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.caverock.androidsvg.SVG;
import com.galvovex.doctor.R;
import com.galvovex.doctor.application.DemoApplication;
import com.galvovex.doctor.bean.GetCaptchaBean;
import com.galvovex.doctor.bean.MyDoctorInfoBean;
import com.galvovex.doctor.bean.SyncDoctorSearchBean;
import com.galvovex.doctor.bean.VerifyCodeBean;
import com.galvovex.doctor.utils.Const;
import com.galvovex.doctor.utils.DoctorSignUtil;
import com.galvovex.doctor.utils.PhoneFormatCheckUtils;
import com.galvovex.doctor.view.VerifyCodeView;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Implements the click listener itself, so the back area, next button, refresh icon and countdown
 * text all route through onClick until countDownVerifyCode replaces the countdown text's listener.
 */
public class VerifyActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackImageView;
    /**
     * False selects forgot-password mode and true selects modify-phone mode; it is read once in
     * initData and consulted by onClick and sendVerifyCode.
     */
    private boolean isFromModifyPhoneNum = false;
    private Context mContext;
    /**
     * Message.what codes that tell handleMessage which request finished; the switch dispatches on
     * these values alone, so each must differ from the others.
     */
    private static final int CODE_QUERY_DOCTOR_INFO_SUCCESS = 1009;
    private static final int CODE_QUERY_DOCTOR_INFO_FAIL = 1010;
    private static final int CODE_MODIFY_PHONE_SUCCESS = 1007;
    private static final int CODE_VERIFY_CODE_SUCCESS = 1008;
    private static final int CODE_SEND_CODE_SUCCESS = 1006;
    private static final int CODE_SEND_CODE_FAIL = 10061;
    private static final int CODE_GET_CAPTCHA_SUCCESS = 1011;
    private static final int CODE_GET_CAPTCHA_FAIL = 1012;

    /**
     * Its getEditContent() text is read as the SMS code when verifying or modifying.
     */
    private VerifyCodeView mCodeView;
    /**
     * A new dialog is created by each sendVerifyCode call and dismissed by both send-result
     * branches of the handler.
     */
    private ProgressDialog progressDialog;

    private EditText et_text1;
    private EditText et_text2;
    private EditText et_text3;
    private EditText et_text4;
    private EditText mPhoneNumEditText;
    private EditText mCaptchaEditTextView;
    private TextView mCountDownText;
    private TextView mSendCodePhoneNumDes;

    /**
     * The first view shows the rendered captcha and the second, when tapped, requests a new one.
     */
    private ImageView mImageCodeImageView;
    private ImageView mRefreshImageView;

    /**
     * Panels for the two steps, phone plus captcha first and SMS code second; one is visible at a
     * time, and onClick uses which one to decide what next and back do.
     */
    private LinearLayout mPhoneLinearLayout;
    private LinearLayout mVerifyLinearLayout;

    private Button mNextButton;


    /**
     * Image captcha text sent with the SMS request; it starts empty and is filled from the captcha
     * field, or from the intent in modify mode.
     */
    private String mCaptcha = "";
    /**
     * Key returned with the image captcha and paired with mCaptcha; the captcha fields are sent
     * only when both are non-empty.
     */
    private String mCaptchaKey;
    /**
     * Static, so all instances in the process share these values; sendVerifyCode sets them and
     * later steps forward them to the next screen.
     */
    private static String phoneNumSrc;//原手机号
    private static String new_phoneNum;//修改后的手机号


    /**
     * 接收网络请求结果的Handler
     */
    private Handler mHandler = new Handler() {
        // The Handler is created while the activity is constructed, so it is bound to the main
        // looper, and every view change and Toast below runs there. Each case reads the Bundle key
        // its sender used: responseData, errorData or doctor_info.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String doctor_info;
            switch (msg.what) {
                // The response carries the captcha as SVG markup in data.data, which is rendered
                // into a Picture-backed drawable, and its captcha_key is kept for sendVerifyCode.
                // Any parse or render error only shows a toast asking the user to tap refresh.
                case CODE_GET_CAPTCHA_SUCCESS:
                    try {
                        String responseData_captcha = msg.getData().getString("responseData");
                        GetCaptchaBean getCaptchaBean = new Gson().fromJson(responseData_captcha, GetCaptchaBean.class);
                        SVG svg = SVG.getFromString(getCaptchaBean.data.data);
                        PictureDrawable drawable = new PictureDrawable(svg.renderToPicture());
                        mImageCodeImageView.setImageDrawable(drawable);
                        mCaptchaKey = getCaptchaBean.data.captcha_key;
                    } catch (Exception e) {
                        Toast.makeText(mContext, "图片验证码获取失败，请点击刷新", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CODE_GET_CAPTCHA_FAIL:
                    String errorData_captcha = msg.getData().getString("errorData");
                    Toast.makeText(mContext,errorData_captcha,Toast.LENGTH_SHORT).show();
                    break;
                case CODE_SEND_CODE_SUCCESS:
                    // The spinner is dismissed before the body is examined, so it comes down
                    // whatever the outcome.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String responseData = msg.getData().getString("responseData");
                    // An unparsable body leaves the bean null and is reported as a send failure.
                    VerifyCodeBean verifyCodeBean = null;
                    try {
                        verifyCodeBean = new Gson().fromJson(responseData, VerifyCodeBean.class);
                    } catch (Exception e) {
                    }
                    if (verifyCodeBean == null) {
                        mCountDownText.setText("验证码发送失败");
                        Toast.makeText(VerifyActivity.this, "验证码发送失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Only code 200 starts the 30-second countdown and stores data as the SMS id;
                    // any other code shows the server's msg in the countdown text and as a toast.
                    if (verifyCodeBean.code == 200) {
                        countDownVerifyCode();
                        // Saved under Const.VERIFY_CODE_SYSID, where verifyCode, modifyPhoneNum
                        // and the verify-success branch below read it back.
                        DemoApplication.sp.edit().putString(Const.VERIFY_CODE_SYSID, verifyCodeBean.data).commit();
                    }else{
                        String msg_phone = verifyCodeBean.msg;
                        mCountDownText.setText( msg_phone);
                        Toast.makeText(VerifyActivity.this, msg_phone, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CODE_SEND_CODE_FAIL:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // errorData is the IOException's toString(), shown both in the countdown text
                    // and as a toast.
                    String errorData = msg.getData().getString("errorData");
                    mCountDownText.setText("验证码发送失败：" + errorData);
                    Toast.makeText(VerifyActivity.this, errorData, Toast.LENGTH_SHORT).show();
                    break;
                case CODE_VERIFY_CODE_SUCCESS:
                    String responseDataCode = msg.getData().getString("responseData");
                    Log.e("lzh", "短信验证码校验===" + responseDataCode);
                    try {
                        // On code 200 the typed code is read again from the view and passed, with
                        // the saved SMS id and phoneNumSrc, to ForgetPswActivity before this
                        // screen finishes; a null or unparsable body lands in the catch toast.
                        VerifyCodeBean verifyCode = new Gson().fromJson(responseDataCode, VerifyCodeBean.class);
                        if (verifyCode.code == 200) {
                            //跳转到重置密码页面
                            String sysId = DemoApplication.sp.getString(Const.VERIFY_CODE_SYSID, "");
                            String verifyCodeInfo = mCodeView.getEditContent();
                            Intent intent = new Intent(VerifyActivity.this, ForgetPswActivity.class);
                            intent.putExtra("phone", phoneNumSrc);//将手机号传给下一界面
                            intent.putExtra("sms_code", verifyCodeInfo);
                            intent.putExtra("sms_id", sysId);
                            startActivity(intent);
                            finish();
                        } else {
                            String msgText = verifyCode.msg;
                            Toast.makeText(VerifyActivity.this, msgText, Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        Toast.makeText(VerifyActivity.this, "验证码校验失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CODE_MODIFY_PHONE_SUCCESS:
                    String modify_info = msg.getData().getString("responseData");
                    try {
                        // Parsed with JSONObject, so a body without a code key throws and ends in
                        // the catch toast.
                        JSONObject jsonObject_modify = new JSONObject(modify_info);
                        if (jsonObject_modify.getInt("code") == 200) {
                            // The doctor refresh starts before finish(); its reply still reaches
                            // this Handler afterwards, and the sync it triggers touches no views.
                            String doctorID = TUIChatService.getDoctorID();
                            queryDoctorInfo(doctorID);
                            Intent intent = new Intent(mContext, ModifySuccessActivity.class);
                            intent.putExtra("old_phoneNum", phoneNumSrc);
                            intent.putExtra("new_phoneNum", new_phoneNum);
                            startActivity(intent);
                            finish();
                        } else {
                            String msg_modify = jsonObject_modify.getString("msg");
                            Toast.makeText(mContext, msg_modify, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(mContext, "修改手机号失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case CODE_QUERY_DOCTOR_INFO_SUCCESS:
                    // Only replies with code 200, 201 or 204 get here, as filtered in
                    // queryDoctorInfo; the record is synced with new_phoneNum rather than a number
                    // from the reply.
                    doctor_info = msg.getData().getString("doctor_info");
                    MyDoctorInfoBean doctorInfoBean = new Gson().fromJson(doctor_info, MyDoctorInfoBean.class);
                    if (doctorInfoBean != null) {
                        syncDoctor(doctorInfoBean, new_phoneNum);
                    }
                    break;
                default:
                    break;
            }
        }
    };


    @Override
    protected void initView() {
        // The screen starts on the phone and captcha panel with the SMS code panel hidden;
        // sendVerifyCode later swaps them.
        mCaptchaEditTextView = findViewById(R.id.et_image_code);
        mImageCodeImageView = findViewById(R.id.image_code);
        mRefreshImageView = findViewById(R.id.image_refresh);
        mRefreshImageView.setOnClickListener(this);

        mCodeView = findViewById(R.id.verify_code_view);
        mBackImageView = findViewById(R.id.image_back);
        mBackImageView.setOnClickListener(this);

        mNextButton = findViewById(R.id.btn_next);
        mNextButton.setOnClickListener(this);

        mPhoneLinearLayout = findViewById(R.id.ll_phoneNum);
        mVerifyLinearLayout = findViewById(R.id.ll_verify_code);

        mPhoneLinearLayout.setVisibility(View.VISIBLE);
        mVerifyLinearLayout.setVisibility(View.GONE);


        mPhoneNumEditText = findViewById(R.id.et_phoneNum);
        mSendCodePhoneNumDes = findViewById(R.id.tv_send_phonenum);
        mCountDownText = findViewById(R.id.tv_count_seconds);
        mCountDownText.setOnClickListener(this);
        // The phone panel was just made visible, so focus goes to the phone field.
        if (mPhoneLinearLayout.getVisibility() == View.VISIBLE) {
            showSoftInputFromWindow(this, mPhoneNumEditText);
        } else {
            mCodeView.setFocusable(true);
            mCodeView.setFocusableInTouchMode(true);
            mCodeView.requestFocus();
        }
    }

    public static void showSoftInputFromWindow(Activity activity, EditText editText) {
        // Makes the field focusable and requests focus; nothing here opens the input method
        // directly.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }


    @Override
    protected void initData() {
        // Set here before the first request goes out, since several handler branches show toasts
        // with it.
        mContext = this;
        isFromModifyPhoneNum = getIntent().getBooleanExtra("isFromModifyPhoneNum", false);
        // Modify mode already has numbers and captcha from the intent, so it skips the image
        // captcha and sends the SMS code at once; forgot-password mode first fetches an image
        // captcha.
        if (isFromModifyPhoneNum) {
            sendVerifyCode();
        } else {
            getPicCaptcha();
        }
    }


    private void countDownVerifyCode() {
        //倒计时
        new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mCountDownText != null) {
                    mCountDownText.setClickable(false);
                    mCountDownText.setEnabled(false);
                    mCountDownText.setText(millisUntilFinished / 1000 +"秒后重新发送");
                    mCountDownText.setTextColor(Color.parseColor("#999999"));
                }
            }

            @Override
            public void onFinish() {
                if (mCountDownText != null) {
                    mCountDownText.setText("重新获取验证码");
                    mCountDownText.setTextColor(Color.parseColor("#E94715"));
                    mCountDownText.setClickable(true);
                    mCountDownText.setEnabled(true);
                }
                cancel();
            }
        }.start();
        // Replaces the listener set in initView, so after the first countdown a tap on this text
        // resends the SMS instead of only restarting the timer.
        mCountDownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVerifyCode();
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Reached only while the initView listener is still in place; it starts the timer
            // without sending anything.
            case R.id.tv_count_seconds:
                countDownVerifyCode();
                break;
            case R.id.image_refresh:
                getPicCaptcha();
                break;
            case R.id.btn_next:
                // On the phone panel, the number must pass PhoneFormatCheckUtils and the captcha
                // field must be non-empty before sendVerifyCode runs; on the code panel, the mode
                // picks modify or verify.
                if (mPhoneLinearLayout.getVisibility() == View.VISIBLE) {
                    boolean isLegal = PhoneFormatCheckUtils.isPhoneLegal(mPhoneNumEditText.getText().toString());
                    if (isLegal) {
                        if (TextUtils.isEmpty(mCaptchaEditTextView.getText().toString())) {
                            Toast.makeText(this, "请输入图片验证码",Toast.LENGTH_SHORT).show();
                        }else{
                            sendVerifyCode();
                        }
                    } else {
                        Toast.makeText(this, "请输入有效的手机号",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (isFromModifyPhoneNum) {
                        modifyPhoneNum();//修改手机号码界面
                    } else {
                        verifyCode();//验证码页面
                    }
                }
                break;
            case R.id.image_back:
                // Back opens ModifyPhoneNumActivity in modify mode and LoginActivity from the
                // phone panel; from the code panel it returns to the phone panel without leaving
                // the screen.
                if (isFromModifyPhoneNum) {
                    Log.e("lzh", "修改手机号");
                    Intent intent = new Intent(VerifyActivity.this, ModifyPhoneNumActivity.class);
                    intent.putExtra("old_phonenum", phoneNumSrc);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                } else {
                    if ((mPhoneLinearLayout.getVisibility() == View.VISIBLE)) {
                        Log.e("lzh", "返回登录");
                        startActivity(new Intent(this, LoginActivity.class));
                        finish();
                        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                    } else {
                        if (!isFromModifyPhoneNum && (mPhoneLinearLayout.getVisibility() != View.VISIBLE)) {
                            Log.e("lzh", "返回验证");
                            mPhoneLinearLayout.setVisibility(View.VISIBLE);
                            mVerifyLinearLayout.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void getPicCaptcha() {
        String url;
        // The server base is chosen by APPConst.isDebug, as in every request here, and this GET is
        // signed with SignUtil and carries the token header.
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_PIC_CAPTCHA;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_PIC_CAPTCHA;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url, "get");
        String token = SignUtil.getToken();
        Request request = new Request.Builder().url(url)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.toString();
                Log.e("lzh", "getPicCaptcha=onFailure==" + error);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("errorData", error);
                msg.setData(data);
                msg.what = CODE_GET_CAPTCHA_FAIL;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the main thread, and only its string is handed to the
                // handler, which replaces the image and mCaptchaKey.
                String body = response.body().string();
                Log.e("lzh", "getPicCaptcha=onResponse==" + body);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("responseData", body);
                msg.setData(data);
                msg.what = CODE_GET_CAPTCHA_SUCCESS;
                mHandler.sendMessage(msg);
            }
        });
    }

    //发送验证码
    private void sendVerifyCode() {
        // The spinner appears and the SMS code panel replaces the phone panel before the request
        // is made, so the code panel is shown even when sending fails.
        progressDialog = ProgressDialog.show(this, "", "验证码发送中");
        mPhoneLinearLayout.setVisibility(View.GONE);
        mVerifyLinearLayout.setVisibility(View.VISIBLE);
        String type = "";
        // The mode decides the sysid type sent and where the phone and captcha come from: intent
        // extras in modify mode, the two input fields otherwise.
        if (isFromModifyPhoneNum) {
            //从修改手机号的界面通过验证码修改手机号
            type = APPConst.TYPE_SMS_CODE_FOR_MODIFY_PHONE;
            phoneNumSrc = getIntent().getStringExtra("old_phoneNum");
            new_phoneNum = getIntent().getStringExtra("new_phoneNum");
            mCaptcha = getIntent().getStringExtra("mCaptcha");
            mCaptchaKey = getIntent().getStringExtra("captchaKey");
        } else {
            //忘记密码，验证
            type = APPConst.TYPE_SMS_CODE_FOR_FORGET_PSW;
            phoneNumSrc = mPhoneNumEditText.getText().toString();
            mCaptcha = mCaptchaEditTextView.getText().toString();
        }
        //将中间四位号码替换成*
        String replace = phoneNumSrc.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
        // The regex keeps the first three and last four digits of any 11-digit run, so 12345678901
        // shows as 123****8901; a string with no such run is shown unchanged.
        mSendCodePhoneNumDes.setText("验证码已发送至" + replace);
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String orgCode = TUIChatService.getOrgCode();
        Log.e("lzh", "orgCode==" + orgCode);
        // Falls back to APPConst.ORG_CODE when the chat service has no org code.
        if (TextUtils.isEmpty(orgCode)) {
            orgCode = APPConst.ORG_CODE;
        }
        FormBody formBody;
        // Captcha fields are added only when both key and text are non-empty; if the captcha image
        // never loaded, mCaptchaKey stays null and the form carries only org_code, phone and
        // sysid.
        if (!TextUtils.isEmpty(mCaptchaKey) && !TextUtils.isEmpty(mCaptcha)) {
            formBody = new FormBody.Builder().add("org_code", orgCode).add("phone", phoneNumSrc).add("sysid", type).add("captcha_key", mCaptchaKey).add("captcha", mCaptcha).build();
        } else {
            formBody = new FormBody.Builder().add("org_code", orgCode).add("phone", phoneNumSrc).add("sysid", type).build();
        }
        String codeUrl;
        if (APPConst.isDebug) {
            codeUrl = APPConst.URL_TEST_SEVER + APPConst.URL_SEND_CODE;
        } else {
            codeUrl = APPConst.URL_PRODUCT_SEVER + APPConst.URL_SEND_CODE;
        }
        // Signed with DoctorSignUtil for POST; no token header is added to this request.
        String sign = DoctorSignUtil.signHeader(codeUrl, Const.METHOD_POST);
        okHttpClient.newCall(new Request.Builder().addHeader("sign", sign).url(codeUrl).post(formBody).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("lzh", "error==" + e.toString());
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("errorData", e.toString());
                msg.setData(data);
                msg.what = CODE_SEND_CODE_FAIL;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.e("lzh", "发送验证码成功body==" + body);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("responseData", body);
                msg.setData(data);
                msg.what = CODE_SEND_CODE_SUCCESS;
                mHandler.sendMessage(msg);
            }
        });
    }

    //短信验证码校验
    private void verifyCode() {
        // Reads the SMS id saved when the code was sent, or an empty string if none was saved,
        // together with the typed code; an empty code only shows a toast.
        String sysId = DemoApplication.sp.getString(Const.VERIFY_CODE_SYSID, "");
        String verifyCodeInfo = mCodeView.getEditContent();

        if (TextUtils.isEmpty(verifyCodeInfo)) {
            Toast.makeText(this, "验证码不能为空，请输入有效验证码",Toast.LENGTH_SHORT).show();
        } else {

            OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
            String verifyCodeUrl;
            if (APPConst.isDebug) {
                verifyCodeUrl = APPConst.URL_TEST_SEVER + APPConst.URL_VERIFY_CODE;
            } else {
                verifyCodeUrl = APPConst.URL_PRODUCT_SEVER + APPConst.URL_VERIFY_CODE;
            }
            String sign = DoctorSignUtil.signHeader(verifyCodeUrl, Const.METHOD_GET);
            // The sign is computed over the base URL before sms_code and sms_id are appended as
            // query parameters.
            String verifyCodeUrlPra = verifyCodeUrl + "?sms_code=" + verifyCodeInfo + "&" + "sms_id=" + sysId;
            okHttpClient.newCall(new Request.Builder().addHeader("sign",sign).url(verifyCodeUrlPra).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("lzh", "error==" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Any HTTP reply is forwarded, and the handler's verify branch checks its code
                    // field.
                    String responseBody = response.body().string();
                    Message msg = new Message();
                    Bundle data = new Bundle();
                    data.putString("responseData", responseBody);
                    msg.setData(data);
                    msg.what = CODE_VERIFY_CODE_SUCCESS;
                    mHandler.sendMessage(msg);
                }
            });
        }
    }


    //修改手机号
    private void modifyPhoneNum() {
        // Submits the typed SMS code, the saved SMS id and new_phoneNum as a JSON body, signed for
        // POST and carrying the token header.
        String sysId = DemoApplication.sp.getString(Const.VERIFY_CODE_SYSID, "");//平台获取
        String verifyCodeInfo = mCodeView.getEditContent();//前端录入
        Log.e("lzh", "修改手机验证码为==");
        DemoApplication.sp.getString(Const.DOCTOR_ID, "");
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("sms_code", verifyCodeInfo)
                    .put("sms_id", sysId)
                    .put("phone", new_phoneNum);
        } catch (Exception e) {

        }
        String jsonBody = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);
        Log.e("lzh", "修改手机验证码参数==");
        String url;
        if(APPConst.isDebug){
            url = APPConst.URL_TEST_SEVER + APPConst.URL_MODIFY_PHONE_NUM;
        }else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_MODIFY_PHONE_NUM;
        }
        String sign = DoctorSignUtil.signHeader(url, Const.METHOD_POST);
        String token = SignUtil.getToken();

        okHttpClient.newCall(new Request.Builder().addHeader("sign",sign).addHeader("token",token).url(url).post(body).build()).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("lzh", "error==" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every reply goes to the CODE_MODIFY_PHONE_SUCCESS branch whatever its code, and
                // that branch checks the code before moving on.
                String bodyResopnse = response.body().string();
                Log.e("lzh", "修改手机号成功==" + bodyResopnse);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("responseData", bodyResopnse);
                msg.setData(data);
                msg.what = CODE_MODIFY_PHONE_SUCCESS;
                mHandler.sendMessage(msg);
            }
        });
    }

    //查询医生信息
    private void queryDoctorInfo(String doctorID) {
        Log.e("lzh", "doctor_id==" + doctorID);
        String translationUrl;
        if (APPConst.isDebug) {
            // doctorID is appended directly to the query path.
            translationUrl = APPConst.URL_TEST_SEVER + Const.URL_QUERY_DOCTOR_INFO + doctorID;
        } else {
            translationUrl = APPConst.URL_PRODUCT_SEVER + Const.URL_QUERY_DOCTOR_INFO + doctorID;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String token = SignUtil.getToken();
        String sign = DoctorSignUtil.signHeader(translationUrl, "get");
        Request request = new Request.Builder().url(translationUrl).addHeader("sign", sign).addHeader("token", token).build();

        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.e("lzh", "doctorInfo==" + body);
                MyDoctorInfoBean myDoctorInfoBean;
                try {
                    // A body that fails to parse, or parses to null, is dropped, and nothing
                    // reaches the handler.
                    myDoctorInfoBean = new Gson().fromJson(body, MyDoctorInfoBean.class);
                } catch (Exception e) {
                    return;
                }
                if (myDoctorInfoBean == null) {
                    return;
                }
                Message msg = new Message();
                // Codes 200, 201 and 204 send the whole body under doctor_info; any other code
                // sends only the server msg under the failure code.
                if (myDoctorInfoBean.code == 200 || myDoctorInfoBean.code == 201 || myDoctorInfoBean.code == 204) {
                    msg.what = CODE_QUERY_DOCTOR_INFO_SUCCESS;
                    // getData() creates the Bundle when the Message has none, so putting into it
                    // directly is enough here.
                    msg.getData().putString("doctor_info", body);
                } else {
                    msg.what = CODE_QUERY_DOCTOR_INFO_FAIL;
                    Bundle data = new Bundle();
                    data.putString("doctor_info", myDoctorInfoBean.msg);
                    msg.setData(data);
                }
                mHandler.sendMessage(msg);
            }
        });

    }


    private void syncDoctor(MyDoctorInfoBean doctorInfoBean, String mobile) {
        // Nothing is sent when the record has no data; orEmpty keeps every form field present even
        // when the record lacks a value, and the type fields are fixed literals.
        if (doctorInfoBean.data == null) {
            return;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        FormBody formBody = new FormBody.Builder().add("org_code", orEmpty(doctorInfoBean.data.org_code)).add("phone", orEmpty(mobile)).add("uid", orEmpty(doctorInfoBean.data.idCard)).add("doctor_name", orEmpty(doctorInfoBean.data.name)).add("dept_name", orEmpty(doctorInfoBean.data.clinic_name)).add("uid_card_type", "SF")
                .add("doctor_id_type", "QT").add("doctor_id_no", "").add("email", "").build();
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_SYCN_DOCTOR;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_SYCN_DOCTOR;
        }
        // This request is signed with SignUtil rather than DoctorSignUtil and carries the token.
        String sign = SignUtil.signHeader(url, "post");
        String token = SignUtil.getToken();
        okHttpClient.newCall(new Request.Builder().url(url).post(formBody).addHeader("sign", sign).addHeader("token", token).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.e("lzh", "同步医师==" + body);
                // Runs on the OkHttp thread; open_id and process are written to TUIChatService.sp
                // only when both the bean and its data are present.
                SyncDoctorSearchBean syncDoctorBean = new Gson().fromJson(body, SyncDoctorSearchBean.class);
                if (syncDoctorBean != null) {
                    if (syncDoctorBean.data != null) {
                        String open_id = syncDoctorBean.data.open_id;
                        String process = syncDoctorBean.data.process;
                        TUIChatService.sp.edit().putString("open_id", open_id).commit();
                        TUIChatService.sp.edit().putString("process", process).commit();
                    }
                }
            }
        });
    }

    private static String orEmpty(String value) {
        // Maps null to the empty string and passes any other value through unchanged.
        return value == null ? "" : value;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected int initLayout() {
        // Layout resource that holds both step panels looked up in initView.
        return R.layout.activity_verify;
    }


}
