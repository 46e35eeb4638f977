/*
 * Shows one prescription passed in the intent as a serialized CASignBean result under
 * "sign_prescibe_detail": medicines through SignMedicineAdapter, prescription id, diagnoses,
 * patient name, sex, age and creation time. The sign bar and title depend on is_self_sign. Signing
 * initializes the CA SDK for debug or release, asks BJCASDK to sign this one unique_id, and on
 * status "0" reports each returned id as self-signed through SignFragment.modifySignStatus, then
 * hides the sign bar. Refuse and back both just close the screen.
 */
package com.galvovex.doctor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;

import com.alibaba.fastjson.JSON;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.adapter.SignMedicineAdapter;
import com.galvovex.doctor.bean.CASignBean;
import com.galvovex.doctor.bean.CASignResultBean;
import com.galvovex.doctor.bean.ModifySignStatusBean;
import com.galvovex.doctor.fragment.MyFragment;
import com.galvovex.doctor.fragment.SignFragment;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @description 待签处方
 */

public class SignPrescribeDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLayout;
    private TextView mTitleTextView, mPatientNameTextView, mPatientInfoTextView, mPrescribeIDTextView, mTimeDateTextView, mDiagnoseTextView;
    private Button mRefuseButton, mSignButton;
    private ListView mMedicineListView;
    private SignMedicineAdapter mSignMedicineAdapter;
    private LinearLayout mSignLayout;
    /**
     * Set in initData and read by the sign click, so initData must run before signing, or the
     * signed list holds "".
     */
    private String unique_id = "";

    @Override
    protected void initView() {
        mRefuseButton = findViewById(R.id.btn_refuse);
        mSignButton = findViewById(R.id.btn_sign);
        mBackLayout = findViewById(R.id.ll_back);
        mPrescribeIDTextView = findViewById(R.id.tv_unique_id);
        mRefuseButton.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mSignButton.setOnClickListener(this);

        mTitleTextView = findViewById(R.id.tv_title);
        mPatientNameTextView = findViewById(R.id.tv_patient_name);
        mPatientInfoTextView = findViewById(R.id.tv_patient_info);
        mMedicineListView = findViewById(R.id.rl_medicine);
        mTimeDateTextView = findViewById(R.id.tv_time);
        mDiagnoseTextView = findViewById(R.id.tv_diagnose);
        mSignLayout = findViewById(R.id.ll_sign);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // The extra must be present; if it is null, the field reads that follow throw.
        CASignBean.DataBeanX.ResultBean data = (CASignBean.DataBeanX.ResultBean) intent.getSerializableExtra("sign_prescibe_detail");
        // A missing origin_data gives the adapter an empty list instead of failing.
        List<CASignBean.DataBeanX.ResultBean.OriginDataBean.PrescriptionDetailBean> prescription_detail = data.origin_data != null
                ? data.origin_data.prescription_detail
                : new ArrayList<CASignBean.DataBeanX.ResultBean.OriginDataBean.PrescriptionDetailBean>();
        unique_id = data.unique_id;
        mSignMedicineAdapter = new SignMedicineAdapter(this, prescription_detail);
        mMedicineListView.setAdapter(mSignMedicineAdapter);
        mPrescribeIDTextView.setText(data.prescription_id);
        // is_self_sign true means the prescription is already signed, so the sign bar is hidden
        // and the signed title is used.
        if (data.is_self_sign) {
            mSignLayout.setVisibility(View.GONE);
        } else {
            mSignLayout.setVisibility(View.VISIBLE);
        }

        String title = data.is_self_sign ? "已签详情" : "待签详情";
        mTitleTextView.setText(title);
        String diagnose = "";
        // Each level is null-checked, and every diagnosis name is followed by ";". For example,
        // diagnoses A and B give "A;B;", and none gives an empty string.
        if (data.origin_data != null && data.origin_data.case_history != null && data.origin_data.case_history.diagnosis_list != null) {
            for (int i = 0; i < data.origin_data.case_history.diagnosis_list.size(); i++) {
                diagnose += data.origin_data.case_history.diagnosis_list.get(i).diagnosis_name + ";";
            }
        }
        mDiagnoseTextView.setText(diagnose);
        mPatientNameTextView.setText(data.patient_name);
        // createdAt is read as epoch milliseconds by Date(long) and formatted in the device's
        // default time zone.
        long time = data.createdAt;
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        String date = format.format(new Date(time));

        // Sex names come from the TUIConfig basic config map under APPConst.CODE_SEX, keyed by the
        // sex value as text; for example, sex 1 looks up "1". A missing or empty name falls back
        // to the unknown label, and the line then joins sex, age with its suffix, and the date.
        Map<String, String> sexMap = (Map<String, String>) TUIConfig.getBasicConfigMap().get(APPConst.CODE_SEX);
        String sexName = sexMap.get(data.sex + "");
        String patientInfo;
        if (TextUtils.isEmpty(sexName)) {
            patientInfo = "未知";
        } else {
            patientInfo = sexName;
        }
        patientInfo = patientInfo + " " + data.age + "岁 " + date;
        mPatientInfoTextView.setText(patientInfo);

        mTimeDateTextView.setText(date);

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ll_back) {
            finish();
        } else if (v.getId() == R.id.btn_refuse) {
            // Refuse only closes the screen, the same as back.
            finish();
        } else if (v.getId() == R.id.btn_sign) {
            // The sign request carries just this prescription's id.
            final List<String> list = new ArrayList<>();
            list.add(unique_id);
            // The client id comes from TUIChatService.sp under "ywx_clienID", or "" if none was
            // stored.
            String ywx_clienID = TUIChatService.sp.getString("ywx_clienID", "");
            // The SDK is initialized right before signing, with "0" in debug builds and "1"
            // otherwise.
            if (APPConst.isDebug) {
                MyFragment.initCASDK("0");
            } else {
                MyFragment.initCASDK("1");
            }
            BJCASDK.getInstance().sign(this, ywx_clienID, list, new YWXListener() {
                @Override
                public void callback(String result) {
                    Log.e("lzh", "单个签名结果"+result);
                    // An empty result is ignored entirely, with no toast.
                    if (!TextUtils.isEmpty(result)) {
                        try {
                            CASignResultBean signResultBean = new Gson().fromJson(result, CASignResultBean.class);
                            // Only status "0" counts as success. Every id in uniqueIds becomes one
                            // entry with is_self_sign true, the entries are wrapped with
                            // APPConst.ORG_CODE, serialized with fastjson and sent through
                            // SignFragment.
                            if ("0".equals(signResultBean.status)) {
                                ModifySignStatusBean modifySignStatusBean = new ModifySignStatusBean();
                                modifySignStatusBean.org_code = APPConst.ORG_CODE;
                                List<ModifySignStatusBean.CaPrescriptionInfoBean> caPrescriptionInfoBeans = new ArrayList<>();
                                for (int i = 0; i < signResultBean.uniqueIds.size(); i++) {
                                    ModifySignStatusBean.CaPrescriptionInfoBean caPrescriptionInfoBean = new ModifySignStatusBean.CaPrescriptionInfoBean();
                                    caPrescriptionInfoBean.is_self_sign = true;
                                    caPrescriptionInfoBean.unique_id = signResultBean.uniqueIds.get(i);
                                    caPrescriptionInfoBeans.add(caPrescriptionInfoBean);
                                }
                                modifySignStatusBean.ca_prescription_info = caPrescriptionInfoBeans;
                                String modifyJSON = JSON.toJSONString(modifySignStatusBean);
                                SignFragment.modifySignStatus(SignPrescribeDetailActivity.this, modifyJSON);

                                mSignLayout.setVisibility(View.GONE);

                            }
                            // The SDK message is shown on success and failure alike.
                            Toast.makeText(SignPrescribeDetailActivity.this, signResultBean.message, Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            // Any parse or processing error ends here and shows the exception text
                            // instead of crashing.
                            Toast.makeText(SignPrescribeDetailActivity.this, "Exception=" + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        }

        // Tracked after every click, whichever branch ran.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable throwable) {
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_layout_sign_prescribe_detail;
    }
}
