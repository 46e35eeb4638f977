/*
 * Shows the doctors scheduled at one clinic for a chosen day. A horizontal strip lists fourteen
 * dates starting today, and a vertical list shows paged doctor rows for the selected date. Each
 * page is fetched with a JSON POST through OkHttp. The callback passes the raw reply in a Message
 * to the main-thread handler, which parses it, removes duplicate doctors and either replaces or
 * extends the list. The fields orgCode, clinicCode, nowDate and pageCur are shared by the date
 * clicks, the load-more callback and the handler, and they decide which page comes next. initData
 * uses the views that initView looks up.
 */
package com.galvovex.doctor.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.adapter.ZZScheduleDateAdapterNew;
import com.galvovex.doctor.adapter.ZZScheduleDoctorAdapter;
import com.galvovex.doctor.bean.ZZClinicBean;
import com.galvovex.doctor.bean.ZZDoctorBean;
import com.galvovex.doctor.bean.ZZDoctorScheduleBean;
import com.galvovex.doctor.bean.ZZScheduleDateBean;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ZZClinicScheduleActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {
    private RecyclerView mDateRecyclerView;
    private RecyclerView mDoctorRecyclerView;
    private TextView mClinicTextView;
    private RelativeLayout mEmptyLayout;
    private LinearLayout mBackLayout;
    private ProgressDialog progressDialog;
    private ZZScheduleDoctorAdapter mZZScheduleDoctorAdapter;
    private ZZScheduleDateAdapterNew scheduleDateAdapter;
    /**
     * orgCode and clinicCode come from the clinic passed in the intent. nowDate is the selected
     * day in yyyy-MM-dd form and is sent as both start and end date.
     */
    private String orgCode = "", clinicCode = "", nowDate = "";
    /**
     * pageCur is 1-based and only grows through load-more. pageSize is sent with each request and
     * is also used in the handler's arithmetic that decides whether more rows remain.
     */
    private int pageCur = 1, pageSize = 20;

    @Override
    protected int initLayout() {
        return R.layout.activity_zz_clinic_schedule;
    }

    @Override
    protected void initView() {
        mEmptyLayout = findViewById(R.id.rl_empty_layout);
        mBackLayout = findViewById(R.id.ll_back);
        mBackLayout.setOnClickListener(this);
        mClinicTextView = findViewById(R.id.tv_title);
        mDateRecyclerView = findViewById(R.id.rl_schedule_date);
        mDoctorRecyclerView = findViewById(R.id.rl_schedule_doctor);
    }

    /**
     * Back closes the screen. The click-tracking call then runs for every click, and any Throwable
     * it raises is swallowed so tracking can never break a click.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.ll_back) {
            finish();
        }
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(view, false);
        } catch (Throwable e) {
        }
    }

    @Override
    protected void initData() {
        mDoctorRecyclerView.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        // If this extra is absent, both lists are still set up but the title stays unset and no
        // request is sent.
        ZZClinicBean.DataBean dataBean = (ZZClinicBean.DataBean) getIntent().getSerializableExtra("zz_clinic_info");


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mDateRecyclerView.setLayoutManager(linearLayoutManager);
        // Entries 0 and 1 are today and tomorrow, so their weekday names are replaced with the
        // words for "today" and "tomorrow".
        List<ZZScheduleDateBean> dateData = this.initDateData();
        for (int i = 0; i < dateData.size(); i++) {
            if (i == 0) {
                dateData.get(i).mWeek = "今天";
            } else if (i == 1) {
                dateData.get(i).mWeek = "明天";
            }
        }
        scheduleDateAdapter = new ZZScheduleDateAdapterNew(this.context, dateData);
        this.mDateRecyclerView.setAdapter(scheduleDateAdapter);
        scheduleDateAdapter.setOnItemClickListener(new ZZScheduleDateAdapterNew.ItemClickListener() {
            @Override
            public void onItemClick(ZZScheduleDateBean date) {
                // A new date starts again at page 1. Clearing the adapter makes its size zero, so
                // the handler treats the next reply as a first page and calls setNewData.
                nowDate = date.mDay;
                pageCur = 1;
                mZZScheduleDoctorAdapter.getDataList().clear();
                mZZScheduleDoctorAdapter.notifyDataSetChanged();
                getDoctorSchedulerList(pageCur, orgCode, clinicCode, nowDate);
            }
        });

        // The adapter starts with no data. Load-more calls come back to onLoadMoreRequested on
        // this activity.
        mZZScheduleDoctorAdapter = new ZZScheduleDoctorAdapter(null);
        CommonLoadMoreView commonLoadMoreView = new CommonLoadMoreView();
        mZZScheduleDoctorAdapter.setLoadMoreView(commonLoadMoreView);
        mZZScheduleDoctorAdapter.setOnLoadMoreListener(this);
        mDoctorRecyclerView.setAdapter(mZZScheduleDoctorAdapter);
        mDoctorRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mZZScheduleDoctorAdapter.setOnItemClickListener(new ZZScheduleDoctorAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ZZDoctorScheduleBean.DataBean doctor) {
                // The schedule row's fields are copied into a ZZDoctorBean.DataBean, the type the
                // next screen reads from "zz_doctor_info". The selected day goes along as
                // "start_date".
                Intent intent = new Intent(ZZClinicScheduleActivity.this, ZZDoctorScheduleActivity.class);
                ZZDoctorBean.DataBean doctorValue = new ZZDoctorBean.DataBean();
                doctorValue.specialty = doctor.specialty;
                doctorValue.name = doctor.doctor_name;
                doctorValue.org_name = doctor.org_name;
                doctorValue.org_code = doctor.org_code;
                doctorValue.position = doctor.position;
                doctorValue.clinic_name = doctor.clinic_name;
                doctorValue.clinic_code = doctor.clinic_code;
                intent.putExtra("zz_doctor_info", doctorValue);
                intent.putExtra("start_date", nowDate);
                startActivity(intent);
            }
        });

        if (dataBean != null) {
            mClinicTextView.setText(dataBean.name);
            this.orgCode = dataBean.org_code;
            this.clinicCode = dataBean.code;
            long time = System.currentTimeMillis();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // This uses the same pattern as mDay, so the first request asks for the day shown in
            // date entry 0.
            nowDate = simpleDateFormat.format(time);
            scheduleDateAdapter.setInitPosition();
            getDoctorSchedulerList(pageCur, orgCode, clinicCode, nowDate);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        // Asked only after a reply that left rows on the server. Rows are de-duplicated by doctor,
        // so the adapter's size is no page count: the next page is always requested.
        this.pageCur++;
        getDoctorSchedulerList(pageCur, orgCode, clinicCode, nowDate);
    }


    /**
     * Builds 14 entries: today, then 13 more, each a calendar day after the one before. mDay is
     * yyyy-MM-dd and mWeek is the full weekday name in the default locale. Calendar.add rolls over
     * months and years, so for example 2 January follows 31 December.
     */
    private List<ZZScheduleDateBean> initDateData() {
        ZZScheduleDateBean zzScheduleDateBean = new ZZScheduleDateBean();
        List<ZZScheduleDateBean> list = new ArrayList<>();

        // 设置格式
        SimpleDateFormat dateFm = new SimpleDateFormat("EEEE");
        SimpleDateFormat dateDayFormat = new SimpleDateFormat("yyyy-MM-dd");
        // 获取当前时间
        Date currentTime = new Date();
        Calendar calendar = Calendar.getInstance();
        // 使用当前时间初始化
        calendar.setTime(currentTime);

        // 获取当前时间String类型
        String dateString = dateFm.format(currentTime);
        zzScheduleDateBean.mDay = dateDayFormat.format(currentTime);
        zzScheduleDateBean.mWeek = dateString;
        list.add(zzScheduleDateBean);
        // 之后的13天，每次加一天
        for (int i = 0; i < 13; i++) {
            ZZScheduleDateBean tempZZScheduleDateBean = new ZZScheduleDateBean();
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            Date temp = calendar.getTime();
            String dateStringTemp = dateFm.format(temp);
            tempZZScheduleDateBean.mDay = dateDayFormat.format(temp);
            tempZZScheduleDateBean.mWeek = dateStringTemp;
            list.add(tempZZScheduleDateBean);
        }
        return list;
    }


    /**
     * These message codes tell the handler whether msg carries "responseData" or "errorData".
     */
    private final int MSG_GET_DOCTOR_SCHEDULE_LISTS_SUCCESS = 1000;
    private final int MSG_GET_DOCTOR_SCHEDULE_LISTS_FAIL = 1001;


    /**
     * This handler is created during construction on the main thread and so runs there. Every view
     * and adapter change for a reply happens here, never on the OkHttp callback thread.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_GET_DOCTOR_SCHEDULE_LISTS_SUCCESS:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Bundle successBundle = msg.getData();
                    String successData = successBundle.getString("responseData");
                    try {
                        Gson gson = new Gson();
                        ZZDoctorScheduleBean zzDoctorScheduleBean = gson.fromJson(successData, ZZDoctorScheduleBean.class);
                        // Only status 1 changes the list. For any other status the dialog is
                        // dismissed and nothing else happens.
                        if (1 == zzDoctorScheduleBean.status) {
                            List<ZZDoctorScheduleBean.DataBean> tempZzDoctorInfo = zzDoctorScheduleBean.data;
                            List<ZZDoctorScheduleBean.DataBean> zzDoctorInfo = new ArrayList<>();
                            // 按医生姓名和编码去重
                            for (ZZDoctorScheduleBean.DataBean data : tempZzDoctorInfo) {
                                if (!zzDoctorInfo.stream().anyMatch(n -> n.doctor_name.equals(data.doctor_name))) {
                                    if (!zzDoctorInfo.stream().anyMatch(n -> n.doctor_code.equals(data.doctor_code)))
                                        zzDoctorInfo.add(data);
                                }
                            }
                            // An empty adapter means a first page, after start-up or a date
                            // change. The reply replaces the list, and the empty layout is shown
                            // if nothing survived.
                            if (mZZScheduleDoctorAdapter.getDataSize() == 0) {
                                mZZScheduleDoctorAdapter.setNewData(zzDoctorInfo);
                                if (zzDoctorInfo.size() > 0) {
                                    mDoctorRecyclerView.setVisibility(View.VISIBLE);
                                    mEmptyLayout.setVisibility(View.GONE);
                                } else {
                                    mDoctorRecyclerView.setVisibility(View.GONE);
                                    mEmptyLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mDoctorRecyclerView.setVisibility(View.VISIBLE);
                                mEmptyLayout.setVisibility(View.GONE);
                                mZZScheduleDoctorAdapter.addDataList(zzDoctorInfo);
                            }

                            // size counts the raw rows before de-duplication, so the page
                            // arithmetic follows the server's paging.
                            int size = zzDoctorScheduleBean.data.size();
                            int allSize = zzDoctorScheduleBean.size;
                            // Rows seen so far are compared with the server total. For example,
                            // with pageSize 20, page 2 returning 20 rows and a total of 55, 20 +
                            // 20 = 40 < 55, so loading continues. Page 3 returning 15 gives 40 +
                            // 15 = 55, which is not below 55, so loading ends.
                            if (pageSize * (pageCur - 1) + size < allSize) {
                                if (size == pageSize) {
                                    mZZScheduleDoctorAdapter.loadMoreComplete(false);
                                }
                                mZZScheduleDoctorAdapter.setOnLoadMoreListener(ZZClinicScheduleActivity.this);
                            } else {
                                // The listener is removed only when the very first page already
                                // held every row.
                                if (pageCur < 2) {
                                    mZZScheduleDoctorAdapter.setOnLoadMoreListener(null);
                                }
                                mZZScheduleDoctorAdapter.loadMoreEnd(true);
                            }
                        }
                    } catch (Exception e) {
                        mDoctorRecyclerView.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(ZZClinicScheduleActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_GET_DOCTOR_SCHEDULE_LISTS_FAIL:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Bundle failBundle = msg.getData();
                    String errorData = failBundle.getString("errorData");
                    Toast.makeText(ZZClinicScheduleActivity.this, errorData, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };

    private void getDoctorSchedulerList(int pageNumber, String orgCode, String clinicCode, String nowDate) {
        // A new dialog is shown on every request. The field keeps the latest one, and the handler
        // dismisses it when that reply arrives.
        progressDialog = ProgressDialog.show(this, "", "加载中");
        // APPConst.isDebug picks the test or the production base URL, and the same schedule path
        // is added to either.
        String requestUrl = APPConst.isDebug ? APPConst.URL_TEST_ZZ + APPConst.URL_ZZ_GET_REGISTER_SCHEDULE : APPConst.URL_PRODUCT_ZZ + APPConst.URL_ZZ_GET_REGISTER_SCHEDULE;
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject requestJson = null;
        try {
            requestJson = new JSONObject();
            // startDate and endDate are both nowDate, so each request asks for a single day.
            requestJson.put("orgCode", orgCode)
                    .put("clinicCode", clinicCode)
                    .put("pageNumber", pageNumber)
                    .put("pageNumber", pageNumber)
                    .put("pageSize", pageSize)
                    .put("startDate", nowDate)
                    .put("endDate", nowDate);
        } catch (Exception e) {
        }
        String requestData = requestJson.toString();
        Log.e("devlog", "getDoctorSchedulerList入参==" + requestData);
        RequestBody requestBody = RequestBody.create(JSON, requestData);
        Request request = new Request.Builder().url(requestUrl)
                .post(requestBody).build();
        // enqueue returns at once and the callbacks run on an OkHttp worker thread. They only
        // package text into a Message and leave all UI work to the handler.
        okHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                String errorData = e.toString();
                Log.e("devlog", "getDoctorList=onFailure==" + errorData);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", errorData);
                msg.setData(bundle);
                msg.what = MSG_GET_DOCTOR_SCHEDULE_LISTS_FAIL;
                handler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for any HTTP status, so error pages also arrive here.
                // The handler's JSON parse and status check decide what happens to them.
                String responseData = response.body().string();
                Log.e("devlog", "getDoctorList=success==" + responseData);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                msg.setData(bundle);
                msg.what = MSG_GET_DOCTOR_SCHEDULE_LISTS_SUCCESS;
                handler.sendMessage(msg);
            }
        });
    }
}
