/*
 * Runs the referral application screen. The applying organisation name comes from TUIChatService.
 * The user picks the receiving organisation from a dialog whose list is fetched with an OkHttp
 * POST. The schedule button opens the clinic schedule screen only after an organisation code is
 * chosen. A broadcast receiver, registered in initData and unregistered in onDestroy, gets the
 * chosen schedule beans back and fills the doctor, clinic and date fields. The patient-info button
 * forwards those beans. Network callbacks run off the main thread, so they hand their results to
 * mHandler as Messages, and all view updates happen there.
 */
package com.galvovex.doctor.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.adapter.ZZSearchOrgAdapter;
import com.galvovex.doctor.bean.ZZDoctorScheduleBean;
import com.galvovex.doctor.bean.ZZOrgBean;
import com.galvovex.doctor.bean.ZZScheduleDetailBean;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ZZApplyActivity extends BaseActivity implements View.OnClickListener,IOnLoadMoreListener {
    private LinearLayout mBackLayout;
    private Button mScheduleButton;
    private Button mPatientInfoButton;
    private EditText mTransferredOrgEditText;
    private EditText mApplyOrgEditText;
    private Dialog mOrgDialog;
    private ZZSearchOrgAdapter mZZSearchOrgAdapter;
    private RecyclerView mOrgRecyclerView;
    /**
     * Set only by the dialog's item click; while it is null or empty the schedule button shows a
     * toast instead of navigating.
     */
    private String mTransferredOrgCode;
    /**
     * Points into the current organisation dialog; showOrgDialog rebinds it and mOrgRecyclerView
     * each time it builds a new dialog.
     */
    private RelativeLayout mEmptyLayout;
    private UpdateDoctorScheduleReceiver mUpdateDoctorScheduleReceiver;


    /**
     * Codes carried in Message.what from the OkHttp callbacks in getTransferredOrganization to
     * mHandler.
     */
    private static final int MSG_GET_ORG_FAIL = 1001;
    private static final int MSG_GET_ORG_SUCCESS = 1002;
    /**
     * Null until the first broadcast arrives; the receiver writes it and the patient-info click
     * reads it.
     */
    private ZZDoctorScheduleBean.DataBean mZZDoctorScheduleBean;
    private TextView mZZTimeTextView;
    private TextView mZZClinicTextView;
    private TextView mZZDoctorNameTextView;
    private ZZScheduleDetailBean.DataBean mZZScheduleDetailBean;
    /**
     * Shown by getTransferredOrganization and dismissed by either handler case, whichever reply
     * comes back.
     */
    private ProgressDialog progressDialog;


    /**
     * Built with the no-argument constructor during field initialisation, so it binds to the main
     * thread's Looper and the switch below can touch views. The switch runs after
     * super.dispatchMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_GET_ORG_SUCCESS:
                    if (progressDialog != null){
                        progressDialog.dismiss();
                    }
                    // A body that Gson cannot parse becomes null and falls through to the
                    // empty-layout branch below.
                    Gson gson = new Gson();
                    String responseData = msg.getData().getString("responseData");
                    Log.e("lzh", "机构信息==" + responseData);
                    ZZOrgBean mZZOrgBean;
                    try {
                        mZZOrgBean = gson.fromJson(responseData, ZZOrgBean.class);
                    }catch (Exception e){
                        mZZOrgBean = null;
                    }
                    // A parsed reply with a null or empty data list clears the adapter and shows a
                    // toast. Because the adapter is now empty, the next block takes the first-page
                    // branch and shows the empty layout.
                    if (mZZOrgBean != null && (mZZOrgBean.data == null || mZZOrgBean.data.size() == 0)){
                        mZZSearchOrgAdapter.getDataList().clear();
                        mZZSearchOrgAdapter.notifyDataSetChanged();
                        Toast.makeText(ZZApplyActivity.this, "未搜索到数据",Toast.LENGTH_SHORT).show();
                    }
                    if (mZZOrgBean == null) {
                        mOrgRecyclerView.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    } else if (mZZSearchOrgAdapter.getDataSize() == 0){
                        mZZSearchOrgAdapter.setNewData(mZZOrgBean.data);
                        if (mZZOrgBean.data != null && mZZOrgBean.data.size() > 0){
                            mOrgRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);
                        }else {
                            mOrgRecyclerView.setVisibility(View.GONE);
                            mEmptyLayout.setVisibility(View.VISIBLE);
                        }
                    }else {
                        mOrgRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyLayout.setVisibility(View.GONE);
                        mZZSearchOrgAdapter.addDataList(mZZOrgBean.data);
                    }
                    // 此处将监听设置为空
                    mZZSearchOrgAdapter.setOnLoadMoreListener(null);
                    break;

                case MSG_GET_ORG_FAIL:
                    if (progressDialog != null){
                        progressDialog.dismiss();
                    }
                    // The failure text is the IOException's toString, shown as is.
                    String errorData = msg.getData().getString("errorData");
                    Toast.makeText(ZZApplyActivity.this, errorData, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    protected int initLayout() {
        return R.layout.activity_zz_apply;
    }


    @Override
    protected void initView() {
        // Only binds views and click listeners; initData relies on mApplyOrgEditText being bound
        // here.
        mPatientInfoButton = findViewById(R.id.btn_patient_info);
        mPatientInfoButton.setOnClickListener(this);
        mBackLayout = findViewById(R.id.ll_back);
        mScheduleButton = findViewById(R.id.btn_doctor_schedule);
        mBackLayout.setOnClickListener(this);
        mScheduleButton.setOnClickListener(this);
        mApplyOrgEditText = findViewById(R.id.et_zz_org_source);
        mApplyOrgEditText.setOnClickListener(this);
        mTransferredOrgEditText = findViewById(R.id.et_zz_org_des);
        mTransferredOrgEditText.setOnClickListener(this);
        // Turning off touch focus and the cursor makes a tap on either organisation field fire
        // onClick at once instead of starting text entry.
        mTransferredOrgEditText.setFocusableInTouchMode(false);
        mTransferredOrgEditText.setCursorVisible(false);
        mApplyOrgEditText.setFocusableInTouchMode(false);
        mApplyOrgEditText.setCursorVisible(false);
        mZZTimeTextView = findViewById(R.id.tv_zz_time);
        mZZClinicTextView = findViewById(R.id.tv_zz_clinic);
        mZZDoctorNameTextView = findViewById(R.id.tv_zz_doctor);
    }

    @Override
    protected void initData() {
        // The applying organisation is fixed from TUIChatService and is not picked by the user.
        String orgName = TUIChatService.getOrgName();
        mApplyOrgEditText.setText(orgName);

        mUpdateDoctorScheduleReceiver = new UpdateDoctorScheduleReceiver();
        IntentFilter intentFilter = new IntentFilter();
        //指定BroadcastReceiver监听的Action
        intentFilter.addAction(APPConst.RECEIVER_UPDATE_DOCTOR_SCHEDULE);
        //注册BroadcastReceiver
        ContextCompat.registerReceiver(context, mUpdateDoctorScheduleReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ll_back) {
            finish();
        } else if (v.getId() == R.id.btn_doctor_schedule) {
            // A receiving organisation has to be chosen before the schedule screen can open,
            // because its code is the only extra passed there.
            if (TextUtils.isEmpty(mTransferredOrgCode)) {
                Toast.makeText(ZZApplyActivity.this, "请先选择转诊机构",Toast.LENGTH_SHORT).show();
            } else {
                Intent intent = new Intent(ZZApplyActivity.this, ZZClinicInfoActivity.class);
                intent.putExtra("transferred_org_code",mTransferredOrgCode);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.btn_patient_info) {
            // Both beans may still be null here if no schedule broadcast has arrived; they are
            // passed as they are.
            Intent intent = new Intent(ZZApplyActivity.this, ZZPatientInfoActivity.class);
            Log.e("lzh", "去填写患者信息==" + mZZScheduleDetailBean);
            intent.putExtra("DoctorScheduleDetailBean",mZZScheduleDetailBean); //日历选择信息
            intent.putExtra("ZZDoctorScheduleBean",mZZDoctorScheduleBean); // 上一个页面
            startActivity(intent);
        } else if (v.getId() == R.id.et_zz_org_source) {

        }else if (v.getId() == R.id.et_zz_org_des) {
            showOrgDialog();
        }
        // Any Throwable from the click tracker is swallowed so that tracking can never break click
        // handling.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {
        }
    }

    /**
     * Each call creates a new dialog and a new adapter. The list therefore starts empty, and the
     * handler's first-page branch fills it when the reply arrives.
     */
    private void showOrgDialog(){
        mOrgDialog = new BaseDialog(this, R.layout.dialog_zz_org);
        Window windows = mOrgDialog.getWindow();
        // A transparent window background lets the dialog layout's own background show.
        windows.setBackgroundDrawableResource(android.R.color.transparent);
        if (mOrgDialog != null) {
            mOrgDialog.show();
        }
        mEmptyLayout = mOrgDialog.findViewById(R.id.rl_empty_layout);
        mOrgRecyclerView = mOrgDialog.findViewById(R.id.rl_org_list);
        mZZSearchOrgAdapter = new ZZSearchOrgAdapter(null);
        mZZSearchOrgAdapter.setLoadMoreView(new CommonLoadMoreView());
        mZZSearchOrgAdapter.setOnLoadMoreListener(this);


        mOrgRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mOrgRecyclerView.setAdapter(mZZSearchOrgAdapter);
        // Resets the list to visible before the request; the handler switches to the empty layout
        // if the reply has no data.
        mOrgRecyclerView.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        String orgCode = APPConst.ORG_CODE;
        // The request always asks for targets of APPConst.ORG_CODE, not of whatever the source
        // field shows.
        getTransferredOrganization(orgCode);


        mZZSearchOrgAdapter.setOnItemClickListener(new ZZSearchOrgAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ZZOrgBean.DataBean item) {
                if (mOrgDialog != null) {
                    mOrgDialog.dismiss();
                }
                mTransferredOrgEditText.setText(item.orgName);
                mTransferredOrgCode = item.orgCode;
            }
        });
    }



    @Override
    public void onLoadMoreRequested() {

    }

    @Override
    protected void onDestroy() {
        // Nulling after unregistering means a second pass through onDestroy will not unregister
        // twice.
        if (mUpdateDoctorScheduleReceiver != null) {
            context.unregisterReceiver(mUpdateDoctorScheduleReceiver);
            mUpdateDoctorScheduleReceiver = null;
        }
        super.onDestroy();
    }


    /**
     * Shows a progress dialog, then picks the test or production base URL from APPConst.isDebug.
     * It posts {"applyOrgCode": code} as JSON and enqueues the call asynchronously. Both callbacks
     * package their result in a Bundle and send it to mHandler.
     */
    private void getTransferredOrganization(String applyOrgCode){
        progressDialog = ProgressDialog.show(this,"","加载中");
        String urlGetTransferredOrg;
        if (APPConst.isDebug){
            urlGetTransferredOrg= APPConst.URL_TEST_ZZ_8083 + APPConst.URL_ZZ_GET_TRANSFERRED_ORG;
        } else {
            urlGetTransferredOrg = APPConst.URL_PRODUCT_ZZ_8083 + APPConst.URL_ZZ_GET_TRANSFERRED_ORG;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        JSONObject paramsJson = null;
        try {
            paramsJson = new JSONObject();
            paramsJson.put("applyOrgCode",applyOrgCode);
        } catch (Exception e) {
        }
        String jsonStr = paramsJson.toString();
        Log.e("lzh", "showTransferredOrganization入参=" + jsonStr);
        RequestBody body = RequestBody.create(mediaType, jsonStr);
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(urlGetTransferredOrg).post(body).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorData = e.toString();
                Message mgs = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", errorData);
                mgs.setData(bundle);
                mgs.what = MSG_GET_ORG_FAIL;
                mHandler.sendMessage(mgs);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked, so any response body, including an error page,
                // reaches the success case and is judged by the Gson parse there.
                String responseData = response.body().string();
                Log.e("lzh", "showTransferredOrganization=success==" + responseData);
                Message mgs = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                mgs.setData(bundle);
                mgs.what = MSG_GET_ORG_SUCCESS;
                mHandler.sendMessage(mgs);
            }
        });

    }

    /**
     * Expects the "DoctorScheduleBean" extra to be present, because its fields are read at once.
     * The detail bean is only stored and logged.
     */
    public class UpdateDoctorScheduleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mZZDoctorScheduleBean = (ZZDoctorScheduleBean.DataBean) intent.getSerializableExtra("DoctorScheduleBean");
            mZZScheduleDetailBean = (ZZScheduleDetailBean.DataBean) intent.getSerializableExtra("DoctorScheduleDetailBean");
            Log.e("lzh","收到广播=="+mZZScheduleDetailBean);
            mZZDoctorNameTextView.setText(mZZDoctorScheduleBean.doctor_name);
            mZZClinicTextView.setText(mZZDoctorScheduleBean.clinic_name);
            // The "yyyy-MM-dd" pattern gives a four-digit year, a two-digit month and a two-digit
            // day joined by hyphens. The format accepts work_date as a Date or as a millisecond
            // Number.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String date = sdf.format(mZZDoctorScheduleBean.work_date);
            mZZTimeTextView.setText(date);
        }
    }
}
