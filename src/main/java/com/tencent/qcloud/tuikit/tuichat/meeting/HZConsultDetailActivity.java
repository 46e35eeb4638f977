/*
 * Shows the details of one consultation application, chosen by the "appLid" Intent extra. initData
 * starts a signed POST for the application details. The OkHttp callback runs off the main thread,
 * so it wraps the reply or error text in a Message and sends it to mHandler. mHandler then
 * dismisses the progress dialog and fills the patient, doctor and urgency views. For each
 * attachment, the handler sends a second signed request through lookAttachment, tagged with a slot
 * index. Each reply puts a 150 by 150 thumbnail into the matching one of eight ImageViews, and
 * tapping that thumbnail opens HZPhotoViewActivity with the full image.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyInfoDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZAttachmentBigPicBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZBase64PicBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZExpertListBean;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.view.PhotoView;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.util.BitmapUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Plugs into BaseActivity through the initLayout, initView and initData hooks. It implements
 * OnClickListener only for the back row, which is the one view registered with this listener.
 */
public class HZConsultDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * mDetailImageLayout1 is shown when there is at least one attachment, and mDetailImageLayout2
     * only when there are more than four. Both stay hidden from initView until a detail reply says
     * otherwise.
     */
    private LinearLayout mDetailImageLayout1;
    private ImageView mDetailImageView1;
    private LinearLayout mDetailImageLayout2;
    private ImageView mDetailImageView2;

    private ImageView mDetailImageView3;
    private ImageView mDetailImageView4;
    private ImageView mDetailImageView5;
    private ImageView mDetailImageView6;
    private ImageView mDetailImageView7;
    private ImageView mDetailImageView8;
    private TextView mPatientNameTextView;
    private TextView mPatientAgeTextView;
    private TextView mPatientGenderTextView;
    private TextView mPatientIDCardTextView;
    private TextView mPatientAddressTextView;
    private TextView mPatientTelTextView;
    private TextView mPatientCaseTextView;
    private RadioGroup mRadioGroup;
    private RadioButton mEmergencyRadioButton;
    private RadioButton mNormalRadioButton;
    /**
     * Rebuilt on every successful detail reply. Its index is the slot position handed to
     * lookAttachment, so index 0 is mDetailImageView1 and index 7 is mDetailImageView8.
     */
    private List<ImageView> imageViewDetailList;
    /**
     * Holds the attachment ids in the same reversed order as the thumbnail slots. It is cleared
     * before each refill.
     */
    private ArrayList mImageList;
    private LinearLayout mBackLayout;

    private TextView mOrgTextView;
    private TextView mDepartmentTextView;
    private TextView mPurposeTextView;
    private TextView mDoctorNameTextView;
    private String hospitalName;
    private Dialog mPicDialog;

    private boolean isModify = false;
    private boolean isFromList;
    private HZExpertListBean.DataBean.ResultBean.RowsBean mDoctorInfoBean;
    private TextView mTimeTextView;
    private TextView mBigPicTextView;
    private TextView mPicDesTextView;
    /**
     * Shown by getApplyInfo and dismissed either by the first message mHandler dispatches or by
     * onDestroy.
     */
    private ProgressDialog mProgressDialog;

    /**
     * The "what" codes carried by messages to mHandler. Both failure codes share one toast branch.
     * The success codes carry the body under "responseData", and attachment replies also carry
     * "position".
     */
    private final int MSG_CODE_GET_APPLY_INFO_FAIL = 1001;
    private final int MSG_CODE_GET_APPLY_INFO_SUCCESS = 1002;
    private final int MSG_CODE_LOOK_ATTACHMENT_FAIL = 1003;
    private final int MSG_CODE_LOOK_ATTACHMENT_SUCCESS = 1004;

    @Override
    protected int initLayout() {
        return R.layout.activity_hz_apply_info_detail;
    }

    @Override
    protected void initView() {
        mDetailImageLayout1 = findViewById(R.id.ll_detail_image1);
        mDetailImageLayout2 = findViewById(R.id.ll_detail_image2);
        mDetailImageView1 = findViewById(R.id.order_detail_image1);
        mDetailImageView2 = findViewById(R.id.order_detail_image2);

        mDetailImageView3 = findViewById(R.id.order_detail_image3);
        mDetailImageView4 = findViewById(R.id.order_detail_image4);
        mDetailImageView5 = findViewById(R.id.order_detail_image5);
        mDetailImageView6 = findViewById(R.id.order_detail_image6);
        mDetailImageView7 = findViewById(R.id.order_detail_image7);
        mDetailImageView8 = findViewById(R.id.order_detail_image8);

        // The thumbnail heading and the picture hint start hidden. They appear only once a reply
        // lists at least one attachment.
        mBigPicTextView = findViewById(R.id.tv_big_image);
        mBigPicTextView.setVisibility(View.GONE);
        mPicDesTextView = findViewById(R.id.tv_pic_des);
        mPicDesTextView.setVisibility(View.GONE);

        mDetailImageLayout1.setVisibility(View.GONE);
        mDetailImageLayout2.setVisibility(View.GONE);

        mTimeTextView = findViewById(R.id.tv_time);
        mDoctorNameTextView = findViewById(R.id.tv_doctor_name);
        mBackLayout = findViewById(R.id.ll_back);
        mBackLayout.setOnClickListener(this);
        mOrgTextView = findViewById(R.id.tv_org);
        mDepartmentTextView = findViewById(R.id.tv_dep_des);
        mRadioGroup = findViewById(R.id.rg_emergencyLevel);
        mNormalRadioButton = findViewById(R.id.rb_normal);
        mEmergencyRadioButton = findViewById(R.id.rb_emergency);
        mPurposeTextView = findViewById(R.id.tv_hz_purpose);
        mPatientNameTextView = findViewById(R.id.tv_patient_name);
        mPatientGenderTextView = findViewById(R.id.tv_patient_gender);
        mPatientAgeTextView = findViewById(R.id.tv_patient_age);
        mPatientIDCardTextView = findViewById(R.id.tv_patient_idcard);
        mPatientAddressTextView = findViewById(R.id.tv_patient_address);
        mPatientTelTextView = findViewById(R.id.tv_patient_phone);
        mPatientCaseTextView = findViewById(R.id.tv_patient_summary);
    }

    @Override
    protected void initData() {
        // Created before the request goes out, so the handler's clear and add calls always find a
        // list.
        mImageList = new ArrayList();
        // A missing extra gives null here. org.json's put drops a key whose value is null, so the
        // signed parameter string would then be "{}".
        String appLid = getIntent().getStringExtra("appLid");
        getApplyInfo(appLid);
    }

    @Override
    public void onClick(View v) {
        // The back row is the only view this listener is set on, so any other id is ignored.
        if (v.getId() == R.id.ll_back) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy. Otherwise a request still in flight would leave the
        // dialog's window attached to a finished activity.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    private void getApplyInfo(String appLid) {
        // The dialog belongs to this activity instance. It is dismissed
        // by the first message that reaches mHandler.
        mProgressDialog = ProgressDialog.show(HZConsultDetailActivity.this, "", "加载中");
        // isDebug picks the test or the production base URL. The endpoint path appended to it is
        // the same in both cases.
        String url = APPConst.isDebug ? APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_GET_CONSULT_DETAIL : APPConst.URL_HZ_SEVER + APPConst.URL_HZ_GET_CONSULT_DETAIL;
        final OkHttpClient client = TUICore.getInterceptOkHttpClient();
        // Time and nonce are generated once because the same values go into both the signature and
        // the outer body. Two separate calls would produce mismatched values.
        String time = SignUtil.createTimestampMilli();
        String nonceStr = SignUtil.getStringRandom();
        String requestId = UUID.randomUUID().toString().replaceAll("-", "");

        JSONObject paramJsonObject = null;
        try {
            paramJsonObject = new JSONObject();
            paramJsonObject.put("appLid", appLid);
        } catch (Exception e) {

        }
        // For appLid "42", this yields {"appLid":"42"}. That exact string is signed and then
        // embedded as a string value, not a nested object, so the signed text and the sent text
        // are identical.
        String paramJsonStr = paramJsonObject.toString();
        // The signature is computed before the wrapper object is built, since the wrapper must
        // carry it.
        String sign = SignUtil.getSign(time, nonceStr, paramJsonStr);
        JSONObject jsonObjectParams = null;
        try {
            jsonObjectParams = new JSONObject();
            jsonObjectParams.put("paramJsonStr", paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", time)
                    .put("nonce", nonceStr)
                    .put("sign", sign);
        } catch (Exception e) {

        }
        // The stored token is sent as a Bearer Authorization header on every request made from
        // this activity.
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String json = jsonObjectParams.toString();
        Log.e("consultLog", "get apply info 入参==" + json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();
        // enqueue returns at once. Both callbacks run on an OkHttp worker thread, which cannot
        // touch views, so results go through mHandler.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure, the exception text travels as "responseData" under the
                // failure code, and the handler shows it in a toast.
                String error = e.toString();
                Log.e("consultLog", "get apply infofail==" + e.toString());
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("responseData", error);
                msg.what = MSG_CODE_GET_APPLY_INFO_FAIL;
                msg.setData(b);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read whatever the HTTP status is. The success code here only means a
                // body arrived; the JSON "code" field is checked later in the handler.
                String responseData = response.body().string();
                Log.e("consultLog", "get apply info success");
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("responseData", responseData);
                msg.what = MSG_CODE_GET_APPLY_INFO_SUCCESS;
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Same signing and posting steps as getApplyInfo, but keyed by attachmentLid. Replies can
     * arrive in any order, so the slot index is carried through the callback and not inferred.
     */
    private void lookAttachment(String attachmentLid, int position){
        String url = APPConst.isDebug ? APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_LOOK_ATTACHMENT_FILE : APPConst.URL_HZ_SEVER + APPConst.URL_HZ_LOOK_ATTACHMENT_FILE;
        final OkHttpClient client = TUICore.getInterceptOkHttpClient();
        String time = SignUtil.createTimestampMilli();
        String nonceStr = SignUtil.getStringRandom();
        String requestId = UUID.randomUUID().toString().replaceAll("-", "");

        JSONObject paramJsonObject = null;
        try {
            paramJsonObject = new JSONObject();
            paramJsonObject.put("attachmentLid", attachmentLid);
        } catch (Exception e) {

        }
        String paramJsonStr = paramJsonObject.toString();
        String sign = SignUtil.getSign(time, nonceStr, paramJsonStr);
        JSONObject jsonObjectParams = null;
        try {
            jsonObjectParams = new JSONObject();
            jsonObjectParams.put("paramJsonStr", paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", time)
                    .put("nonce", nonceStr)
                    .put("sign", sign);
        } catch (Exception e) {

        }
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String json = jsonObjectParams.toString();
        Log.e("consultLog", "预览附件 入参==" + json);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.toString();
                Log.e("consultLog", "预览附件 infofail==" + e.toString());
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("responseData", error);
                msg.what = MSG_CODE_LOOK_ATTACHMENT_FAIL;
                msg.setData(b);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.e("consultLog", "预览附件 success==" + responseData);
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("responseData", responseData);
                // The slot index travels with the reply, so the handler knows which ImageView this
                // image belongs to.
                b.putInt("position", position);
                msg.what = MSG_CODE_LOOK_ATTACHMENT_SUCCESS;
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        });
    }


    /**
     * A Handler built with no Looper binds to the thread that creates it. Activity instances are
     * constructed on the main thread, so dispatchMessage can update views. Overriding
     * dispatchMessage means every message passes the dismiss step before the switch.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            switch (msg.what) {
                // Both kinds of network failure show the raw exception text. No view is changed.
                case MSG_CODE_GET_APPLY_INFO_FAIL:
                case MSG_CODE_LOOK_ATTACHMENT_FAIL:
                    String failResponseData = msg.getData().getString("responseData");
                    Toast.makeText(HZConsultDetailActivity.this, "" + failResponseData, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CODE_GET_APPLY_INFO_SUCCESS:
                    Gson gson = new Gson();
                    String responseData = msg.getData().getString("responseData");
                    try {
                        // Gson fills the bean. A parse error, or a null data or result object,
                        // throws into the catch below, which logs and toasts the error.
                        HZApplyInfoDetailBean bean = gson.fromJson(responseData, HZApplyInfoDetailBean.class);
                        if (bean != null) {
                            // The JSON "code" must be 200 for the views to be filled. Any other
                            // code shows bean.message in a toast instead.
                            if (bean.code == 200) {
                                mTimeTextView.setText(bean.data.result.appTime);
                                mDoctorNameTextView.setText(bean.data.result.conUserName);
                                mDepartmentTextView.setText(bean.data.result.conDeptName);
                                mOrgTextView.setText(bean.data.result.conHospitalName);
                                mPatientNameTextView.setText(bean.data.result.patientName);
                                mPurposeTextView.setText(bean.data.result.consultationPurpose);
                                mPatientIDCardTextView.setText(bean.data.result.idCardNo);
                                mPatientAgeTextView.setText(bean.data.result.patientAge);
                                // Maps the sex code: "1" gives the male label, "2" the female
                                // label, and anything else, including null, the unknown label.
                                String gender = "";
                                if ("1".equals(bean.data.result.patientSex)) {
                                    gender = "男";
                                } else if ("2".equals(bean.data.result.patientSex)) {
                                    gender = "女";
                                } else {
                                    gender = "未知";
                                }

                                // A null or empty phone number shows the placeholder "无".
                                if (TextUtils.isEmpty(bean.data.result.patientMobileTel)) {
                                    mPatientTelTextView.setText("无");
                                } else {
                                    mPatientTelTextView.setText(bean.data.result.patientMobileTel);
                                }
                                mPatientGenderTextView.setText(gender);
                                String htmlStr = bean.data.result.medicalInfoContent;
                                // The check further down sets this view again. The text it ends
                                // with is the plain content string, or the placeholder when the
                                // content is empty.
                                mPatientCaseTextView.setText(Html.fromHtml(htmlStr));
                                // Only "1" selects the normal button. Any other value, including
                                // null, selects the emergency button. The selected button gets
                                // white text and the other gets blue.
                                if ("1".equals(bean.data.result.emergencyLevel)) {
                                    mNormalRadioButton.setChecked(true);
                                    mNormalRadioButton.setTextColor(getResources().getColor(R.color.white));
                                    mEmergencyRadioButton.setTextColor(getResources().getColor(R.color.text_blue));
                                    mEmergencyRadioButton.setChecked(false);
                                } else {
                                    mNormalRadioButton.setChecked(false);
                                    mEmergencyRadioButton.setChecked(true);
                                    mNormalRadioButton.setTextColor(getResources().getColor(R.color.text_blue));
                                    mEmergencyRadioButton.setTextColor(getResources().getColor(R.color.white));
                                }
                                // Replaces the ID card text set earlier, so an empty value shows
                                // the placeholder.
                                if (TextUtils.isEmpty(bean.data.result.idCardNo)) {
                                    mPatientIDCardTextView.setText("无");
                                } else {
                                    mPatientIDCardTextView.setText(bean.data.result.idCardNo);
                                }
                                if (TextUtils.isEmpty(bean.data.result.patientAddress)) {
                                    mPatientAddressTextView.setText("无");
                                } else {
                                    mPatientAddressTextView.setText(bean.data.result.patientAddress);
                                }
                                if (TextUtils.isEmpty(bean.data.result.medicalInfoContent)) {
                                    mPatientCaseTextView.setText("无");
                                } else {
                                    mPatientCaseTextView.setText(bean.data.result.medicalInfoContent);
                                }
                                // A null attachment list counts as zero, so no thumbnails and no
                                // attachment requests follow.
                                int attachmentsNum = 0;
                                if (bean.data.result.attachments != null) {
                                    attachmentsNum = bean.data.result.attachments.size();
                                }
                                // With six attachments both rows show; with three only row 1
                                // shows; with zero both are hidden.
                                if (attachmentsNum > 4) {
                                    mDetailImageLayout1.setVisibility(View.VISIBLE);
                                    mDetailImageLayout2.setVisibility(View.VISIBLE);
                                } else {
                                    mDetailImageLayout2.setVisibility(View.GONE);
                                    if (attachmentsNum > 0) {
                                        mDetailImageLayout1.setVisibility(View.VISIBLE);
                                    } else {
                                        mDetailImageLayout1.setVisibility(View.GONE);
                                    }
                                }
                                // With zero attachments the list stays empty. No lookAttachment
                                // call is made, so nothing can index into it.
                                imageViewDetailList = new ArrayList<>();
                                if (attachmentsNum > 0) {
                                    imageViewDetailList.add(mDetailImageView1);
                                    imageViewDetailList.add(mDetailImageView2);
                                    imageViewDetailList.add(mDetailImageView3);
                                    imageViewDetailList.add(mDetailImageView4);
                                    imageViewDetailList.add(mDetailImageView5);
                                    imageViewDetailList.add(mDetailImageView6);
                                    imageViewDetailList.add(mDetailImageView7);
                                    imageViewDetailList.add(mDetailImageView8);
                                    mBigPicTextView.setVisibility(View.VISIBLE);
                                    mPicDesTextView.setVisibility(View.VISIBLE);
                                    mImageList.clear();
                                    List<HZApplyInfoDetailBean.DataBean.ResultBean.AttachmentsBean> attachmentsBeans = bean.data.result.attachments;
                                    /**
                                     * 反转附件顺序
                                     */
                                    Collections.reverse(attachmentsBeans);
                                    for (int i = 0; i < attachmentsNum; i++) {
                                        String attachmentLid = attachmentsBeans.get(i).attachmentLid;
                                        // One independent request per attachment. The id is also
                                        // recorded in mImageList at the same index as its slot.
                                        lookAttachment(attachmentLid, i);
                                        mImageList.add(attachmentLid);
                                    }

                                }
                            } else {
                                Toast.makeText(HZConsultDetailActivity.this, "" + bean.message, Toast.LENGTH_SHORT).show();
                            }
                        }
                    } catch (Exception e) {
                        String error = e.toString();
                        Log.e("consultLog", "error==" + error);
                        Toast.makeText(HZConsultDetailActivity.this, "" + error, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_CODE_LOOK_ATTACHMENT_SUCCESS:
                    Gson gson2 = new Gson();
                    String responseData2 = msg.getData().getString("responseData");
                    // The position stored by lookAttachment picks the ImageView from
                    // imageViewDetailList.
                    int position = msg.getData().getInt("position");
                    try {
                        HZAttachmentBigPicBean attachmentBigPicBean = gson2.fromJson(responseData2, HZAttachmentBigPicBean.class);
                        // Only replies with code 200 produce a thumbnail. Any exception in parsing
                        // or decoding is caught and ignored, so a bad reply leaves its slot
                        // without an image or a click listener.
                        if (attachmentBigPicBean.code == 200) {
                            String picBase64 = attachmentBigPicBean.data.result.imageBase64;
                            byte[] bytes = Base64.decode(picBase64, Base64.DEFAULT);
                            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                            // The thumbnail is a scaled copy. The full base64 string is kept in
                            // the listener below for the full-size viewer.
                            Bitmap smallPic = BitmapUtil.imageScale(decodeByteArray, 150, 150);
                            ImageView imageView = imageViewDetailList.get(position);
                            imageView.setImageBitmap(smallPic);
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The full image is handed over through TUIChatService, not
                                    // the Intent, which carries no extras.
                                    HZBase64PicBean bean = new HZBase64PicBean();
                                    bean.mPicBase64 = picBase64;
                                    TUIChatService.setHZBase64PicBean(bean);
                                    Intent intent = new Intent(HZConsultDetailActivity.this, HZPhotoViewActivity.class);
                                    startActivity(intent);
                                }
                            });
                        }
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };

    /**
     * Builds a BaseDialog from the big-image layout, shows it, and then looks up its views.
     * Tapping the picture closes the dialog. A decode failure is caught, leaving the PhotoView
     * without a bitmap.
     */
    private void showPicDialog(String picBase64) {
        mPicDialog = new BaseDialog(this, R.layout.dialog_hz_big_image);
        if (mPicDialog != null) {
            mPicDialog.show();
        }
        PhotoView bigPickView = mPicDialog.findViewById(R.id.image_big_pic);
        ImageView imageExitView = mPicDialog.findViewById(R.id.image_exit);

        bigPickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPicDialog != null && mPicDialog.isShowing()) {
                    mPicDialog.dismiss();
                }
            }
        });

        try {
            byte[] bytes = Base64.decode(picBase64, Base64.DEFAULT);
            Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            bigPickView.setImageBitmap(decodeByteArray);
        } catch (Exception e) {

        }
    }

}
