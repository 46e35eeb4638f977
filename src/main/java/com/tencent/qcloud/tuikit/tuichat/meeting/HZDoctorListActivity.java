/*
 * Lists video-consultation experts page by page, with a search entry and a department picker. Each
 * getExpertList call shows a ProgressDialog and posts a signed JSON request with pageNum and
 * pageSize. The OkHttp callback hands the raw body to the static mHandler. The handler dismisses
 * the dialog, parses HZExpertListBean, fills or extends the adapter, switches between the list and
 * the empty view, and tells the adapter whether more pages remain. The context, list view, empty
 * view, dialog and adapter are static so the static handler can reach them; onLoadMoreRequested
 * and the handler share pageCur and isNew to decide which page comes next.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting;

import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZExpertListBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZHospitalBean;
import com.tencent.qcloud.tuikit.tuichat.meeting.adapter.HZDoctorListAdapter;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HZDoctorListActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {
    /**
     * Codes for the hospital, department and expert-list results; only the hospital and
     * expert-list codes have cases in mHandler.
     */
    private static final int MSG_GET_HOSPITAL_SUCCESS = 1000;
    private static final int MSG_GET_HOSPITAL_FAIL = 1001;
    private static final int MSG_GET_DEPARTMENT_SUCCESS = 1002;
    private static final int MSG_GET_DEPARTMENT_FAIL = 1003;
    private static final int MSG_GET_EXPERT_LIST_SUCCESS = 1004;
    private static final int MSG_GET_EXPERT_LIST_FAIL = 1005;
    private static Context mContext;
    private LinearLayout mBackLayout;
    private TextView mSearchExpertTextView;
    private static RecyclerView mDoctorRecyclerView;
    private static RelativeLayout mEmptyLayout;

    private LinearLayout mDoctorListLayout;
    private LinearLayout mDepartListLayout;
    private static ProgressDialog mProgressDialog;
    /**
     * Used both as the requested page size and in all paging arithmetic below, so the server must
     * honour it for the offsets to hold.
     */
    private static int pageSize = 20;// 每页大小
    /**
     * Public and static, so the page number survives between instances; it goes back to 1 on
     * each load of page 1.
     */
    public static int pageCur = 1;// 当前页码
    /**
     * Set by onLoadMoreRequested when the loaded rows don't fill whole pages; read by the handler
     * to skip rows that are already shown.
     */
    private static boolean isNew = false;
    private static HZDoctorListAdapter mHZDoctorListAdapter;

    private static Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            int what = msg.what;
            switch (what) {
                case MSG_GET_HOSPITAL_FAIL:
                    break;
                // A hospital reply is parsed into HZHospitalBean and stored in TUIChatService, or
                // null is stored when parsing fails.
                case MSG_GET_HOSPITAL_SUCCESS:
                    try {
                        String responseData = msg.getData().getString("responseData", "");
                        HZHospitalBean hospitalBean = new Gson().fromJson(responseData, HZHospitalBean.class);
                        TUIChatService.setHospitalBean(hospitalBean);
                    } catch (Exception e) {
                        TUIChatService.setHospitalBean(null);
                    }
                    break;
                case MSG_GET_EXPERT_LIST_FAIL:
                    // The dialog is dismissed on both outcomes; the null check covers a callback
                    // that arrives after onDestroy cleared it.
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    String responseDataFialExpertList = msg.getData().getString("responseData", "");
                    // mContext is null after onDestroy, so a late failure is dropped silently.
                    if (mContext != null) {
                        Toast.makeText(mContext, responseDataFialExpertList, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_GET_EXPERT_LIST_SUCCESS:
                    if (mProgressDialog != null && mProgressDialog.isShowing()) {
                        mProgressDialog.dismiss();
                    }

                    try {
                        String responseDataExpertList = msg.getData().getString("responseData", "");
                        HZExpertListBean expertListBean = new Gson().fromJson(responseDataExpertList, HZExpertListBean.class);
                        // An empty first page clears the list, so the oldNum check below treats it as a
                        // first load and shows the empty view.
                        if (expertListBean.data.result.rows.size() == 0 && pageCur == 1) {
                            // 数据有误或者无数据，清空列表，并显示无数据控件
                            mHZDoctorListAdapter.getDataList().clear();
                            mHZDoctorListAdapter.notifyDataSetChanged();
                        }

                        // A count of zero means a first load or a reset list, so the page replaces
                        // the data instead of being appended.
                        int oldNum = mHZDoctorListAdapter.getDataSize();
                        if (oldNum == 0) {
                            // 首次获得列表数据
                            mHZDoctorListAdapter.setNewData(expertListBean.data.result.rows);
                            if (expertListBean.data.result == null || expertListBean.data.result.rows.size() <= 0) {
                                mDoctorRecyclerView.setVisibility(View.GONE);
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                mDoctorRecyclerView.setVisibility(View.VISIBLE);
                                mEmptyLayout.setVisibility(View.GONE);
                            }
                        } else {
                            // 加载更多
                            mDoctorRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);

                            // When isNew is set, the previous request returned a short page and
                            // the same page is requested again, so only its rows not yet shown are appended.
                            int shownOnPage = oldNum - pageSize * (pageCur - 1);
                            if (isNew) {
                                List loadMoreList = new ArrayList();
                                for (int i = Math.max(shownOnPage, 0); i < expertListBean.data.result.rows.size(); i++) {
                                    loadMoreList.add(expertListBean.data.result.rows.get(i));
                                }
                                mHZDoctorListAdapter.addDataList(loadMoreList);
                            } else {
                                // With isNew false, pageCur was just advanced past full pages, so
                                // the whole page is new.
                                mHZDoctorListAdapter.addDataList(expertListBean.data.result.rows);
                            }
                        }// end if

                        // 加载更多
                        int dataSize1 = expertListBean.data.result.rows.size();
                        // total stays 0 when it is missing or not a number, which makes the check
                        // below treat the page as the last one.
                        int total = 0;
                        try {
                            total = Integer.parseInt(expertListBean.data.result.total);
                        } catch (Exception e) {

                        }
                        // Rows known so far = full earlier pages plus this page. Example: pageCur
                        // 2, 20 rows, total 55 gives 40 < 55, so more may be loaded. pageCur 3, 15
                        // rows gives 55, which is not less, so loading ends.
                        if (pageSize * (pageCur - 1) + dataSize1 < total) {
                            mHZDoctorListAdapter.loadMoreComplete(true);
                        } else {
                            // When everything fits on page 1, the load-more listener is removed;
                            // the doctor-tab click sets it again.
                            if (pageCur < 2) {
                                // 没有更多数据
                                mHZDoctorListAdapter.setOnLoadMoreListener(null);
                            }
                            mHZDoctorListAdapter.loadMoreEnd(true);
                        }
                    } catch (Exception e) {
                        Log.e("lzh", "Exception==" + e.toString());
                        if (mHZDoctorListAdapter != null) {
                            if (mHZDoctorListAdapter.getDataSize() == 0) {
                                mDoctorRecyclerView.setVisibility(View.GONE);
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            }
                            mHZDoctorListAdapter.loadMoreEnd(true);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // The doctor tab rebuilds the list from page 1, the department tab opens the picker, and
        // the search and back views navigate. Every click is then reported to ASMProbeHelp.
        if (v.getId() == R.id.ll_back) {
            finish();
        } else if (v.getId() == R.id.tv_search_expert) {
            Intent intent = new Intent(this, HZSearchExpertActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.ll_doctor) {
            // 医生专家列表
            mEmptyLayout.setVisibility(View.GONE);
            mDoctorRecyclerView.setVisibility(View.VISIBLE);

            // The listener is attached again here because the handler may have set it to null
            // after a one-page result.
            mHZDoctorListAdapter.setLoadMoreView(new CommonLoadMoreView());
            mHZDoctorListAdapter.setOnLoadMoreListener(this);
            mDoctorRecyclerView.setAdapter(mHZDoctorListAdapter);
            mDoctorRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            // 重置数据
            mHZDoctorListAdapter.getDataList().clear();
            mHZDoctorListAdapter.notifyDataSetChanged();

            // pageCur is static and kept between instances, so it must go back to 1 before page 1
            // is requested.
            pageCur = 1;
            getExpertList("1");
        } else if (v.getId() == R.id.ll_dep) {
            // 科室专家列表
            mEmptyLayout.setVisibility(View.GONE);
            // 选择科室
            Intent intent = new Intent(this, HZSelectDepartmentActivity.class);
            startActivity(intent);
        }
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable th) {
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_hz_doctor_list;
    }

    @Override
    protected void initView() {
        mSearchExpertTextView = (TextView) findViewById(R.id.tv_search_expert);
        mDoctorRecyclerView = (RecyclerView) findViewById(R.id.rl_doctor_list);
        mEmptyLayout = (RelativeLayout) findViewById(R.id.rl_empty_layout);
        mBackLayout = (LinearLayout) findViewById(R.id.ll_back);
        mDoctorListLayout = (LinearLayout) findViewById(R.id.ll_doctor);
        mDepartListLayout = (LinearLayout) findViewById(R.id.ll_dep);

        mSearchExpertTextView.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        mDoctorListLayout.setOnClickListener(this);
        mDepartListLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Each new instance takes over the static fields, so replies are drawn into the newest
        // list.
        mContext = this;
        mEmptyLayout.setVisibility(View.GONE);

        // 获取列表
        mHZDoctorListAdapter = new HZDoctorListAdapter(context, null);
        mHZDoctorListAdapter.setLoadMoreView(new CommonLoadMoreView());
        mHZDoctorListAdapter.setOnLoadMoreListener(this);
        mDoctorRecyclerView.setAdapter(mHZDoctorListAdapter);
        mDoctorRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 重置数据
        mHZDoctorListAdapter.getDataList().clear();
        mHZDoctorListAdapter.notifyDataSetChanged();

        pageCur = 1;
        getExpertList("1");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the instance that last set mContext clears the shared fields, so destroying an
        // older instance leaves a newer one's views and adapter in place.
        if (mContext == this) {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mContext = null;
            mDoctorRecyclerView = null;
            mEmptyLayout = null;
            mProgressDialog = null;
            mHZDoctorListAdapter = null;
        }
    }

    // 加载更多
    @Override
    public void onLoadMoreRequested() {
        // Chooses the page to load. Example: 40 rows with pageCur 2 fills two pages, so pageCur
        // becomes 3 and isNew is false. 33 rows with pageCur 2 means page 2 was short, so page 2
        // is requested again with isNew true.
        int oldNums = mHZDoctorListAdapter.getDataSize();
        if (oldNums == pageSize * pageCur) {
            pageCur++;
            isNew = false;
        } else {
            isNew = true;
        }


        // Both branches send the same request, so the TUIConfig.getIsShow value doesn't change
        // what is loaded.
        if (TUIConfig.getIsShow() == 1) {
            getExpertList(pageCur + "");
        } else {
            getExpertList(pageCur + "");
        }
    }

    /**
     * num is the page number as a string. Each call opens a new ProgressDialog and keeps it in the
     * static field, replacing the reference to any earlier one.
     */
    private void getExpertList(String num) {
        // 页面加载
        mProgressDialog = ProgressDialog.show(this, "", "加载中");
        // 获取接口调用URL
        String URL;
        if (APPConst.isDebug) {
            URL = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_GET_VIDEO_EXPERT_LIST;
        } else {
            URL = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_GET_VIDEO_EXPERT_LIST;
        }

        // 获取签名参数
        String timestamp = SignUtil.createTimestampMilli();// 时间戳,毫秒
        String nonce = SignUtil.getStringRandom();// 随机数
        JSONObject paramjsonObject = null;
        try {
            paramjsonObject = new JSONObject();
            // pageNum and pageSize are sent as strings inside paramJsonStr, and that string is
            // what SignUtil signs.
            paramjsonObject.put("pageNum", num)
                    .put("pageSize", pageSize + "");
        } catch (Exception e) {
        }
        String paramJsonStr = paramjsonObject.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);

        // 封装数据
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        JSONObject bodyjsonObject = null;
        try {
            bodyjsonObject = new JSONObject();
            bodyjsonObject.put("paramJsonStr", paramJsonStr).put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp).put("nonce", nonce).put("sign", sign);
        } catch (Exception e) {
        }
        // The bearer token comes from shared preferences; an empty value still sends the header.
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String getData = bodyjsonObject.toString();
        Log.e("lzh", "获得ExpertList 入参==" + getData);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), getData);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(URL)
                .post(requestBody)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // 失败回调
                String responseFailedDate = e.toString();
                Log.e("lzh", "hz ExpertList fail==" + e.toString());
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseFailedDate);
                msg.what = MSG_GET_EXPERT_LIST_FAIL;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // 获取成功回调
                String responseData;
                // A failure while reading the body is sent through onFailure, so the dialog is
                // still dismissed and a toast shown.
                try {
                    responseData = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                Log.e("lzh", "hz ExpertList success==" + responseData);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                // The HTTP status is not checked, so a non-2xx body also takes the success path
                // and reaches that branch's catch if it doesn't parse.
                msg.what = MSG_GET_EXPERT_LIST_SUCCESS;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }
}
