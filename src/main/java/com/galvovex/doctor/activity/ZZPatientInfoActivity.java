/*
 * Collects a patient's identity, contact, sex, address and optional history notes, then books a
 * referral appointment in two chained HTTP POSTs. Submitting validates the form and builds a
 * ZZPatientInfoCommitBean, which a confirmation dialog shows before anything is sent. On OK, the
 * patient record is created first. A successful reply carries the new patient id, which mHandler
 * combines with the schedule beans passed in the launching Intent to build and send the
 * appointment request. Both network callbacks run off the UI thread and hand their results to
 * mHandler as messages. One progress dialog covers the whole chain and is dismissed on whichever
 * step ends it.
 */
package com.galvovex.doctor.activity;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.cf.androidpickerlibrary.AddressPicker;
import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.ZZAppointmentBean;
import com.galvovex.doctor.bean.ZZAppointmentResultBean;
import com.galvovex.doctor.bean.ZZDoctorScheduleBean;
import com.galvovex.doctor.bean.ZZPatientInfoCommitBean;
import com.galvovex.doctor.bean.ZZScheduleDetailBean;
import com.galvovex.doctor.utils.DateTimeUtil;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 填写患者信息，预约
 */
public class ZZPatientInfoActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Message codes sent to mHandler. The two success codes carry the raw response under
     * "responseData", and the failure code carries the IOException text under "errorData".
     */
    private static final int MSG_RECORD_PATIENT_SUCCESS = 1001;
    private static final int MSG_REFERRAL_APPOINTMENT_SUCCESS = 1002;
    private static final int MSG_FAIL = 1003;

    private EditText mPatientNameEditText;
    private EditText mPatientIDEditText;
    private EditText mPatientPhoneEditText;
    private EditText mPastHistoryEditText;
    private EditText mPresentHistoryEditText;
    private EditText mDiagnoseHistoryEditText;
    private EditText mDrugsHistoryEditText;
    /**
     * Sex is typed as free text rather than picked. recordPatient turns it into a code before
     * validation.
     */
    private EditText mPatientSexEditText;

    private Button mSubmitButton;
    private LinearLayout mBackLayout;
    /**
     * Each switch shows or hides its matching history field. mHandler reads a history field only
     * while its switch is checked, so text left in a hidden field is never sent.
     */
    private Switch mPastHistorySwitch;
    private Switch mPresentHistorySwitch;
    private Switch mDiagnoseSwitch;
    private Switch mDrugsSwitch;
    /**
     * Holds the raw sex text only briefly. recordPatient overwrites it with "BS002" or "BS001", or
     * leaves it empty when nothing was entered.
     */
    private String mSex = "";
    /**
     * Read from the launching Intent and may be null. The appointment step runs only when it is
     * non-null, and it supplies the part-time number and the start and end times.
     */
    private ZZScheduleDetailBean.DataBean mScheduleDetailBean;
    /**
     * Also read from the launching Intent. Its id becomes the appointment's scheduleId.
     */
    private ZZDoctorScheduleBean.DataBean mDoctorScheduleBean;
    /**
     * Not typed into directly. It is filled by the AddressPicker callback in onClick, so it stays
     * as laid out until the user picks an address.
     */
    private TextView mPatientAddTextView;


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            finish();
        } else if (v.getId() == R.id.bth_submit) {
            recordPatient();

        } else if (v.getId() == R.id.tv_address) {
            // The picker result is stored as plain concatenation with no separators. A selection
            // of province "A", city "B" and district "C" is stored as "ABC", and that exact text
            // later becomes the request's address field.
            AddressPicker picker = new AddressPicker(this);
            picker.setAddressListener(new AddressPicker.OnAddressListener() {
                @Override
                public void onAddressSelected(String province, String city, String district) {
                    Log.e("lzh", province + city + district);
                    mPatientAddTextView.setText(province + city + district);

                }
            });

            picker.show();

        }
        // Runs after every click, whichever branch was taken. Any Throwable from the analytics
        // probe is swallowed so tracking can never break click handling.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {

        }
    }

    @Override
    protected void initView() {
        // Binds every view and registers the click targets. initData later dereferences the switch
        // fields, so this binding must happen before initData runs.
        mSubmitButton = findViewById(R.id.bth_submit);
        mSubmitButton.setOnClickListener(this);
        mBackLayout = findViewById(R.id.ll_back);
        mBackLayout.setOnClickListener(this);
        mPastHistorySwitch = findViewById(R.id.sw_past_history);
        mPresentHistorySwitch = findViewById(R.id.sw_present_history);
        mDiagnoseSwitch = findViewById(R.id.sw_diagnose);
        mDrugsSwitch = findViewById(R.id.sw_drugs);
        mPatientNameEditText = findViewById(R.id.et_patient_name);
        mPatientIDEditText = findViewById(R.id.et_patient_idcard);
        mPatientPhoneEditText = findViewById(R.id.et_phoneNum);
        mPatientAddTextView = findViewById(R.id.tv_address);
        mPatientAddTextView.setOnClickListener(this);
        mPastHistoryEditText = findViewById(R.id.et_past_history);
        mPresentHistoryEditText = findViewById(R.id.et_present_history);
        mDiagnoseHistoryEditText = findViewById(R.id.et_diagnose);
        mDrugsHistoryEditText = findViewById(R.id.et_drugs);
        mPatientSexEditText = findViewById(R.id.et_sex);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_zz_patient_info;
    }

    @Override
    protected void initData() {
        // Both extras come back null when the Intent lacks the key. Only mScheduleDetailBean is
        // checked for null before use.
        mScheduleDetailBean = (ZZScheduleDetailBean.DataBean) getIntent().getSerializableExtra("DoctorScheduleDetailBean");
        mDoctorScheduleBean = (ZZDoctorScheduleBean.DataBean) getIntent().getSerializableExtra("ZZDoctorScheduleBean");

        // The four listeners are identical apart from the field they toggle. GONE removes the
        // field from layout rather than just hiding it, and it does not clear its text.
        mPastHistorySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPastHistoryEditText.setVisibility(View.VISIBLE);
                } else {
                    mPastHistoryEditText.setVisibility(View.GONE);
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(buttonView, false);
                } catch (Throwable e) {

                }
            }
        });
        mPresentHistorySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mPresentHistoryEditText.setVisibility(View.VISIBLE);
                } else {
                    mPresentHistoryEditText.setVisibility(View.GONE);
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(buttonView, false);
                } catch (Throwable e) {

                }
            }
        });
        mDiagnoseSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mDiagnoseHistoryEditText.setVisibility(View.VISIBLE);
                } else {
                    mDiagnoseHistoryEditText.setVisibility(View.GONE);
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(buttonView, false);
                } catch (Throwable e) {

                }
            }
        });
        mDrugsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mDrugsHistoryEditText.setVisibility(View.VISIBLE);
                } else {
                    mDrugsHistoryEditText.setVisibility(View.GONE);
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(buttonView, false);
                } catch (Throwable e) {

                }
            }
        });
    }


    /**
     * Reads and checks the form on the UI thread and stops at the first failing check with a
     * toast, so at most one message appears per tap. Only when every check passes does it build
     * the commit bean and open the confirmation dialog; nothing is sent from here.
     */
    private void recordPatient() {

        String patientName = mPatientNameEditText.getText().toString();
        String address = mPatientAddTextView.getText().toString();
        String patientIDNumber = mPatientIDEditText.getText().toString();
        String phoneNumber = mPatientPhoneEditText.getText().toString();
        // The value sent as drugHistory comes from the drugs history field, and is empty while its
        // switch is off.
        String diagnose = mDrugsSwitch.isChecked() ? mDrugsHistoryEditText.getText().toString() : "";
        mSex = mPatientSexEditText.getText().toString();
        // Any non-empty entry is accepted. Exactly "女" becomes "BS002", and every other text, for
        // example "男" or "x", becomes "BS001". An empty entry stays empty and is rejected by the
        // sex check below.
        if (!TextUtils.isEmpty(mSex)) {
            if ("女".equals(mSex)) {
                mSex = "BS002";
            } else {
                mSex = "BS001";
            }
        }

        if (TextUtils.isEmpty(patientName)) {
            Toast.makeText(this, "请输入患者姓名", Toast.LENGTH_SHORT).show();
            return;
        }
        // Only the length is checked. A 15-character number or any 18-character string with
        // letters passes or fails purely on length, so "12345678901234567X" is accepted here.
        if (TextUtils.isEmpty(patientIDNumber) || patientIDNumber.length() != 18) {
            Toast.makeText(this, "请输入患者有效身份证号码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(phoneNumber)) {
            Toast.makeText(this, "请输入患者电话", Toast.LENGTH_SHORT).show();
            return;
        }

        if (TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请输入患者地址", Toast.LENGTH_SHORT).show();
            return;
        }

        // Because of the mapping above, this fails only when the sex field was left blank.
        if (TextUtils.isEmpty(mSex)) {
            Toast.makeText(this, "请选择患者性别", Toast.LENGTH_SHORT).show();
            return;
        }


        ZZPatientInfoCommitBean mZZPatientInfoCommitBean = new ZZPatientInfoCommitBean();
        mZZPatientInfoCommitBean.org_code = APPConst.ORG_CODE;
        mZZPatientInfoCommitBean.address = address;
        // The birth date is derived from the 18-character ID number by DateTimeUtil. It is also
        // what the confirmation dialog shows as the birth date.
        mZZPatientInfoCommitBean.birth = DateTimeUtil.getBirthdayFromIdCard(patientIDNumber);
        mZZPatientInfoCommitBean.drugHistory = diagnose;
        // The card type is fixed to "01" because only ID-card numbers are collected. The
        // confirmation dialog maps "01" to its ID-card label.
        mZZPatientInfoCommitBean.card_type = "01";  // 01  身份证
        mZZPatientInfoCommitBean.id_card = patientIDNumber;
        mZZPatientInfoCommitBean.patient_name = patientName;
        mZZPatientInfoCommitBean.mobile = phoneNumber;
        mZZPatientInfoCommitBean.sex = mSex;
        showSubmitConfirmDialog(mZZPatientInfoCommitBean);


    }

    /**
     * Shared by both requests. It is created when record creation starts and stays up through the
     * appointment call, and every terminal branch in mHandler dismisses it.
     */
    private ProgressDialog progressDialog;

    /**
     *  为患者建档
     */
    private void zzRecordPatient(final ZZPatientInfoCommitBean bean) {
        // Shows the progress dialog before building the request, so the user sees it even while
        // the JSON is being assembled. The base URL is picked by APPConst.isDebug, and the path is
        // the same for both builds.
        progressDialog = ProgressDialog.show(this, "", "预约中");
        String url_record_patient = "";
        if (APPConst.isDebug) {
            url_record_patient = APPConst.URL_TEST_ZZ + APPConst.URL_ZZ_PATIENT;
        } else {
            url_record_patient = APPConst.URL_PRODUCT_ZZ + APPConst.URL_ZZ_PATIENT;
        }
        Log.e("lzh", "url_record_patient==" + url_record_patient);
        // Uses the OkHttp client provided by TUICore rather than a new one, so any interceptors it
        // carries apply to this call.
        final OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // The JSON key for the organisation code is spelled "org_Code", which differs from the
            // bean field name; the server receives that spelling. The field names here must match
            // what the record endpoint expects.
            jsonObject.put("org_Code", bean.org_code).put("address", bean.address)
                    .put("birth", bean.birth).put("drugHistory", bean.drugHistory)
                    .put("card_type", bean.card_type).put("id_card", bean.id_card)
                    .put("patient_name", bean.patient_name)
                    .put("mobile", bean.mobile).put("sex", bean.sex);
        } catch (Exception e) {

        }

        String jsonData = jsonObject.toString();
        Log.e("lzh", "recordPatient入参=" + jsonData);
        RequestBody body = RequestBody.create(JSON, jsonData);
        final Request request = new Request.Builder().url(url_record_patient).post(body).build();
        Call call = okHttpClient.newCall(request);
        // enqueue returns at once and runs the callbacks on an OkHttp worker thread. That is why
        // results go through mHandler instead of touching views directly.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorData = e.toString();
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", errorData);
                message.setData(bundle);
                message.what = MSG_FAIL;
                mHandler.sendMessage(message);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so the string is captured here and passed on.
                // Parsing happens later on the handler's thread.
                String responseData = response.body().string();
                Log.e("lzh", "患者建档=success==" + responseData);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                message.setData(bundle);
                message.what = MSG_RECORD_PATIENT_SUCCESS;
                mHandler.sendMessage(message);

            }
        });
    }

    /**
     * Shows the key identity fields for the user to confirm before any network call. Cancel just
     * closes the dialog and keeps the form as filled, and OK starts the record request.
     */
    private void showSubmitConfirmDialog(final ZZPatientInfoCommitBean mZZPatientInfoCommitBean) {
        final BaseDialog mSubmitDialog = new BaseDialog(this, R.layout.dialog_inpatientinfo_confirm);
        mSubmitDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mSubmitDialog.show();
        TextView btnOk = mSubmitDialog.findViewById(R.id.btn_ok);
        TextView btnCancel = mSubmitDialog.findViewById(R.id.btn_cancel);

        TextView tvPatientName = mSubmitDialog.findViewById(R.id.tv_patient_name);
        TextView tvPatientIdType = mSubmitDialog.findViewById(R.id.tv_patient_id_type);
        TextView tvPatientIdcard = mSubmitDialog.findViewById(R.id.tv_patient_idcard);
        TextView tvPatientBirth = mSubmitDialog.findViewById(R.id.tv_patient_birth);

        tvPatientName.setText(mZZPatientInfoCommitBean.patient_name);
        // Only card type "01" gets a label; any other value shows an empty type line.
        if (!TextUtils.isEmpty(mZZPatientInfoCommitBean.card_type) && "01".equals(mZZPatientInfoCommitBean.card_type)) {
            tvPatientIdType.setText("居民身份证");
        } else {
            tvPatientIdType.setText("");
        }
        tvPatientIdcard.setText(mZZPatientInfoCommitBean.id_card);
        tvPatientBirth.setText(mZZPatientInfoCommitBean.birth);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSubmitDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {

                }
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started before dismissing, and the progress dialog it shows
                // replaces this one on screen.
                zzRecordPatient(mZZPatientInfoCommitBean);
                mSubmitDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     * Non-cancelable, so the back key cannot close it. The only way out is OK, which opens
     * ZZMainActivity and finishes this screen so returning does not land back on the filled form.
     */
    private void showAppointSuccessDialog() {
        final Dialog mAppointmentSuccessDialog = new BaseDialog(this, R.layout.dialog_fz_common);
        mAppointmentSuccessDialog.setCancelable(false);
        mAppointmentSuccessDialog.show();

        View view1 = mAppointmentSuccessDialog.findViewById(R.id.view1);
        view1.setVisibility(View.GONE);
        TextView tviContent = mAppointmentSuccessDialog.findViewById(R.id.tv_content);
        tviContent.setText("预约成功，短信通知将发送到指定手机号");
        TextView tviCancel = mAppointmentSuccessDialog.findViewById(R.id.tv_cancel);
        tviCancel.setVisibility(View.GONE);
        TextView tviConfirm = mAppointmentSuccessDialog.findViewById(R.id.tv_ok);
        tviConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAppointmentSuccessDialog.dismiss();
                Intent intent = new Intent(ZZPatientInfoActivity.this, ZZMainActivity.class);
                startActivity(intent);
                finish();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {

                }
            }
        });
    }

    /**
     *  转诊申请  注册
     */
    private void referralAppointment(ZZAppointmentBean bean) {
        // Second step of the chain, called only from mHandler after record creation succeeds. It
        // posts to the 8083 base URL for the current build, and its reply comes back as
        // MSG_REFERRAL_APPOINTMENT_SUCCESS or MSG_FAIL.
        String url_referral_appointment = "";
        if (APPConst.isDebug) {
            url_referral_appointment = APPConst.URL_TEST_ZZ_8083 + APPConst.URL_ZZ_REGISTER;
        } else {
            url_referral_appointment = APPConst.URL_PRODUCT_ZZ_8083 + APPConst.URL_ZZ_REGISTER;
        }
        Log.e("lzh", "url_referral_appointment==" + url_referral_appointment);
        final OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // applyOrgCode is taken from APPConst rather than from the bean. mHandler sets the
            // bean field to the same constant, so both agree.
            jsonObject.put("applyOrgCode", APPConst.ORG_CODE).put("userName", bean.userName)
                    .put("patientId", bean.patientId).put("scheduleId", bean.scheduleId)
                    .put("reserveChannel", bean.reserveChannel).put("parttimeno", bean.parttimeno)
                    .put("starttime", bean.starttime).put("endtime", bean.endtime)
                    .put("patientSource", bean.patientSource).put("diseaseHistory", bean.diseaseHistory)
                    .put("presIllHis", bean.presIllHis).put("treat", bean.treat)
                    .put("brief", bean.brief);
        } catch (Exception e) {

        }

        String jsonData = jsonObject.toString();
        Log.e("lzh", "referralAppointment入参=" + jsonData);
        RequestBody body = RequestBody.create(JSON, jsonData);
        final Request request = new Request.Builder().url(url_referral_appointment).post(body).build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorData = e.toString();
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", errorData);
                message.setData(bundle);
                message.what = MSG_FAIL;
                mHandler.sendMessage(message);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.e("lzh", "referralAppointment=success==" + responseData);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                message.setData(bundle);
                message.what = MSG_REFERRAL_APPOINTMENT_SUCCESS;
                mHandler.sendMessage(message);

            }
        });
    }

    /**
     * Created as a field initializer while the activity is constructed on the main thread, so it
     * binds to the main looper. Its message handling can therefore update views and show dialogs.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Calling super first runs the standard handleMessage path, which does nothing here.
            // The switch below then does the real work.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_RECORD_PATIENT_SUCCESS:
                    String responseData_one = msg.getData().getString("responseData");
                    try {
                        Gson mGson = new Gson();
                        // Parsed into a generic map whose values are read as String. A JSON value
                        // that is not a string fails that cast and falls into the catch below,
                        // which closes the progress dialog and shows a toast.
                        HashMap<String, String> myMap = mGson.fromJson(responseData_one, HashMap.class);
                        String recordPatientStatus = myMap.get("status");
                        String patientID = myMap.get("data");
                        // The appointment proceeds only when status is the string "1", data holds
                        // a non-empty patient id, and schedule details arrived with the Intent.
                        // Any other combination ends the chain with a toast built from the server
                        // message.
                        if ("1".equals(recordPatientStatus) && !TextUtils.isEmpty(patientID) && null != mScheduleDetailBean) {
                            String past_history = "";
                            String present_history = "";
                            String diagnose_history = "";
                            String drugs_history = "";
                            // Each history value is sent only when its switch is on; otherwise it
                            // is sent as an empty string.
                            if (mPastHistorySwitch.isChecked()) {
                                past_history = mPastHistoryEditText.getText().toString();
                            }
                            if (mPresentHistorySwitch.isChecked()) {
                                present_history = mPresentHistoryEditText.getText().toString();
                            }
                            if (mDiagnoseSwitch.isChecked()) {
                                diagnose_history = mDiagnoseHistoryEditText.getText().toString();
                            }
                            if (mDrugsSwitch.isChecked()) {
                                drugs_history = mDrugsHistoryEditText.getText().toString();
                            }
                            ZZAppointmentBean mZZAppointmentBean = new ZZAppointmentBean();
                            mZZAppointmentBean.userName = TUIChatService.getDoctorName();
                            mZZAppointmentBean.applyOrgCode = APPConst.ORG_CODE;
                            mZZAppointmentBean.patientSource = APPConst.ORG_CODE;
                            // reserveChannel is a fixed value, and patientSource reuses the
                            // organisation code.
                            mZZAppointmentBean.reserveChannel = "103";
                            mZZAppointmentBean.patientId = patientID;
                            // Field mapping to the server names: past history goes to
                            // diseaseHistory, present history to presIllHis, drugs to treat, and
                            // the diagnosis field to brief.
                            mZZAppointmentBean.diseaseHistory = past_history;
                            mZZAppointmentBean.presIllHis = present_history;
                            mZZAppointmentBean.treat = drugs_history;
                            mZZAppointmentBean.brief = diagnose_history;
                            mZZAppointmentBean.parttimeno = mScheduleDetailBean.parttimeno;
                            mZZAppointmentBean.starttime = mScheduleDetailBean.starttime;
                            mZZAppointmentBean.endtime = mScheduleDetailBean.endtime;
                            // The schedule id is converted to text by string concatenation. For an
                            // id of 42 it becomes "42".
                            mZZAppointmentBean.scheduleId = mDoctorScheduleBean.id + "";

                            // The progress dialog is deliberately left showing here. The referral
                            // reply or failure message is what dismisses it.
                            referralAppointment(mZZAppointmentBean);//转诊申请 预约
                        } else {
                            // Closes the progress dialog and clears the reference so the later
                            // null checks skip it.
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                                progressDialog = null;
                            }
                            String errorMsg = myMap.get("message");
                            Toast.makeText(ZZPatientInfoActivity.this, "患者建档失败" + errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        Log.e("lzh", "建档失败==" + e.toString());
                        Toast.makeText(ZZPatientInfoActivity.this, "患者建档失败", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case MSG_REFERRAL_APPOINTMENT_SUCCESS:
                    // The chain ends here whatever the result, so the progress dialog is closed
                    // before parsing.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    String responseData_two = msg.getData().getString("responseData");
                    try {
                        Gson mGson = new Gson();
                        ZZAppointmentResultBean mResultBean = mGson.fromJson(responseData_two, ZZAppointmentResultBean.class);
                        // Here status is read as a number through ZZAppointmentResultBean, unlike
                        // the string comparison in the record step. Success also needs non-null
                        // data.
                        if (mResultBean.status == 1 && null != mResultBean.data) {
                            showAppointSuccessDialog();
                        } else {
                            // The toast joins the server message with the data value directly. A
                            // null data value appears as the text "null".
                            Toast.makeText(ZZPatientInfoActivity.this, mResultBean.message + mResultBean.data, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("lzh", "预约失败==" + e.toString());
                        Toast.makeText(ZZPatientInfoActivity.this, "预约失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_FAIL:
                    // Shared by both requests' network failures, so the toast shows the raw
                    // exception text from either step.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    String errorData = msg.getData().getString("errorData");
                    Toast.makeText(ZZPatientInfoActivity.this, errorData, Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };


}
