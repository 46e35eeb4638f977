/*
 * Lets a doctor open, view, modify, resend or cancel an inpatient admission card for the patient
 * of the current consultation order. On start it takes the order from TUIChatService, fills in the
 * patient and doctor fields, and asks the server for an uncancelled card in a date window. The
 * reply decides between an editable form with a submit button and a view with modify, cancel and
 * send buttons. Diagnosis, department and ward are picked in a search dialog that is filled by
 * HTTP lookups, paged for diagnoses and single-shot for the others. Each OkHttp callback only
 * packs its result into a Message for mHandler, which parses the JSON and updates the UI on the
 * main thread.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomInPatientCardMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.InpatientCardCommitBean;
import com.tencent.qcloud.tuikit.tuichat.bean.InpatientCardCommitResultBean;
import com.tencent.qcloud.tuikit.tuichat.bean.InpatientCardDataBean;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.SearchClinicAdapter;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.SearchDiagnoseAdapter;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.SearchInpatientWardAdapter;
import com.tencent.qcloud.tuikit.tuichat.searchlist.DiagnoseBean;
import com.tencent.qcloud.tuikit.tuichat.searchlist.InpatientWardBeanNew;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;
import com.tencent.qcloud.tuikit.tuichat.util.TimeUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The activity is its own click listener for every view wired in initView. It is also the
 * load-more listener for all three search adapters and the date listener for the admission date
 * picker.
 */
public class OpenInpatientCardActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener, DatePickerDialog.OnDateSetListener {
    private Button mSendToPatientButton;
    private ImageView mImageView1, mImageView2, mImageView3, mImageView4, mImageView5;
    private RelativeLayout mPayInputLayout, mStatusLayout;
    private Button mSubmitButton, mCancelButton, mModifyButton;
    private EditText mSupplyDesEditText, mPaymentEditText;
    private Switch mVIPSwitch;
    private TextView m1WTextView, m3WTextView, m5WTextView;
    private LinearLayout mPreClinicLayout, mBackLayout;
    private LinearLayout mPreWardLayout, mPatientInfoHideLayout, mInpatientInfoHideLayout;
    private LinearLayout mPatientInfoLayout, mInpatientInfoLayout;
    private TextView mPreWardTextView, mPreClinicTextView, mPatientInfoHideTextView, mInPatientInfoHideTextView;
    private ImageView mPatientInfoImageView, mInPatientInfoImageView;
    /**
     * onClick sets these before a department or ward search opens. The item and commit handlers in
     * showDialogData read them to store the pick in the pre-admission bean and label instead of
     * the admission ones.
     */
    private boolean isPreClinic = false, isPreWard = false;
    private LinearLayout mDiagnoseLayout, mDiseaseLevelLayout, mClinicLayout, mWardLayout, mDateLayout;
    private TextView mPatientNameTextView, mPatientIDTextView, mPatientSexTextView, mPatientAgeTextView, mPatientTypeTextView;
    private TextView mPatientIDCardTextView, mPatientTelTextView, mInpatientNumTextView, mDiagnoseTextView;
    private TextView mDiseaseLevelTextView, mClinicTextView, mInpatientWardTextView, mDateTextView;
    private TextView mDoctorNameTextView, mDoctorTelTextView;
    private LinearLayout mIdCardLayout;
    //弹窗疾病等级
    private BaseDialog mDiseaseLevelDialog;
    //弹窗搜索诊断
    private BaseDialog mDiagnoseDialog;
    //搜索诊断适配器
    private SearchDiagnoseAdapter mDiagnoseAdapter;
    /**
     * Both adapters are recreated each time the search dialog opens. The handler fills whichever
     * one matches the message's what value.
     */
    private SearchClinicAdapter mClinicAdapter;
    private SearchInpatientWardAdapter mInpatientWardAdapter;
    /**
     * showDialogData points these three at the views of the newest search dialog, and the handler
     * and onLoadMoreRequested use them. They stay null until a dialog has been shown, which is why
     * the handler null-checks the list and the spinner.
     */
    private EditText mSearchEditText;
    private RecyclerView mRecyclerView;
    private ProgressBar mProgressBar;
    /**
     * Holds the type of the last search opened, one of the APPConst SELECT_TYPE values.
     * onLoadMoreRequested sends it again with the next page request.
     */
    private String mSearchType;
    /**
     * These are the what codes that the network callbacks put on messages for mHandler.
     * MSG_LOAD_FAIL is shared by all four requests and only toasts the exception text.
     */
    private static final int MSG_LOAD_DIAGNOSE_RESULT_COMPLETE = 1000;
    private static final int MSG_LOAD_CLINIC_RESULT_COMPLETE = 1001;
    private static final int MSG_LOAD_WARD_RESULT_COMPLETE = 1002;
    private static final int MSG_LOAD_FAIL = 1003;
    private static final int MSG_SUBMIT_INPATIENT_CARD_SUCCESS = 1004;
    private static final int MSG_CANCEL_INPATIENT_CARD_SUCCESS = 1005;
    private static final int MSG_GET_INPATIENT_SUCCESS = 1006;
    /**
     * The MSG_GET_INPATIENT_SUCCESS branch fills these from the card it fetches, and the cancel
     * dialog sends them. While ih_visit_id is empty, the cancel button does nothing.
     */
    private String ih_visit_id = "", dept_code = "", operator = "";
    /**
     * This is non-empty only after a card has been found, and it gates the send-to-patient button.
     * The no-card and error branches of the handler reset it to empty.
     */
    private String apply_time;
    private int pageCount = 20;  //每页的数量
    /**
     * Set back to 1 when a dialog opens or a new search runs, and raised by onLoadMoreRequested.
     * The diagnosis branch of the handler combines it with pageCount to decide whether more pages
     * remain.
     */
    private int pageCur = 1; //当前页
    private OrderDetailBean mOrderDetailBean;//订单详情，用来展示患者信息
    /**
     * The card query, submit and cancel calls all share this dialog. The handler dismisses it and
     * sets it to null on any message, so the next submit or cancel, which create one only when it
     * is null, can show a new one.
     */
    private ProgressDialog progressDialog;
    /**
     * Built when an existing card is loaded and broadcast as the inpatient_card extra by the
     * send-to-patient button. It stays null when no card exists.
     */
    private CustomInPatientCardMessage mCustomInPatientCardMessage;

    @SuppressLint({"HandlerLeak", "SetTextI18n"})
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Every message, success or failure, first resets the loading state: the result list
            // is shown, the spinner is hidden and the blocking progress dialog goes away.
            if (mRecyclerView != null) {
                mRecyclerView.setVisibility(View.VISIBLE);
            }
            if (mProgressBar != null) {
                mProgressBar.setVisibility(View.GONE);
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            DiagnoseBean diagnoseBean = null;
            InpatientWardBeanNew inpatientWardBeanNew = null;

            switch (msg.what) {
                case MSG_LOAD_DIAGNOSE_RESULT_COMPLETE:
                    Gson gson = new Gson();
                    String responseData = msg.getData().getString("responseData");
                    try {
                        // A malformed body leaves diagnoseBean null. The block below then throws
                        // on its first dereference, and the outer catch toasts the exception text.
                        diagnoseBean = gson.fromJson(responseData, DiagnoseBean.class);
                    } catch (Exception e) {

                    }
                    try {
                        // On an empty result the list is cleared and a toast shown. The adapter is
                        // then empty, so setNewData below sets the empty list and the list stays
                        // blank.
                        if (diagnoseBean != null && diagnoseBean.data.result.size() == 0) {
                            mDiagnoseAdapter.getDataList().clear();
                            mDiagnoseAdapter.notifyDataSetChanged();
                            Toast.makeText(OpenInpatientCardActivity.this, "未搜索到诊断", Toast.LENGTH_SHORT).show();
                        }
                        // The adapter is empty for the first page of a new search, because opening
                        // the dialog recreates it and the search action clears it. The first page
                        // replaces the data; later pages are appended.
                        if (mDiagnoseAdapter.getDataSize() == 0) {
                            mDiagnoseAdapter.setNewData(diagnoseBean.data.result);
                        } else {
                            mDiagnoseAdapter.addDataList(diagnoseBean.data.result);
                        }
                        int pageSize = diagnoseBean.data.result.size(); //当前页数量
                        int total = diagnoseBean.data.total; //总数量
                        // Items seen so far are pageCount times the earlier pages plus this page.
                        // With pageCount 20 and total 45, page 2 with 20 items gives 40, below 45,
                        // so loading goes on. Page 3 with 5 items gives 45, not below 45, so
                        // loading ends.
                        if (((pageCount) * (pageCur - 1)) + pageSize < total) {
                            //说明还有更多数据
                            //加载更多
                            mDiagnoseAdapter.loadMoreComplete(false);

                        } else {
                            // When everything fits on the first page, the load-more listener is
                            // removed before loadMoreEnd(true) is called.
                            if (pageCur < 2) {
                                mDiagnoseAdapter.setOnLoadMoreListener(null);
                            }
                            mDiagnoseAdapter.loadMoreEnd(true);

                        }

                    } catch (Exception e) {
                        Toast.makeText(OpenInpatientCardActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_LOAD_CLINIC_RESULT_COMPLETE:
                    Gson gson1 = new Gson();
                    String responseData1 = msg.getData().getString("responseData");
                    try {
                        inpatientWardBeanNew = gson1.fromJson(responseData1, InpatientWardBeanNew.class);
                    } catch (Exception e) {

                    }
                    try {
                        // A parse failure here leaves inpatientWardBeanNew null, and the
                        // dereferences below throw into the catch, which toasts the exception.
                        if (inpatientWardBeanNew != null && inpatientWardBeanNew.data.size() == 0) {
                            mClinicAdapter.getDataList().clear();
                            mClinicAdapter.notifyDataSetChanged();
                            Toast.makeText(OpenInpatientCardActivity.this, "未搜索到科室", Toast.LENGTH_SHORT).show();
                        }
                        if (mClinicAdapter.getDataSize() == 0) {
                            mClinicAdapter.setNewData(inpatientWardBeanNew.data);
                        } else {
                            mClinicAdapter.addDataList(inpatientWardBeanNew.data);
                        }

                        // Department lookups send no page parameters, so the first reply holds the
                        // whole result and load-more is switched off.
                        mClinicAdapter.setOnLoadMoreListener(null);

                    } catch (Exception e) {
                        Toast.makeText(OpenInpatientCardActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_LOAD_WARD_RESULT_COMPLETE:
                    Gson gson2 = new Gson();
                    String responseData2 = msg.getData().getString("responseData");
                    try {
                        inpatientWardBeanNew = gson2.fromJson(responseData2, InpatientWardBeanNew.class);
                    } catch (Exception e) {

                    }
                    try {
                        // Ward results follow the department branch: an empty result clears the
                        // list, the first reply replaces the data and later ones are appended.
                        if (inpatientWardBeanNew != null && inpatientWardBeanNew.data.size() == 0) {
                            mInpatientWardAdapter.getDataList().clear();
                            mInpatientWardAdapter.notifyDataSetChanged();
                            Toast.makeText(OpenInpatientCardActivity.this, "未搜索到科室", Toast.LENGTH_SHORT).show();
                        }
                        if (mInpatientWardAdapter.getDataSize() == 0) {
                            mInpatientWardAdapter.setNewData(inpatientWardBeanNew.data);
                        } else {
                            mInpatientWardAdapter.addDataList(inpatientWardBeanNew.data);
                        }

                        // Ward lookups are not paged either, so load-more is switched off after
                        // the reply.
                        mInpatientWardAdapter.setOnLoadMoreListener(null);

                    } catch (Exception e) {
                        Toast.makeText(OpenInpatientCardActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_LOAD_FAIL:
                    // errorData holds the IOException text from whichever request failed. The
                    // blocking dialog was already dismissed above, so the screen stays usable.
                    String errorData = msg.getData().getString("errorData");
                    Toast.makeText(OpenInpatientCardActivity.this, "" + errorData, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_SUBMIT_INPATIENT_CARD_SUCCESS:
                    String responseData3 = msg.getData().getString("responseData");
                    try {
                        JSONObject jsonObject = new JSONObject(responseData3);
                        // The body must be JSON with an integer code and a string msg; a missing
                        // key throws into the catch. Only code 200 counts as success.
                        int code = jsonObject.getInt("code");
                        String msgData = jsonObject.getString("msg");
                        //code:200 成功
                        if (code == 200) {
                            // The card message takes the duty doctor code and apply time from the
                            // reply, and the patient name and pid from the global order detail
                            // rather than from the form.
                            InpatientCardCommitResultBean inpatientCardCommitResultBean = new Gson().fromJson(responseData3, InpatientCardCommitResultBean.class);
                            if (inpatientCardCommitResultBean != null) {
                                CustomInPatientCardMessage cardMessage = new CustomInPatientCardMessage();
                                cardMessage.businessID = TUIChatService.CUSTOM_TYPE_INPATIENT_CARD;
                                cardMessage.business_name = "住院申请单";
                                cardMessage.doctor_code = inpatientCardCommitResultBean.data.duty_doctor_code;
                                cardMessage.cancel_status = "N";
                                OrderDetailBean orderDetailBean = TUIChatService.getOrderDetailBean();

                                cardMessage.patient_name = orderDetailBean.data.patient_info.name;
                                cardMessage.pid = orderDetailBean.data.patient_info.pid;
                                cardMessage.status = "N";//默认为新开状态
                                cardMessage.apply_time = inpatientCardCommitResultBean.data.apply_time;
                                //展示 开始时间
                                Long createTime = Long.parseLong(orderDetailBean.data.createdAt);
                                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                                Date dateOld = new Date(createTime);   //根据long类型的毫秒数生命一个date类型的时间
                                String createDay = sdf.format(dateOld);
                                String next7Day = TimeUtils.getNext7Day(dateOld);
                                cardMessage.end_date = next7Day;
                                cardMessage.start_date = createDay;
                                Intent intent = new Intent();
                                intent.setAction(APPConst.RECEIVER_SEND_INPATIENT_CARD);
                                // setPackage limits delivery to receivers in this app's own
                                // package. The extra key inpatient_card is the same one the
                                // send-to-patient button uses.
                                intent.setPackage(getPackageName());
                                Log.e("inpatient", "mCustomInPatientCardMessage==" + cardMessage.toString());
                                intent.putExtra("inpatient_card", cardMessage);
                                sendBroadcast(intent);
                                finish();
                            }
                            // This toast carries the server's msg for any 200 reply. If the reply
                            // bean failed to parse, this line throws and the catch shows the
                            // exception text instead.
                            Toast.makeText(OpenInpatientCardActivity.this, inpatientCardCommitResultBean.msg, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(OpenInpatientCardActivity.this, msgData, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.e("inpatient", "提交异常==" + e.toString());

                        Toast.makeText(OpenInpatientCardActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_CANCEL_INPATIENT_CARD_SUCCESS:
                    String responseData4 = msg.getData().getString("responseData");
                    try {
                        JSONObject jsonObject4 = new JSONObject(responseData4);
                        int code = jsonObject4.getInt("code");
                        // On code 200 the data field is shown as the message and the activity
                        // closes. Any other code shows msg and leaves the screen open.
                        if (code == 200) {
                            String data2 = jsonObject4.getString("data");
                            Toast.makeText(OpenInpatientCardActivity.this, data2, Toast.LENGTH_SHORT).show();
                            finish();
                        } else {
                            String msgData2 = jsonObject4.getString("msg");
                            Toast.makeText(OpenInpatientCardActivity.this, msgData2, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(OpenInpatientCardActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();

                    }
                    break;

                case MSG_GET_INPATIENT_SUCCESS:
                    //展示查询到的结果
                    String responseData5 = msg.getData().getString("responseData");
                    try {
                        InpatientCardDataBean inpatientCardDataBean = new Gson().fromJson(responseData5, InpatientCardDataBean.class);
                        // Only a 200 reply with at least one record counts as an existing card.
                        // The first record is used, and any others are ignored.
                        if (inpatientCardDataBean.code == 200 && inpatientCardDataBean.data != null && inpatientCardDataBean.data.size() > 0) {
                            String startDate = msg.getData().getString("start_date");
                            String endDate = msg.getData().getString("end_date");
                            //设置模糊输入框的值，用于界面  其他地方，没有默认填充
                            mDiagnoseBean.code = inpatientCardDataBean.data.get(0).pre_diagnosis_code;
                            mDiagnoseBean.name = inpatientCardDataBean.data.get(0).pre_diagnosis_name;
                            mClinicBean.code = inpatientCardDataBean.data.get(0).dept_code;
                            mClinicBean.name = inpatientCardDataBean.data.get(0).dept_name;
                            mInpatientWardBean.code = inpatientCardDataBean.data.get(0).ward_area_code;
                            mInpatientWardBean.name = inpatientCardDataBean.data.get(0).ward_area;

                            //切换展示按钮
                            mSubmitButton.setVisibility(View.GONE);
                            mModifyButton.setVisibility(View.VISIBLE);
                            mSendToPatientButton.setVisibility(View.VISIBLE);
                            mCancelButton.setVisibility(View.VISIBLE);
                            mStatusLayout.setVisibility(View.VISIBLE);//N 新开
                            // These three values are what the cancel confirmation later sends to
                            // the server.
                            ih_visit_id = inpatientCardDataBean.data.get(0).ih_visit_id;
                            dept_code = inpatientCardDataBean.data.get(0).dept_code;
                            operator = inpatientCardDataBean.data.get(0).visit_doctor_code;

                            mInpatientNumTextView.setText(inpatientCardDataBean.data.get(0).inpatient_card_id);
                            // The card number row is shown only for an existing card; initData
                            // hides it while the form is new.
                            mIdCardLayout.setVisibility(View.VISIBLE);
                            mPatientTypeTextView.setText(inpatientCardDataBean.data.get(0).patient_card_type);
                            mPatientNameTextView.setText(inpatientCardDataBean.data.get(0).patient_name);
                            mPatientIDTextView.setText(inpatientCardDataBean.data.get(0).pid);
                            Map<String, String> basicConfigMap = (Map<String, String>) TUIConfig.getBasicConfigMap().get(APPConst.CODE_SEX);
                            // Sex is taken from the order detail, not from the card, through the
                            // CODE_SEX dictionary keyed by the sex value as text. A key not in the
                            // map gives null.
                            String sexStr = basicConfigMap.get(mOrderDetailBean.data.patient_info.sex + "");

                            mPatientSexTextView.setText(sexStr);
                            if (!TextUtils.isEmpty(inpatientCardDataBean.data.get(0).patient_idcard)) {
                                mPatientIDCardTextView.setText(inpatientCardDataBean.data.get(0).patient_idcard);
                            }
                            mPatientTelTextView.setText(inpatientCardDataBean.data.get(0).patient_phone);
                            mPatientAgeTextView.setText(inpatientCardDataBean.data.get(0).patient_age + "");
                            mDiagnoseTextView.setText(inpatientCardDataBean.data.get(0).pre_diagnosis_name);
                            if (TextUtils.isEmpty(inpatientCardDataBean.data.get(0).supplement)) {
                                // An empty supplement shows a placeholder, not text that a
                                // resubmit would send.
                                mSupplyDesEditText.setHint("输入补充内容");
                            } else {
                                mSupplyDesEditText.setText(inpatientCardDataBean.data.get(0).supplement);
                            }

                            // Codes map back to labels the same way getInpatientCardData maps them
                            // forward: 01 is 病重, 02 is 普通, and any other non-empty code, such as
                            // 00, is shown as 病危.
                            if (!TextUtils.isEmpty(inpatientCardDataBean.data.get(0).disease_level)) {
                                if ("01".equals(inpatientCardDataBean.data.get(0).disease_level)) {//01 病重
                                    mDiseaseLevelTextView.setText("病重");
                                } else if ("02".equals(inpatientCardDataBean.data.get(0).disease_level)) {//02 普通
                                    mDiseaseLevelTextView.setText("普通");
                                } else {
                                    mDiseaseLevelTextView.setText("病危");
                                }
                            }
                            mClinicTextView.setText(inpatientCardDataBean.data.get(0).dept_name);
                            mInpatientWardTextView.setText(inpatientCardDataBean.data.get(0).ward_area);
                            // The empty-string concatenation turns the deposit into text whatever
                            // its field type is.
                            mPaymentEditText.setText(inpatientCardDataBean.data.get(0).cash_pledge + "");
                            if (!TextUtils.isEmpty(inpatientCardDataBean.data.get(0).plan_inpatient_date)) {
                                mDateTextView.setText(inpatientCardDataBean.data.get(0).plan_inpatient_date);
                            }

                            // Only Y turns the switch on; other values leave it as it was.
                            if ("Y".equals(inpatientCardDataBean.data.get(0).vip)) {
                                mVIPSwitch.setChecked(true);
                            }

                            //将住院证数据保存到对象内
                            mDoctorNameTextView.setText(inpatientCardDataBean.data.get(0).visit_doctor_name);
                            mDoctorTelTextView.setText(inpatientCardDataBean.data.get(0).visit_doctor_phone);
                            // start_date and end_date come from the bundle, that is, the window
                            // the card query used, which initData derives from the order's
                            // createdAt.
                            mCustomInPatientCardMessage = new CustomInPatientCardMessage();
                            mCustomInPatientCardMessage.businessID = TUIChatService.CUSTOM_TYPE_INPATIENT_CARD;
                            mCustomInPatientCardMessage.business_name = "住院申请单";
                            mCustomInPatientCardMessage.doctor_code = inpatientCardDataBean.data.get(0).visit_doctor_code;
                            mCustomInPatientCardMessage.cancel_status = "N";
                            OrderDetailBean orderDetailBean = TUIChatService.getOrderDetailBean();

                            mCustomInPatientCardMessage.patient_name = orderDetailBean.data.patient_info.name;
                            mCustomInPatientCardMessage.pid = orderDetailBean.data.patient_info.pid;
                            mCustomInPatientCardMessage.status = "N";//默认为新开状态
                            mCustomInPatientCardMessage.apply_time = inpatientCardDataBean.data.get(0).apply_time;
                            mCustomInPatientCardMessage.end_date = endDate;
                            mCustomInPatientCardMessage.start_date = startDate;
                            // Setting apply_time here is what enables the send-to-patient button
                            // for this card.
                            apply_time = inpatientCardDataBean.data.get(0).apply_time;


                        } else {
                            // No card was found in the window, so the form becomes editable and
                            // only the submit button shows.
                            apply_time = "";
                            setEditAble(true);
                            //切换展示按钮
                            mSubmitButton.setVisibility(View.VISIBLE);
                            mModifyButton.setVisibility(View.GONE);
                            mSendToPatientButton.setVisibility(View.GONE);
                            mCancelButton.setVisibility(View.GONE);
                            mStatusLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        // A parse failure is handled the same as no card, plus a toast of the
                        // exception text.
                        apply_time = "";
                        setEditAble(true);
                        //切换展示按钮
                        mSubmitButton.setVisibility(View.VISIBLE);
                        mModifyButton.setVisibility(View.GONE);
                        mSendToPatientButton.setVisibility(View.GONE);
                        mCancelButton.setVisibility(View.GONE);
                        mStatusLayout.setVisibility(View.GONE);
                        Toast.makeText(OpenInpatientCardActivity.this, "" + e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    break;
            }
        }
    };
    /**
     * getInpatientCardData reads these selections. They start as empty beans, so name and code are
     * null until a pick is made or a card is loaded. The two pre beans hold the pre-admission
     * department and ward picks, which only fill the pre-admission labels; getInpatientCardData
     * does not read them.
     */
    private DiagnoseBean.DataBean.ResultBean mDiagnoseBean = new DiagnoseBean.DataBean.ResultBean();
    private InpatientWardBeanNew.DataBean mClinicBean = new InpatientWardBeanNew.DataBean();
    private InpatientWardBeanNew.DataBean mPreClinicBean = new InpatientWardBeanNew.DataBean();
    private InpatientWardBeanNew.DataBean mInpatientWardBean = new InpatientWardBeanNew.DataBean();
    private InpatientWardBeanNew.DataBean mPreInpatientWardBean = new InpatientWardBeanNew.DataBean();

    /**
     * Returns the layout resource id and, as a side effect, sets the status bar colour.
     */
    @Override
    protected int initLayout() {
        //设置状态栏颜色
        getWindow().setStatusBarColor(getResources().getColor(R.color.chat_background_color));
        return R.layout.activity_fz_inpatient_certificate;
    }


    /**
     * Looks up the views and registers this activity as their click listener. Both collapsible
     * sections, patient info and admission info, start expanded.
     */
    @Override
    protected void initView() {
        mSendToPatientButton = findViewById(R.id.btn_send_to_patient);
        mSendToPatientButton.setOnClickListener(this);
        mImageView1 = findViewById(R.id.imageview1);
        mImageView2 = findViewById(R.id.imageview2);
        mImageView3 = findViewById(R.id.imageview3);
        mImageView4 = findViewById(R.id.imageview4);
        mImageView5 = findViewById(R.id.imageview5);
        mPayInputLayout = findViewById(R.id.rl_pay_input);
        mSupplyDesEditText = findViewById(R.id.et_supply_des);
        mPaymentEditText = findViewById(R.id.et_advance_payment);
        m1WTextView = findViewById(R.id.tv_10000);
        m3WTextView = findViewById(R.id.tv_30000);
        m5WTextView = findViewById(R.id.tv_50000);
        m1WTextView.setOnClickListener(this);
        m5WTextView.setOnClickListener(this);
        m3WTextView.setOnClickListener(this);
        mVIPSwitch = findViewById(R.id.sw_vip);
        mSubmitButton = findViewById(R.id.btn_submit);
        mCancelButton = findViewById(R.id.btn_cancel);
        mModifyButton = findViewById(R.id.btn_modify);
        mSubmitButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);
        mModifyButton.setOnClickListener(this);
        mDateTextView = findViewById(R.id.tv_inpatient_date);
        mPreClinicLayout = findViewById(R.id.ll_pre_clinic);
        mPreWardLayout = findViewById(R.id.ll_pre_ward);
        mPreWardTextView = findViewById(R.id.tv_pre_ward);
        mPreClinicTextView = findViewById(R.id.tv_pre_clinic);
        mPreClinicLayout.setOnClickListener(this);
        mPreWardLayout.setOnClickListener(this);
        mBackLayout = findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(this);
        mPatientInfoHideLayout = findViewById(R.id.ll_patient_info_des);
        mPatientInfoLayout = findViewById(R.id.ll_patient_info);
        mPatientInfoHideLayout.setOnClickListener(this);
        mPatientInfoLayout.setVisibility(View.VISIBLE);
        mInpatientInfoHideLayout = findViewById(R.id.ll_inpatient_info_hide);
        mInpatientInfoHideLayout.setOnClickListener(this);
        mInpatientInfoLayout = findViewById(R.id.ll_inpatient_info);
        mInpatientInfoLayout.setVisibility(View.VISIBLE);
        mPatientInfoHideTextView = findViewById(R.id.tv_patient_info_hide);
        mInPatientInfoHideTextView = findViewById(R.id.tv_inpatient_info_hide);
        mPatientInfoImageView = findViewById(R.id.image_patient_info_hide);
        mInPatientInfoImageView = findViewById(R.id.image_inpatient_info_hide);

        mDiagnoseLayout = findViewById(R.id.ll_diagnose);
        mDiseaseLevelLayout = findViewById(R.id.ll_disease_level);
        mClinicLayout = findViewById(R.id.ll_clinic);
        mWardLayout = findViewById(R.id.ll_inpatient_ward);
        mDateLayout = findViewById(R.id.ll_inpatient_date);
        mDiagnoseLayout.setOnClickListener(this);
        mDiseaseLevelLayout.setOnClickListener(this);
        mClinicLayout.setOnClickListener(this);
        mWardLayout.setOnClickListener(this);
        mDateLayout.setOnClickListener(this);

        mDiseaseLevelTextView = findViewById(R.id.tv_disease_level);
        mDiagnoseTextView = findViewById(R.id.tv_diagnose);
        mClinicTextView = findViewById(R.id.tv_clinic);
        mInpatientWardTextView = findViewById(R.id.tv_inpatient_ward);
        mPatientNameTextView = findViewById(R.id.tv_patient_name);
        mPatientIDTextView = findViewById(R.id.tv_pid);
        mPatientSexTextView = findViewById(R.id.tv_sex);

        mPatientAgeTextView = findViewById(R.id.tv_age);
        mPatientTypeTextView = findViewById(R.id.tv_id_type);
        mPatientIDCardTextView = findViewById(R.id.tv_id_card);
        mPatientTelTextView = findViewById(R.id.tv_phone);
        mInpatientNumTextView = findViewById(R.id.tv_inpatient_no);
        mStatusLayout = findViewById(R.id.rl_inpatient_card_status);
        mDoctorNameTextView = findViewById(R.id.tv_doctor_name);
        mDoctorTelTextView = findViewById(R.id.tv_doctor_phone);
        mIdCardLayout = findViewById(R.id.ll_id_card);
    }

    /**
     * Uses views that initView looks up, so it depends on initView having run first. Without a
     * usable order detail, the patient fields are left unfilled and no card query runs; only the
     * doctor name and phone are shown.
     */
    @Override
    protected void initData() {
        //展示患者的信息
        mOrderDetailBean = TUIChatService.getOrderDetailBean();
        if (mOrderDetailBean != null && mOrderDetailBean.data != null) {

            mPatientNameTextView.setText(mOrderDetailBean.data.patient_info.name);
            mPatientAgeTextView.setText(mOrderDetailBean.data.patient_info.age + "");
            mPatientIDTextView.setText(mOrderDetailBean.data.patient_info.pid);
            mPatientTelTextView.setText(mOrderDetailBean.data.patient_info.phone);
            Map<String, String> basicConfigMap = (Map<String, String>) TUIConfig.getBasicConfigMap().get(APPConst.CODE_SEX);
            String sexStr = basicConfigMap.get(mOrderDetailBean.data.patient_info.sex + "");

            mPatientSexTextView.setText(sexStr);
            mIdCardLayout.setVisibility(View.GONE);

        }
        //展示当前登录的医生信息
        String phoneNum = TUIChatService.getPhoneNum();
        String doctorName = TUIChatService.getDoctorName();
        mDoctorNameTextView.setText(doctorName);
        mDoctorTelTextView.setText(phoneNum);

        if (mOrderDetailBean != null && mOrderDetailBean.data != null) {

            //查看是否已经开了住院证  调接口 展示  按照身份证
            //根据这里来开还是查看当前的住院证
            Long createTime = Long.parseLong(mOrderDetailBean.data.createdAt);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date dateOld = new Date(createTime);   //根据long类型的毫秒数生命一个date类型的时间
            String createDay = sdf.format(dateOld);
            String next7Day = TimeUtils.getNext7Day(dateOld);
            getInpatientCard(mOrderDetailBean.data.patient_info.pid, createDay, next7Day);
        }
    }


    /**
     * Picks the action by view id; every view wired in initView lands here.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_back) {
            finish();
        } else if (view.getId() == R.id.tv_10000) {
            // Each preset writes its amount into the deposit field, highlights its own chip and
            // resets the other two to the grey style.
            mPaymentEditText.setText("10000");
            m1WTextView.setTextColor(getResources().getColor(R.color.text_blue));
            m3WTextView.setTextColor(getResources().getColor(R.color.text_black2));
            m5WTextView.setTextColor(getResources().getColor(R.color.text_black2));
            m1WTextView.setBackground(getResources().getDrawable(R.drawable.bg_prepay_selected));
            m3WTextView.setBackground(getResources().getDrawable(R.drawable.bg_gray_corner7));
            m5WTextView.setBackground(getResources().getDrawable(R.drawable.bg_gray_corner7));
        } else if (view.getId() == R.id.tv_30000) {
            mPaymentEditText.setText("30000");
            m3WTextView.setTextColor(getResources().getColor(R.color.text_blue));
            m1WTextView.setTextColor(getResources().getColor(R.color.text_black2));
            m5WTextView.setTextColor(getResources().getColor(R.color.text_black2));
            m3WTextView.setBackground(getResources().getDrawable(R.drawable.bg_prepay_selected));
            m1WTextView.setBackground(getResources().getDrawable(R.drawable.bg_gray_corner7));
            m5WTextView.setBackground(getResources().getDrawable(R.drawable.bg_gray_corner7));
        } else if (view.getId() == R.id.tv_50000) {
            mPaymentEditText.setText("50000");
            m5WTextView.setTextColor(getResources().getColor(R.color.text_blue));
            m1WTextView.setTextColor(getResources().getColor(R.color.text_black2));
            m3WTextView.setTextColor(getResources().getColor(R.color.text_black2));
            m5WTextView.setBackground(getResources().getDrawable(R.drawable.bg_prepay_selected));
            m1WTextView.setBackground(getResources().getDrawable(R.drawable.bg_gray_corner7));
            m3WTextView.setBackground(getResources().getDrawable(R.drawable.bg_gray_corner7));
        } else if (view.getId() == R.id.btn_send_to_patient) {
            // Sending needs a loaded card, so the click does nothing while apply_time is empty. If
            // the message object is null, the broadcast still goes out, but without the extra, and
            // the activity still finishes.
            if (!TextUtils.isEmpty(apply_time)) {
                Intent intent = new Intent();
                intent.setAction(APPConst.RECEIVER_SEND_INPATIENT_CARD);
                intent.setPackage(getPackageName());
                if (mCustomInPatientCardMessage != null) {
                    Log.e("inpatient", "mCustomInPatientCardMessage==" + mCustomInPatientCardMessage.toString());
                    intent.putExtra("inpatient_card", mCustomInPatientCardMessage);
                }
                sendBroadcast(intent);
                finish();
            }
        } else if (view.getId() == R.id.btn_submit) {
            //提交住院申请单
            InpatientCardCommitBean inpatientCardData = getInpatientCardData();
            if (inpatientCardData != null) {
                submitInpatientData(inpatientCardData);
            }
        } else if (view.getId() == R.id.btn_cancel) {
            // Without an ih_visit_id from a loaded card there is nothing to cancel, so no dialog
            // appears.
            if (TextUtils.isEmpty(ih_visit_id)) {
                return;
            }
            //取消住院证 有住院证号和科室号
            showCommonDialog("确认撤销该住院证？");
        } else if (view.getId() == R.id.btn_modify) {
            //提交修改
            InpatientCardCommitBean inpatientCardData = getInpatientCardData();
            if (inpatientCardData != null) {
                submitInpatientData(inpatientCardData);
            }
        } else if (view.getId() == R.id.ll_patient_info_des) {
            //展开
            if (mPatientInfoLayout.getVisibility() == View.VISIBLE) {
                mPatientInfoHideTextView.setText("展开");
                mPatientInfoLayout.setVisibility(View.GONE);
                mPatientInfoImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_up));
            } else {
                mPatientInfoHideTextView.setText("收起");
                mPatientInfoLayout.setVisibility(View.VISIBLE);
                mPatientInfoImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_down));
            }

        } else if (view.getId() == R.id.ll_inpatient_info_hide) {
            //展开
            if (mInpatientInfoLayout.getVisibility() == View.VISIBLE) {
                mInPatientInfoHideTextView.setText("展开");
                mInpatientInfoLayout.setVisibility(View.GONE);
                mInPatientInfoImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_up));
            } else {
                mInPatientInfoHideTextView.setText("收起");
                mInpatientInfoLayout.setVisibility(View.VISIBLE);
                mInPatientInfoImageView.setImageDrawable(getResources().getDrawable(R.drawable.icon_arrow_down));
            }

        } else if (view.getId() == R.id.ll_diagnose) {
            //诊断
            mSearchType = APPConst.SELECT_TYPE_DIAGNOSE;
            // The diagnosis search leaves isPreClinic and isPreWard as they were, since its commit
            // branch does not read them.
            showDialogData(mSearchType);
        } else if (view.getId() == R.id.ll_disease_level) {
            //疾病等级
            showDiseaseLevelDialog();
        } else if (view.getId() == R.id.ll_clinic) {
            //入院科室
            isPreClinic = false;
            mSearchType = APPConst.SELECT_TYPE_CLINIC;
            showDialogData(mSearchType);
        } else if (view.getId() == R.id.ll_inpatient_ward) {
            //入院病区
            isPreWard = false;
            // Clearing the flag routes the pick to mInpatientWardBean and the admission ward
            // label.
            mSearchType = APPConst.SELECT_TYPE_WARD;
            showDialogData(mSearchType);
        } else if (view.getId() == R.id.ll_inpatient_date) {
            //计划入院时间
            Calendar c = Calendar.getInstance();
            // The picker opens at today's date and reports the chosen date to onDateSet on this
            // activity.
            DatePickerDialog dialog = new DatePickerDialog(this, 5, this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialog.show();
        } else if (view.getId() == R.id.ll_pre_clinic) {
            //院前处置科室
            isPreClinic = true;
            mSearchType = APPConst.SELECT_TYPE_CLINIC;
            showDialogData(mSearchType);
        } else if (view.getId() == R.id.ll_pre_ward) {
            //院前处置病区
            isPreWard = true;
            mSearchType = APPConst.SELECT_TYPE_WARD;
            showDialogData(mSearchType);
        }
    }


    /**
     * The confirm dialog can't be dismissed by back or an outside tap, only by one of its two
     * buttons.
     */
    private void showCommonDialog(String content) {
        Dialog mSaveTemplateDialog = new BaseDialog(this, R.layout.dialog_fz_common);
        mSaveTemplateDialog.setCancelable(false);
        mSaveTemplateDialog.show();
        ((TextView) mSaveTemplateDialog.findViewById(R.id.tv_content)).setText(content);
        TextView cancelView = mSaveTemplateDialog.findViewById(R.id.tv_cancel);
        TextView okView = mSaveTemplateDialog.findViewById(R.id.tv_ok);
        okView.setVisibility(View.VISIBLE);
        okView.setText("确认");
        cancelView.setText("取消");
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ih_visit_id, dept_code and operator are read from the fields when OK is pressed,
                // so they reflect the card loaded at that moment.
                cancelInpatientCard(ih_visit_id, dept_code, operator);
                mSaveTemplateDialog.dismiss();
            }
        });
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveTemplateDialog.dismiss();
            }
        });
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // month is zero-based, hence the +1. The parts are not zero-padded, so month index 2 and
        // day 5 end in -3-5. getInpatientCardData sends this text unchanged as
        // plan_inpatient_date.
        String time = String.format("%d-%d-%d", year, month + 1, dayOfMonth);
        Log.e("inpatient", "日期==" + time);
        mDateTextView.setText(time);
    }

    @Override
    public void onLoadMoreRequested() {
        // The page number goes up before the request, so the next page is fetched with the text
        // now in the search box. Only diagnosis requests send pageCur, and the department and ward
        // branches remove this listener after their first reply.
        pageCur++;
        Log.e("inpatient", "SearchDiagnoseLoadMore=pageCur=" + pageCur);
        getSelectData2(mSearchType, mSearchEditText.getText().toString(), pageCur);
    }

    /**
     * Creates a new dialog on every call; the field only keeps the latest one so the listener can
     * dismiss it.
     */
    private void showDiseaseLevelDialog() {
        mDiseaseLevelDialog = new BaseDialog(this, R.layout.dialog_fz_disease_level);
        mDiseaseLevelDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (mDiseaseLevelDialog != null) {
            mDiseaseLevelDialog.show();
        }

        //疾病等级
        RadioGroup radioGroup = mDiseaseLevelDialog.findViewById(R.id.radioGroup);
        RadioButton dangerousRadioButton = mDiseaseLevelDialog.findViewById(R.id.rb_dangerous);
        RadioButton seriousRadioButton = mDiseaseLevelDialog.findViewById(R.id.rb_serious);
        RadioButton normalRadioButton = mDiseaseLevelDialog.findViewById(R.id.rb_normal);
        String levelText = mDiseaseLevelTextView.getText().toString();
        // The radio button is preselected from the current label. An empty label checks none.
        if ("病危".equals(levelText)) {
            dangerousRadioButton.setChecked(true);
        } else if ("病重".equals(levelText)) {
            seriousRadioButton.setChecked(true);
        } else if ("普通".equals(levelText)) {
            normalRadioButton.setChecked(true);
        }

        // The listener is attached after the preselection, so checking the current level does not
        // fire it and close the dialog straight away. Any id other than the first two, the normal
        // button included, sets 普通.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.rb_dangerous) {
                    //病危
                    mDiseaseLevelTextView.setText("病危");

                } else if (i == R.id.rb_serious) {
                    mDiseaseLevelTextView.setText("病重");
                } else {
                    mDiseaseLevelTextView.setText("普通");
                }
                // A choice closes the dialog at once; there is no separate confirm step.
                if (mDiseaseLevelDialog != null) {
                    mDiseaseLevelDialog.dismiss();
                }
            }
        });
    }

    /**
     * 是否可以编辑
     *
     * @param isEditAble
     */
    private void setEditAble(boolean isEditAble) {
        // In editable mode the deposit preset row and the right-side markers are shown; in
        // read-only mode they are hidden.
        if (isEditAble) {
            //给所有有变化的加点击效果  增加右侧标记
            mPayInputLayout.setVisibility(View.VISIBLE);
            mImageView1.setVisibility(View.VISIBLE);
            mImageView2.setVisibility(View.VISIBLE);
            mImageView3.setVisibility(View.VISIBLE);
            mImageView4.setVisibility(View.VISIBLE);
            mImageView5.setVisibility(View.VISIBLE);
        } else {
            //隐藏输入框和右侧标记
            mPayInputLayout.setVisibility(View.GONE);
            mImageView1.setVisibility(View.GONE);
            mImageView2.setVisibility(View.GONE);
            mImageView3.setVisibility(View.GONE);
            mImageView4.setVisibility(View.GONE);
            mImageView5.setVisibility(View.GONE);
        }

        // Disabled row layouts stop their clicks from reaching onClick, and edit texts that can't
        // take focus can't be typed into, so together these make the form read-only.
        mDiagnoseLayout.setEnabled(isEditAble);
        mClinicLayout.setEnabled(isEditAble);
        mDiseaseLevelLayout.setEnabled(isEditAble);
        mWardLayout.setEnabled(isEditAble);
        mDateLayout.setEnabled(isEditAble);
        mVIPSwitch.setEnabled(isEditAble);
        mPaymentEditText.setFocusable(isEditAble);
        mPaymentEditText.setFocusableInTouchMode(isEditAble);
        mSupplyDesEditText.setFocusable(isEditAble);
        mSupplyDesEditText.setFocusableInTouchMode(isEditAble);
    }

    /**
     * Builds the lookup URL for one of the three search types and posts the raw reply to mHandler
     * under the code for that type. It expects mProgressBar to be set, which showDialogData does
     * before its first call.
     */
    private void getSelectData2(String dataType, String key, int pageCur) {
        mProgressBar.setVisibility(View.VISIBLE);
        String url_select_data, urlTail;
        if (APPConst.SELECT_TYPE_DIAGNOSE.equals(dataType)) {
            urlTail = APPConst.URL_GET_DIAGNOSE_LIST;
        } else {
            urlTail = APPConst.URL_GET_WARD_LIST;
        }
        //type: 1：病区 2：科室
        int classfiyCode = 1;
        // Diagnosis and ward lookups both keep type 1 here; only the department lookup switches to
        // 2, and the diagnosis URL does not send type at all.
        if (APPConst.SELECT_TYPE_CLINIC.equals(dataType)) {
            classfiyCode = 2;
        }
        if (APPConst.isDebug) {
            url_select_data = APPConst.URL_TEST_SEVER + urlTail;
        } else {
            url_select_data = APPConst.URL_PRODUCT_SEVER + urlTail;
        }

        // Read at call time, so a ward lookup carries whatever department text is on screen at
        // that moment.
        String clincName = mClinicTextView.getText().toString().trim();
        OkHttpClient client_select_data = TUICore.getInterceptOkHttpClient();
        // The signature is computed over the base URL before the query string is added.
        String sign2 = SignUtil.signHeader(url_select_data, "get");
        String token2 = SignUtil.getToken();

        // Encoding keeps spaces, ampersands and non-ASCII text in the key from breaking the query.
        // The empty key of the first load stays empty.
        key = Uri.encode(key);
        if (APPConst.SELECT_TYPE_DIAGNOSE.equals(dataType)) {
            //诊断
            url_select_data = url_select_data + "?pageSize=" + pageCount + "&pageCur=" + pageCur + "&org_code=" + APPConst.ORG_CODE + "&name=" + key;
        } else if (APPConst.SELECT_TYPE_WARD.equals(dataType)) {
            //病区 需要传入 sickroom 科室名称
            url_select_data = url_select_data + "?org_code=" + APPConst.ORG_CODE + "&name=" + key + "&type=" + classfiyCode + "&sickroom=" + clincName;
        } else if (APPConst.SELECT_TYPE_CLINIC.equals(dataType)) {
            //科室
            url_select_data = url_select_data + "?org_code=" + APPConst.ORG_CODE + "&name=" + key + "&type=" + classfiyCode;
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Log.e("inpatient", "url_select_data ==" + url_select_data);
        Request request2 = new Request.Builder()
                .url(url_select_data)
                .addHeader("sign", sign2)
                .addHeader("token", token2)
                .build();
        // onFailure covers transport errors only. Any HTTP reply, whatever its status, goes
        // through onResponse, and the handler judges it by its contents.
        client_select_data.newCall(request2).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String string = e.toString();
                Log.e("inpatient", "getDiagnoseList=onFailure==" + string);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", string);
                message.setData(bundle);
                message.what = MSG_LOAD_FAIL;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so its text is passed on in the Bundle for the
                // handler to parse.
                String responseData = response.body().string();
                Log.e("inpatient", "获得字典列表=success==" + responseData);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                message.setData(bundle);
                //展示搜索到的诊断、科室或病区
                if (APPConst.SELECT_TYPE_DIAGNOSE.equals(dataType)) {
                    message.what = MSG_LOAD_DIAGNOSE_RESULT_COMPLETE;
                } else if (APPConst.SELECT_TYPE_CLINIC.equals(dataType)) {
                    message.what = MSG_LOAD_CLINIC_RESULT_COMPLETE;
                } else if (APPConst.SELECT_TYPE_WARD.equals(dataType)) {
                    message.what = MSG_LOAD_WARD_RESULT_COMPLETE;
                }
                mHandler.sendMessage(message);

            }
        });
    }


    /**
     * 点击显示搜索框  查询表  包括   搜索结果的列表布局的处理
     *
     * @param dataType
     */
    private void showDialogData(String dataType) {
        // Each call builds a new dialog that can only be closed by its buttons. The search box,
        // list and spinner fields are repointed to it, so the handler always updates the newest
        // dialog.
        mDiagnoseDialog = new BaseDialog(this, R.layout.dialog_fz_inpatient_select_data);
        mDiagnoseDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (mDiagnoseDialog != null) {
            mDiagnoseDialog.show();
        }
        mDiagnoseDialog.setCancelable(false);
        Button commitButton = mDiagnoseDialog.findViewById(R.id.btn_commit);
        Button cancelButton = mDiagnoseDialog.findViewById(R.id.btn_cancel);
        mSearchEditText = mDiagnoseDialog.findViewById(R.id.et_search_data);
        TextView cancelView = mDiagnoseDialog.findViewById(R.id.tv_cancel);
        mRecyclerView = mDiagnoseDialog.findViewById(R.id.recyclerview_inpatient);
        mProgressBar = mDiagnoseDialog.findViewById(R.id.progress_bar);
        mRecyclerView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);

        //展示的数据类型  诊断、科室或病区
        if (APPConst.SELECT_TYPE_DIAGNOSE.equals(dataType)) {
            // A fresh adapter for each opening means getDataSize is 0 when the first reply
            // arrives, so the handler treats that reply as a new list.
            mDiagnoseAdapter = new SearchDiagnoseAdapter(null);
            mDiagnoseAdapter.setLoadMoreView(new CommonLoadMoreView());
            mDiagnoseAdapter.setOnLoadMoreListener(this);
            mDiagnoseAdapter.setOnItemClickListener(new SearchDiagnoseAdapter.ItemClickListener() {

                @Override
                public void onItemClick(DiagnoseBean.DataBean.ResultBean bean) {
                    // The tapped bean replaces the selection at once, before commit. Closing the
                    // dialog with cancel afterwards keeps that selection, even though the label on
                    // the form is not updated.
                    mDiagnoseBean = bean;
                    mSearchEditText.setText(bean.name);
                    hideSoftInput();
                    //选择之后隐藏 recyclerview
                    mRecyclerView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mSearchEditText.clearFocus();
                }
            });
            mRecyclerView.setAdapter(mDiagnoseAdapter);
        } else if (APPConst.SELECT_TYPE_CLINIC.equals(dataType)) {
            mClinicAdapter = new SearchClinicAdapter(null);
            mClinicAdapter.setLoadMoreView(new CommonLoadMoreView());
            mClinicAdapter.setOnLoadMoreListener(this);
            mClinicAdapter.setOnItemClickListener(new SearchClinicAdapter.ItemClickListener() {
                @Override
                public void onItemClick(InpatientWardBeanNew.DataBean bean) {
                    // The flag set by onClick decides whether the pick goes to the pre-admission
                    // bean or the admission one.
                    if (isPreClinic) {
                        mPreClinicBean = bean;
                    } else {
                        mClinicBean = bean;

                    }
                    mSearchEditText.setText(bean.name);
                    hideSoftInput();
                    //选择之后隐藏 recyclerview
                    mRecyclerView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mSearchEditText.clearFocus();
                }
            });
            mRecyclerView.setAdapter(mClinicAdapter);
        } else if (APPConst.SELECT_TYPE_WARD.equals(dataType)) {
            mInpatientWardAdapter = new SearchInpatientWardAdapter(null);
            mInpatientWardAdapter.setLoadMoreView(new CommonLoadMoreView());
            mInpatientWardAdapter.setOnLoadMoreListener(this);
            mInpatientWardAdapter.setOnItemClickListener(new SearchInpatientWardAdapter.ItemClickListener() {
                @Override
                public void onItemClick(InpatientWardBeanNew.DataBean bean) {
                    if (isPreWard) {
                        mPreInpatientWardBean = bean;
                    } else {
                        mInpatientWardBean = bean;
                    }
                    mSearchEditText.setText(bean.name);
                    hideSoftInput();
                    //选择之后隐藏 recyclerview
                    mRecyclerView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mSearchEditText.clearFocus();
                }
            });
            mRecyclerView.setAdapter(mInpatientWardAdapter);
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Each opening starts at page 1 and lists every entry with an empty key.
        pageCur = 1;
        getSelectData2(dataType, "", 1);

        //提交 确认
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //获取输入框的值
                String inputData = mSearchEditText.getText().toString();
                if (APPConst.SELECT_TYPE_DIAGNOSE.equals(dataType)) {
                    // The text must be present and the bean must carry a name. That happens only
                    // after a pick from the list or a loaded card, so text typed into the box
                    // alone is rejected.
                    if (TextUtils.isEmpty(inputData) || mDiagnoseBean == null) {
                        Toast.makeText(OpenInpatientCardActivity.this, "请搜索诊断", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (TextUtils.isEmpty(mDiagnoseBean.name)) {
                        Toast.makeText(OpenInpatientCardActivity.this, "该诊断不存在，请搜索后从诊断搜索列表中选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mDiagnoseTextView.setText(mDiagnoseBean.name);
                    if (mDiagnoseDialog != null && mDiagnoseDialog.isShowing()) {
                        mDiagnoseDialog.dismiss();
                    }
                } else if (APPConst.SELECT_TYPE_CLINIC.equals(dataType)) {
                    if (TextUtils.isEmpty(inputData)) {
                        Toast.makeText(OpenInpatientCardActivity.this, "请搜索科室", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Takes the name from the bean that matches the target that was opened,
                    // pre-admission or admission; an empty name means nothing was picked for it.
                    String bean = "";
                    if (!isPreClinic && mClinicBean != null) {

                        //判断mClinicBean是不是有值 有代表选择了数据，没有则提示
                        bean = mClinicBean.name;
                    } else if (isPreClinic && mPreClinicBean != null){
                        bean = mPreClinicBean.name;
                    }
                    if (TextUtils.isEmpty(bean)) {
                        Toast.makeText(OpenInpatientCardActivity.this, "该科室不存在，请从搜索列表中选择", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (isPreClinic) {
                        mPreClinicTextView.setText(bean);
                    } else {
                        mClinicTextView.setText(bean);
                    }
                    if (mDiagnoseDialog != null && mDiagnoseDialog.isShowing()) {
                        mDiagnoseDialog.dismiss();
                    }
                } else if (APPConst.SELECT_TYPE_WARD.equals(dataType)) {
                    // The null check on mInpatientWardBean applies to both targets. The bean that
                    // matters is chosen by isPreWard just below.
                    if (TextUtils.isEmpty(inputData) || mInpatientWardBean == null) {
                        Toast.makeText(OpenInpatientCardActivity.this, "请搜索病区", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    String bean;
                    if (isPreWard && mPreInpatientWardBean != null) {
                        bean = mPreInpatientWardBean.name;
                    } else if (!isPreWard && mInpatientWardBean != null) {
                        bean = mInpatientWardBean.name;

                    } else {
                        bean = "";
                    }
                    if (TextUtils.isEmpty(bean)) {
                        Toast.makeText(OpenInpatientCardActivity.this, "该病区不存在，请搜索后从搜索列表中选择", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    if (isPreWard) {
                        mPreWardTextView.setText(bean);
                    } else {
                        mInpatientWardTextView.setText(bean);
                    }
                    if (mDiagnoseDialog != null && mDiagnoseDialog.isShowing()) {
                        mDiagnoseDialog.dismiss();
                    }
                }
            }
        });

        //取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDiagnoseDialog != null && mDiagnoseDialog.isShowing()) {
                    mDiagnoseDialog.dismiss();
                }
            }
        });
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a query. Returning false leaves the
                // event to the default handling.
                if (i == EditorInfo.IME_ACTION_SEARCH) {
                    String searchData = textView.getText().toString().trim();
                    if (APPConst.SELECT_TYPE_DIAGNOSE.equals(dataType)) {
                        if (mDiagnoseAdapter != null) {
                            mDiagnoseAdapter.getDataList().clear();
                            mDiagnoseAdapter.notifyDataSetChanged();
                        }
                    } else if (APPConst.SELECT_TYPE_CLINIC.equals(dataType)) {
                        if (mClinicAdapter != null) {
                            mClinicAdapter.getDataList().clear();
                            mClinicAdapter.notifyDataSetChanged();
                        }
                    } else if (APPConst.SELECT_TYPE_WARD.equals(dataType)) {
                        if (mInpatientWardAdapter != null) {
                            mInpatientWardAdapter.getDataList().clear();
                            mInpatientWardAdapter.notifyDataSetChanged();
                        }
                    }
                    // A new search starts again from page 1 with the trimmed text, after its list
                    // was cleared above.
                    pageCur = 1;
                    getSelectData2(dataType, searchData, pageCur);
                }

                return false;
            }
        });

        //清空输入框
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the search box leaves the chosen bean unchanged, so a later commit with
                // empty text is refused only by the empty-text check.
                mSearchEditText.setText("");
                hideSoftInput();
                mSearchEditText.clearFocus();
            }
        });
    }


    /**
     * 获取录入的提交信息
     *
     * @return 提交信息，校验不通过时为 null
     */
    private InpatientCardCommitBean getInpatientCardData() {
        // Values come from the selection beans and form fields, not from the labels.
        // mOrderDetailBean and its data must be non-null by the time this runs.
        String diagnoseName = mDiagnoseBean.name;
        String diagnoseCode = mDiagnoseBean.code;
        String supplyDes = mSupplyDesEditText.getText().toString().trim();
        String levelText = mDiseaseLevelTextView.getText().toString().trim();

        String level = "";
        // The label text maps to a code: 病危 to 00, 病重 to 01, 普通 to 02. Any other text leaves the
        // code empty, but the empty check further down only rejects empty text.
        if ("病危".equals(levelText)) {
            level = "00";
        } else if ("病重".equals(levelText)) {
            level = "01";
        } else if ("普通".equals(levelText)) {
            level = "02";
        }

        //入院科室
        String inpatientClinicName = mClinicBean.name;
        String inpatientCode = mClinicBean.code;

        //入院病区
        String wardName = mInpatientWardBean.name;
        String wardCode = mInpatientWardBean.code;

        //计划入院时间
        String planDate = mDateTextView.getText().toString();

        String payment = mPaymentEditText.getText().toString().trim();

        //VIP
        String isChecked = mVIPSwitch.isChecked() ? "Y" : "N";  // YES NO

        //主诊医生信息
        String doctorName = mOrderDetailBean.data.doctor_info.name;
        // The doctor's name comes from the order's doctor_info, while the phone and the doctor
        // code come from TUIChatService.
        String phone = TUIChatService.getPhoneNum();
        String visit_doctor_code = TUIChatService.getDoctorCode();

        String consultation_no = mOrderDetailBean.data.consultation_no;
        // The checks run in this order, department, ward, deposit, date and level, and stop at the
        // first failure, each with its own toast. The diagnosis is not checked, so its code and
        // name may be null in the result.
        if (TextUtils.isEmpty(inpatientClinicName)) {
            Toast.makeText(this, "请选择入院科室", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (TextUtils.isEmpty(wardName)) {
            Toast.makeText(this, "请选择入院病区", Toast.LENGTH_SHORT).show();
            return null;
        }

        if (TextUtils.isEmpty(payment)) {
            Toast.makeText(this, "请输入预交金金额", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (TextUtils.isEmpty(planDate)) {
            Toast.makeText(this, "请选择计划入院日期", Toast.LENGTH_SHORT).show();
            return null;
        }
        if (TextUtils.isEmpty(levelText)) {
            Toast.makeText(this, "请选择病情等级", Toast.LENGTH_SHORT).show();
            return null;
        }

        InpatientCardCommitBean inpatientCardCommitBean = new InpatientCardCommitBean();
        inpatientCardCommitBean.org_code = APPConst.ORG_CODE;
        inpatientCardCommitBean.pre_diagnosis_code = diagnoseCode;//诊断code
        inpatientCardCommitBean.pre_diagnosis_name = diagnoseName;//诊断
        inpatientCardCommitBean.supplement = supplyDes;//补充描述信息
        inpatientCardCommitBean.disease_level = level;
        inpatientCardCommitBean.dept_code = inpatientCode;
        inpatientCardCommitBean.dept_name = inpatientClinicName;

        //入院
        inpatientCardCommitBean.ward_area = wardName;
        inpatientCardCommitBean.ward_area_code = wardCode;


        inpatientCardCommitBean.plan_inpatient_date = planDate;
        // payment is already known to be non-empty here. A value such as 1e4 parses to 10000.0,
        // while text such as 12a throws and gets the same toast as an empty amount.
        if (!TextUtils.isEmpty(payment)) {
            try {
                inpatientCardCommitBean.cash_pledge = Double.parseDouble(payment + "");
            } catch (NumberFormatException e) {
                Toast.makeText(this, "请输入预交金金额", Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        inpatientCardCommitBean.vip = isChecked;
        //主诊医生信息
        inpatientCardCommitBean.visit_doctor_code = visit_doctor_code;
        inpatientCardCommitBean.visit_doctor_name = doctorName;
        inpatientCardCommitBean.visit_doctor_phone = phone;

        inpatientCardCommitBean.consultation_no = consultation_no;
        return inpatientCardCommitBean;
    }


    /**
     * 提交录入的住院证申请
     *
     * @param inpatientCardCommitBean
     */
    private void submitInpatientData(InpatientCardCommitBean inpatientCardCommitBean) {
        // Reuses a progress dialog that is still showing instead of stacking a second one on top.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "提交中");
        }
        String url_commit_ward;
        if (APPConst.isDebug) {
            url_commit_ward = APPConst.URL_TEST_SEVER + APPConst.URL_COMMIT_INPATIENT_CARD;
        } else {
            url_commit_ward = APPConst.URL_PRODUCT_SEVER + APPConst.URL_COMMIT_INPATIENT_CARD;
        }

        OkHttpClient clinet_select_data = TUICore.getInterceptOkHttpClient();
        // The signature covers the URL and the method post, and the token goes out as its own
        // header.
        String sign2 = SignUtil.signHeader(url_commit_ward, "post");
        String token2 = SignUtil.getToken();
        JSONObject jsonObject2 = null;
        try {
            // The keys match the fields of InpatientCardCommitBean one for one; cash_pledge is
            // sent as a number, not as text.
            jsonObject2 = new JSONObject();
            jsonObject2.put("org_code", inpatientCardCommitBean.org_code)//机构code
                    .put("pre_diagnosis_name", inpatientCardCommitBean.pre_diagnosis_name)
                    .put("pre_diagnosis_code", inpatientCardCommitBean.pre_diagnosis_code)
                    .put("supplement", inpatientCardCommitBean.supplement)
                    .put("disease_level", inpatientCardCommitBean.disease_level)
                    .put("dept_code", inpatientCardCommitBean.dept_code)
                    .put("dept_name", inpatientCardCommitBean.dept_name)
                    .put("ward_area", inpatientCardCommitBean.ward_area)
                    .put("ward_area_code", inpatientCardCommitBean.ward_area_code)
                    .put("plan_inpatient_date", inpatientCardCommitBean.plan_inpatient_date)
                    .put("cash_pledge", inpatientCardCommitBean.cash_pledge)
                    .put("vip", inpatientCardCommitBean.vip)
                    .put("visit_doctor_name", inpatientCardCommitBean.visit_doctor_name)
                    .put("visit_doctor_phone", inpatientCardCommitBean.visit_doctor_phone)
                    .put("visit_doctor_code", inpatientCardCommitBean.visit_doctor_code)
                    .put("consultation_no", inpatientCardCommitBean.consultation_no);

        } catch (Exception e) {

        }
        String commitJson = jsonObject2.toString();
        Log.e("inpatient", "提交住院证入参==" + commitJson);


        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body2 = RequestBody.create(JSON, commitJson);
        Request request2 = new Request.Builder()
                .url(url_commit_ward)
                .post(body2)
                .addHeader("sign", sign2)
                .addHeader("token", token2)
                .build();
        clinet_select_data.newCall(request2).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String string = e.toString();
                Log.e("inpatient", "提交住院证fail==" + string);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", string);
                message.setData(bundle);
                message.what = MSG_LOAD_FAIL;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP reply is handed to the handler as it is. The success branch checks the
                // JSON code before treating the card as created.
                String responseData = response.body().string();
                Log.e("inpatient", "提交住院证success===" + responseData);
                try {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("responseData", responseData);
                    message.setData(bundle);
                    message.what = MSG_SUBMIT_INPATIENT_CARD_SUCCESS;
                    mHandler.sendMessage(message);

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 根据身份证 查询住院申请单
     *
     * @param pid
     */
    private void getInpatientCard(String pid, String apply_start_time, String apply_end_time) {
        // Assigned whatever the field holds, unlike submit and cancel, which create the dialog
        // only when the field is null.
        progressDialog = ProgressDialog.show(this, "", "查询中");
        String url_get_inpatient;
        if (APPConst.isDebug) {
            url_get_inpatient = APPConst.URL_TEST_SEVER + APPConst.URL_GET_INPATIENT_CARD;
        } else {
            url_get_inpatient = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_INPATIENT_CARD;
        }

        OkHttpClient mOkGetInpatientCard = TUICore.getInterceptOkHttpClient();
        String sign_get = SignUtil.signHeader(url_get_inpatient, "get");

        //判断时间是否为空
        String endDate, startDate;
        // An empty start falls back to TimeUtils.getBeforeSixMonth and an empty end to getNext7Day
        // with no argument. The values finally used are kept in startDate and endDate for the
        // callback.
        if (TextUtils.isEmpty(apply_start_time)) {
            apply_start_time = TimeUtils.getBeforeSixMonth();
        }
        startDate = apply_start_time;
        if (TextUtils.isEmpty(apply_end_time)) {
            apply_end_time = TimeUtils.getNext7Day();
        }
        endDate = apply_end_time;
        //入参为pid 患者身份证   操作状态传N      visit_doctor_code 主诊医生code
        url_get_inpatient = url_get_inpatient + "?pid=" + pid + "&cancel_status=" + "N" + "&start_date=" + startDate + "&end_date=" + endDate + "&visit_doctor_code=" + TUIChatService.getDoctorCode();
        Log.e("inpatient", "getInpatientCard==" + url_get_inpatient);
        String token = SignUtil.getToken();
        // Unlike the other requests, this one also sends org_code as a header.
        Request request2 = new Request.Builder()
                .url(url_get_inpatient)
                .get()
                .addHeader("token", token)
                .addHeader("sign", sign_get)
                .addHeader("org_code", APPConst.ORG_CODE)
                .build();
        mOkGetInpatientCard.newCall(request2).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String string = e.toString();
                Log.e("inpatient", "getInpatientCard fail==" + string);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", string);
                message.what = MSG_LOAD_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.e("inpatient", "getInpatientCard-success==" + responseData);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                // The dates travel back with the reply, so the handler can put the same window
                // into the card message.
                bundle.putString("start_date", startDate);
                bundle.putString("end_date", endDate);
                message.what = MSG_GET_INPATIENT_SUCCESS;
                message.setData(bundle);
                mHandler.sendMessage(message);

            }
        });
    }

    /**
     * 取消 住院申请单
     *
     * @param ih_visit_id  住院证ID
     * @param dept_code    当前科室编码
     * @param operator     当前操作人代码
     */
    private void cancelInpatientCard(String ih_visit_id, String dept_code, String operator) {
        // Reuses an existing progress dialog if one is still showing; the handler clears it when
        // the reply or failure arrives.
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, "", "撤销中");
        }
        String url_cancel_inpatient;
        if (APPConst.isDebug) {
            url_cancel_inpatient = APPConst.URL_TEST_SEVER + APPConst.URL_CANCEL_INPATIENT_CARD;
        } else {
            url_cancel_inpatient = APPConst.URL_PRODUCT_SEVER + APPConst.URL_CANCEL_INPATIENT_CARD;
        }

        OkHttpClient clinet_select_data = TUICore.getInterceptOkHttpClient();
        // Signed over the cancel URL with the method post, the same way as the submit request.
        String sign2 = SignUtil.signHeader(url_cancel_inpatient, "post");
        String token2 = SignUtil.getToken();
        JSONObject jsonObject2 = null;
        try {
            jsonObject2 = new JSONObject();
            jsonObject2.put("dept_code", dept_code)//科室code
                    .put("ih_visit_id", ih_visit_id)
                    .put("operator", operator)
                    .put("is_self_cancel", false);//true:患者自己取消  false:医护同时都可以取消

        } catch (Exception e) {

        }
        // The body carries only the department, the card id and the operator code read from the
        // loaded card, plus the fixed self-cancel flag.
        String commitJson = jsonObject2.toString();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body2 = RequestBody.create(JSON, commitJson);
        Request request2 = new Request.Builder()
                .url(url_cancel_inpatient)
                .post(body2)
                .addHeader("sign", sign2)
                .addHeader("token", token2)
                .build();
        clinet_select_data.newCall(request2).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String string = e.toString();
                Log.e("inpatient", "撤销住院证fail==" + string);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", string);
                message.setData(bundle);
                message.what = MSG_LOAD_FAIL;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every HTTP reply is passed on. The handler closes the activity only when the
                // JSON code is 200.
                String responseData = response.body().string();
                Log.e("inpatient", "撤销住院证success===" + responseData);
                try {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("responseData", responseData);
                    message.setData(bundle);
                    message.what = MSG_CANCEL_INPATIENT_CARD_SUCCESS;
                    mHandler.sendMessage(message);

                } catch (Exception e) {

                }
            }
        });
    }
}
