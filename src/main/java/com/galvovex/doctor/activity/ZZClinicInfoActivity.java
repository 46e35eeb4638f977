/*
 * Lets the user search one organisation's departments or doctors and open the schedule screen for
 * a tapped result. A search sends a JSON body holding the organisation code and the keyword to one
 * of two endpoints, chosen by the text of a type label that a small dialog switches between the
 * two values. OkHttp answers on its worker threads, so each callback packs the body or error text
 * into a Message for mHandler, which parses it with Gson on the main thread and fills one of two
 * adapters. doSearch attaches the matching adapter to the single shared RecyclerView. Tapping a
 * row copies its name into the search box and starts the department or doctor schedule activity
 * with the row bean as an extra.
 */
package com.galvovex.doctor.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.adapter.ZZSearchClinicAdapter;
import com.galvovex.doctor.adapter.ZZSearchDoctorAdapter;
import com.galvovex.doctor.bean.ZZClinicBean;
import com.galvovex.doctor.bean.ZZDoctorBean;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 科室信息页面
 */
public class ZZClinicInfoActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {

    /**
     * Message codes posted by the OkHttp callbacks to mHandler; both searches use the same failure
     * code.
     */
    private static final int MSG_GET_CLINIC_SUCCESS = 1000;
    private static final int MSG_GET_DOCTOR_LIST_FAIL = 1001;
    private static final int MSG_GET_DOCTOR_LIST_SUCCESS = 1002;

    private ZZSearchClinicAdapter mClinicAdapter;
    private ZZSearchDoctorAdapter mDoctorAdapter;

    private LinearLayout mBackLayout;
    private LinearLayout mSearchTypeLayout;

    private RelativeLayout mEmptyLayout;
    private RecyclerView mRecyclerView;

    private TextView mSearchTypeTextView;
    private EditText mSearchEditText;
    private BaseDialog mSearchTypeDialog;
    /**
     * Organisation code read from the launching Intent in initData; doSearch substitutes a fixed
     * code when it is null or empty.
     */
    private String mTransferredOrgCode;
    private ProgressDialog progressDialog;
    /**
     * Last tapped row of each list, kept only to be passed as the Intent extra to the schedule
     * screen.
     */
    private ZZClinicBean.DataBean mClinicBean;
    private ZZDoctorBean.DataBean mDoctorBean;

    /**
     * A Handler built without a Looper binds to the thread constructing the activity, the main
     * thread, so view and adapter changes made here run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                //获取科室列表成功
                case MSG_GET_CLINIC_SUCCESS:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Gson gson = new Gson();
                    Bundle arguments = msg.getData();
                    // The "responseData" key must match the one the onResponse callbacks put into
                    // the Bundle.
                    String responseData = arguments.getString("responseData");
                    Log.e("xyz", "科室信息111==" + responseData);
                    // If the body is not valid JSON the parse error is swallowed and bean stays
                    // null; the response is then ignored.
                    ZZClinicBean bean = null;
                    try {
                        bean = gson.fromJson(responseData, ZZClinicBean.class);
                    } catch (Exception e) {
                    }
                    if (bean == null) {
                        break;
                    }
                    //如果没数据
                    if (bean.data == null || bean.data.size() == 0) {
                        // Clearing and notifying here makes the size check below take its first
                        // branch, so an empty reply goes through setNewData and ends with the list
                        // hidden and the empty layout shown.
                        mClinicAdapter.getDataList().clear();
                        mClinicAdapter.notifyDataSetChanged();
                        Toast.makeText(ZZClinicInfoActivity.this, "未搜索到数据", Toast.LENGTH_SHORT).show();
                    }
                    // After doSearch cleared the list this is normally 0, so a reply with 3 rows
                    // replaces the data and shows the list; if the list already holds rows, the
                    // new rows are appended instead.
                    if (mClinicAdapter.getDataSize() == 0) {
                        mClinicAdapter.setNewData(bean.data);
                        if (bean.data != null && bean.data.size() > 0) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);
                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            mEmptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyLayout.setVisibility(View.GONE);
                        mClinicAdapter.addDataList(bean.data);
                    }
                    // Detaches the load-more listener once results are shown, so scrolling to the
                    // end no longer triggers a load-more request.
                    mClinicAdapter.setOnLoadMoreListener(null);
                    break;
                //获取列表失败
                case MSG_GET_DOCTOR_LIST_FAIL:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Bundle errorDataBundle = msg.getData();
                    // Shows the exception text that onFailure stored under "errorData"; used for
                    // failures of either search.
                    String errorMsg = errorDataBundle.getString("errorData");
                    Toast.makeText(ZZClinicInfoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
                //获取医生列表成功
                case MSG_GET_DOCTOR_LIST_SUCCESS:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Same flow as the department reply, applied to the doctor adapter and its
                    // bean type.
                    Gson gsonDoctor = new Gson();
                    Bundle arg = msg.getData();
                    String doctorJson = arg.getString("responseData");
                    ZZDoctorBean doctorBean = null;
                    try {
                        doctorBean = gsonDoctor.fromJson(doctorJson, ZZDoctorBean.class);
                    } catch (Exception e) {
                    }
                    if (doctorBean == null) {
                        break;
                    }
                    //如果没数据
                    if (doctorBean.data == null || doctorBean.data.size() == 0) {
                        // As for departments, an empty or missing list is cleared first so the
                        // branch below shows the empty layout.
                        mDoctorAdapter.getDataList().clear();
                        mDoctorAdapter.notifyDataSetChanged();
                        Toast.makeText(ZZClinicInfoActivity.this, "未搜索到数据", Toast.LENGTH_SHORT).show();
                    }
                    if (mDoctorAdapter.getDataSize() == 0) {
                        mDoctorAdapter.setNewData(doctorBean.data);
                        if (doctorBean.data != null && doctorBean.data.size() > 0) {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);
                        } else {
                            mRecyclerView.setVisibility(View.GONE);
                            mEmptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        mEmptyLayout.setVisibility(View.GONE);
                        mDoctorAdapter.addDataList(doctorBean.data);
                    }
                    mDoctorAdapter.setOnLoadMoreListener(null);
                    break;
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_zz_clinic_info;
    }

    @Override
    protected void initView() {
        mEmptyLayout = findViewById(R.id.rl_empty_layout);
        mRecyclerView = findViewById(R.id.rl_clinic_doctor);
        //搜索类型（科室或医生）
        mSearchTypeLayout = findViewById(R.id.ll_search_type);
        mSearchTypeTextView = findViewById(R.id.tv_search_type);
        // The type label opens the dialog that switches the search between departments and
        // doctors; tracking errors are swallowed so the tap still works.
        mSearchTypeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSearchTypeDialog();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable e) {
                }
            }
        });
        mBackLayout = findViewById(R.id.ll_back);
        mBackLayout.setOnClickListener(this);
        mSearchEditText = findViewById(R.id.et_search_clinic_doctor);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action starts a search, using the trimmed text;
                // returning false leaves the event unconsumed so default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String key = mSearchEditText.getText().toString().trim();
                    doSearch(key);
                }
                return false;
            }
        });

        /***********************************科室适配器start******************************************/

        mClinicAdapter = new ZZSearchClinicAdapter(null);
        //加载更多
        mClinicAdapter.setLoadMoreView(new CommonLoadMoreView());
        //设置上拉加载监听
        mClinicAdapter.setOnLoadMoreListener(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //科室点击事件
        mClinicAdapter.setOnItemClickListener(new ZZSearchClinicAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ZZClinicBean.DataBean clinicBean) {
                // The bean goes into an Intent extra, so its type must be Serializable or
                // Parcelable for putExtra to accept it.
                mClinicBean = clinicBean;
                // Setting the text does not start a new search, since searches run only from the
                // editor search action.
                mSearchEditText.setText(clinicBean.name);
                //隐藏键盘
                hideSoftInput();
                //搜索框不再获取焦点
                mSearchEditText.clearFocus();
                //跳转到科室排班页面
                Intent intent = new Intent(ZZClinicInfoActivity.this, ZZClinicScheduleActivity.class);
                intent.putExtra("zz_clinic_info", mClinicBean);
                startActivity(intent);
            }
        });

        /***************************医生适配器start******************************************/

        mDoctorAdapter = new ZZSearchDoctorAdapter(null);
        //加载更多
        mDoctorAdapter.setLoadMoreView(new CommonLoadMoreView());
        //设置上拉加载监听
        mDoctorAdapter.setOnLoadMoreListener(this);
        // The one RecyclerView serves both adapters; this call replaces the manager set above with
        // a new one.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        //医生点击事件
        mDoctorAdapter.setOnItemClickListener(new ZZSearchDoctorAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ZZDoctorBean.DataBean doctorBean) {
                mDoctorBean = doctorBean;
                mSearchEditText.setText(doctorBean.name);
                //隐藏键盘
                hideSoftInput();
                //搜索框不再获取焦点
                mSearchEditText.clearFocus();
                //跳转到医生排班页面
                Intent intent = new Intent(ZZClinicInfoActivity.this, ZZDoctorScheduleActivity.class);
                intent.putExtra("zz_doctor_info", mDoctorBean);
                startActivity(intent);
            }
        });
        // Initial state before any search: list visible, empty placeholder hidden.
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * 显示搜索类型（科室或者医生）
     */
    private void showSearchTypeDialog() {
        // A new dialog is built on every tap; the field keeps the latest one so the radio listener
        // can dismiss it.
        mSearchTypeDialog = new BaseDialog(this, R.layout.dialog_zz_search_type);
        mSearchTypeDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        if (mSearchTypeDialog != null) {
            mSearchTypeDialog.show();
        }

        RadioGroup radioGroup = mSearchTypeDialog.findViewById(R.id.radioGroup);
        RadioButton clinicButton = mSearchTypeDialog.findViewById(R.id.rb_clinic);
        RadioButton doctorButton = mSearchTypeDialog.findViewById(R.id.rb_doctor);

        // Preselects a button from the current label; any text other than the department label
        // counts as doctor.
        String typeText = mSearchTypeTextView.getText().toString();
        if ("科室".equals(typeText)) {
            clinicButton.setChecked(true);
        } else {
            doctorButton.setChecked(true);
        }

        // The listener is attached after the preselection, so checking the button above neither
        // changes the label nor closes the dialog.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                if (checkedId == R.id.rb_clinic) {
                    mSearchTypeTextView.setText("科室");
                } else if (checkedId == R.id.rb_doctor) {
                    mSearchTypeTextView.setText("医生");
                }
                // Picking a type updates the label and closes the dialog at once; the next search
                // reads the new label.
                if (mSearchTypeDialog != null) {
                    mSearchTypeDialog.dismiss();
                }
                try {
                    ASMProbeHelp.getInstance().trackRadioGroup(radioGroup,checkedId, false);
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * Runs the Intent lookup once; doSearch reads the stored value on every search.
     */
    @Override
    protected void initData() {
        //获取机构信息
        mTransferredOrgCode = getIntent().getStringExtra("transferred_org_code");
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        // Only the back layout registers this activity as its click listener, so back is the only
        // case.
        switch (view.getId()) {
            //返回
            case R.id.ll_back:
                finish();
                break;
        }
        // Click tracking is wrapped in a catch of Throwable so any tracking error cannot break the
        // click itself.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(view, false);
        } catch (Throwable e) {
        }
    }

    /**
     * 执行搜索
     *
     * @param value 搜索内容
     */
    private void doSearch(String value) {
        //隐藏键盘
        hideSoftInput();
        //搜索框不再获取焦点
        mSearchEditText.clearFocus();
        //清空之前列表
        mDoctorAdapter.getDataList().clear();
        mClinicAdapter.getDataList().clear();
        //判断内容是否空
        if (TextUtils.isEmpty(mSearchEditText.getText().toString().trim())) {
            mRecyclerView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.VISIBLE);
            //机构码
            String orgCode;
            // A null or empty passed code falls back to the fixed code.
            if (TextUtils.isEmpty(mTransferredOrgCode)) {
                orgCode = "112628";
            } else {
                orgCode = mTransferredOrgCode;
            }
            //搜索类型
            String type = mSearchTypeTextView.getText().toString();
            // An empty label sends nothing; otherwise the department label picks the department
            // search and any other text the doctor search.
            if (!TextUtils.isEmpty(type)) {
                if ("科室".equals(type)) {
                    //进行科室搜索
                    getClinicOrDoctorList(orgCode, value);
                    // Setting the adapter after starting the request is fine, because the reply is
                    // handled by mHandler on this same main thread only after doSearch returns.
                    mRecyclerView.setAdapter(mClinicAdapter);
                } else {
                    //进行医生搜索
                    getDoctorList(orgCode, value);
                    mRecyclerView.setAdapter(mDoctorAdapter);
                }
            }
        }
    }

    /**
     * 科室搜索
     *
     * @param orgCode 机构码
     * @param key     搜索关键字
     */
    private void getClinicOrDoctorList(String orgCode, String key) {
        // The dialog is kept in the shared field so whichever mHandler case handles the reply can
        // dismiss it.
        progressDialog = ProgressDialog.show(this, "", "加载中");
        //url
        String url;
        // The debug flag picks the test or production base URL; the department-list path is
        // appended to either.
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_ZZ + APPConst.URL_ZZ_GET_CLINIC_LIST;
        } else {
            url = APPConst.URL_PRODUCT_ZZ + APPConst.URL_ZZ_GET_CLINIC_LIST;
        }
        //创建okHttpClient对象
        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
        MediaType FORM_CONTENT_TYPE
                = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = null;
        try {
            //入参（json序列化）
            jsonObject = new JSONObject();
            jsonObject.put("orgCode", orgCode).put("keyword", key);
        } catch (Exception e) {
        }
        // For keyword "内科" the body is {"orgCode":<code>,"keyword":"内科"}.
        String s = jsonObject.toString();
        Log.e("xyz", "getClinicOrDoctorList入参=" + s);
        // Uses the OkHttp 3 overload that takes the media type first and the body string second.
        RequestBody body = RequestBody.create(FORM_CONTENT_TYPE, s);
        Request request1 = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request1);
        // enqueue runs the request off the main thread and calls back on an OkHttp worker, so
        // views are not touched here and everything goes through mHandler.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                String error = e.toString();
                Log.e("xyz", "getClinicOrDoctorList=onFailure==" + error);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("errorData", error);
                msg.setData(data);
                // Department failures share the failure code with doctor failures, so both show
                // the same toast.
                msg.what = MSG_GET_DOCTOR_LIST_FAIL;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The whole body is read here on the worker thread, because the handler receives
                // only the string.
                String responseData = response.body().string();
                Log.e("xyz", "getClinicOrDoctorList=success==" + responseData);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("responseData", responseData);
                msg.setData(data);
                // The department success code makes mHandler parse the body as the department bean
                // and fill the department adapter.
                msg.what = MSG_GET_CLINIC_SUCCESS;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 医生搜索
     *
     * @param orgCode 机构码
     * @param key     搜索关键字
     */
    private void getDoctorList(String orgCode, String key) {
        // Same request flow as the department search, with the doctor-list path and the doctor
        // success code.
        progressDialog = ProgressDialog.show(this, "", "加载中");
        //url
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_ZZ + APPConst.URL_ZZ_GET_DOCTOR_LIST;
        } else {
            url = APPConst.URL_PRODUCT_ZZ + APPConst.URL_ZZ_GET_DOCTOR_LIST;
        }
        //创建okHttpClient对象
        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
        MediaType FORM_CONTENT_TYPE
                = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = null;
        try {
            //入参（json序列化）
            jsonObject = new JSONObject();
            jsonObject.put("orgCode", orgCode).put("keyword", key);
        } catch (Exception e) {
        }
        String s = jsonObject.toString();
        // Logs the full URL as well as the JSON body for the doctor search.
        Log.e("xyz", "查询医生url==" + url);
        Log.e("xyz", "查询医生入参==" + s);
        RequestBody body = RequestBody.create(FORM_CONTENT_TYPE, s);
        Request request1 = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        Call call = mOkHttpClient.newCall(request1);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, final IOException e) {
                String error = e.toString();
                Log.e("xyz", "getClinicOrDoctorList=onFailure==" + error);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("errorData", error);
                msg.setData(data);
                msg.what = MSG_GET_DOCTOR_LIST_FAIL;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String responseData = response.body().string();
                Log.e("xyz", "getDoctorList=success==" + responseData);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("responseData", responseData);
                msg.setData(data);
                // The doctor success code makes mHandler parse the body as the doctor bean and
                // fill the doctor adapter.
                msg.what = MSG_GET_DOCTOR_LIST_SUCCESS;
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Does nothing; each search returns its rows in one reply, and the reply handlers detach this
     * listener after showing them.
     */
    @Override
    public void onLoadMoreRequested() {
    }
}
