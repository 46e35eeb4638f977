/*
 * Lets the user enter a new phone number and an image captcha, then asks the server whether that
 * number is already registered before moving on to the verification screen. During setup a signed
 * GET fetches an SVG captcha. Its OkHttp callbacks run off the main thread, so they pass the raw
 * body or the error text to mHandler, which renders the image and stores mCaptchaKey. The next
 * button checks the input and calls getPhoneNumState. If the reply says the number is taken, the
 * screen marks it. Otherwise, when a captcha key and a typed code are both present, it starts
 * VerifyActivity with both numbers and the captcha pair and closes this screen.
 */
package com.galvovex.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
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

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.caverock.androidsvg.SVG;
import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.GetCaptchaBean;
import com.galvovex.doctor.bean.RegisterStateBean;
import com.galvovex.doctor.utils.PhoneFormatCheckUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

//修改手机号码
public class ModifyPhoneNumActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLayout;
    private Button mNextButton;
    private TextView mCurrentPhoneNumTextView;
    private EditText mPhoneNumEditText;
    /**
     * Number passed in by the caller under the intent extra "old_phonenum". It is only displayed
     * and forwarded; it is never edited here.
     */
    private String currentPhoneNum;
    private TextView mPhoneNumDesTextView;
    /**
     * Written on every next-button click and read later in the UI runnable of getPhoneNumState, so
     * the number forwarded is the one from the most recent click.
     */
    private String new_phoneNum;
    private EditText mCaptchaEditTextView;
    private ImageView mImageCodeImageView;
    private ImageView mRefreshImageView;
    /**
     * Server key that pairs with the captcha image now shown. The handler replaces it on each
     * successful load, and both the next-button check and the forwarding step read it.
     */
    private String mCaptchaKey;
    /**
     * Message codes that getPicCaptcha's network callbacks post to mHandler. The first carries the
     * body under "responseData" and the second carries the error text under "errorData".
     */
    private static final int CODE_GET_CAPTCHA_SUCCESS = 1011;
    private static final int CODE_GET_CAPTCHA_FAIL = 1012;


    private static Context mContext;

    /**
     * Brings captcha results back from the OkHttp threads so the ImageView and the toast are
     * touched only inside handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_GET_CAPTCHA_SUCCESS:
                    try {

                        String captchaData = msg.getData().getString("responseData");
                        Gson gson = new Gson();
                        // The body is parsed here, not in the network callback. data.data holds
                        // the SVG markup and data.captcha_key holds the matching key.
                        GetCaptchaBean getCaptchaBean = gson.fromJson(captchaData, GetCaptchaBean.class);

                        // The SVG is rendered to a Picture once. Any failure in parsing, in a
                        // missing data field or in rendering drops into the empty catch, so the
                        // previous image and key stay in place.
                        SVG svg = SVG.getFromString(getCaptchaBean.data.data);
                        //使用PictureDrawable解析svg
                        PictureDrawable pictureDrawable = new PictureDrawable(svg.renderToPicture());

                        //ImageView设置 PictureDrawable 显示图像
                        mImageCodeImageView.setImageDrawable( pictureDrawable );
                        // The key is stored only after the image has been set, so a failed render
                        // never leaves a new key beside an old picture.
                        mCaptchaKey = getCaptchaBean.data.captcha_key;
                    } catch (Exception e) {

                    }

                    break;
                case CODE_GET_CAPTCHA_FAIL:
                    String errorData = msg.getData().getString("errorData");
                    // Shows the raw exception text from the failed request, for example a timeout
                    // message.
                    Toast.makeText(ModifyPhoneNumActivity.this,errorData,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_modify_phonenum;
    }

    @Override
    protected void initView() {
        mCaptchaEditTextView = findViewById(R.id.et_image_code);
        mImageCodeImageView = findViewById(R.id.image_code);
        mRefreshImageView = findViewById(R.id.image_refresh);
        mRefreshImageView.setOnClickListener(this);
        mPhoneNumDesTextView = findViewById(R.id.tv_des);
        mBackLayout = findViewById(R.id.image_back);
        mCurrentPhoneNumTextView = findViewById(R.id.tv_currrent_phonenum);
        mPhoneNumEditText = findViewById(R.id.et_phoneNum);
        mNextButton = findViewById(R.id.btn_next);
        // Read before initData runs so the header there can show it. If the extra is absent, it
        // stays null.
        currentPhoneNum = getIntent().getStringExtra("old_phonenum");

        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back always opens MyInfoDetailActivity explicitly and closes this screen,
                // instead of popping the back stack. The slide animation is applied after finish.
                Intent intent = new Intent(ModifyPhoneNumActivity.this, MyInfoDetailActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);//向右滑动动画
                // Click tracking is wrapped in a catch for Throwable, so any error it raises is
                // swallowed and the click handling above still completes.
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable e) {
                }
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                new_phoneNum = mPhoneNumEditText.getText().toString();

                // The captcha toast shows only when the typed code and mCaptchaKey are both empty.
                // With a loaded key and an empty field, the flow goes on to the phone check, and
                // the stricter check happens later in getPhoneNumState.
                if (TextUtils.isEmpty(mCaptchaEditTextView.getText().toString()) && TextUtils.isEmpty(mCaptchaKey)){
                    Toast.makeText(ModifyPhoneNumActivity.this,"请输入图片验证码",Toast.LENGTH_SHORT).show();
                }else if (PhoneFormatCheckUtils.isPhoneLegal(new_phoneNum)) {//校验手机格式
                    // Nothing moves on here. The network reply decides whether VerifyActivity
                    // opens.
                    getPhoneNumState(new_phoneNum);//检验该手机号是否被注册 和 跳转
                } else {
                    Toast.makeText(ModifyPhoneNumActivity.this, "请输入有效的手机号", Toast.LENGTH_SHORT).show();
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable e) {
                }
            }
        });
        // Loads the first captcha as soon as the views exist. The refresh icon reloads it through
        // onClick.
        getPicCaptcha();
    }

    @Override
    public void onClick(View view) {
        // Only the refresh icon is registered to this listener, and it requests a fresh captcha,
        // which replaces both the image and mCaptchaKey.
        if (view.getId() == R.id.image_refresh) {
            getPicCaptcha();
        }
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(view, false);
        } catch (Throwable e) {
        }
    }

    @Override
    protected void initData() {
        // Depends on initView having already filled currentPhoneNum from the intent.
        mCurrentPhoneNumTextView.setText("当前手机号:" + currentPhoneNum);
    }


    /**
     * Sends a signed GET asking whether phoneNum is registered and reacts on the UI thread. A
     * network failure is only logged, so the screen shows nothing to the user in that case.
     */
    private void getPhoneNumState(String phoneNum) {

        String url = "";
        final String url_get_register_state;
        // The debug flag picks the test server over production. The endpoint path is the same for
        // both.
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_PHONE_REGISTER_STATE;
        }else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_PHONE_REGISTER_STATE;
        }

        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();

        // The signature is computed over the base URL without the query string. For input 123 the
        // signed URL is the base plus the endpoint, while the request goes to that URL followed by
        // ?phone=123.
        String appSign = SignUtil.signHeader(url, "get");
        String token = SignUtil.getToken();
        url_get_register_state = url + "?phone=" + phoneNum;
        Log.e("dbg","url_get_register_state==" + url_get_register_state);

        final MediaType JSON_FROM
                = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .url(url_get_register_state)
                .addHeader("sign", appSign)
                .addHeader("token", token)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("dbg", "获取手机号注册状态==" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string for both the log and
                // the parse.
                String json = response.body().string();
                Log.e("dbg", "获取手机号注册状态==" + json);

                Gson gson = new Gson();
                RegisterStateBean registerStateBean;
                try {
                    registerStateBean = gson.fromJson(json,RegisterStateBean.class);
                } catch (JsonSyntaxException e) {
                    registerStateBean = null;
                }
                // A reply that is no state, such as an error page or an empty body, only logs.
                if (registerStateBean == null) {
                    return;
                }
                // A true data flag means the number is registered. The description line is shown
                // and the user stays here to enter another number.
                if (registerStateBean.data){
                    // The Thread object is used only as a Runnable for runOnUiThread. It is never
                    // started, and super.run() does nothing because it has no target.
                    runOnUiThread(new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            mPhoneNumDesTextView.setVisibility(View.VISIBLE);
                            Toast.makeText(ModifyPhoneNumActivity.this,"该手机号已被注册！",Toast.LENGTH_SHORT).show();
                        }
                    });

                }else {
                    runOnUiThread(new Thread(){
                        @Override
                        public void run() {
                            super.run();
                            // The code is read when this runnable runs on the UI thread, so any
                            // edit made while the request was in flight is included.
                            String captchaCode = mCaptchaEditTextView.getText().toString();
                            // Hides the description that a taken number would have shown on an
                            // earlier attempt.
                            mPhoneNumDesTextView.setVisibility(View.INVISIBLE);
                            Intent intent = new Intent(ModifyPhoneNumActivity.this, VerifyActivity.class);//下一步:验证码
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("isFromModifyPhoneNum", true);
                            bundle.putString("old_phoneNum", currentPhoneNum);
                            bundle.putString("new_phoneNum", new_phoneNum);

                            // Both the key from the last captcha load and the typed code must be
                            // present. Otherwise the user stays here, and the new number has
                            // already been found free.
                            if (TextUtils.isEmpty(mCaptchaKey) || TextUtils.isEmpty(captchaCode)){
                                Toast.makeText(ModifyPhoneNumActivity.this,"请输入图片验证码",Toast.LENGTH_SHORT).show();
                            }else {
                                bundle.putString("captchaKey",mCaptchaKey);
                                bundle.putString("mCaptcha",captchaCode);
                                Log.e("dbg","modifyphone==captchaData==" + captchaCode);
                                Log.e("dbg","modifyphone==mCaptchaKey==" + mCaptchaKey);
                                // VerifyActivity receives isFromModifyPhoneNum, old_phoneNum,
                                // new_phoneNum, captchaKey and mCaptcha. This screen then closes,
                                // so back from there skips it.
                                intent.putExtras(bundle);
                                startActivity(intent);
                                finish();
                            }
                        }
                    });
                }

            }
        });
    }

    /**
     * 获取图片验证码
     */
    private void getPicCaptcha(){
        String url = "";
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_PIC_CAPTCHA;
        }else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_PIC_CAPTCHA;
        }

        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();

        // The signature covers the plain captcha URL with the "get" method, matching the request
        // sent below.
        String appSign = SignUtil.signHeader(url, "get");
        final String token = SignUtil.getToken();
        Request request = new Request.Builder().url(url)
                .addHeader("sign", appSign)
                .addHeader("token", token)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorData = e.toString();
                Log.e("dbg","getPicCaptcha=onFailure==" + errorData);

                // Only the error text crosses to the handler, which shows it as a toast.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("errorData",errorData);
                msg.setData(data);
                msg.what = CODE_GET_CAPTCHA_FAIL;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.e("dbg","getPicCaptcha=onResponse==" + json);

                // The whole body is forwarded unparsed, and any status counts as success here.
                // Parsing and rendering happen in the handler, where a bad body is silently
                // ignored.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("responseData",json);
                msg.setData(data);
                msg.what = CODE_GET_CAPTCHA_SUCCESS;
                mHandler.sendMessage(msg);

            }
        });

    }
}
