/*
 * Runs a doctor's form for writing a case history and prescribing medicines for a consultation,
 * either as a new prescription or as a change to an existing one. initView binds the widgets.
 * initData then fills them from shared state in TUIChatService (order detail, chosen diagnoses,
 * chosen medicines), from a template passed in the intent, or from a PrescribeDetailBean when
 * editing. Submitting goes through getPrescribeData or getModifyPrescribeData, which validate the
 * form, set isSubmitAble and build the request bean that doPrescription posts or modifyPrescribe
 * puts as JSON. Signing uses the BJCASDK stamp image plus a static auto-sign check whose results
 * come back through the static mHandler, so initData must set the static mContext and mClientId
 * before any of that runs. Leaving through the back button or onDestroy clears the shared lists so
 * the next form starts empty.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.values.EnvType;

import com.alibaba.fastjson.JSON;
import com.analysys.AnalysysAgent;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.duma.ld.mylibrary.SwitchView;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.AutoSignInfoBean;
import com.tencent.qcloud.tuikit.tuichat.bean.DiagnoseDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.ModifyPrescriptionBean;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.PrescribeDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.SubmitPrescribeDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.TemplateDetailBean;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.DiagnoseAdapter;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.PrescribeMedicineAdapter;
import com.tencent.qcloud.tuikit.tuichat.searchlist.MedicineDetailBean;
import com.tencent.qcloud.tuikit.tuichat.util.TimeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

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
 * 问诊单
 */
public class PrescriptionActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "PrescriptionActivity";
    /**
     * Static so that the static openSignAuto and mHandler can reach the current activity. initData
     * assigns it on every run, and openSignAuto and mHandler cast it to Activity, so neither may
     * run before initData.
     */
    private static Context mContext;
    /**
     * Diagnoses shown in the diagnosis list and sent with either request. initData replaces it
     * with the list kept in TUIChatService, which may be null. The edit path replaces it with the
     * server's diagnoses.
     */
    private List<DiagnoseDetailBean> diagnoseList = new ArrayList<>();
    /**
     * Adapter of the western medicine list. It stays null until a non-empty medicine list has been
     * shown, which is why the show-all click checks it first.
     */
    private PrescribeMedicineAdapter mWesternAdapter;
    private EditText mComplaintsEditText;
    private EditText mPresentHistoryEditText;
    private EditText mPastHistoryEditText;
    private EditText mAllergyHistoryEditText;
    private EditText mNovelHistoryEditText;
    private EditText mPestisHistoryEditText;
    private EditText mDoctorAdviceEditText;
    private EditText mDoctorOpinionEditText;
    private TemplateDetailBean mTemplateDetailBean;
    /**
     * Medicines chosen for this form. In new mode it comes from TUIChatService or is rebuilt from
     * a template. In edit mode it holds the same bean objects as mModifyMedicineList and is stored
     * back into TUIChatService for getModifyPrescribeData to read.
     */
    private List<MedicineDetailBean.DataBean.ResultBean> mWesternMedicineList = new ArrayList<>();
    private List<MedicineDetailBean.DataBean.ResultBean> mTraditionalMedicineList = new ArrayList<>();
    /**
     * Replaced by TUIChatService.getOrderDetailBean() in initData. Its doctor and inquiry data
     * prefill the form, and its data._id becomes the consultation_id of a new prescription.
     */
    private OrderDetailBean mOrderDetailBean = new OrderDetailBean();
    /**
     * Client id for the BJCASDK personal signature calls. initData reads it from shared
     * preferences, and it is passed to signAutoInfo and signForSignAuto.
     */
    private static String mClientId;
    private ImageView mSignImageView;
    private SwipeMenuCreator creator;
    /**
     * Base64 text of the doctor's stamp image as returned by BJCASDK. An empty value blocks both
     * submissions and the signature click. A non-empty one is sent as ca_image.
     */
    private String stampPic;
    private LinearLayout mNewLayout;
    private LinearLayout mSignLayout;
    private RelativeLayout mSelectDiagnoseLayout;
    private LinearLayout mBackLayout;
    private TextView mWesternDesTextView;
    private TextView mTraditionalTextView;
    private SwipeMenuListView mDiagnoseListView;
    private LinearLayout mAddDiagnoseLayout;
    private TextView mDiagnoseTextView;
    private LinearLayout mWesternLayout;
    private LinearLayout mTraditionalLayout;
    private RadioGroup mMedicineFromOutRG;
    private RadioButton mHospitalRB;
    private RadioButton mOutRB;
    //外带药品
    private boolean is_medicine_from_out = false;
    //是否开药
    private boolean is_open_medicine = true;
    /**
     * Message codes for mHandler. MSG_AUTO_SIGN_ALREADY means auto signing is on and its end time
     * is still valid. MSG_IS_OUT_OF_TIME means it has expired or the status query did not return
     * status "0".
     */
    private static final int MSG_AUTO_SIGN_ALREADY = 1002;
    private static final int MSG_IS_OUT_OF_TIME = 1001;
    private SwipeMenuListView mWesternSwipeListView;
    private SwipeMenuListView mTraditionalSwipeListView;
    private ProgressDialog progressDialog;
    private TextView mDoctorNameTextView;
    private ImageView mForwardImageView;
    private LinearLayout mNewDiagnoseLayout;
    private Switch mSwitchMedicine;
    private LinearLayout mMedicineLayout;
    private TextView mShowAllTextView;
    private Button mSaveTemplateButton;
    private LinearLayout mTemplateLayout;
    private TextView mTitleTextView;
    private Button mCommitButton;
    private Button mModifyButton;
    private SwitchView mDiagnoseSwitchView;
    /**
     * Existing prescription passed as the "prescribe_detail_data" extra. When present, initData
     * fills the form from it instead of from the order detail.
     */
    private PrescribeDetailBean mPrescribeDetailBean;
    /**
     * Copied from TUIChatService in initData. True hides the new-prescription buttons, shows the
     * modify button and stops medicine rows from opening the edit screen.
     */
    private boolean isFromPrescribeDetail = false;
    /**
     * Medicines of the prescription being edited, flattened from all of its prescriptions.
     * getModifyPrescribeData compares their _id values with the current selection to find rows the
     * doctor removed.
     */
    private List<MedicineDetailBean.DataBean.ResultBean> mModifyMedicineList = new ArrayList<>();
    /**
     * Result of the last validation run by getPrescribeData or getModifyPrescribeData. onClick and
     * the dialog read it right after calling one of them, so each run resets it before checking
     * anything.
     */
    private boolean isSubmitAble = false;
    /**
     * Read from TUIChatService. True sets the case-only title, forces the medicine switch on and
     * disables it, and after a successful post opens WriteCaseSuccessActivity instead of only
     * closing.
     */
    private boolean isOnlyWriteCase = false;

    /**
     * Supplies the layout resource that holds every view looked up in initView.
     */
    @Override
    protected int initLayout() {
        return R.layout.activity_fz_prescribe;
    }


    /**
     * Only looks up views and attaches listeners. Nothing here reads the intent or shared data, so
     * initData can run again on a new intent without redoing this work.
     */
    @Override
    protected void initView() {
        TUIChatService.getOrderDetailBean();

        mTitleTextView = (TextView) findViewById(R.id.tv_prescribe_title);
        mShowAllTextView = findViewById(R.id.tv_show_all);
        mShowAllTextView.setOnClickListener(this);
        mMedicineLayout = findViewById(R.id.ll_medicine);
        mSwitchMedicine = findViewById(R.id.switch_medicine);
        mSwitchMedicine.setThumbDrawable(getResources().getDrawable(R.drawable.switch_prescription_thumb));
        // First listener on the medicine switch. Checked means no medicines are prescribed: the
        // medicine section is hidden and is_open_medicine becomes false. initData later installs
        // its own listener, which replaces this one.
        mSwitchMedicine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                mSwitchMedicine.setSwitchTextAppearance(PrescriptionActivity.this, b ? R.style.switchStyleCheck : R.style.switchStyleDefault);
                if (b) {
                    mMedicineLayout.setVisibility(View.GONE);
                    is_open_medicine = false;
                } else {
                    mMedicineLayout.setVisibility(View.VISIBLE);
                    is_open_medicine = true;
                }
                // Analytics tracking errors are swallowed so a failing probe can never break the
                // click itself. The same pattern closes every listener in this class.
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(compoundButton, false);
                } catch (Throwable t) {
                }
            }
        });
        mNewLayout = (LinearLayout) findViewById(R.id.ll_new_layout);
        mModifyButton = findViewById(R.id.btn_modify_prescribe);
        mModifyButton.setOnClickListener(this);
        mMedicineFromOutRG = (RadioGroup) findViewById(R.id.is_from_out_rg);
        mHospitalRB = (RadioButton) findViewById(R.id.rb_yygy);
        mOutRB = (RadioButton) findViewById(R.id.rb_wpcf);
        // Syncs the flag with whichever radio button the layout starts checked, since the listener
        // below only fires on later changes.
        if (mHospitalRB.isChecked()) {
            is_medicine_from_out = false;
        } else if (mOutRB.isChecked()) {
            is_medicine_from_out = true;
        }
        // Keeps is_medicine_from_out in step with the radio group. An id other than the two known
        // buttons leaves the flag unchanged. The flag is sent as is_medicine_from_out in a new
        // prescription only.
        mMedicineFromOutRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                if (id == R.id.rb_yygy) {
                    is_medicine_from_out = false;
                } else if (id == R.id.rb_wpcf) {
                    is_medicine_from_out = true;
                }
                try {
                    ASMProbeHelp.getInstance().trackRadioGroup(radioGroup, id, false);
                } catch (Throwable t) {
                }
            }
        });
        mSaveTemplateButton = findViewById(R.id.btn_save_template);
        mSaveTemplateButton.setOnClickListener(this);
        //我的模板
        mTemplateLayout = findViewById(R.id.ll_my_templet);
        mTemplateLayout.setOnClickListener(this);
        mDoctorNameTextView = (TextView) findViewById(R.id.tv_doctor_name);

        mComplaintsEditText = (EditText) findViewById(R.id.et_complaints);
        mPresentHistoryEditText = (EditText) findViewById(R.id.et_present_history);
        mPastHistoryEditText = (EditText) findViewById(R.id.et_past_history);
        mAllergyHistoryEditText = (EditText) findViewById(R.id.et_allergy_history);
        mNovelHistoryEditText = (EditText) findViewById(R.id.et_novel_history);
        mPestisHistoryEditText = (EditText) findViewById(R.id.et_pestis_history);
        mDoctorAdviceEditText = (EditText) findViewById(R.id.et_doctor_advice);
        mDoctorOpinionEditText = (EditText) findViewById(R.id.et_doctor_opinion);
        mCommitButton = findViewById(R.id.btn_commit);
        mCommitButton.setOnClickListener(this);

        mDiagnoseSwitchView = (SwitchView) findViewById(R.id.switch_diagnose);
        mForwardImageView = (ImageView) findViewById(R.id.image_forward);
        mNewDiagnoseLayout = (LinearLayout) findViewById(R.id.ll_new_diagnose);
        mDiagnoseTextView = (TextView) findViewById(R.id.tv_diagnose);
        mWesternSwipeListView = (SwipeMenuListView) findViewById(R.id.swipe_list_western);
        mTraditionalSwipeListView = (SwipeMenuListView) findViewById(R.id.swipe_list_traditional);
        mWesternDesTextView = (TextView) findViewById(R.id.tv_western_des);
        mTraditionalTextView = (TextView) findViewById(R.id.tv_traditional_des);

        mWesternLayout = (LinearLayout) findViewById(R.id.ll_western);
        mTraditionalLayout = (LinearLayout) findViewById(R.id.ll_traditional);

        mBackLayout = (LinearLayout) findViewById(R.id.image_back);
        mAddDiagnoseLayout = (LinearLayout) findViewById(R.id.ll_add_diagnose);
        mSelectDiagnoseLayout = (RelativeLayout) findViewById(R.id.rl_select_diagnose);

        mBackLayout.setOnClickListener(this);
        mAddDiagnoseLayout.setOnClickListener(this);
        mSelectDiagnoseLayout.setOnClickListener(this);

        //设置医生签章
        mSignLayout = (LinearLayout) findViewById(R.id.ll_sign_layout);
        // The sign area works as a pair: mSignLayout is the tap-to-sign prompt and mSignImageView
        // shows the decoded stamp. The signature click and the edit path switch between them, and
        // getModifyPrescribeData checks which one is visible.
        mSignImageView = (ImageView) findViewById(R.id.image_sign_name);
        mSignLayout.setOnClickListener(this);

        //西药
        mWesternLayout.setOnClickListener(this);
        //中草药
        mTraditionalLayout.setOnClickListener(this);

        //list
        mDiagnoseListView = (SwipeMenuListView) findViewById(R.id.swipe_list_diagnose);

    }

    /**
     * When the running activity receives a new intent, setIntent makes getIntent() inside initData
     * read the new extras, such as template_data or prescribe_detail_data, and initData then
     * refills the form. Fields already filled survive in new mode because the order prefill only
     * writes empty fields.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initData();
    }

    /**
     * Fills the form in a fixed order: CA environment, title, medicine switch and intent extras
     * first. Then one of two paths runs: the edit path when a PrescribeDetailBean was passed,
     * otherwise the order detail and template path, followed by rebuilding the diagnosis and
     * medicine lists.
     */
    @Override
    protected void initData() {
        mContext = this;
        // Debug builds pass "0", which initCASDK maps to the integrate environment. Release builds
        // pass "1" and get the public environment.
        if(APPConst.isDebug){
            initCASDK("0");
        }else{
            initCASDK("1");
        }
        isOnlyWriteCase = TUIChatService.getIsOnlyWriteCase();
        Log.e(TAG, "isOnlyWriteCase==" + isOnlyWriteCase);
        if (isOnlyWriteCase) {
            mTitleTextView.setText("写病历");
        } else {
            mTitleTextView.setText("开处方");
        }
        
        // && binds tighter than ||, so this reads (release build and ORG_CODE equal to
        // ORG_CODE_BDGJ) or isOnlyWriteCase. Either way the switch is forced on and disabled, so
        // no medicine can be prescribed. Because setChecked runs before the listener below is
        // installed, a state change here still reaches the initView listener, which hides the
        // medicine section and updates is_open_medicine.
        if (!APPConst.isDebug && APPConst.ORG_CODE.equals(APPConst.ORG_CODE_BDGJ) || isOnlyWriteCase) {
            Log.e(TAG, "国际医院正式环境或写病历=不可开药=");
            mSwitchMedicine.setChecked(true);
            mSwitchMedicine.setEnabled(false);
        } else {
            Log.e(TAG, "其他可以开药==");
            mSwitchMedicine.setChecked(false);
            mSwitchMedicine.setEnabled(true);
        }
        // Replaces the initView listener. Unchecking the switch shows a toast and checks it again.
        // Every callback then syncs is_open_medicine and the medicine layout visibility with the
        // switch.
        mSwitchMedicine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                Log.e(TAG, "是否可以开药=onCheckedChanged==" + b);
                if (!compoundButton.isChecked()) {
                    Toast.makeText(PrescriptionActivity.this, "请在IIH开处方 ", Toast.LENGTH_SHORT).show();
                    compoundButton.setChecked(true);
                }
                mMedicineLayout.setVisibility(compoundButton.isChecked() ? View.GONE : View.VISIBLE);
                is_open_medicine = !compoundButton.isChecked();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(compoundButton, false);
                } catch (Throwable t) {
                }
            }
        });
        //安全云祝个人签名使用
        mClientId = TUIChatService.sp.getString("ywx_clienID", "");
        // The field starts non-null but is later reassigned from TUIChatService, which can hand
        // back null.
        if (mWesternMedicineList == null) {
            mWesternMedicineList = new ArrayList<>();
        }
        // A template extra is optional. When it is null, the form keeps the order-derived values
        // and takes its medicines from TUIChatService.
        mTemplateDetailBean = (TemplateDetailBean) getIntent().getSerializableExtra("template_data");
        // Edit mode is decided from shared TUIChatService state, not from whether
        // prescribe_detail_data is in this intent.
        if (TUIChatService.getIsFromModifyPrescribeDetail()) {
            isFromPrescribeDetail = true;
        } else {
            isFromPrescribeDetail = false;
        }
        Log.e(TAG, "isFromPrescribeDetail==" + isFromPrescribeDetail);
        // Exactly one of the two action areas is visible: the new-prescription buttons (commit,
        // save template) or the modify button.
        if (isFromPrescribeDetail) {
            mNewLayout.setVisibility(View.GONE);
            mModifyButton.setVisibility(View.VISIBLE);
        } else {
            mNewLayout.setVisibility(View.VISIBLE);
            mModifyButton.setVisibility(View.GONE);
        }

        mPrescribeDetailBean = (PrescribeDetailBean) getIntent().getSerializableExtra("prescribe_detail_data");
        // 药物可左滑删除创建
        creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#EE0A24")));
                // set item width
                deleteItem.setWidth(100);
                // set item title
                deleteItem.setTitle("删除");
                // set item title font color
                deleteItem.setTitleColor(Color.parseColor("#ffffff"));
                // set item title fontsize
                deleteItem.setTitleSize(12);
                menu.addMenuItem(deleteItem);
            }
        };

        // Read once per initData run. The signature click decodes this same string into the
        // displayed image, and both submissions send it as ca_image.
        stampPic = BJCASDK.getInstance().getStampPic(PrescriptionActivity.this);
        mOrderDetailBean = TUIChatService.getOrderDetailBean();
        mDoctorNameTextView = (TextView) findViewById(R.id.tv_doctor_name);

        // Edit path. The case id and consultation id are stored in TUIChatService because
        // getModifyPrescribeData reads them from there, not from this bean.
        if (mPrescribeDetailBean != null) {
            TUIChatService.setIsFromModifyPrescribeDetail(true);
            TUIChatService.setCaseId(mPrescribeDetailBean.data.case_history._id);
            TUIChatService.setConsultationId(mPrescribeDetailBean.data.consultation_id);
            setModifyPrescribeDetailData(mPrescribeDetailBean);
        } else {
            // The doctor's name is shown only when order detail data is loaded. In edit mode it
            // comes from the prescription bean instead.
            if (mOrderDetailBean != null && mOrderDetailBean.data != null) {
                mDoctorNameTextView.setText(mOrderDetailBean.data.doctor_info.name);
            }
            // New path. Only empty fields are prefilled, so text typed before a new intent
            // survives. Missing inquiry values are shown as "无", so the required present and past
            // history checks pass even when the patient gave none.
            if (mOrderDetailBean != null && mOrderDetailBean.data != null) {
                String complaints = mComplaintsEditText.getText().toString().trim();
                if (TextUtils.isEmpty(complaints)) {
                    mComplaintsEditText.setText(mOrderDetailBean.data.content);

                }
                // Without an inquiry sheet the present, past and allergy fields are left as they
                // are.
                if (mOrderDetailBean.data.inquiry_sheet != null) {
                    String presentHistory = mPresentHistoryEditText.getText().toString().trim();
                    if (TextUtils.isEmpty(presentHistory)) {
                        String history = mOrderDetailBean.data.inquiry_sheet.present_history;
                        if (TextUtils.isEmpty(history)) {
                            history = "无";
                        }
                        mPresentHistoryEditText.setText(history);
                    }
                    if (TextUtils.isEmpty(mPastHistoryEditText.getText().toString().trim())) {
                        String previous_history = mOrderDetailBean.data.inquiry_sheet.previous_history;
                        if (TextUtils.isEmpty(previous_history)) {
                            previous_history = "无";
                        }
                        mPastHistoryEditText.setText(previous_history);
                    }
                    if (TextUtils.isEmpty(mAllergyHistoryEditText.getText().toString().trim())) {
                        String allergy_history = mOrderDetailBean.data.inquiry_sheet.allergy_history;
                        if (TextUtils.isEmpty(allergy_history)) {
                            allergy_history = "无";
                        }
                        mAllergyHistoryEditText.setText(allergy_history);
                    }
                }
            }
            // A template writes advice and opinion unconditionally, but history fields only when
            // its value is non-empty, so order-derived text stays where the template has gaps. Its
            // diagnoses go into TUIChatService and are read back below into diagnoseList, not set
            // directly.
            if (mTemplateDetailBean != null) {
                mDoctorAdviceEditText.setText(mTemplateDetailBean.data.case_history.advice);
                mDoctorOpinionEditText.setText(mTemplateDetailBean.data.case_history.deal_opinion);
                //处方诊断
                TemplateDetailBean.DataBean.CaseHistoryBean mCaseHistoryBean
                        = new TemplateDetailBean.DataBean.CaseHistoryBean();
                mCaseHistoryBean = mTemplateDetailBean.data.case_history;
                //模板中诊断
                List<TemplateDetailBean.DataBean.CaseHistoryBean.DiagnosisListBean> mDiagnosisListBeanList
                        = mTemplateDetailBean.data.case_history.diagnosis_list;
                // A null or empty template diagnosis list leaves the diagnoses already in
                // TUIChatService untouched.
                if (mDiagnosisListBeanList != null) {
                    int diagnosisSize = mDiagnosisListBeanList.size();
                    if (diagnosisSize > 0) {
                        List<DiagnoseDetailBean> mDiagnoseList = new ArrayList<>();
                        for (int i = 0; i < diagnosisSize; i++) {
                            DiagnoseDetailBean diagnoseDetailBean = new DiagnoseDetailBean();
                            diagnoseDetailBean.diagnosis_type
                                    = mDiagnosisListBeanList.get(i).diagnosis_type;
                            diagnoseDetailBean.diagnosis_id
                                    = mDiagnosisListBeanList.get(i).diagnosis_id;
                            diagnoseDetailBean.diagnosis_code
                                    = mDiagnosisListBeanList.get(i).diagnosis_code;
                            diagnoseDetailBean.mDiagnoseName
                                    = mDiagnosisListBeanList.get(i).diagnosis_name;
                            mDiagnoseList.add(diagnoseDetailBean);
                        }
                        TUIChatService.setSearchDiagnoseList(mDiagnoseList);
                    }

                }
                if (!TextUtils.isEmpty(mCaseHistoryBean.complaints)) {
                    mComplaintsEditText.setText(mCaseHistoryBean.complaints);
                }
                if (!TextUtils.isEmpty(mCaseHistoryBean.present_history)) {
                    mPresentHistoryEditText.setText(mCaseHistoryBean.present_history);
                }
                if (!TextUtils.isEmpty(mCaseHistoryBean.past_history)) {
                    mPastHistoryEditText.setText(mCaseHistoryBean.past_history);
                }
                if (!TextUtils.isEmpty(mCaseHistoryBean.allergy_history)) {
                    mAllergyHistoryEditText.setText(mCaseHistoryBean.allergy_history);
                }
                if (!TextUtils.isEmpty(mCaseHistoryBean.novel_epidemic_history)) {
                    mNovelHistoryEditText.setText(mCaseHistoryBean.novel_epidemic_history);
                }
                if (!TextUtils.isEmpty(mCaseHistoryBean.pestis_epidemic_history)) {
                    mPestisHistoryEditText.setText(mCaseHistoryBean.pestis_epidemic_history);
                }
                //prescription_detail
                List<TemplateDetailBean.DataBean.PrescriptionDetailBean> prescribeList
                        = mTemplateDetailBean.data.prescription_detail;
                int prescribeSize = mTemplateDetailBean.data.prescription_detail.size();
                // Template medicines replace whatever was chosen before rather than being added to
                // it.
                if (mWesternMedicineList != null) {
                    mWesternMedicineList.clear();
                }
                for (int i = 0; i < prescribeSize; i++) {
                    MedicineDetailBean.DataBean.ResultBean resultBean
                            = new MedicineDetailBean.DataBean.ResultBean();
                    TemplateDetailBean.DataBean.PrescriptionDetailBean mPrescriptionDetailBean
                            = prescribeList.get(i);
                    resultBean.specification = mPrescriptionDetailBean.medicine_specification;
                    resultBean.price_id = mPrescriptionDetailBean.price_id;
                    // The template price is text. It is parsed only when non-empty; otherwise the
                    // bean keeps its default price.
                    if (mPrescriptionDetailBean.price != null
                            && !TextUtils.isEmpty(mPrescriptionDetailBean.price)) {
                        resultBean.price = Double.parseDouble(mPrescriptionDetailBean.price);
                    }
                    resultBean.medicine_name = mPrescriptionDetailBean.medicine_name;
                    resultBean.is_can_delivery = mPrescriptionDetailBean.is_can_delivery;
                    resultBean.is_doctor_sign = mPrescriptionDetailBean.is_doctor_sign;
                    //用法
                    resultBean.frequency_name = mPrescriptionDetailBean.frequency_name;
                    resultBean.frequency_code = mPrescriptionDetailBean.frequency_code;
                    resultBean.advice = mPrescriptionDetailBean.advice;
                    //每次数量
                    resultBean.unit_amount = "" + mPrescriptionDetailBean.unit_amount;
                    resultBean.unit_name = mPrescriptionDetailBean.unit_name;
                    resultBean.dose_package_conversion_rate = mPrescriptionDetailBean.dose_package_conversion_rate;
                    //methods
                    resultBean.medicine_channel_code = mPrescriptionDetailBean.medicine_channel_code;
                    resultBean.medicine_channel_name = mPrescriptionDetailBean.medicine_channel_name;
                    //days
                    resultBean.use_medicine_day = "" + mPrescriptionDetailBean.use_medicine_day;
                    //剂量单位
                    resultBean.dose_unit_name = mPrescriptionDetailBean.dose_unit_name;
                    resultBean.dose_unit_code = mPrescriptionDetailBean.dose_unit_code;
                    //盒
                    resultBean.total_unit_code = mPrescriptionDetailBean.total_unit_code;
                    resultBean.total_unit_name = mPrescriptionDetailBean.total_unit_name;
                    //药品用量
                    resultBean.dose = "" + mPrescriptionDetailBean.dose;
                    resultBean.medicine_id = mPrescriptionDetailBean.medicine_id;
                    resultBean.medicine_class = mPrescriptionDetailBean.medicine_class;
                    resultBean.medicine_code = mPrescriptionDetailBean.medicine_code;
                    //最小单位
                    resultBean.min_unit = mPrescriptionDetailBean.min_unit;
                    //装量
                    resultBean.package_amount = "" + mPrescriptionDetailBean.package_amount;
                    //瓶
                    resultBean.package_unit_name = mPrescriptionDetailBean.package_unit_name;
                    resultBean.package_unit_code = mPrescriptionDetailBean.package_unit_code;

                    //医嘱
                    resultBean.mDoctorAdvice = mPrescriptionDetailBean.advice;
                    // String concatenation turns the numeric template values into the text form
                    // the medicine bean stores. The usage line is built the same way: amount 2,
                    // frequency name F, channel name C and 3 days give "一次2 F C 3".
                    resultBean.mMedicineCount = "" + mPrescriptionDetailBean.medicine_amount;
                    //用法
                    resultBean.mTakeDescription = "一次" + mPrescriptionDetailBean.medicine_amount +
                            " " + mPrescriptionDetailBean.frequency_name
                            + " " + mPrescriptionDetailBean.medicine_channel_name
                            + " " + mPrescriptionDetailBean.use_medicine_day;
                    mWesternMedicineList.add(resultBean);
                }
            } else {
                //点击每个药品时设置
                mWesternMedicineList = TUIChatService.getWesternMedicineList();
            }
            //重新点开，页面设置诊断与开的药数据
            diagnoseList = TUIChatService.getSearchDiagnoseList();
            // Without a template, the medicine list was taken from TUIChatService just above and
            // may be null or empty. The diagnosis list and its listeners are built only when at
            // least one diagnosis exists; with none, the list view keeps whatever adapter it had
            // before.
            if (diagnoseList != null && diagnoseList.size() > 0) {
                DiagnoseAdapter adapter = new DiagnoseAdapter(this, diagnoseList);
                mDiagnoseListView.setAdapter(adapter);
                mDiagnoseListView.setMenuCreator(creator);
                // The list sits inside a scrolling parent, so its height is set to the sum of its
                // rows. This must be repeated whenever rows are added or removed.
                setListViewHeightBasedOnChildren(mDiagnoseListView);
                // While a row is being swiped, the parent is told not to intercept touches, so the
                // horizontal swipe is not taken over as a vertical scroll. The hold is released
                // when the swipe ends.
                mDiagnoseListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
                    @Override
                    public void onSwipeStart(int position) {
                        // swipe start
                        mDiagnoseListView.getParent().requestDisallowInterceptTouchEvent(true);//禁止ScrollView拦截CListView事件
                    }

                    @Override
                    public void onSwipeEnd(int position) {
                        // swipe end
                        mDiagnoseListView.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                });
                // Deletes the swiped diagnosis through the adapter and shrinks the list height to
                // match. Returning false lets SwipeMenuListView close the menu after the click.
                mDiagnoseListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                        adapter.remove(position);
                        adapter.notifyDataSetChanged();
                        setListViewHeightBasedOnChildren(mDiagnoseListView);
                        return false;
                    }
                });
            }
            //西药中药判断
            if (mWesternMedicineList != null && mWesternMedicineList.size() > 0) {
                //西药list
                mWesternAdapter = new PrescribeMedicineAdapter(R.color.bg_gray1,
                        PrescriptionActivity.this, mWesternMedicineList, 0);
                // Only a non-empty medicine list gets an adapter here. The show-all click and the
                // delete handlers rely on mWesternAdapter being the adapter of this list view.
                mWesternSwipeListView.setAdapter(mWesternAdapter);
                mWesternSwipeListView.setDividerHeight(0);
                mWesternSwipeListView.setMenuCreator(creator);
                setListViewHeightBasedOnChildren(mWesternSwipeListView);
                mWesternSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // In edit mode, tapping a medicine row does nothing beyond tracking.
                        // Otherwise the row's bean and its position go to MedicineDetailActivity
                        // with is_modify set, so that screen edits an existing entry instead of
                        // adding one.
                        if (!isFromPrescribeDetail) {
                            Intent intent = new Intent(PrescriptionActivity.this,
                                    MedicineDetailActivity.class);
                            intent.putExtra("medicine_detail",
                                    (MedicineDetailBean.DataBean.ResultBean) mWesternAdapter.getItem(i));
                            intent.putExtra("medicine_type", "western");
                            intent.putExtra("is_modify", true);
                            intent.putExtra("position", i);
                            startActivity(intent);
                        }
                        try {
                            ASMProbeHelp.getInstance().trackListView(adapterView, view, i, false);
                        } catch (Throwable t) {
                        }
                    }
                });
                mWesternSwipeListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
                    @Override
                    public void onSwipeStart(int position) {
                        // swipe start
                        mWesternSwipeListView.getParent().requestDisallowInterceptTouchEvent(true);//禁止ScrollView拦截CListView事件
                    }

                    @Override
                    public void onSwipeEnd(int position) {
                        // swipe end
                        mWesternSwipeListView.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                });
                mWesternSwipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                        // A medicine cannot be deleted when both statuses are present and
                        // pay_status is above 0 or prescription_status above 2; present values
                        // must be numeric text. For example, pay "0" with status "3" is blocked,
                        // pay "0" with status "2" is deleted, and a row with an empty status is
                        // always deleted.
                        MedicineDetailBean.DataBean.ResultBean resultBean
                                = (MedicineDetailBean.DataBean.ResultBean) mWesternAdapter.getItem(position);
                        String pay_status = resultBean.pay_status;
                        String prescription_status = resultBean.prescription_status;
                        if (!TextUtils.isEmpty(pay_status) && !TextUtils.isEmpty(prescription_status)
                                && (Integer.parseInt(pay_status) > 0 || Integer.parseInt(prescription_status) > 2)) {
                            Toast.makeText(PrescriptionActivity.this, "该药品不可删除", Toast.LENGTH_SHORT).show();
                        } else {
                            //自己的药品删除
                            mWesternAdapter.remove(position);
                            mWesternAdapter.notifyDataSetChanged();
                            //西药个数判断
                            if (mWesternSwipeListView.getAdapter().getCount() > 0) {
                                // The hint text is hidden while any medicine remains and shown
                                // again once the list is empty.
                                mWesternDesTextView.setVisibility(View.GONE);
                            } else {
                                mWesternDesTextView.setVisibility(View.VISIBLE);
                            }
                            setListViewHeightBasedOnChildren(mWesternSwipeListView);
                        }
                        return false;
                    }
                });
                //西药个数判断
                if (mWesternSwipeListView.getAdapter().getCount() > 0) {
                    mWesternDesTextView.setVisibility(View.GONE);
                } else {
                    mWesternDesTextView.setVisibility(View.VISIBLE);
                }
            }

        }
    }

    /**
     * Fills the form from an existing prescription. Diagnoses replace diagnoseList and are
     * stored in TUIChatService. Medicines from every prescription in the bean are flattened into
     * mModifyMedicineList, kept as the original set, and the same beans become the editable
     * western list. All case history fields are then overwritten and the signature is reset.
     * diagnosis_list and prescription_info must be non-null, since their sizes are read directly.
     */
    private void setModifyPrescribeDetailData(PrescribeDetailBean bean) {
        //诊断展示

        diagnoseList = new ArrayList<>();
        int diagnosisSize = bean.data.case_history.diagnosis_list.size();
        if (diagnosisSize > 0) {
            for (int i = 0; i < diagnosisSize; i++) {
                DiagnoseDetailBean diagnoseDetailBean = new DiagnoseDetailBean();
                diagnoseDetailBean.diagnosis_type = bean.data.case_history.diagnosis_list.get(i).diagnosis_type;
                diagnoseDetailBean.diagnosis_code = bean.data.case_history.diagnosis_list.get(i).diagnosis_code;
                diagnoseDetailBean.diagnosis_id = bean.data.case_history.diagnosis_list.get(i).diagnosis_id;
                diagnoseDetailBean.mDiagnoseName = bean.data.case_history.diagnosis_list.get(i).diagnosis_name;
                // diagnoseList was reset above, so it holds only the server's diagnoses.
                diagnoseList.add(diagnoseDetailBean);
            }
        }
        // Storing the list in TUIChatService lets the diagnosis search screen and a later initData
        // run see the same diagnoses.
        if (diagnoseList != null && diagnoseList.size() > 0) {
            TUIChatService.setSearchDiagnoseList(diagnoseList);
            DiagnoseAdapter adapter = new DiagnoseAdapter(this, diagnoseList);
            mDiagnoseListView.setAdapter(adapter);
            mDiagnoseListView.setMenuCreator(creator);
            setListViewHeightBasedOnChildren(mDiagnoseListView);
            mDiagnoseListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
                @Override
                public void onSwipeStart(int position) {
                    // swipe start
                    mDiagnoseListView.getParent().requestDisallowInterceptTouchEvent(true);//禁止ScrollView拦截CListView事件
                }

                @Override
                public void onSwipeEnd(int position) {
                    // swipe end
                    mDiagnoseListView.getParent().requestDisallowInterceptTouchEvent(false);
                }
            });
            mDiagnoseListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    adapter.remove(position);
                    adapter.notifyDataSetChanged();
                    setListViewHeightBasedOnChildren(mDiagnoseListView);

                    return false;
                }
            });
        }
        //医嘱(药品)
        int prescribeCount = bean.data.prescription_info.size();
        // Cleared first so a second fill from a new intent does not keep rows from an earlier
        // prescription. A prescription whose prescription_detail is null contributes no rows.
        mModifyMedicineList.clear();
        for (int i = 0; i < prescribeCount; i++) {
            int prescribeDetailCount = 0;
            if (bean.data.prescription_info.get(i).prescription_detail != null) {
                prescribeDetailCount = bean.data.prescription_info.get(i).prescription_detail.size();
            }
            for (int j = 0; j < prescribeDetailCount; j++) {
                MedicineDetailBean.DataBean.ResultBean resultBean
                        = new MedicineDetailBean.DataBean.ResultBean();
                PrescribeDetailBean.DataBean.PrescriptionOrderBean.PrescriptionDetailBean
                        prescribeDetailBean
                        = bean.data.prescription_info.get(i).prescription_detail.get(j);
                // Every detail row copies its parent prescription's prescription_status and
                // pay_status. The swipe-delete guard checks these per row.
                String prescription_status = bean.data.prescription_info.get(i).prescription_status;
                String pay_status = bean.data.prescription_info.get(i).pay_status;
                // Fixed placeholder text for these two fields.
                resultBean.min_unit = "最小单位";
                resultBean.alias_id = "alias_id";
                resultBean.prescription_status = bean.data.prescription_info.get(i).prescription_status;
                resultBean.pay_status = bean.data.prescription_info.get(i).pay_status;
                resultBean.specification = prescribeDetailBean.medicine_specification;
                //price_id
                resultBean.price = prescribeDetailBean.trade_price;
                resultBean.price_id = prescribeDetailBean.price_id;
                //中文名称
                resultBean.medicine_name = prescribeDetailBean.medicine_name;
                //频率
                resultBean.frequency_name = prescribeDetailBean.frequency_name;
                resultBean.frequency_code = prescribeDetailBean.frequency_code;
                resultBean.advice = prescribeDetailBean.advice;
                //是否可发货
                resultBean.is_can_delivery = prescribeDetailBean.is_can_delivery;
                resultBean.is_doctor_sign = prescribeDetailBean.is_doctor_sign;
                //methods
                resultBean.medicine_channel_code = prescribeDetailBean.medicine_channel_code;
                resultBean.medicine_channel_name = prescribeDetailBean.medicine_channel_name;
                //days
                resultBean.use_medicine_day = "" + prescribeDetailBean.use_medicine_day;
                //每次数量
                resultBean.unit_amount = "" + prescribeDetailBean.unit_amount;
                resultBean.unit_name = prescribeDetailBean.unit_name;
                resultBean.dose_package_conversion_rate = prescribeDetailBean.dose_package_conversion_rate;
                //剂量单位
                resultBean.dose_unit_name = prescribeDetailBean.dose_unit_name;
                resultBean.dose_unit_code = prescribeDetailBean.dose_unit_code;
                //药品用量
                resultBean.dose = "" + prescribeDetailBean.dose;
                resultBean.medicine_class = prescribeDetailBean.medicine_class;
                resultBean.medicine_id = prescribeDetailBean.medicine_id;
                resultBean.medicine_code = prescribeDetailBean.medicine_code;
                //瓶
                resultBean.package_amount = "" + prescribeDetailBean.package_amount;
                resultBean.package_unit_name = prescribeDetailBean.package_unit_name;
                resultBean.package_unit_code = prescribeDetailBean.package_unit_code;
                //盒
                resultBean.total_unit_name = prescribeDetailBean.total_unit_name;
                resultBean.total_unit_code = prescribeDetailBean.total_unit_code;
                //医嘱
                resultBean.mDoctorAdvice = prescribeDetailBean.advice;

                // _id, is_delete and prescription_id are kept so the update request can refer to
                // existing records. getModifyPrescribeData matches rows on _id.
                resultBean._id = prescribeDetailBean._id;
                resultBean.is_delete = prescribeDetailBean.is_delete;
                resultBean.prescription_id = prescribeDetailBean.prescription_id;
                resultBean.mMedicineCount = "" + prescribeDetailBean.medicine_amount;
                //用法
                resultBean.mTakeDescription = "一次" + prescribeDetailBean.medicine_amount +
                        " " + prescribeDetailBean.frequency_name
                        + " " + prescribeDetailBean.medicine_channel_name
                        + " " + prescribeDetailBean.use_medicine_day;
                mModifyMedicineList.add(resultBean);
            }
        }
        // The original set is also shared through TUIChatService.
        TUIChatService.setModifyMedicineList(mModifyMedicineList);
        if (mModifyMedicineList != null && mModifyMedicineList.size() > 0) {
            //清除之前保存的list
            TUIChatService.setWesternMedicineList(null);
            mWesternMedicineList.clear();

            for (int i = 0; i < mModifyMedicineList.size(); i++) {
                MedicineDetailBean.DataBean.ResultBean westResultBean
                        = new MedicineDetailBean.DataBean.ResultBean();
                MedicineDetailBean.DataBean.ResultBean mDetailBean
                        = mModifyMedicineList.get(i);

                // Assigns the same bean object, not a copy, so an edit made on a row of the
                // western list also shows in mModifyMedicineList.
                westResultBean = mDetailBean;
                mWesternMedicineList.add(westResultBean);
            }
            //保存历史处方数据，在新开处方中做判断
            TUIChatService.setWesternMedicineList(mWesternMedicineList);
            // mContext here is this activity, assigned in initData before this method runs.
            mWesternAdapter = new PrescribeMedicineAdapter(R.color.bg_gray1,
                    mContext, mWesternMedicineList, 0);
            mWesternSwipeListView.setAdapter(mWesternAdapter);
            mWesternSwipeListView.setMenuCreator(creator);
            setListViewHeightBasedOnChildren(mWesternSwipeListView);
            mWesternSwipeListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
                @Override
                public void onSwipeStart(int position) {
                    // swipe start
                    MedicineDetailBean.DataBean.ResultBean resultBean
                            = (MedicineDetailBean.DataBean.ResultBean) mWesternAdapter.getItem(position);
                    String pay_status = resultBean.pay_status;
                    String prescription_status = resultBean.prescription_status;
                    mWesternSwipeListView.getParent().requestDisallowInterceptTouchEvent(true);//禁止ScrollView拦截CListView事件
                }

                @Override
                public void onSwipeEnd(int position) {
                    // swipe end
                    mWesternSwipeListView.getParent().requestDisallowInterceptTouchEvent(false);
                }
            });
            mWesternSwipeListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    MedicineDetailBean.DataBean.ResultBean resultBean
                            = (MedicineDetailBean.DataBean.ResultBean) mWesternAdapter.getItem(position);
                    String pay_status = resultBean.pay_status;
                    String prescription_status = resultBean.prescription_status;
                    Log.e(TAG, "pay_status==" + pay_status);
                    Log.e(TAG, "prescription_status==" + prescription_status);
                    // Same deletion rule as in new mode. Removing a row here is what later gets it
                    // flagged as deleted in the update request.
                    if (!TextUtils.isEmpty(pay_status) && !TextUtils.isEmpty(prescription_status)
                            && (Integer.parseInt(pay_status) > 0 || Integer.parseInt(prescription_status) > 2)) {
                        Toast.makeText(PrescriptionActivity.this, "该药品不可删除", Toast.LENGTH_SHORT).show();
                    } else {
                        mWesternAdapter.remove(position);
                        mWesternAdapter.notifyDataSetChanged();
                        //西药个数判断
                        if (mWesternSwipeListView.getAdapter().getCount() > 0) {
                            mWesternDesTextView.setVisibility(View.GONE);
                        } else {
                            mWesternDesTextView.setVisibility(View.VISIBLE);
                        }
                        setListViewHeightBasedOnChildren(mWesternSwipeListView);
                    }

                    return false;
                }
            });
            //西药个数判断
            if (mWesternSwipeListView.getAdapter().getCount() > 0) {
                mWesternDesTextView.setVisibility(View.GONE);
            } else {
                mWesternDesTextView.setVisibility(View.VISIBLE);
            }
        }

        //设置医嘱与其他
        mComplaintsEditText.setText(bean.data.case_history.complaints);
        // Unlike the new path, every history field is overwritten with the server value, including
        // empty ones.
        mAllergyHistoryEditText.setText(bean.data.case_history.allergy_history);
        mPestisHistoryEditText.setText(bean.data.case_history.pestis_epidemic_history);
        mPastHistoryEditText.setText(bean.data.case_history.past_history);
        mNovelHistoryEditText.setText(bean.data.case_history.novel_epidemic_history);
        mPresentHistoryEditText.setText(bean.data.case_history.present_history);
        //医嘱
        mDoctorAdviceEditText.setText(bean.data.case_history.advice);
        //处置意见
        mDoctorOpinionEditText.setText(bean.data.case_history.deal_opinion);
        //医生姓名
        mDoctorNameTextView.setText(bean.data.doctor_name);
        //签名
        mSignLayout.setVisibility(View.VISIBLE);
        // The stamp image is hidden and the sign prompt shown, so getModifyPrescribeData refuses
        // to build the update until the doctor taps the sign area again and the image becomes
        // visible.
        mSignImageView.setVisibility(View.GONE);
    }


    /**
     * 设置ListView 高度问题
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取listview的adapter
        ListAdapter listAdapter = listView.getAdapter();
        // A list without an adapter keeps its current height.
        if (listAdapter == null) {
            return;
        }
        // Each row is created without a recycled view and measured on its own. Only visible rows
        // add height, while a divider is counted for every gap between adapter items.
        int totalHeight = 0;
        // listAdapter.getCount()返回数据项的数目
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getView来获取listview的item视图
            View listItem = listAdapter.getView(i, null, listView);
            // measure(0, 0) passes unspecified width and height, so each row reports its natural
            // height.
            if (listItem.getVisibility() == View.VISIBLE) {
                // 计算子项View的宽高
                listItem.measure(0, 0);
                // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
        }
        // Example: three visible rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符的高度
        // params.height设置ListView完全显示需要的高度
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * Dispatches on the clicked view id. Most branches first send a "btn_click" event through
     * AnalysysAgent with page title, target, element name and rank, using the consultation number
     * when an order detail is known, and then act. Every click ends with the tracking probe.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_show_all) {
            // Toggles between the short and full medicine list. The adapter is set again and the
            // height recomputed because the number of rows shown changes.
            if (mWesternAdapter != null) {
                boolean flag = mWesternAdapter.getShowAllFlag();
                mWesternAdapter.showAllList(!flag);
                mWesternSwipeListView.setAdapter(mWesternAdapter);
                mWesternAdapter.notifyDataSetChanged();
                setListViewHeightBasedOnChildren(mWesternSwipeListView);
            }
        } else if (view.getId() == R.id.image_back) {
            // Back clears the shared medicine and diagnosis lists and the edit flag, so the next
            // form opens empty and in new mode.
            TUIChatService.setWesternMedicineList(null);
            TUIChatService.setTraditionMedicineList(null);
            TUIChatService.setSearchDiagnoseList(null);
            TUIChatService.setIsFromModifyPrescribeDetail(false);
            finish();
        } else if (view.getId() == R.id.btn_modify_prescribe) {
            // Event fields are the same for every button except element name, target and rank. The
            // modify button is rank 5.
            Map<String, Object> map = new HashMap<>();
            map.put("$title", "问诊单");
            map.put("$url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity");
            map.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity");
            map.put("module", "按钮");
            map.put("$element_name", "修改");
            if (TUIChatService.getOrderDetailBean() != null) {
                map.put("$element_id", TUIChatService.getOrderDetailBean().data.consultation_no);
            }
            map.put("$element_content", "修改");
            map.put("rank", 5);
            AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", map);

            // This call only validates and sets isSubmitAble; the request body is rebuilt when the
            // dialog's confirm button is pressed. isSubmitAble decides whether the dialog opens.
            String modifyJson = JSON.toJSONString(getModifyPrescribeData());
            if (!TextUtils.isEmpty(modifyJson) && isSubmitAble) {
                showSaveDialog("确定修改处方");
            }
        } else if (view.getId() == R.id.btn_save_template) {
            Map<String, Object> map = new HashMap<>();
            map.put("$title", "问诊单");
            map.put("$url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity");
            map.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity");
            map.put("module", "按钮");
            map.put("$element_name", "保存模板");
            if (TUIChatService.getOrderDetailBean() != null) {
                map.put("$element_id", TUIChatService.getOrderDetailBean().data.consultation_no);
            }
            map.put("$element_content", "保存模板");
            map.put("rank", 6);
            AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", map);

            // Validation only. On confirmation the bean is built again and handed to
            // CreateTemplateActivity; the JSON here is just logged.
            String json = JSON.toJSONString(getPrescribeData());

            Log.e(TAG, "保存模板json==" + json);
            if (!TextUtils.isEmpty(json) && isSubmitAble) {
                showSaveDialog("是否保存模板");
            }
        } else if (view.getId() == R.id.ll_my_templet) {
            Map<String, Object> map = new HashMap<>();
            map.put("$title", "问诊单");
            map.put("$url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity");
            map.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.MyTemplateActivity");
            map.put("module", "按钮");
            map.put("$element_name", "个人模板");
            if (TUIChatService.getOrderDetailBean() != null) {
                map.put("$element_id", TUIChatService.getOrderDetailBean().data.consultation_no);
            }
            map.put("$element_content", "个人模板");
            map.put("rank", 1);
            AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", map);

            // MyTemplateActivity is told through is_from_prescribe that it was opened from this
            // form.
            Intent intentTemplet = new Intent(this, MyTemplateActivity.class);
            intentTemplet.putExtra("is_from_prescribe", true);
            startActivity(intentTemplet);
        } else if (view.getId() == R.id.ll_add_diagnose) {
            Map<String, Object> map = new HashMap<>();
            map.put("$title", "问诊单");
            map.put("$url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity");
            map.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.SearchDiagnoseActivity");
            map.put("module", "按钮");
            map.put("$element_name", "选择诊断");
            if (TUIChatService.getOrderDetailBean() != null) {
                map.put("$element_id", TUIChatService.getOrderDetailBean().data.consultation_no);
            }
            map.put("$element_content", "选择诊断");
            map.put("rank", 2);
            AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", map);

            // Both diagnosis entry points open the same search screen. This form shows the
            // diagnoses that initData reads from TUIChatService.
            startActivity(new Intent(this, SearchDiagnoseActivity.class));
        } else if (view.getId() == R.id.rl_select_diagnose) {
            Map<String, Object> map = new HashMap<>();
            map.put("$title", "问诊单");
            map.put("$url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity");
            map.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.SearchDiagnoseActivity");
            map.put("module", "按钮");
            map.put("$element_name", "选择诊断");
            if (TUIChatService.getOrderDetailBean() != null) {
                map.put("$element_id", TUIChatService.getOrderDetailBean().data.consultation_no);
            }
            map.put("$element_content", "选择诊断");
            map.put("rank", 2);
            AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", map);

            startActivity(new Intent(this, SearchDiagnoseActivity.class));
        } else if (view.getId() == R.id.ll_sign_layout) {//设置电子签名,然后进行自动认证
            // The stored "process" value must be numeric text equal to 2 before signing is tried.
            // Any other value, or none, shows the no-certificate toast.
            String process = TUIChatService.sp.getString("process", "");
            Log.e(TAG, "process==" + process);
            if (!TextUtils.isEmpty(process) && Integer.parseInt(process) == 2) {
                // Without a stamp, the prompt stays visible and the doctor is told to set a stamp
                // image first.
                if (TextUtils.isEmpty(stampPic)) {
                    mSignLayout.setVisibility(View.VISIBLE);
                    mSignImageView.setVisibility(View.GONE);
                    Toast.makeText(this, "个人签章图片未设置！！", Toast.LENGTH_SHORT).show();
                } else {
                    //自动认证
                    openSignAuto();
                    // openSignAuto, called just above, starts the asynchronous auto-sign check;
                    // the stamp is shown right away without waiting for its result. If decoding
                    // fails, the exception is dropped and the sign area stays as it was.
                    try {
                        //这个地方可以获取到印章的base64加密后的字符串 实现拿图逻辑
                        byte[] decode = Base64.decode(stampPic, Base64.DEFAULT);
                        // Showing the image matters beyond display, because getModifyPrescribeData
                        // requires mSignImageView to be visible.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
                        mSignLayout.setVisibility(View.GONE);
                        mSignImageView.setVisibility(View.VISIBLE);
                        //设置图片
                        mSignImageView.setImageBitmap(bitmap);
                    } catch (Exception e) {

                    }

                }
            } else {
                Toast.makeText(this, "暂无签章数据，请前往我的签章下载证书并设置签名", Toast.LENGTH_SHORT).show();
            }

        } else if (view.getId() == R.id.ll_western || view.getId() == R.id.ll_traditional) {
            Map<String, Object> map = new HashMap<>();
            map.put("$title", "问诊单");
            map.put("$url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity");
            map.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.SearchMedicineActivity");
            map.put("module", "按钮");
            map.put("$element_name", "开药");
            if (TUIChatService.getOrderDetailBean() != null) {
                map.put("$element_id", TUIChatService.getOrderDetailBean().data.consultation_no);
            }
            map.put("$element_content", "开药");
            map.put("rank", 3);
            AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", map);

            Intent intent = new Intent(this, SearchMedicineActivity.class);

            // Only western medicines open the search screen, with medicine_type "western".
            if (view.getId() == R.id.ll_western) {
                intent.putExtra("medicine_type", "western");
                startActivity(intent);
            } else {//暂无开草药
                // The traditional entry shows a notice kept on screen for ten seconds by
                // showMyToast.
                Toast toast = Toast.makeText(this, "暂未开通开草药处方", Toast.LENGTH_LONG);
                showMyToast(toast, 1000 * 10);
            }


        } else if (view.getId() == R.id.btn_commit) {
            Map<String, Object> map = new HashMap<>();
            map.put("$title", "问诊单");
            map.put("$url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity");
            map.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity");
            map.put("module", "按钮");
            map.put("$element_name", "提交");
            if (TUIChatService.getOrderDetailBean() != null) {
                map.put("$element_id", TUIChatService.getOrderDetailBean().data.consultation_no);
            }
            map.put("$element_content", "提交");
            map.put("rank", 4);
            AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", map);


            // getPrescribeData returns null when validation fails, after showing a toast for the
            // first failing rule. A valid form is serialized and, after a 500 ms pause, posted by
            // doPrescription.
            SubmitPrescribeDetailBean prescribeDetailBean = getPrescribeData();
            if (prescribeDetailBean != null) {
                String json = JSON.toJSONString(prescribeDetailBean);
                if (isSubmitAble && !TextUtils.isEmpty(json)) {
                    SystemClock.sleep(500);
                    doPrescription(json);
                }
                prescribeDetailBean.ca_image = "123";
                Log.e(TAG, "提交处方参数222==" + JSON.toJSONString(prescribeDetailBean));
            }

        }
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(view, false);
        } catch (Throwable t) {
        }
    }

    /**
     * 初始化CASDK
     * envType 初始化CASDK环境
     * 参数说明：
     * envType(0对应EnvType.INTEGRATE-集成环境)
     * 其他对应EnvType.PUBLIC-公网沙箱环境
     */
    public static void initCASDK(String envType) {
        // Any value other than "0", including null, selects the public environment.
        if ("0".equals(envType)) {
            BJCASDK.getInstance().setServerUrl(EnvType.INTEGRATE);//集成环境
        } else {
            BJCASDK.getInstance().setServerUrl(EnvType.PUBLIC);//公网沙箱环境
        }
    }

    //设置个人签名图片后,调用接口实现自动认证
    public static void openSignAuto() {
        // Checks for a local certificate, then a stamp image, then asks BJCASDK for the auto-sign
        // status. The callback result goes to mHandler. Status "0" with a valid end time sends
        // MSG_AUTO_SIGN_ALREADY with the end time. An expired end time or any other status sends
        // MSG_IS_OUT_OF_TIME. Status "0" with an empty end time sends nothing.
        if (BJCASDK.getInstance().existsCert(mContext)) {
            String stampPic = BJCASDK.getInstance().getStampPic(mContext);
            if (!TextUtils.isEmpty(stampPic)) {
                //自动签名开通状态查询
                BJCASDK.getInstance().signAutoInfo((Activity) mContext, mClientId, new YWXListener() {
                    @Override
                    public void callback(String returnMsg) {
                        //自动签名开通状态查询结果
                        Log.e(TAG, "自动签名状态==" + returnMsg);
                        // returnMsg must be JSON that Gson maps onto AutoSignInfoBean. With status
                        // "0", data.selfSignSession must also be present.
                        AutoSignInfoBean autoSignInfoBean = new Gson().fromJson(returnMsg, AutoSignInfoBean.class);
                        String status = autoSignInfoBean.status;
                        if ("0".equals(status)) {
                            String endTime = autoSignInfoBean.data.selfSignSession.endTime;
                            if (!TextUtils.isEmpty(endTime)) {
                                // The end time text is turned into a timestamp and checked by
                                // TimeUtils. Only an expired result leads to a new auto-sign
                                // request.
                                boolean timeEnable = TimeUtils.isTimeEnable(TimeUtils.getTimeStamp(endTime));
                                if (!timeEnable) {
                                    Message message = new Message();
                                    message.what = MSG_IS_OUT_OF_TIME;
                                    mHandler.sendMessage(message);
                                } else {
                                    Message message = new Message();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("end_time", endTime);
                                    message.what = MSG_AUTO_SIGN_ALREADY;
                                    message.setData(bundle);

                                    mHandler.sendMessage(message);
                                    Log.e(TAG, "已开启自动签名，在有效期内");
                                }
                            }
                        } else {
                            Message message = new Message();
                            message.what = MSG_IS_OUT_OF_TIME;
                            mHandler.sendMessage(message);
                        }
                    }
                });
            } else {
                Toast.makeText(mContext, "请先设置签名！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "本地不存在证书，请先下载证书！",
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static handler shared by every instance. It overrides dispatchMessage, calls super first and
     * then acts on the code. An expired or missing auto-sign triggers both the server request and
     * the SDK sign-for-auto call. A valid one reads the end time and does nothing more.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if (mContext == null) {
                return;
            }
            switch (msg.what) {
                //已过期
                case MSG_IS_OUT_OF_TIME:
                    // The server request is only enqueued, so the 500 ms pause is all that
                    // separates it from the SDK call; nothing waits for its response.
                    String open_id = TUIChatService.sp.getString("open_id", "");
                    serverRequestAutoSign(open_id);
                    SystemClock.sleep(500);
                    // "NULL" is passed as given to signForSignAuto. Any status other than "0" in
                    // the callback is shown to the doctor with the SDK's message.
                    BJCASDK.getInstance().signForSignAuto((Activity) mContext, mClientId,
                            "NULL", new YWXListener() {
                                @Override
                                public void callback(String returnMsg) {
                                    AutoSignInfoBean autoSignInfoBean
                                            = new Gson().fromJson(returnMsg, AutoSignInfoBean.class);
                                    String status = autoSignInfoBean.status;
                                    if (!"0".equals(status) && mContext != null) {
                                        Toast.makeText(mContext, "自动签名开启失败="
                                                + autoSignInfoBean.message, Toast.LENGTH_SHORT).show();
                                    }
                                    Log.e(TAG, "自动签名==" + returnMsg);
                                }
                            });
                    break;
                //已开通
                case MSG_AUTO_SIGN_ALREADY:
                    // The end time is read from the bundle set in openSignAuto but not used
                    // further.
                    String end_time = msg.getData().getString("end_time");
                    break;
            }
        }
    };

    //服务端开通自动认证
    private static void serverRequestAutoSign(String openId) {
        // Posts org_code and open_id as a form to the auto-sign endpoint, with sign and token
        // headers from SignUtil. Failures are ignored and the response body is only logged, so the
        // caller gets no result.
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String url = "";
        RequestBody requestBody = new FormBody.Builder()
                .add("org_code", APPConst.ORG_CODE)
                .add("open_id", openId)
                .build();
        // The debug flag chooses between the test and production servers, as in every request of
        // this class.
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_REQUEST_AUTO_SIGN;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_REQUEST_AUTO_SIGN;
        }
        String sign = SignUtil.signHeader(url, "post");
        String token = SignUtil.getToken();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                //response false
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();//response true
                Log.e(TAG, "服务端自动签名成功==" + json);

            }
        });
    }

    /**
     * Validates the form and builds the new-prescription request. Rules are checked in order, and
     * only the first failure gets a toast: stamp present, at least one diagnosis, at most one
     * primary diagnosis (type "1"), complaints, present history, past history, then at least one
     * medicine or medicines switched off. On success isSubmitAble is true and the bean is
     * returned; otherwise null.
     */
    private SubmitPrescribeDetailBean getPrescribeData() {
        String advice = mDoctorAdviceEditText.getText().toString().trim();
        String deal_opinion = mDoctorOpinionEditText.getText().toString().trim();
        String complaints = mComplaintsEditText.getText().toString().trim();
        //现病史
        String present_history = mPresentHistoryEditText.getText().toString().trim();
        //既往史
        String past_history = mPastHistoryEditText.getText().toString().trim();
        //新型病毒既往史
        String novel_epidemic_history = mNovelHistoryEditText.getText().toString().trim();
        //鼠疫病毒既往史
        String pestis_epidemic_history = mPestisHistoryEditText.getText().toString().trim();
        //过敏史
        String allergy_history = mAllergyHistoryEditText.getText().toString().trim();
        mDoctorAdviceEditText.getText().toString().trim();

        // Reset first so a true left from an earlier run cannot let an invalid form through.
        isSubmitAble = false;
        // Empty advice gets a default text. It is also written back into the field so the doctor
        // sees what will be sent.
        if (TextUtils.isEmpty(advice)) {
            advice = "定期复查，饮食清淡";
            mDoctorAdviceEditText.setText(advice);
        }
        // Created before validation but returned only when every rule passes.
        SubmitPrescribeDetailBean mPrescribeBean = new SubmitPrescribeDetailBean();
        if (TextUtils.isEmpty(stampPic)) {
            Toast.makeText(this, "医生签名为空，请设置电子签名", Toast.LENGTH_SHORT).show();
        } else {
            if (diagnoseList != null && diagnoseList.size() > 0) {
                //判断主诊断是否唯一一个

                int count = 0;
                for (int i = 0; i < diagnoseList.size(); i++) {
                    String diagnosis_type = diagnoseList.get(i).diagnosis_type;
                    if ("1".equals(diagnosis_type)) {
                        count += 1;
                    }
                }
                // Zero primary diagnoses is accepted. For example, a single diagnosis with an
                // empty type counts 0 here and is sent with type "1" below.
                if (count > 1) {
                    Toast.makeText(this, "请检查诊断数据，确保只有一个主诊断", Toast.LENGTH_SHORT).show();
                } else {
                    if (!TextUtils.isEmpty(complaints)) {
                        if (!TextUtils.isEmpty(present_history)) {
                            if (!TextUtils.isEmpty(past_history)) {
                                // Any chosen western or traditional medicine satisfies the
                                // prescribing rule. With none, only a false is_open_medicine
                                // (switch on) lets the form through.
                                if (mWesternMedicineList != null && mWesternMedicineList.size() > 0) {
                                    isSubmitAble = true;
                                } else if (mTraditionalMedicineList != null
                                        && mTraditionalMedicineList.size() > 0) {
                                    isSubmitAble = true;
                                } else {
                                    if (!is_open_medicine) {
                                        isSubmitAble = true;
                                    } else {
                                        Toast.makeText(this, "请至少开一种药品或关闭开具处置项目",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                Toast.makeText(this, "请填写既往史", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(this, "请填写现病史", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请填写主诉", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                Toast.makeText(this, "请填写诊断", Toast.LENGTH_SHORT).show();
            }
        }
        if (isSubmitAble) {
            //组装参数,提交数据
            mPrescribeBean.org_code = APPConst.ORG_CODE;
            mPrescribeBean.order_from = "app";
            mPrescribeBean.prescription_type = "1";
            mPrescribeBean.prescription_status = "1";
            mPrescribeBean.is_open_medicine = is_open_medicine;
            //诊断
            List<SubmitPrescribeDetailBean.CaseHistoryBean.DiagnosisListBean> diagnosisListBeans
                    = new ArrayList<>();
            // Diagnoses are copied field by field into the request type. An empty diagnosis_type
            // is sent as "1", so a diagnosis without a type counts as primary on submission.
            for (int i = 0; i < diagnoseList.size(); i++) {
                SubmitPrescribeDetailBean.CaseHistoryBean.DiagnosisListBean dialogDiagnosis
                        = new SubmitPrescribeDetailBean.CaseHistoryBean.DiagnosisListBean();
                dialogDiagnosis.diagnosis_code = diagnoseList.get(i).diagnosis_code;
                dialogDiagnosis.diagnosis_id = diagnoseList.get(i).diagnosis_id;
                if (TextUtils.isEmpty(diagnoseList.get(i).diagnosis_type)) {
                    dialogDiagnosis.diagnosis_type = "1";
                } else {
                    dialogDiagnosis.diagnosis_type = diagnoseList.get(i).diagnosis_type;
                }
                dialogDiagnosis.diagnosis_name = diagnoseList.get(i).mDiagnoseName;
                diagnosisListBeans.add(dialogDiagnosis);
            }
            mPrescribeBean.ca_image = stampPic;
            // The consultation id comes from the order detail loaded in initData, so that bean and
            // its data must be present.
            mPrescribeBean.consultation_id = mOrderDetailBean.data._id;
            //医生病历
            mPrescribeBean.case_history = new SubmitPrescribeDetailBean.CaseHistoryBean();

            mPrescribeBean.case_history.diagnosis_list = diagnosisListBeans;
            //主诉
            mPrescribeBean.case_history.complaints = complaints;
            //现病史
            mPrescribeBean.case_history.present_history = present_history;
            //过敏史
            mPrescribeBean.case_history.allergy_history = allergy_history;
            //既往史
            mPrescribeBean.case_history.past_history = past_history;
            //新型病毒既往史
            mPrescribeBean.case_history.novel_epidemic_history = novel_epidemic_history;
            //鼠疫病毒既往史
            mPrescribeBean.case_history.pestis_epidemic_history = pestis_epidemic_history;
            //医嘱
            mPrescribeBean.case_history.advice = advice;
            //处置意见
            mPrescribeBean.case_history.deal_opinion = deal_opinion;
            //药品
            //是否外带药
            mPrescribeBean.is_medicine_from_out = is_medicine_from_out;
            ArrayList<SubmitPrescribeDetailBean.PrescriptionDetailBean> mPrescriptionDetailBeans
                    = new ArrayList<>();
            List<MedicineDetailBean.DataBean.ResultBean> mMedicineDetailBeanList
                    = mWesternMedicineList;
            // Only the western list is converted into prescription rows. The traditional list is
            // checked above but never sent.
            setPrescribeListData(mPrescriptionDetailBeans, mMedicineDetailBeanList);

            mPrescribeBean.prescription_detail = mPrescriptionDetailBeans;
            return mPrescribeBean;
        } else {
            mPrescribeBean = null;
            return mPrescribeBean;
        }

    }

    /**
     * Builds the update request for an existing prescription. Unlike getPrescribeData, it also
     * requires the stamp image to be visible and skips the single-primary check. It keeps
     * diagnosis types unchanged, takes case and consultation ids from TUIChatService, and adds
     * originals the doctor removed with is_delete set. It returns null and leaves isSubmitAble
     * false when a rule fails.
     */
    private ModifyPrescriptionBean getModifyPrescribeData() {
        String advice = mDoctorAdviceEditText.getText().toString().trim();
        String deal_opinion = mDoctorOpinionEditText.getText().toString().trim();
        String complaints = mComplaintsEditText.getText().toString().trim();
        //现病史
        String present_history = mPresentHistoryEditText.getText().toString().trim();
        //既往史
        String past_history = mPastHistoryEditText.getText().toString().trim();
        //新型病毒既往史
        String novel_epidemic_history = mNovelHistoryEditText.getText().toString().trim();
        //鼠疫病毒既往史
        String pestis_epidemic_history = mPestisHistoryEditText.getText().toString().trim();
        //过敏史
        String allergy_history = mAllergyHistoryEditText.getText().toString().trim();
        isSubmitAble = false;
        ModifyPrescriptionBean modifyPrescribeBean = new ModifyPrescriptionBean();
        // The image is visible only after a successful decode in the signature click, and the edit
        // path hides it, so an edit always needs a fresh tap on the sign area.
        if (TextUtils.isEmpty(stampPic) || mSignImageView.getVisibility() != View.VISIBLE) {
            Toast.makeText(this, "请前往我的签章 下载证书并设置签名", Toast.LENGTH_SHORT).show();
        } else {
            if (diagnoseList != null && diagnoseList.size() > 0) {
                if (!TextUtils.isEmpty(complaints)) {
                    if (!TextUtils.isEmpty(present_history)) {
                        if (!TextUtils.isEmpty(past_history)) {
                            if (mWesternMedicineList != null && mWesternMedicineList.size() > 0) {
                                isSubmitAble = true;
                            } else if (mTraditionalMedicineList != null
                                    && mTraditionalMedicineList.size() > 0) {
                                isSubmitAble = true;
                            } else {
                                if (!is_open_medicine) {
                                    isSubmitAble = true;
                                } else {
                                    Toast.makeText(this, "请至少开一种药品或关闭开具处置项目",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else {
                            Toast.makeText(this, "请填写既往史", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(this, "请填写现病史", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "请填写主诉", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "请填写诊断", Toast.LENGTH_SHORT).show();
            }
        }
        if (isSubmitAble) {
            //组装参数,提交数据
            modifyPrescribeBean.org_code = APPConst.ORG_CODE;
            modifyPrescribeBean.order_from = "app";
            modifyPrescribeBean.prescription_type = "1";
            modifyPrescribeBean.prescription_status = "1";
            modifyPrescribeBean.is_open_medicine = is_open_medicine;
            //诊断
            List<ModifyPrescriptionBean.CaseHistoryBean.DiagnosisListBean> diagnosisListBeans
                    = new ArrayList<>();
            for (int i = 0; i < diagnoseList.size(); i++) {
                ModifyPrescriptionBean.CaseHistoryBean.DiagnosisListBean dialogDiagnosis
                        = new ModifyPrescriptionBean.CaseHistoryBean.DiagnosisListBean();
                dialogDiagnosis.diagnosis_code = diagnoseList.get(i).diagnosis_code;
                dialogDiagnosis.diagnosis_id = diagnoseList.get(i).diagnosis_id;
                dialogDiagnosis.diagnosis_type = diagnoseList.get(i).diagnosis_type;
                dialogDiagnosis.diagnosis_name = diagnoseList.get(i).mDiagnoseName;
                diagnosisListBeans.add(dialogDiagnosis);
            }
            modifyPrescribeBean.ca_image = stampPic;
            // Both ids were stored in TUIChatService by initData's edit path.
            modifyPrescribeBean.consultation_id = TUIChatService.getConsultationId();
            //医生病历
            modifyPrescribeBean.case_history = new ModifyPrescriptionBean.CaseHistoryBean();
            modifyPrescribeBean.case_history._id = TUIChatService.getCaseId();

            modifyPrescribeBean.case_history.diagnosis_list = diagnosisListBeans;
            //主诉
            modifyPrescribeBean.case_history.complaints = complaints;
            //现病史
            modifyPrescribeBean.case_history.present_history = present_history;
            //既往史
            modifyPrescribeBean.case_history.past_history = past_history;
            //新型病毒既往史
            modifyPrescribeBean.case_history.novel_epidemic_history = novel_epidemic_history;
            //鼠疫病毒既往史
            modifyPrescribeBean.case_history.pestis_epidemic_history = pestis_epidemic_history;
            //过敏史
            modifyPrescribeBean.case_history.allergy_history = allergy_history;
            //医嘱
            modifyPrescribeBean.case_history.advice = advice;
            //处置意见
            modifyPrescribeBean.case_history.deal_opinion = deal_opinion;
            //药品
            ArrayList<ModifyPrescriptionBean.PrescriptionDetailBean> mPrescriptionDetailBeans
                    = new ArrayList<>();

            int mModifyMedicineSize = 0;
            if (mModifyMedicineList != null) {
                mModifyMedicineSize = mModifyMedicineList.size();
            }
            // The current selection is read from TUIChatService, where
            // setModifyPrescribeDetailData stored it, not from the field.
            mWesternMedicineList = TUIChatService.getWesternMedicineList();
            int mSelectedMedicineSize = 0;
            List<MedicineDetailBean.DataBean.ResultBean> mRequestMedicineList = new ArrayList<>();
            if (mWesternMedicineList != null) {
                mSelectedMedicineSize = mWesternMedicineList.size();
                mRequestMedicineList.addAll(mWesternMedicineList);
            }

            //原处方中已不在当前列表的药品标记为删除
            for (int i = 0; i < mModifyMedicineSize; i++) {
                // Example: originals A, B and C with a current selection of A, C and D. B has no
                // match, so it is flagged is_delete and appended, and the request lists A, C, D
                // and B. Each original must have a non-null _id, since equals is called on it.
                String mModifyId = mModifyMedicineList.get(i)._id;
                boolean result = false;
                for (int j = 0; j < mSelectedMedicineSize; j++) {
                    String mSelectedId = mWesternMedicineList.get(j)._id;
                    if (mModifyId.equals(mSelectedId)) {
                        result = true;
                    }
                }
                if (!result) {
                    //删除
                    MedicineDetailBean.DataBean.ResultBean mModifyBean
                            = mModifyMedicineList.get(i);
                    mModifyBean.is_delete = true;
                    // Appended to a copy, so the list shown in the form keeps its rows.
                    mRequestMedicineList.add(mModifyBean);
                }
            }

            // Kept and new rows go through the same conversion. Only rows carrying a
            // prescription_id send their record ids.
            setModifyPrescribeListData(mPrescriptionDetailBeans, mRequestMedicineList);
            modifyPrescribeBean.prescription_detail = mPrescriptionDetailBeans;
            return modifyPrescribeBean;

        } else {
            modifyPrescribeBean = null;
            return modifyPrescribeBean;
        }
    }

    /**
     * Shows a confirmation dialog whose title also selects the action. "是否保存模板" rebuilds the
     * request and opens CreateTemplateActivity with it. "确定修改处方" clears the edit flag and sends
     * the update. Any other title only dismisses. The dialog cannot be cancelled by back or an
     * outside touch, and both buttons dismiss it.
     */
    private void showSaveDialog(String title) {
        Dialog mSaveTemplateDialog = new BaseDialog(this, R.layout.dialog_fz_save_templet);
        mSaveTemplateDialog.setCancelable(false);
        mSaveTemplateDialog.show();
        TextView mSaveTitleTextView = (TextView) mSaveTemplateDialog.findViewById(R.id.tv_dialog_title);
        mSaveTitleTextView.setText(title);

        TextView mCancelTextView = (TextView) mSaveTemplateDialog.findViewById(R.id.tv_cancel);
        TextView mOkTextView = (TextView) mSaveTemplateDialog.findViewById(R.id.tv_ok);
        mOkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("是否保存模板".equals(title)) {
                    // Validation runs again here. A failing rule puts a null bean into the extra.
                    SubmitPrescribeDetailBean detailBean = getPrescribeData();
                    Intent intent = new Intent(PrescriptionActivity.this, CreateTemplateActivity.class);
                    intent.putExtra("prescribe_data", detailBean);
                    startActivity(intent);
                } else if ("确定修改处方".equals(title)) {
                    // The edit flag is cleared before the request is sent, whatever its outcome.
                    TUIChatService.setIsFromModifyPrescribeDetail(false);
                    //上传修改处方内容

                    String modifyJson = JSON.toJSONString(getModifyPrescribeData());

                    Log.e(TAG, "修改处方参数111==" + modifyJson);
                    modifyPrescribe(modifyJson);
                }
                mSaveTemplateDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable t) {
                }
            }
        });
        mCancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSaveTemplateDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable t) {
                }
            }
        });
    }

    /**
     * 修改处方
     *
     * @param json 修改处方参数
     */
    private void modifyPrescribe(String json) {
        // Sends the update as a JSON PUT to the test or production server. The progress dialog
        // stays up until the response arrives.
        progressDialog = ProgressDialog.show(this, "", "正在修改处方");
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_UPDATE_PRESCRIPTION;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_UPDATE_PRESCRIPTION;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        // The sign header is computed for the same URL and method as the request, "put" here and
        // "post" for a new prescription.
        String sign = SignUtil.signHeader(url, "put");
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json);
        String token = SignUtil.getToken();
        Request request = new Request.Builder()
                .url(url)
                .put(requestBody)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                //response false
                Log.e(TAG, "处方update失败==" + e.toString());
                // The Thread object only serves as a Runnable: runOnUiThread calls its run() on
                // the main thread and no new thread starts. On network failure the form closes and
                // the error is shown.
                PrescriptionActivity.this.runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        finish();
                        Toast.makeText(PrescriptionActivity.this,
                                "处方update失败==" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //response true
                String json = response.body().string();
                Log.e(TAG, "处方update成功==" + json);
                try {
                    // The response must carry "msg" and "code". The message stays on screen for
                    // ten seconds, and the form closes only on code 201; any other code leaves it
                    // open with its content.
                    JSONObject respJsonObject = new JSONObject(json);
                    String msg = respJsonObject.getString("msg");
                    int code = respJsonObject.getInt("code");
                    PrescriptionActivity.this.runOnUiThread(new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast toast = Toast.makeText(PrescriptionActivity.this, msg, Toast.LENGTH_LONG);
                            showMyToast(toast, 1000 *10);
                            if (code == 201) {
                                finish();
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    PrescriptionActivity.this.runOnUiThread(new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(PrescriptionActivity.this,
                                    "处方update失败==" + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

            }
        });
    }

    /**
     * Keeps a toast on screen longer than Toast allows. It shows the toast again every 3000 ms
     * from the start, and cancels both toast and timer after cnt milliseconds. For cnt 10000 it is
     * shown at 0, 3000, 6000 and 9000 ms and cancelled at 10000.
     */
    public void showMyToast(final Toast toast, final int cnt) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        final Timer timer2 = new Timer();
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
                timer2.cancel();
            }
        }, cnt);
    }

    /**
     * Posts the new-prescription JSON to the test or production server with token and sign
     * headers. A progress dialog is shown while the request runs.
     */
    private void doPrescription(String json) {
        String open_id = TUIChatService.sp.getString("open_id", "");
        Log.e(TAG, "open_id==" + open_id);
        TUIChatService.sp.getString("process", "");
        progressDialog = ProgressDialog.show(this, "", "正在处理");
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_POST_PRESCRIPTION;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_POST_PRESCRIPTION;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url, "post");
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json);
        String token = SignUtil.getToken();
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("token", token)
                .addHeader("sign", sign)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                //response false
                Log.e(TAG, "处方开具失败==" + e.toString());
                // Network failure shows the error, dismisses the progress dialog and closes the
                // form.
                PrescriptionActivity.this.runOnUiThread(new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        Toast.makeText(PrescriptionActivity.this,
                                "处方开具失败==" + e.toString(), Toast.LENGTH_SHORT).show();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //response true
                String json = response.body().string();
                Log.e(TAG, "开具处方成功==" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int code = jsonObject.getInt("code");
                    // On code 200, the shared order detail is marked as prescribed before the UI
                    // work runs, so other screens reading it see the change. TUIChatService must
                    // already hold an order detail with data.
                    if (code == 200) {
                        OrderDetailBean bean = TUIChatService.getOrderDetailBean();
                        bean.data.is_prescription = true;
                        TUIChatService.setOrderDetailBean(bean);
                    }
                    String msg = jsonObject.getString("msg");
                    PrescriptionActivity.this.runOnUiThread(new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            if (code == 200) {
                                TUIChatService.getOrderDetailBean();
                                //是否只写病历
                                if (isOnlyWriteCase) {
                                    // Case-only mode broadcasts UPDATE_CONSULT_COMPLETE_RECEIVER
                                    // with is_prescription and is_notice_ih_receive, then opens
                                    // the success screen. A normal prescription only shows the
                                    // server message and closes. Any code other than 200 just
                                    // dismisses the progress dialog and keeps the form open.
                                    Intent intentOnlyCase = new Intent();
                                    intentOnlyCase.setAction(APPConst.UPDATE_CONSULT_COMPLETE_RECEIVER);
                                    intentOnlyCase.putExtra("is_prescription", true);
                                    intentOnlyCase.putExtra("is_notice_ih_receive", true);
                                    sendBroadcast(intentOnlyCase);
                                    //写病历成功
                                    Toast.makeText(PrescriptionActivity.this, "感谢，您已完成一单复诊病历。", Toast.LENGTH_SHORT).show();
                                    Intent intentSuccess = new Intent(PrescriptionActivity.this, WriteCaseSuccessActivity.class);
                                    startActivity(intentSuccess);
                                    PrescriptionActivity.this.finish();
                                } else {
                                    Toast.makeText(PrescriptionActivity.this, msg, Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(TAG, "开具处方失败==" + e.toString());
                    PrescriptionActivity.this.runOnUiThread(new Thread() {
                        @Override
                        public void run() {
                            super.run();
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(PrescriptionActivity.this,
                                    "处方开具失败==" + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    /**
     * Converts each chosen medicine bean into an update row and appends it to
     * prescriptionDetailBeans; a null or empty list adds nothing. mMedicineCount and package_amount
     * must be integer text, unit_amount decimal text, and use_medicine_day a number optionally
     * followed by "天". For example, "7天" splits to "7" and gives 7, and "7" alone also gives 7.
     */
    private void setModifyPrescribeListData(List<ModifyPrescriptionBean.PrescriptionDetailBean> prescriptionDetailBeans,
                                            List<MedicineDetailBean.DataBean.ResultBean> medicineDetailBeanList) {
        if (medicineDetailBeanList != null && medicineDetailBeanList.size() > 0) {
            for (int i = 0; i < medicineDetailBeanList.size(); i++) {
                ModifyPrescriptionBean.PrescriptionDetailBean detailBean = new ModifyPrescriptionBean.PrescriptionDetailBean();
                //price_id
                detailBean.price_id = medicineDetailBeanList.get(i).price_id;
                //methods
                detailBean.medicine_channel_code = medicineDetailBeanList.get(i).medicine_channel_code;
                detailBean.medicine_channel_name = medicineDetailBeanList.get(i).medicine_channel_name;
                //项目，药品
                detailBean.charge_project = "1";
                //普通药还是毒麻药,1-普通药品 2-毒麻药品
                if (medicineDetailBeanList.get(i).is_poison) {
                    detailBean.medicine_type = "2";
                } else {
                    detailBean.medicine_type = "1";
                }
                // Placeholder, replaced further down by the bean's own min_unit.
                detailBean.min_unit = "最小单位";
                //alias_id
                detailBean.alias_id = "alias_id";
                //装量
                detailBean.package_amount = Integer.parseInt(medicineDetailBeanList.get(i).package_amount);
                //药品数据
                detailBean.medicine_id = medicineDetailBeanList.get(i).medicine_id;
                detailBean.medicine_name = medicineDetailBeanList.get(i).medicine_name;
                detailBean.medicine_code = medicineDetailBeanList.get(i).medicine_code;
                //数量
                detailBean.medicine_amount = Integer.parseInt(medicineDetailBeanList.get(i).mMedicineCount);
                //用法，用药频率
                detailBean.frequency_name = medicineDetailBeanList.get(i).frequency_name;
                detailBean.frequency_code = medicineDetailBeanList.get(i).frequency_code;
                //剂量单位
                detailBean.dose_unit_name = medicineDetailBeanList.get(i).dose_unit_name;
                //盒
                detailBean.total_unit_code = medicineDetailBeanList.get(i).total_unit_code;
                detailBean.total_unit_name = medicineDetailBeanList.get(i).total_unit_name;
                detailBean.dose_unit_name = medicineDetailBeanList.get(i).dose_unit_name;
                detailBean.dose_unit_code = medicineDetailBeanList.get(i).dose_unit_code;
                //每次数量
                detailBean.unit_amount = Double.parseDouble(medicineDetailBeanList.get(i).unit_amount);
                detailBean.dose_package_conversion_rate = medicineDetailBeanList.get(i).dose_package_conversion_rate;
                detailBean.unit_name = medicineDetailBeanList.get(i).unit_name;
                //延用天数
                detailBean.use_medicine_day = Integer.parseInt(medicineDetailBeanList.get(i).use_medicine_day.split("天")[0]);
                detailBean.medicine_specification = medicineDetailBeanList.get(i).specification;
                detailBean.medicine_class = medicineDetailBeanList.get(i).medicine_class;
                // Every row is marked as doctor-signed, whatever the source bean holds.
                detailBean.is_doctor_sign = true;
                detailBean.package_unit_name = medicineDetailBeanList.get(i).package_unit_name;
                detailBean.package_unit_code = medicineDetailBeanList.get(i).package_unit_code;
                detailBean.total_unit_code = medicineDetailBeanList.get(i).total_unit_code;
                //最小单位
                detailBean.min_unit = medicineDetailBeanList.get(i).min_unit;
                //医嘱
                detailBean.advice = medicineDetailBeanList.get(i).advice;
                detailBean.is_can_delivery = medicineDetailBeanList.get(i).is_can_delivery;
                // Carries the flag that getModifyPrescribeData sets on removed originals. Kept and
                // new rows send the bean's own value.
                detailBean.is_delete = medicineDetailBeanList.get(i).is_delete;
                //已有处方的药品带上原记录id
                if (!TextUtils.isEmpty(medicineDetailBeanList.get(i).prescription_id)) {
                    // Only rows that came from an existing prescription carry record ids.
                    // Medicines added during the edit go out without them.
                    detailBean._id = medicineDetailBeanList.get(i)._id;
                    detailBean.prescription_id = medicineDetailBeanList.get(i).prescription_id;
                }
                detailBean.price_id = medicineDetailBeanList.get(i).price_id;
                prescriptionDetailBeans.add(detailBean);

            }
        }
    }

    /**
     * Same conversion for a new prescription, without record ids or deletion flags. Unlike the
     * update rows, it sends the price as text and parses the dose only when present. Days follow
     * the same rule, for example "5天" gives 5.
     */
    private void setPrescribeListData(List<SubmitPrescribeDetailBean.PrescriptionDetailBean> prescriptionDetailBeans,
                                      List<MedicineDetailBean.DataBean.ResultBean> medicineDetailBeanList) {
        if (medicineDetailBeanList != null && medicineDetailBeanList.size() > 0) {
            for (int i = 0; i < medicineDetailBeanList.size(); i++) {
                SubmitPrescribeDetailBean.PrescriptionDetailBean detailBean = new SubmitPrescribeDetailBean.PrescriptionDetailBean();
                MedicineDetailBean.DataBean.ResultBean resultBean
                        = medicineDetailBeanList.get(i);

                //药品数据
                detailBean.medicine_id = resultBean.medicine_id;
                //price_id
                detailBean.price_id = resultBean.price_id;
                // The price becomes text by concatenation, so 12.5 is sent as "12.5".
                detailBean.price = "" + resultBean.price;
                //methods
                detailBean.medicine_channel_name = resultBean.medicine_channel_name;
                detailBean.medicine_channel_code = resultBean.medicine_channel_code;
                //项目，药品
                detailBean.charge_project = "1";
                //普通药还是毒麻药,1-普通药品 2-毒麻药品
                if (resultBean.is_poison) {
                    detailBean.medicine_type = "2";
                } else {
                    detailBean.medicine_type = "1";
                }

                detailBean.medicine_name = resultBean.medicine_name;
                detailBean.medicine_code = resultBean.medicine_code;
                //数量
                detailBean.medicine_amount = Integer.parseInt(resultBean.mMedicineCount);
                //用法，用药频率
                detailBean.frequency_name = resultBean.frequency_name;
                detailBean.frequency_code = resultBean.frequency_code;
                //剂量单位
                detailBean.dose_unit_name = resultBean.dose_unit_name;
                detailBean.dose_unit_code = resultBean.dose_unit_code;
                //盒单位
                detailBean.package_unit_code = resultBean.package_unit_code;
                detailBean.package_unit_name = resultBean.package_unit_name;
                //瓶
                detailBean.total_unit_code = resultBean.total_unit_code;
                detailBean.total_unit_name = resultBean.total_unit_name;
                //药品用量
                if (!TextUtils.isEmpty(resultBean.dose)) {
                    // An empty dose leaves the row's default dose.
                    detailBean.dose = Double.parseDouble(resultBean.dose);
                }
                //每次数量
                detailBean.unit_amount = Double.parseDouble(resultBean.unit_amount);
                detailBean.unit_name = resultBean.unit_name;
                detailBean.dose_package_conversion_rate = resultBean.dose_package_conversion_rate;
                //延用天数
                detailBean.use_medicine_day = Integer.parseInt(resultBean.use_medicine_day.split("天")[0]);
                detailBean.medicine_specification = resultBean.specification;
                detailBean.medicine_class = resultBean.medicine_class;
                detailBean.is_doctor_sign = true;
                //最小单位
                detailBean.min_unit = resultBean.min_unit;
                //医嘱
                detailBean.advice = resultBean.advice;
                detailBean.is_can_delivery = resultBean.is_can_delivery;
                prescriptionDetailBeans.add(detailBean);

            }
        }
    }

    //开处方成功提示
    public void showPrescribeSuccessDialog(Context context) {
        // Shows a non-cancellable success dialog with a transparent background and an image loaded
        // by Glide from URL_PRESCRIBE_SUCCESS. Glide keeps the decoded resource in its disk cache,
        // so later displays need not fetch it again.
        Dialog mPrescribeDialog = new Dialog(context, R.style.MyDialog);
        mPrescribeDialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_prescribe_success, null));
        mPrescribeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        Window window = mPrescribeDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The whole dialog window is drawn at 10% opacity.
        lp.alpha = 0.1f; //0.0-1.0
        mPrescribeDialog.getWindow().setAttributes(lp);

        mPrescribeDialog.setCancelable(false);
        mPrescribeDialog.show();
        ImageView imageView = (ImageView) mPrescribeDialog.findViewById(R.id.image_gif);
        String url = APPConst.URL_PRESCRIBE_SUCCESS;
        Glide.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .into(imageView);
        // Closing sends the same consult-complete broadcast as the case-only success path, through
        // the static mContext, and then finishes the activity.
        mPrescribeDialog.findViewById(R.id.image_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "showPrescribeSuccessDialog333");
                Intent intent = new Intent();
                intent.setAction(APPConst.UPDATE_CONSULT_COMPLETE_RECEIVER);
                intent.putExtra("is_prescription", true);
                intent.putExtra("is_notice_ih_receive", true);
                mContext.sendBroadcast(intent);
                mPrescribeDialog.dismiss();
                finish();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable t) {
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The medicine and diagnosis lists and the edit flag are cleared here. The traditional
        // list is reset by the back button.
        super.onDestroy();
        TUIChatService.setWesternMedicineList(null);
        TUIChatService.setSearchDiagnoseList(null);
        TUIChatService.setIsFromModifyPrescribeDetail(false);
        if (mContext == this) {
            mContext = null;
        }
    }
}
