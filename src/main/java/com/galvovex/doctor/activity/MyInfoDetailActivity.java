/*
 * Shows the doctor's profile from the bean held by Constants and opens editors for the phone
 * number, the specialty and the introduction. Edits made in EditSpecialtyActivity come back
 * through flags and text keys in MainActivity.sp_main. onRestart reads those keys to mark a field
 * as modified and show a submit button. Pressing the button PUTs both stored texts to the server.
 * On success, the OkHttp callback thread sends a message to a static Handler, which updates the
 * static views, clears both flags and saves verify_state 1 back to Constants. initData depends on
 * the views found in initView, and onRestart and the click handlers depend on the doctorInfoBean
 * that initData loads.
 */
package com.galvovex.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.bumptech.glide.Glide;
import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.MyDoctorInfoBean;
import com.galvovex.doctor.utils.Const;
import com.galvovex.doctor.utils.Constants;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MyInfoDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Sent as the "title" extra so the shared EditSpecialtyActivity knows which of the two fields
     * it is editing.
     */
    public static String TITLE_SPECIALTY = "specialty";//修改医生擅长
    public static String TITLE_INTRODUCE = "introduce";//修改医生介绍
    /**
     * These fields are static so the static Handler can reach them. Each initView call points
     * them, and mContext, at the newest instance of the activity.
     */
    private static TextView mReviewingTextView;
    private RelativeLayout mModifyPhoneNumLayout;
    private RelativeLayout mSpecialtyLayout;
    private RelativeLayout mIntroduceLayout;
    private static Button mReviewButton;
    private LinearLayout mBackLayout;
    private static Context mContext;
    private CircleImageView mDoctorImageView;
    private TextView mDoctorName;
    private TextView mDoctorPhoneNum;
    private TextView mRealNameCertificate;
    private TextView mDoctorOrg;
    private TextView mDoctorDepartment;
    private TextView mDoctorProfession;
    private TextView mDoctorSpecial;
    private ImageView mGoodAtImageView;
    private static TextView mDoctorGoodAt;
    private static TextView mDoctorIntroduction;
    /**
     * Loaded in initData and read by the click handlers and onRestart. The Handler changes its
     * verify_state after a successful submit.
     */
    private static MyDoctorInfoBean doctorInfoBean;
    /**
     * The message.what value sent only from the success path of modifyDoctorSpecialty.
     */
    private static final int CODE_MODIFY_DOCTOR_INFO_SUCCESS = 7002;
    private LinearLayout mReviewLayout;

    /**
     * The Handler is created without an explicit Looper, so it binds to the Looper of the thread
     * that initializes the class. This lets the success UI run off the OkHttp callback thread.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case CODE_MODIFY_DOCTOR_INFO_SUCCESS:
                    mReviewingTextView.setText("审核中，请耐心等待审核结果。");
                    mReviewButton.setBackground(mContext.getDrawable(R.drawable.bg_gray_40_corner));
                    mReviewButton.setText("审核中");
                    // Both flags are cleared because one request submits both texts. Without this,
                    // onRestart would keep showing the "modified" state and the submit button.
                    MainActivity.sp_main.edit().putBoolean(MainActivity.SP_DOCTOR_SPECIALTY_MODIFY, false).commit();
                    MainActivity.sp_main.edit().putBoolean(MainActivity.SP_DOCTOR_INTRODUCE_MODIFY, false).commit();
                    // Setting verify_state to 1 matches the in-review branch of initData, and
                    // saving to Constants makes a later initData show that state.
                    doctorInfoBean.data.verify_state = 1;
                    Constants.setDoctorInfoBean(doctorInfoBean);
                    mDoctorGoodAt.setTextColor(mContext.getResources().getColor(R.color.text_myinfo_des));
                    mDoctorGoodAt.setText(doctorInfoBean.data.specialty);
                    mDoctorIntroduction.setTextColor(mContext.getResources().getColor(R.color.text_myinfo_des));
                    mDoctorIntroduction.setText(doctorInfoBean.data.introduce);
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        // Saved in a static field so the Handler can call getDrawable and getResources.
        mContext = this;
        mModifyPhoneNumLayout = findViewById(R.id.rl_modify_phoneNum);
        mModifyPhoneNumLayout.setOnClickListener(this);
        mSpecialtyLayout = findViewById(R.id.rl_specialty);
        mSpecialtyLayout.setOnClickListener(this);
        mIntroduceLayout = findViewById(R.id.rl_introduce);
        mIntroduceLayout.setOnClickListener(this);
        mReviewButton = findViewById(R.id.btn_review);

        mReviewLayout = findViewById(R.id.ll_reviewing);
        mReviewingTextView = findViewById(R.id.tv_reviewing);
        // The review area starts hidden. initData or onRestart decide whether to show it, from
        // verify_state or the modify flags.
        mReviewLayout.setVisibility(View.GONE);
        mReviewButton.setVisibility(View.GONE);
        mReviewButton.setOnClickListener(this);
        mBackLayout = (LinearLayout) findViewById(R.id.ll_back);
        mBackLayout.setOnClickListener(this);
        mDoctorImageView = findViewById(R.id.image_head);
        // The lambda reads doctorInfoBean when the view is clicked, so initData must already have
        // run.
        mDoctorImageView.setOnClickListener(v -> startActivity(new Intent(this, PhotoViewActivity.class).putExtra(Const.IMAGE_FULL_PATH, doctorInfoBean.data.picture)));
        // The QR screen receives the organization name and the doctor ID from TUIChatService.
        findViewById(R.id.rl_qrcode).setOnClickListener(v -> startActivity(new Intent(this, DoctorQRCodeActivity.class)
                .putExtra(DoctorQRCodeActivity.ORG_NAME, doctorInfoBean.data.org_name).putExtra(DoctorQRCodeActivity.EVENT_KEY, TUIChatService.getDoctorID())));
        mDoctorName = findViewById(R.id.tv_doctor_name);
        mDoctorPhoneNum = findViewById(R.id.tv_phone_num);
        mRealNameCertificate = findViewById(R.id.tv_status_smrz);
        mDoctorOrg = findViewById(R.id.tv_hospital);
        mDoctorDepartment = findViewById(R.id.tv_department);
        mDoctorProfession = findViewById(R.id.tv_title);
        mDoctorSpecial = findViewById(R.id.tv_professional);
        mGoodAtImageView = findViewById(R.id.image_forward_goodat);
        mGoodAtImageView.setOnClickListener(this);
        mDoctorGoodAt = findViewById(R.id.tv_good_at);
        mDoctorIntroduction = findViewById(R.id.tv_introduce);
    }

    /**
     * Runs when the activity returns from being stopped, for example after EditSpecialtyActivity.
     * For each field, if its flag is true and the stored text is non-empty, the field is marked
     * modified in yellow and the blue submit button is shown. If the flag is true but the text is
     * empty, the views are left unchanged. If the flag is false, the field shows the bean's value.
     * Example: specialty flag true with text "A" and introduce flag false gives "modified" on
     * specialty, the bean's introduce on introduction, and a visible submit button.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (MainActivity.sp_main.getBoolean(MainActivity.SP_DOCTOR_SPECIALTY_MODIFY, false)) {
            String doctor_specialty = MainActivity.sp_main.getString(MainActivity.SP_DOCTOR_SPECIALTY, "");
            if (!TextUtils.isEmpty(doctor_specialty)) {
                mDoctorGoodAt.setTextColor(getResources().getColor(R.color.yellow1));
                mDoctorGoodAt.setText("已修改");
                mReviewLayout.setVisibility(View.VISIBLE);
                mReviewButton.setVisibility(View.VISIBLE);
                mReviewButton.setBackground(getDrawable(R.drawable.bg_blue_40_corner));
                mReviewButton.setTextColor(getResources().getColor(R.color.white));
                mReviewButton.setText("提交审核");

                mReviewingTextView.setText("您修改了个人信息，需要“提交审核”通过后");
            }
        } else {
            mDoctorGoodAt.setTextColor(getResources().getColor(R.color.text_myinfo_des));
            mDoctorGoodAt.setText(doctorInfoBean.data.specialty);
        }
        if (MainActivity.sp_main.getBoolean(MainActivity.SP_DOCTOR_INTRODUCE_MODIFY, false)) {
            String doctor_introduce = MainActivity.sp_main.getString(MainActivity.SP_DOCTOR_INTRODUCE, "");
            // This repeats the specialty branch, so editing either field on its own enables
            // submit.
            if (!TextUtils.isEmpty(doctor_introduce)) {
                mDoctorIntroduction.setTextColor(getResources().getColor(R.color.yellow1));
                mDoctorIntroduction.setText("已修改");
                mReviewLayout.setVisibility(View.VISIBLE);
                mReviewButton.setVisibility(View.VISIBLE);
                mReviewButton.setBackground(getDrawable(R.drawable.bg_blue_40_corner));
                mReviewButton.setTextColor(getResources().getColor(R.color.white));
                mReviewButton.setText("提交审核");

                mReviewingTextView.setText("您修改了个人信息，需要“提交审核”通过后");
            }
        } else {
            mDoctorIntroduction.setTextColor(getResources().getColor(R.color.text_myinfo_des));
            mDoctorIntroduction.setText(doctorInfoBean.data.introduce);
        }
    }

    @Override
    protected void initData() {
        doctorInfoBean = Constants.getDoctorInfoBean();
        // A value of 0 hides the review UI. A value of 1 shows it with a gray "in review" button.
        // A value of 2 shows the success text with no button. Any other value leaves the UI as
        // initView set it, hidden.
        int verify_state = doctorInfoBean.data.verify_state;//审核状态
        if (verify_state == 0) {
            mReviewLayout.setVisibility(View.GONE);
            mReviewButton.setVisibility(View.GONE);
        } else if (verify_state == 1) {
            mReviewLayout.setVisibility(View.VISIBLE);
            mReviewButton.setVisibility(View.VISIBLE);
            mReviewingTextView.setText("审核中，请耐心等待审核结果。");
            mReviewButton.setBackground(mContext.getDrawable(R.drawable.bg_gray_40_corner));
            mReviewButton.setText("审核中");
        } else if (verify_state == 2) {
            mReviewLayout.setVisibility(View.VISIBLE);
            mReviewButton.setVisibility(View.GONE);
            mReviewingTextView.setText("恭喜您，您的个人资料更新成功！");
        }
        mDoctorName.setText(doctorInfoBean.data.name);
        mDoctorPhoneNum.setText(doctorInfoBean.data.phone);
        // TextUtils.isEmpty treats null and "" alike, so either value shows the uncertified label.
        if (!TextUtils.isEmpty(doctorInfoBean.data.idCard)) {
            mRealNameCertificate.setText("已实名认证");
        } else {
            mRealNameCertificate.setText("未认证");
        }
        mDoctorOrg.setText(doctorInfoBean.data.org_name);
        mDoctorDepartment.setText(doctorInfoBean.data.clinic_name);
        mDoctorProfession.setText(doctorInfoBean.data.title);
        mDoctorSpecial.setText(doctorInfoBean.data.submajor_name);
        mDoctorGoodAt.setTextColor(getResources().getColor(R.color.text_myinfo_des));
        mDoctorGoodAt.setText(doctorInfoBean.data.specialty);
        mDoctorIntroduction.setTextColor(getResources().getColor(R.color.text_myinfo_des));
        mDoctorIntroduction.setText(doctorInfoBean.data.introduce);
        String gender = doctorInfoBean.data.gender;
        String URL_IMAGE_DOCTOR_DEFAULT = "";
        // Gender "3" selects the girl default image, and any other value selects the boy default.
        if (gender.equals("3")) {
            URL_IMAGE_DOCTOR_DEFAULT = Const.URL_IMAGE_GIRL_DOCTOR_DEFAULT;
        } else {
            URL_IMAGE_DOCTOR_DEFAULT = Const.URL_IMAGE_BOY_DOCTOR_DEFAULT;
        }
        // If Glide fails to load the picture, the error request loads the gender default instead.
        Glide.with(context).load(doctorInfoBean.data.picture).error(Glide.with(context).load(URL_IMAGE_DOCTOR_DEFAULT)).into(mDoctorImageView);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_myinfo_detail;
    }

    @Override
    public void onClick(View v) {
        // Back and the phone editor both finish this activity. The specialty and introduce editors
        // keep it alive, so onRestart runs when the user returns.
        switch (v.getId()) {
            case R.id.ll_back:
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            case R.id.btn_review:
                // Introduce is passed first to match the signature. Each key falls back to "" if
                // absent, so an unedited field is sent as an empty string.
                modifyDoctorSpecialty(MainActivity.sp_main.getString(MainActivity.SP_DOCTOR_INTRODUCE, ""),
                        MainActivity.sp_main.getString(MainActivity.SP_DOCTOR_SPECIALTY, ""));
                break;
            case R.id.rl_modify_phoneNum:
                Intent intentPhoneNum = new Intent(MyInfoDetailActivity.this, ModifyPhoneNumActivity.class);
                intentPhoneNum.putExtra("old_phonenum", doctorInfoBean.data.phone);
                startActivity(intentPhoneNum);
                finish();
                break;
            case R.id.rl_specialty:
                Intent intentSpecialty = new Intent(MyInfoDetailActivity.this, EditSpecialtyActivity.class);
                intentSpecialty.putExtra("title", TITLE_SPECIALTY);
                intentSpecialty.putExtra("content", doctorInfoBean.data.specialty);
                startActivity(intentSpecialty);

                break;
            case R.id.rl_introduce:
                Intent intentIntroduce = new Intent(MyInfoDetailActivity.this, EditSpecialtyActivity.class);
                intentIntroduce.putExtra("title", TITLE_INTRODUCE);
                intentIntroduce.putExtra("content", doctorInfoBean.data.introduce);
                startActivity(intentIntroduce);
                break;
        }
        // Reports the click to ASMProbeHelp. Any Throwable is caught, so a tracking error does not
        // propagate out of onClick.
        try{ ASMProbeHelp.getInstance().trackViewOnClick(v,false);}catch (Throwable e){}
    }


    /**
     * @param introduce:修改之后的介绍
     * @param specialty:修改后的专长
     * @description 提交修改擅长（专长）、介绍
     */
    public void modifyDoctorSpecialty(String introduce, String specialty) {
        // The host is chosen by APPConst.isDebug, and the doctor ID is appended after the path.
        String URL_DOCTOR_MODIFY_INFO = APPConst.isDebug ? APPConst.URL_TEST_SEVER + APPConst.URL_DOCTOR_MODIFY_SPECIALTY : APPConst.URL_PRODUCT_SEVER + APPConst.URL_DOCTOR_MODIFY_SPECIALTY;
        URL_DOCTOR_MODIFY_INFO += TUIChatService.getDoctorID();
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        // The signature covers the final URL and the method "put", which must match the request
        // built below.
        String sign = SignUtil.signHeader(URL_DOCTOR_MODIFY_INFO, "put");
        String accessToken = SignUtil.getToken();
        // If put throws, the exception is swallowed and paramObject may lack keys. It is still
        // non-null because the constructor runs first.
        JSONObject paramObject = null;
        try {
            paramObject = new JSONObject();
            paramObject.put("specialty", specialty)
                    .put("introduce", introduce);

        } catch (Exception e) {

        }
        String paramStr = paramObject.toString();
        RequestBody bodyParam = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), paramStr);
        Request request = new Request.Builder()
                .url(URL_DOCTOR_MODIFY_INFO)
                .put(bodyParam)
                .addHeader("sign", sign)
                .addHeader("token", accessToken)
                .build();
        // enqueue returns at once, and the callbacks run on an OkHttp background thread. For this
        // reason the UI changes go through mHandler.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the error is only logged, and the button keeps its "submit"
                // state.
                Log.e("dbg", "医生修改擅长失败==" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Only a response with a successful status and code 200 is treated as success.
                String result = response.body().string();
                // code stays 0 if the body is not JSON or has no "code" field, so such a reply
                // fails the check below.
                int code = 0;
                try {
                    code = new JSONObject(result).optInt("code");
                } catch (Exception e) {
                }
                if (!response.isSuccessful() || code != 200) {
                    Log.e("dbg", "医生修改擅长失败==" + response.code() + " " + result);
                    return;
                }
                // Only this message triggers the Handler's success UI.
                Message message = new Message();
                message.what = CODE_MODIFY_DOCTOR_INFO_SUCCESS;
                mHandler.sendMessage(message);
                Log.e("dbg", "医生修改擅长成功==" + result);
            }
        });
    }
}
