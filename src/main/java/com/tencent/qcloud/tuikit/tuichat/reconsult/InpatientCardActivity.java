/*
 * Shows a patient's inpatient admission card fetched from a remote service and lets the doctor
 * broadcast it as a chat card message. initData reads the patient id, name and source flag from
 * the launching Intent, derives a date window from the current order's creation time, and calls
 * getInpatientCard, which issues a signed asynchronous GET through OkHttp. The network callback
 * hands the raw body or error text to mHandler on the main thread, which parses it, fills the
 * views and the pending CustomInPatientCardMessage, and records apply_time and clinic. Those two
 * fields decide which dialog the send button opens, and confirming that dialog broadcasts the card
 * and closes the screen.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomInPatientCardMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.InpatientCardBean;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.util.TimeUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class InpatientCardActivity extends BaseActivity implements View.OnClickListener {

    private TextView mInpatientCardIdTextView, mVisitDoctorTextView, mPlanInpatientDateTextView, mDeptNameTextView, mApplyTimeTextView, mPatientInfoTextView;
    private LinearLayout mBackLayout, mInpatientLayout;
    private Button mSendToPatientButton;
    /**
     * Created once in initData and filled only by the success branch of mHandler;
     * sendInpatientCard is reached only from the confirm button, which appears only after
     * apply_time has been set alongside these fields.
     */
    private CustomInPatientCardMessage mCustomInPatientCardMessage;
    private TextView mEmptyTextView;

    private ProgressDialog progressDialog;

    /**
     * Values of Message.what that getInpatientCard's callback posts and mHandler switches on.
     */
    private static final int MSG_GET_DATA_SUCCESS = 4001;
    private static final int MSG_GET_DATA_FAIL = 4002;

    /**
     * Both stay null until a card is parsed, then hold the first record's apply_time and
     * dept_name. A non-empty apply_time switches showCommitDialog into confirm mode, and onClick
     * overwrites it with its first space-separated token.
     */
    private String apply_time;
    private String clinic;


    @Override
    protected int initLayout() {
        getWindow().setStatusBarColor(getResources().getColor(R.color.chat_background_color));
        return R.layout.activity_fz_inpatient_card;
    }

    @Override
    protected void initView() {
        mInpatientLayout = findViewById(R.id.ll_inpatient_layout);
        mInpatientCardIdTextView = findViewById(R.id.inpatient_card_id);
        mVisitDoctorTextView = findViewById(R.id.visit_doctor_name);
        mPlanInpatientDateTextView = findViewById(R.id.plan_inpatient_date);
        mDeptNameTextView = findViewById(R.id.dept_name);
        mApplyTimeTextView = findViewById(R.id.tv_apply_time);
        mBackLayout = findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(this);
        mSendToPatientButton = findViewById(R.id.btn_send_to_patient);
        mSendToPatientButton.setOnClickListener(this);
        mEmptyTextView = findViewById(R.id.tv_empty);
        // Hidden until a request outcome decides whether the card or an empty-state message is
        // shown.
        mEmptyTextView.setVisibility(View.GONE);
        mPatientInfoTextView = findViewById(R.id.tv_patient_info);
    }


    @Override
    protected void initData() {
        mCustomInPatientCardMessage = new CustomInPatientCardMessage();
        // If the pid or patient_name extra is absent, the header text shows the word null in its
        // place.
        patientId = getIntent().getStringExtra("pid");
        // Defaults to false; when true the send button stays hidden after a successful load.
        isFromMessageCard = getIntent().getBooleanExtra("isFromMessageCard", false);
        mPatientName = getIntent().getStringExtra("patient_name");
        mPatientInfoTextView.setText(mPatientName+" "+patientId);
        // createdAt must be a decimal string of epoch milliseconds, or parseLong throws
        // NumberFormatException; the order detail must already be held by TUIChatService.
        Long date = Long.parseLong(TUIChatService.getOrderDetailBean().data.createdAt);
        // Formats with the device's default time zone, so the start day follows local time.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date dt = new Date(date);
        String start_date = sdf.format(dt);
        // The end of the query window is computed by TimeUtils from the same order date.
        String end_date = TimeUtils.getNext7Day(dt);
        getInpatientCard(patientId, start_date, end_date);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_back) {
            finish();
        } else if (view.getId() == R.id.btn_send_to_patient) {
            // With no parsed card, the dialog is informational only and offers just a close
            // button.
            if (TextUtils.isEmpty(apply_time)) {
                showCommitDialog("\u5df2\u67e5\u8be2IIH\uff0c\u8be5\u60a3\u8005\u672a\u67e5\u8be2\u5230\u4f4f\u9662\u8bc1");
            } else {
                // Keeps the text before the first space, e.g. "A B" becomes "A", and stores it
                // back into the field, so later taps see the trimmed value. A value starting with
                // a space yields an empty string, which showCommitDialog then treats as no card.
                String[] times = apply_time.split(" ");
                if (times != null) {
                    apply_time = times[0];
                }
                showCommitDialog("\u5df2\u67e5\u8be2IIH\uff0c\u8be5\u60a3\u8005\u4f4f\u9662\u8bc1\uff08" + apply_time + "/" + clinic + "\uff09\u5df2\u5f00\u597d\uff0c\u662f\u5426\u53d1\u7ed9\u60a3\u8005\uff1f");
            }
        }
        // Runs after the click is handled; any Throwable from the tracking probe is swallowed so
        // it cannot break navigation or the dialog.
        try{
            ASMProbeHelp.getInstance().trackViewOnClick(view,false);
        }catch (Throwable e){

        }
    }


    /**
     * Set in initData from the Intent extras; patientId is the pid sent in the query.
     */
    private String patientId;
    private boolean isFromMessageCard;
    private String mPatientName;

    /**
     * 获取患者住院证
     *
     * @param pid
     * @param start_date
     * @param end_date
     */
    private void getInpatientCard(String pid, String start_date, String end_date) {
        // Shown before the request starts and dismissed in mHandler for both success and failure.
        progressDialog = ProgressDialog.show(this, "", "\u67e5\u8be2\u4e2d");
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_INPATIENT_CARD;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_INPATIENT_CARD;
        }


        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
        // The signature is computed from the base URL and the method name before the query string
        // is appended below.
        String path = SignUtil.signHeader(url, "get");
        // Fallback window when the caller passes empty dates; initData always supplies both.
        if (TextUtils.isEmpty(start_date)) {
            start_date = TimeUtils.getBeforeSixMonth();
        }
        if (TextUtils.isEmpty(end_date)) {
            end_date = TimeUtils.getNext7Day();
        }
        // Parameters are concatenated as given; cancel_status is fixed to N and the doctor code
        // comes from TUIChatService.
        url = url + "?pid=" + pid + "&cancel_status=N" + "&start_date=" + start_date + "&end_date=" + end_date + "&visit_doctor_code=" + TUIChatService.getDoctorCode();
        Log.e("lzh", "getInpatientCard==" + url);
        String token = SignUtil.getToken();
        // Final copies let the anonymous callback capture the dates actually used, including any
        // fallback, and echo them back to mHandler.
        final String final_start_date = start_date;
        final String final_end_date = end_date;
        Request request = new Request.Builder().url(url).get().addHeader("token", token).addHeader("sign", path).addHeader("org_code", APPConst.ORG_CODE).build();
        // OkHttp runs these callbacks off the main thread, so neither touches views; each packs
        // its result into a Message for mHandler.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Transport-level failure: the exception text becomes the toast shown before the
                // activity closes.
                String responseData = e.toString();
                Log.e("lzh", "getInpatientCard fail==" + responseData);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                msg.what = MSG_GET_DATA_FAIL;
                msg.setData(bundle);
                mHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every HTTP status arrives here; the whole body is read as a string and success
                // is judged later by the JSON code field.
                String responseData = response.body().string();
                Log.e("lzh", "getInpatientCard-success==" + responseData);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                bundle.putString("start_date", final_start_date);
                bundle.putString("end_date", final_end_date);
                msg.what = MSG_GET_DATA_SUCCESS;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Sends the card as the inpatient_card extra of a broadcast with the
     * RECEIVER_SEND_INPATIENT_CARD action, then closes this screen.
     */
    public void sendInpatientCard() {
        Intent intent = new Intent();
        intent.setAction(APPConst.RECEIVER_SEND_INPATIENT_CARD);
        if (null != mCustomInPatientCardMessage) {
            Log.e("lzh", "mCustomInPatientCardMessage==" + mCustomInPatientCardMessage.toString());
            intent.putExtra("inpatient_card", mCustomInPatientCardMessage);
        }
        sendBroadcast(intent);
        finish();
    }

    private void showCommitDialog(String content) {
        Dialog mSaveTemplateDialog = new BaseDialog(this, R.layout.dialog_fz_common);
        // Back and outside touches do not close it; only its own buttons do.
        mSaveTemplateDialog.setCancelable(false);
        mSaveTemplateDialog.show();
        TextView tv_content = mSaveTemplateDialog.findViewById(R.id.tv_content);
        tv_content.setText(content);
        TextView cancelTextView = mSaveTemplateDialog.findViewById(R.id.tv_cancel);
        TextView okTextView = mSaveTemplateDialog.findViewById(R.id.tv_ok);
        // Same apply_time test as onClick: empty means close-only mode, otherwise a confirm and a
        // cancel button.
        if (TextUtils.isEmpty(apply_time)) {
            okTextView.setVisibility(View.GONE);
            cancelTextView.setText("\u5173\u95ed");
        } else {
            okTextView.setVisibility(View.VISIBLE);
            okTextView.setText("\u786e\u8ba4\u901a\u8fc7");
            cancelTextView.setText("\u518d\u60f3\u60f3");
            // Confirm broadcasts the card and finishes the activity, then dismisses the dialog.
            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendInpatientCard();
                    mSaveTemplateDialog.dismiss();
                    try{
                        ASMProbeHelp.getInstance().trackViewOnClick(view,false);
                    }catch (Throwable e){

                    }
                }
            });
        }
        // In both modes the cancel button only dismisses the dialog and leaves the screen open.
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSaveTemplateDialog.dismiss();
                try{
                    ASMProbeHelp.getInstance().trackViewOnClick(view,false);
                }catch (Throwable e){

                }
            }
        });
    }


    /**
     * Built on the thread that constructs the activity, so its messages are handled on that
     * thread's Looper. Overriding dispatchMessage routes every message here instead of through
     * handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Dismissed first so the spinner clears whatever the outcome.
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    try {
                        // A response body that is not valid JSON, or fields that are null, throw
                        // into the catch below. In that case the progress dialog is already
                        // gone and the error text is shown in place of the card.
                        InpatientCardBean bean = new Gson().fromJson(msg.getData().getString("responseData"), InpatientCardBean.class);
                        // Success is the JSON code 200, not the HTTP status; any other code shows
                        // the server's msg text.
                        if (bean.code == 200) {
                            TUIChatService.getDoctorCode();
                            // Only the first record is displayed and sent; any further records are
                            // ignored.
                            if (bean.data != null && bean.data.size() > 0) {
                                String start_date = msg.getData().getString("start_date");
                                String end_date = msg.getData().getString("end_date");
                                String inpatient_card_id = bean.data.get(0).inpatient_card_id;
                                mEmptyTextView.setVisibility(View.GONE);
                                mInpatientLayout.setVisibility(View.VISIBLE);
                                Log.e("lzh", "isFromMessageCard==" + isFromMessageCard);
                                // Opened from an existing message card, the screen is view-only.
                                if (isFromMessageCard) {
                                    mSendToPatientButton.setVisibility(View.GONE);
                                } else {
                                    mSendToPatientButton.setVisibility(View.VISIBLE);
                                }
                                mInpatientCardIdTextView.setText(bean.data.get(0).inpatient_card_id);
                                // A placeholder text replaces an empty planned admission date.
                                if (TextUtils.isEmpty(bean.data.get(0).plan_inpatient_date)) {
                                    mPlanInpatientDateTextView.setText("\u6682\u65e0");
                                } else {
                                    mPlanInpatientDateTextView.setText(bean.data.get(0).plan_inpatient_date);
                                }
                                mDeptNameTextView.setText(bean.data.get(0).dept_name);
                                mVisitDoctorTextView.setText(bean.data.get(0).visit_doctor_name);
                                mApplyTimeTextView.setText(bean.data.get(0).apply_time);
                                mCustomInPatientCardMessage.businessID = TUIChatService.CUSTOM_TYPE_INPATIENT_CARD;
                                mCustomInPatientCardMessage.business_name = "\u4f4f\u9662\u7533\u8bf7\u5355";
                                mCustomInPatientCardMessage.doctor_code = bean.data.get(0).visit_doctor_code;
                                mCustomInPatientCardMessage.cancel_status = "N";
                                // Patient name and pid come from the current order, not from the
                                // Intent extras.
                                OrderDetailBean orderDetailBean = TUIChatService.getOrderDetailBean();
                                mCustomInPatientCardMessage.patient_name = orderDetailBean.data.patient_info.name;
                                mCustomInPatientCardMessage.pid = orderDetailBean.data.patient_info.pid;
                                mCustomInPatientCardMessage.status = "N";
                                mCustomInPatientCardMessage.apply_time = bean.data.get(0).apply_time;
                                // The dates recorded in the card are the window actually queried,
                                // echoed through the message bundle.
                                mCustomInPatientCardMessage.end_date = end_date;
                                mCustomInPatientCardMessage.start_date = start_date;
                                // Assigned after the card message is filled; from here on the send
                                // button opens the confirm dialog.
                                apply_time = bean.data.get(0).apply_time;
                                clinic = bean.data.get(0).dept_name;
                            } else {
                                // Code 200 with an empty or missing list: hides the card and send
                                // button and shows the empty-state text.
                                mInpatientLayout.setVisibility(View.GONE);
                                mSendToPatientButton.setVisibility(View.GONE);
                                mEmptyTextView.setVisibility(View.VISIBLE);
                                mEmptyTextView.setText("\u672a\u67e5\u8be2\u5230\u8be5\u60a3\u8005\u7684\u6709\u6548\u4f4f\u9662\u7533\u8bf7");
                            }

                        } else {
                            mInpatientLayout.setVisibility(View.GONE);
                            mSendToPatientButton.setVisibility(View.GONE);
                            mEmptyTextView.setVisibility(View.VISIBLE);
                            mEmptyTextView.setText(bean.msg);
                        }
                    } catch (Exception e) {
                        Log.e("lzh", "getInpatientCard parse fail==" + e);
                        mInpatientLayout.setVisibility(View.GONE);
                        mSendToPatientButton.setVisibility(View.GONE);
                        mEmptyTextView.setVisibility(View.VISIBLE);
                        mEmptyTextView.setText(e.toString());
                    }
                    break;
                case MSG_GET_DATA_FAIL:
                    // Holds the exception text from onFailure; after the toast the activity
                    // finishes, so a network failure closes the screen.
                    String code = msg.getData().getString("responseData");
                    Log.e("lzh", "MSG_GET_DATA_FAIL==" + code);
                    Toast.makeText(InpatientCardActivity.this, code, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

}
