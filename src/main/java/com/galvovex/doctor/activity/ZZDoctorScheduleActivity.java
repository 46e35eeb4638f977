/*
 * Shows the schedule of one doctor, who is passed in by intent, and lets the user pick a time slot
 * from one of its rows. getDoctorScheduleData posts paged requests with OkHttp. Each callback
 * wraps its result in a Message for mHandler, which parses it with Gson, sorts the rows and fills
 * the adapter, the empty layout and the load-more state. Tapping a row calls getScheduleDetail,
 * and its reply opens showScheduleDetailPopWindow. Confirming a slot there broadcasts the choice,
 * opens ZZApplyActivity and finishes this screen. The static pageCur and isNew, and the
 * progressDialog and popupWindow fields, are shared between the requests and the handler.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.adapter.ZZScheduleDoctorDetailAdapter;
import com.galvovex.doctor.adapter.ZZScheduleTimeDetailAdapter;
import com.galvovex.doctor.bean.ZZDoctorBean;
import com.galvovex.doctor.bean.ZZDoctorScheduleBean;
import com.galvovex.doctor.bean.ZZScheduleDetailBean;
import com.galvovex.doctor.view.CommonLoadMoreView;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ZZDoctorScheduleActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener
{
    /**
     * Message codes: the first two belong to the slot-detail request and the last two to the paged
     * schedule request. Both failure codes share one toast branch in mHandler.
     */
    private static final int MSG_GET_SCHEDULE_SUCCESS = 1001;
    private static final int MSG_GET_SCHEDULE_FAIL = 1002;
    private static final int MSG_GET_DOCTOR_SCHEDULE_SUCCESS = 1003;
    private static final int MSG_GET_DOCTOR_SCHEDULE_FAIL = 1004;
    private LinearLayout mBackLayout;
    private TextView mTitleTextView;
    /**
     * The 1-based page number of the latest schedule request. It is static, so every instance
     * shares it, and initData sets it back to 1 before the first request.
     */
    public static int pageCur = 1;
    /**
     * The number of rows asked for per request. It is also used to tell whether a page came back
     * full and to work out row offsets in the handler.
     */
    private static int pageSize = 20;
    /**
     * Set by onLoadMoreRequested when the last page came back short, so the handler appends only
     * the tail of the page fetched again rather than the whole page.
     */
    private static boolean isNew = false;
    private TextView mDoctorNameTextView;
    private TextView mDoctorInfoTextView;
    private TextView mDoctorClinicTextView;
    private TextView mDoctorSpecialTextView;
    private RecyclerView mDoctorScheduleRecyclerView;
    private ZZDoctorBean.DataBean mZZDoctorBean;
    private ZZScheduleDoctorDetailAdapter mZZScheduleDoctorDetailAdapter;
    private PopupWindow popupWindow;
    /**
     * Holds the most recent loading dialog. Each request replaces it, and the handler dismisses
     * whichever dialog it holds when any message arrives.
     */
    private ProgressDialog progressDialog;
    private RelativeLayout mEmptyLayout;
    /**
     * An optional single day from the "start_date" extra. When it is empty, the schedule request
     * starts from today and sends no end date.
     */
    private String mStartDate;
    @Override
    protected int initLayout()
    {
        return R.layout.activity_zz_doctor_schedule;
    }

    @Override
    protected void initView()
    {
        mEmptyLayout = findViewById(R.id.rl_empty_layout);
        mBackLayout = findViewById(R.id.ll_back);
        mBackLayout.setOnClickListener(this);
        mTitleTextView = findViewById(R.id.tv_title);
        mDoctorNameTextView = findViewById(R.id.tv_doctor_name);
        mDoctorInfoTextView = findViewById(R.id.tv_doctor_info);
        mDoctorClinicTextView = findViewById(R.id.tv_doctor_clinic);
        mDoctorSpecialTextView = findViewById(R.id.tv_doctor_special);
        mDoctorScheduleRecyclerView = findViewById(R.id.rl_doctor_schedule_detail);
    }

    @Override
    protected void initData()
    {
        mDoctorScheduleRecyclerView.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        // Without the "zz_doctor_info" extra the block below is skipped, so no request is made and
        // the header texts stay unset.
        mZZDoctorBean = (ZZDoctorBean.DataBean) getIntent().getSerializableExtra("zz_doctor_info");
        mStartDate = getIntent().getStringExtra("start_date");
        if (mZZDoctorBean != null)
        {
            mZZScheduleDoctorDetailAdapter = new ZZScheduleDoctorDetailAdapter(null);
            CommonLoadMoreView commonLoadMoreView = new CommonLoadMoreView();
            mZZScheduleDoctorDetailAdapter.setLoadMoreView(commonLoadMoreView);
            mZZScheduleDoctorDetailAdapter.setOnLoadMoreListener(this);
            mDoctorScheduleRecyclerView.setAdapter(mZZScheduleDoctorDetailAdapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            mDoctorScheduleRecyclerView.setLayoutManager(linearLayoutManager);
            pageCur = 1;
            // The list is emptied before the first page so that the adapter size equals the number
            // of loaded rows, which onLoadMoreRequested and the handler both compare against.
            mZZScheduleDoctorDetailAdapter.getDataList().clear();
            mZZScheduleDoctorDetailAdapter.notifyDataSetChanged();
            // The request goes out before the header is filled. Its result arrives later on the
            // main thread through mHandler.
            getDoctorScheduleData(pageCur, mStartDate);

            mTitleTextView.setText(mZZDoctorBean.name);
            mDoctorNameTextView.setText(mZZDoctorBean.name);
            mDoctorInfoTextView.setText(mZZDoctorBean.position);
            String doctorInfo = mZZDoctorBean.org_name + "  " + mZZDoctorBean.clinic_name;
            mDoctorClinicTextView.setText(doctorInfo);
            mDoctorSpecialTextView.setText("擅长： " + mZZDoctorBean.specialty);
            mZZScheduleDoctorDetailAdapter.setOnItemClickListener(new ZZScheduleDoctorDetailAdapter.ItemClickListener()
            {
                @Override
                public void onItemClick(ZZDoctorScheduleBean.DataBean item)
                {
                    //获取排班详情。在弹框中呈现
                    getScheduleDetail(item);
                }
            });
        }
    }

    /**
     * Posts the org code and the schedule id of the tapped row to the slot-detail endpoint. On
     * success the row itself travels with the response body, so the popup can build its title from
     * it.
     */
    private void getScheduleDetail(ZZDoctorScheduleBean.DataBean item)
    {
        progressDialog = ProgressDialog.show(ZZDoctorScheduleActivity.this, "", "加载中");
        // The debug flag picks the test or the production base URL. The endpoint path is the same
        // in both cases.
        String zz_schedule_detail_url = APPConst.isDebug ? APPConst.URL_TEST_ZZ+APPConst.URL_ZZ_GET_SCHEDULE_DETAIL:APPConst.URL_PRODUCT_ZZ+APPConst.URL_ZZ_GET_SCHEDULE_DETAIL;
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonParams = null;
        try
        {
            jsonParams = new JSONObject();
            jsonParams.put("orgCode", item.org_code);
            // The id is sent as a string by appending an empty string to it.
            jsonParams.put("scheduleId", item.id + "");
        } catch (Exception e)
        {

        }
        String params = jsonParams.toString();
        Log.e("lzh", "号源详情入参==" + params);
        RequestBody body = RequestBody.create(JSON, params);
        Request request = new Request.Builder().url(zz_schedule_detail_url).post(body).build();
        // OkHttp runs these callbacks on a worker thread, so they only build a Message and leave
        // all view work to mHandler on the main thread.
        okHttpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                String data = e.toString();
                Log.e("lzh", "号源详情入参=onFailure==" + data);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", data);
                msg.setData(bundle);
                msg.what = MSG_GET_SCHEDULE_FAIL;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                // OkHttp calls onResponse for any HTTP status, so a non-success status also lands
                // here and its body is passed on as responseData.
                String data = response.body().string();
                Log.e("lzh", "号源详情入参=success==" + data);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", data);
                // The tapped row is stored in the bundle as a Serializable, so the handler can
                // read it back together with the detail response.
                bundle.putSerializable("ZZDoctorScheduleBean", item);
                msg.setData(bundle);
                msg.what = MSG_GET_SCHEDULE_SUCCESS;
                mHandler.sendMessage(msg);
            }
        });
    }


    @Override
    public void onClick(View v)
    {
        // Only the back layout has an action. The tracking call below runs for every click.
        switch (v.getId())
        {
            case R.id.ll_back:
                finish();
                break;
        }
        try {
            // The tracking call is wrapped in a catch of Throwable, so nothing it throws can break
            // the click handling.
            ASMProbeHelp.getInstance().trackViewOnClick(v,false);
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onLoadMoreRequested()
    {
        // A full page count (for example 20 * 2 = 40 items) means more pages may exist, so the
        // page is advanced. Otherwise the same page is requested again with isNew set, and the
        // handler appends only that page's items not yet shown.
        if (mZZScheduleDoctorDetailAdapter.getDataSize() == pageSize * pageCur)
        {
            pageCur++;
            isNew = false;
        } else
        {
            //当前所有的内容都已加载完成
            isNew = true;
        }
        getDoctorScheduleData(pageCur, mStartDate);
    }

    /**
     * Posts one page request for this doctor's schedule, using the org code, clinic code and name
     * of mZZDoctorBean together with pageNum and pageSize. The result goes to mHandler as
     * MSG_GET_DOCTOR_SCHEDULE_SUCCESS or MSG_GET_DOCTOR_SCHEDULE_FAIL.
     */
    private void getDoctorScheduleData(int pageNum, String date)
    {
        progressDialog = ProgressDialog.show(ZZDoctorScheduleActivity.this, "", "加载中");
        String zz_schedule_detail_url = APPConst.isDebug ? APPConst.URL_TEST_ZZ+APPConst.URL_ZZ_GET_REGISTER_SCHEDULE:APPConst.URL_PRODUCT_ZZ+APPConst.URL_ZZ_GET_REGISTER_SCHEDULE;
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonParams = null;
        try
        {
            jsonParams = new JSONObject();
            // With no date given, only startDate is sent, and it holds today's date in ISO
            // year-month-day form.
            if (TextUtils.isEmpty(date)) {
                LocalDateTime localDatetime = LocalDateTime.now();
                String dateString = localDatetime.toLocalDate().toString();
                LocalDateTime futureDateTime = localDatetime.plusMonths(1);
                jsonParams.put("orgCode", mZZDoctorBean.org_code);
                jsonParams.put("clinicCode", mZZDoctorBean.clinic_code);
                jsonParams.put("doctorName", mZZDoctorBean.name);
                jsonParams.put("pageNumber", pageNum);
                jsonParams.put("pageSize", pageSize);
                jsonParams.put("startDate", dateString);
            }else
            {
                jsonParams.put("orgCode", mZZDoctorBean.org_code);
                jsonParams.put("clinicCode", mZZDoctorBean.clinic_code);
                jsonParams.put("doctorName", mZZDoctorBean.name);
                jsonParams.put("pageNumber", pageNum);
                jsonParams.put("pageSize", pageSize);
                // Sending the same day as both start and end limits the results to that one day.
                jsonParams.put("endDate", date);
                jsonParams.put("startDate", date);
            }
        } catch (Exception e)
        {

        }
        String params = jsonParams.toString();
        Log.e("lzh", "医生排班入参==" + params);
        RequestBody body = RequestBody.create(JSON, params);
        Request request = new Request.Builder().url(zz_schedule_detail_url).post(body).build();
        okHttpClient.newCall(request).enqueue(new Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                String data = e.toString();
                Log.e("lzh", "getDoctorScheduleData=onFailure==" + data);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", data);
                msg.setData(bundle);
                msg.what = MSG_GET_DOCTOR_SCHEDULE_FAIL;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException
            {
                String data = response.body().string();
                Log.e("lzh", "getDoctorScheduleData=success==" + data);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", data);
                msg.setData(bundle);
                msg.what = MSG_GET_DOCTOR_SCHEDULE_SUCCESS;
                mHandler.sendMessage(msg);
            }
        });
    }


    /**
     * Builds a full-screen popup that lists the returned time slots in a two-column grid under a
     * title of doctor, clinic and work date. Only one slot is remembered at a time, and OK acts on
     * the last slot tapped.
     */
    private void showScheduleDetailPopWindow(ZZScheduleDetailBean data, ZZDoctorScheduleBean.DataBean mDoctorScheduleBean)
    {
        // A one-element array is used because the anonymous listener can capture only effectively
        // final locals, yet it has to record the chosen slot.
        final ZZScheduleDetailBean.DataBean[] mSelectedScheduleItem = new ZZScheduleDetailBean.DataBean[1];
        popupWindow = new PopupWindow();
        View popWindowView = LayoutInflater.from(this).inflate(R.layout.dialog_zz_schedule_detail_popwindow, null);
        popupWindow.setContentView(popWindowView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // The popup is shown before its views are filled. They belong to the same content view, so
        // the texts and adapter set afterwards still appear.
        popupWindow.showAtLocation((View) findViewById(android.R.id.content), Gravity.BOTTOM, 0, 10);
        TextView titleTextView = popWindowView.findViewById(R.id.tv_title);
        TextView timeTextView = popWindowView.findViewById(R.id.tv_time);
        TextView okTextView = popWindowView.findViewById(R.id.tv_ok);
        TextView cancelTextView = popWindowView.findViewById(R.id.tv_cancel);
        RelativeLayout emptyLayout = popWindowView.findViewById(R.id.rl_empty_layout);
        RecyclerView recyclerView = popWindowView.findViewById(R.id.rl_schedule_detail);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);
        ZZScheduleTimeDetailAdapter zzScheduleTimeDetailAdapter = new ZZScheduleTimeDetailAdapter(this, data.data);
        //处理emptyLayout的显示与隐藏
        if (data.data != null && data.data.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
        recyclerView.setAdapter(zzScheduleTimeDetailAdapter);
        zzScheduleTimeDetailAdapter.setOnItemClickListener(new ZZScheduleTimeDetailAdapter.ItemClickListener()
        {
            @Override
            public void onItemClick(ZZScheduleDetailBean.DataBean item) {
                mSelectedScheduleItem[0] = item;
            }
        });
        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
        // The work date of the row is formatted as year-month-day for the title.
        String workTime = sdf1.format(mDoctorScheduleBean.work_date);
        String tilte = mDoctorScheduleBean.doctor_name + " " + mDoctorScheduleBean.clinic_name + " " + workTime;
        titleTextView.setText(tilte);
        timeTextView.setText(mDoctorScheduleBean.periods);
        okTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // With no slot chosen, a toast asks the user to pick one and the popup stays open.
                if (mSelectedScheduleItem[0] != null) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        Intent intent = new Intent();
                        intent.setAction(APPConst.RECEIVER_UPDATE_DOCTOR_SCHEDULE);
                        intent.putExtra("DoctorScheduleBean", mDoctorScheduleBean);
                        intent.putExtra("DoctorScheduleDetailBean", mSelectedScheduleItem[0]);
                        // The broadcast carries both the schedule row and the chosen slot under
                        // this action. The apply screen then opens, and this screen finishes.
                        ZZDoctorScheduleActivity.this.sendBroadcast(intent);

                        Intent intent4 = new Intent(ZZDoctorScheduleActivity.this, ZZApplyActivity.class);
                        startActivity(intent4);
                        popupWindow.dismiss();
                        finish();
                    }
                } else {
                    Toast.makeText(ZZDoctorScheduleActivity.this, "请选择预约时间", Toast.LENGTH_SHORT).show();
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v,false);
                } catch (Throwable throwable) {
                }
            }
        });
        cancelTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Cancel only closes the popup. The schedule list stays, so another row can be
                // tapped.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v,false);
                } catch (Throwable throwable) {
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor while the field initialises on the main thread, so
     * it runs on the main looper. It overrides dispatchMessage, calls super first, then runs its
     * own switch.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // Every message, success or failure, closes the loading dialog first.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            switch (msg.what) {
                case MSG_GET_SCHEDULE_FAIL:
                case MSG_GET_DOCTOR_SCHEDULE_FAIL:
                    String errorData = msg.getData().getString("errorData");
                    // The failure toast shows the exception text that the request callback passed
                    // along.
                    Toast.makeText(ZZDoctorScheduleActivity.this, errorData, Toast.LENGTH_SHORT).show();
                    break;
                case MSG_GET_SCHEDULE_SUCCESS:
                    String responseData = msg.getData().getString("responseData");
                    ZZDoctorScheduleBean.DataBean mDoctorScheduleBean = (ZZDoctorScheduleBean.DataBean) msg.getData().getSerializable("ZZDoctorScheduleBean");
                    try {
                        Gson gson = new Gson();
                        ZZScheduleDetailBean data = gson.fromJson(responseData, ZZScheduleDetailBean.class);
                        // If a popup is already showing, a second detail reply is dropped instead
                        // of stacking another popup.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            break;
                        }
                        showScheduleDetailPopWindow(data, mDoctorScheduleBean);

                    } catch (Exception e) {
                    }
                    break;
                case MSG_GET_DOCTOR_SCHEDULE_SUCCESS:
                    String doctorScheduleData = msg.getData().getString("responseData");
                    try {
                        Gson gson = new Gson();
                        ZZDoctorScheduleBean data = gson.fromJson(doctorScheduleData, ZZDoctorScheduleBean.class);

                        // An empty first page shows the empty layout; an empty later page keeps
                        // the rows and ends loading.
                        if (data.data.size() == 0) {
                            if (pageCur < 2) {
                                mZZScheduleDoctorDetailAdapter.getDataList().clear();
                                mZZScheduleDoctorDetailAdapter.notifyDataSetChanged();
                                mDoctorScheduleRecyclerView.setVisibility(View.GONE);
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            }
                            mZZScheduleDoctorDetailAdapter.loadMoreEnd(true);
                        }
                        //假设给的数据是无序的，手动排序
                        List<ZZDoctorScheduleBean.DataBean> mList = data.data;
                        // Rows are sorted in ascending order of id. Each id is taken as an int,
                        // widened to long and compared.
                        Collections.sort(data.data, new Comparator<ZZDoctorScheduleBean.DataBean>()
                        {
                            @Override
                            public int compare(ZZDoctorScheduleBean.DataBean o1, ZZDoctorScheduleBean.DataBean o2)
                            {
                                Long id1 = (long) o1.id.intValue();
                                Long id2 = (long) o2.id.intValue();
                                return Long.compare(id1, id2);
                            }
                        });
                        if (data.data.size() > 0) {
                            // An empty adapter means this is the first data, so setNewData
                            // replaces the list rather than appending to it.
                            if (mZZScheduleDoctorDetailAdapter.getDataSize() == 0) {
                                mZZScheduleDoctorDetailAdapter.setNewData(mList);
                                //处理emptyLayout的显示与隐藏
                                if (mList != null && mList.size() > 0) {
                                    mDoctorScheduleRecyclerView.setVisibility(View.VISIBLE);
                                    mEmptyLayout.setVisibility(View.GONE);
                                } else {
                                    mDoctorScheduleRecyclerView.setVisibility(View.GONE);
                                    mEmptyLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                mDoctorScheduleRecyclerView.setVisibility(View.VISIBLE);
                                mEmptyLayout.setVisibility(View.GONE);
                                // A page asked again appends only the rows after those shown.
                                mZZScheduleDoctorDetailAdapter.addDataList(isNew ? mList.subList(Math.min(mList.size(),
                                        mZZScheduleDoctorDetailAdapter.getDataSize() - pageSize * (pageCur - 1)), mList.size()) : mList);
                            }
                            int size = data.data.size();//当前页的总数量
                            int totalSize = data.size;//总数量
                            // Rows before this page plus this page's count are checked against the
                            // server total. For example, page 1 with 20 rows and a total of 45
                            // gives 20 < 45, so more remains. Page 3 with 5 rows gives 40 + 5 =
                            // 45, which is not below 45, so it is the last page.
                            if ((pageSize * (pageCur - 1) + size) < totalSize) {
                                //非最后一页
                                if (size == pageSize) {
                                    //如果当前页申请的数量与返回的数量一致
                                    mZZScheduleDoctorDetailAdapter.loadMoreComplete(false);
                                }

                                // The load-more listener stays while pages remain.
                                mZZScheduleDoctorDetailAdapter.setOnLoadMoreListener(ZZDoctorScheduleActivity.this);
                            } else {
                                //最后一页
                                if (pageCur < 2) {
                                    //最后一页，且当前页为第一页
                                    mZZScheduleDoctorDetailAdapter.setOnLoadMoreListener(null);
                                }
                                // Marks loading as ended for the last page, so the adapter stops
                                // asking for more.
                                mZZScheduleDoctorDetailAdapter.loadMoreEnd(true);
                            }

                        }
                    } catch (Exception e) {
                    }
                    break;

            }
        }
    };
}
