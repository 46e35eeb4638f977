/*
 * Shows a paged list of consultation applications in two tabs: one for statuses still in progress,
 * one for reported or completed ones. initData and the tab clicks reset the adapter and pageCur to
 * 1, then call getApplyList, which signs a JSON body, posts it with OkHttp and passes the raw
 * response or error text to mHandler. The handler either replaces or appends rows, depending on
 * whether the adapter is empty, and then decides whether more pages remain. pageCur and appStatus
 * are shared by getApplyList, onLoadMoreRequested and the handler, so a load-more request reuses
 * the current tab's filter. A broadcast receiver patches or removes one row in place when a
 * consultation changes elsewhere.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting;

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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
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
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZConsultListBean;
import com.tencent.qcloud.tuikit.tuichat.meeting.adapter.HZConsultListAdapter;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HZConsultListActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {
    private RecyclerView mCompletedRecyclerView;
    private RelativeLayout mEmptyLayout;
    private ProgressDialog progressDialog;
    private HZConsultListAdapter mHZConsultListAdapter;
    private UpdateConsultListReceiver mUpdateConsultListReceiver;

    private FrameLayout mFrameLayout;
    private TextView mJiedaTextView;
    private TextView mWanjieTextView;
    private View mJiedaView;
    private View mWanjieView;
    private LinearLayout mBackLayout;
    private LinearLayout mJiedaLinearLayout;
    private LinearLayout mWanjieLinearLayout;

    /**
     * Message.what codes the OkHttp callback uses to tell mHandler how the request ended; the
     * bundle key "responseData" carries either the body or the exception text.
     */
    private final int MSG_CODE_GET_LIST_SUCCESS = 1000;
    private final int MSG_CODE_GET_LIST_FAIL = 1001;
    /**
     * 1-based page number of the latest request; it is reset to 1 on each tab change and raised by
     * onLoadMoreRequested before the next fetch.
     */
    private int pageCur;
    /**
     * Rows requested per page; the handler also uses it to work out how many rows are already
     * loaded.
     */
    private int pageSize = 20;
    /**
     * Comma-joined status filter of the current tab, sent as "appStatus" and reused for every
     * later page of that tab.
     */
    private String appStatus;

    @Override
    protected int initLayout() {
        return R.layout.activity_hz_consult_list;
    }

    @Override
    protected void initView() {
        mEmptyLayout = findViewById(R.id.rl_empty_layout);
        mCompletedRecyclerView = findViewById(R.id.recycler_hz_consult);

        mBackLayout = findViewById(R.id.ll_back);
        mBackLayout.setOnClickListener(this);

        mJiedaLinearLayout = findViewById(R.id.ll_jieda);
        mJiedaTextView = findViewById(R.id.tv_jieda);
        mJiedaView = findViewById(R.id.view_jieda);

        mWanjieLinearLayout = findViewById(R.id.ll_wanjie);
        mWanjieTextView = findViewById(R.id.tv_wanjie);
        mWanjieView = findViewById(R.id.view_wanjie);

        // Both tab containers share onClick, which tells them apart by view id.
        mJiedaLinearLayout.setOnClickListener(this);
        mWanjieLinearLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Sets TUIChatService's connection flag to false on entering the list.
        TUIChatService.setIsConn(false);

        //注册广播
        mUpdateConsultListReceiver = new UpdateConsultListReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(APPConst.RECEIVER_UPDATE_CONSULT_LIST);
        // Registered as not exported, so only in-app broadcasts with action
        // RECEIVER_UPDATE_CONSULT_LIST reach UpdateConsultListReceiver.
        ContextCompat.registerReceiver(context, mUpdateConsultListReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The adapter starts without data, so the first successful response goes through
        // setNewData rather than addDataList.
        mHZConsultListAdapter = new HZConsultListAdapter(context, null);
        mHZConsultListAdapter.setLoadMoreView(new CommonLoadMoreView());
        mHZConsultListAdapter.setOnLoadMoreListener(this);
        mCompletedRecyclerView.setAdapter(mHZConsultListAdapter);
        mCompletedRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Initial styling marks the in-progress tab as selected.
        mJiedaTextView.setTextColor(getResources().getColor(R.color.text_blue4));
        mJiedaView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
        mWanjieTextView.setTextColor(getResources().getColor(R.color.text_des1));
        mWanjieView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));

        // Both the list and the empty view stay hidden until the first response decides which one
        // to show.
        mCompletedRecyclerView.setVisibility(View.GONE);
        mEmptyLayout.setVisibility((View.GONE));
        pageCur = 1;
        // Default filter: the same four statuses the ll_jieda tab uses, in a different order.
        appStatus = APPConst.HZ_START + "," + APPConst.HZ_WAIT + "," + APPConst.HZ_CONSULTING + "," + APPConst.HZ_PAUSE_CONSULT;
        getApplyList(pageCur + "", appStatus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver only exists once initData has run.
        if (mUpdateConsultListReceiver != null) {
            unregisterReceiver(mUpdateConsultListReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_back) {
            finish();
        } else if (v.getId() == R.id.ll_jieda) {
            // A fresh adapter drops the previous tab's rows, so getDataSize is 0 again and the
            // handler takes its replace path.
            mHZConsultListAdapter = new HZConsultListAdapter(context, null);
            mHZConsultListAdapter.setLoadMoreView(new CommonLoadMoreView());
            mHZConsultListAdapter.setOnLoadMoreListener(this);
            mCompletedRecyclerView.setAdapter(mHZConsultListAdapter);
            mCompletedRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            mJiedaTextView.setTextColor(getResources().getColor(R.color.text_blue4));
            mJiedaView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
            mWanjieTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mWanjieView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));

            mCompletedRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility((View.GONE));
            pageCur = 1;
            appStatus = APPConst.HZ_WAIT + "," + APPConst.HZ_PAUSE_CONSULT + "," + APPConst.HZ_CONSULTING + "," + APPConst.HZ_START;
            getApplyList(pageCur + "", appStatus);

        } else if (v.getId() == R.id.ll_wanjie) {
            // This tab shows the list at once, before any response arrives; if the response has no
            // rows, the handler hides it again.
            mCompletedRecyclerView.setVisibility(View.VISIBLE);
            mHZConsultListAdapter = new HZConsultListAdapter(context, null);
            mHZConsultListAdapter.setLoadMoreView(new CommonLoadMoreView());
            mHZConsultListAdapter.setOnLoadMoreListener(this);
            mCompletedRecyclerView.setAdapter(mHZConsultListAdapter);
            mCompletedRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            mWanjieTextView.setTextColor(getResources().getColor(R.color.text_blue4));
            mWanjieView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
            mJiedaTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mJiedaView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));

            pageCur = 1;
            // Finished tab: only reported and completed applications.
            appStatus = APPConst.HZ_REPORT + "," + APPConst.HZ_COMPLETE;
            getApplyList(pageCur + "", appStatus);
        }
        // Click tracking is wrapped so that an error in the analytics probe cannot break click
        // handling.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {
        }

    }

    @Override
    public void onLoadMoreRequested() {
        // The page is advanced before the request is sent; it stays advanced even if that request
        // fails.
        pageCur = pageCur + 1;
        getApplyList(pageCur + "", appStatus);
    }

    /**
     * Sends one page request. The business parameters are serialised into paramJsonStr, signed
     * together with a timestamp and nonce, and wrapped in an envelope with the client id. The base
     * URL depends on APPConst.isDebug.
     */
    private void getApplyList(String pageNum, String appStatus) {
        //弹出对话框
        progressDialog = ProgressDialog.show(this, "", "加载中");
        String urlFirst = APPConst.isDebug ? APPConst.URL_HZ_TEST_SEVER : APPConst.URL_HZ_SEVER;
        String uri = APPConst.URL_HZ_GET_APPLY_LIST;

        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String now = simpleDateFormat.format(date);//现在时间
        Calendar calendar = Calendar.getInstance();// 当前日期
        calendar.add(Calendar.DAY_OF_MONTH, -30); // 设置为前三十天
        String start = simpleDateFormat.format(calendar.getTime());
        JSONObject paramJsonObject = null;
        try {
            paramJsonObject = new JSONObject();
            // Numbers go out as strings, for example
            // {"appStatus":"…","pageSize":"20","pageNum":"2"}.
            paramJsonObject.put("appStatus", appStatus).put("pageSize", "" + pageSize).put("pageNum", pageNum);
        } catch (Exception e) {
        }

        String paramJsonStr = paramJsonObject.toString();
        // The signature covers this exact serialised string, so the envelope must carry
        // paramJsonStr unchanged.
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient httpClient = TUICore.getInterceptOkHttpClient();

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr).put("clientId", SignUtil.hz_clientId).put("timestamp", timestamp).put("nonce", nonce).put("sign", sign);
        } catch (Exception e) {
        }

        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String json = jsonObject.toString();
        Log.e("lzh", "获得会诊列表入参==" + json);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        // The token read from TUIConfig.sp under HZ_TOKEN is sent as a Bearer header.
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(urlFirst + uri).post(requestBody).build();

        // enqueue runs these callbacks on an OkHttp background thread, so results are handed to
        // mHandler instead of touching views here.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The exception's text becomes the message the handler shows as a toast.
                String responseData = e.toString();
                Log.e("lzh", "获得会诊列表fail==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                message.what = MSG_CODE_GET_LIST_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse is called for any HTTP response, not just 2xx, so error bodies also
                // reach the success branch and its JSON parsing.
                String responseData = response.body().string();
                Log.e("lzh", "获得会诊列表success==" + responseData);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                message.what = MSG_CODE_GET_LIST_SUCCESS;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Created with the activity on the main thread and bound to that thread's looper, so list and
     * visibility updates run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_GET_LIST_SUCCESS: {
                    // The loading dialog is dismissed on both outcomes.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A parse error or missing field is only logged, so the list and load-more
                    // state stay as they were.
                    try {
                        Bundle bundle = msg.getData();
                        String responseData = bundle.getString("responseData");
                        Gson gson = new Gson();
                        HZConsultListBean hzConsultListBean = gson.fromJson(responseData, HZConsultListBean.class);
                        // An empty adapter means this is the first page of the current tab: rows
                        // replace the data and decide between the list and the empty view.
                        // Otherwise the rows are appended.
                        if (mHZConsultListAdapter.getDataSize() == 0) {
                            mHZConsultListAdapter.setNewData(hzConsultListBean.data.result.rows);
                            if (hzConsultListBean.data.result != null && hzConsultListBean.data.result.rows.size() > 0) {
                                mCompletedRecyclerView.setVisibility(View.VISIBLE);
                                mEmptyLayout.setVisibility((View.GONE));
                            } else {
                                mCompletedRecyclerView.setVisibility(View.GONE);
                                mEmptyLayout.setVisibility((View.VISIBLE));
                            }
                        } else {
                            mCompletedRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility((View.GONE));
                            mHZConsultListAdapter.addDataList(hzConsultListBean.data.result.rows);
                        }

                        int pageSizeNow = hzConsultListBean.data.result.rows.size();
                        String totalStr = hzConsultListBean.data.result.total;
                        int total = 0;
                        // total arrives as a string; an empty or missing value counts as 0, which
                        // ends paging after this page.
                        if (!TextUtils.isEmpty(totalStr)) {
                            total = Integer.parseInt(totalStr);
                        }

                        //已经加载过了的总数量
                        int getTotal = (pageSize * (pageCur - 1)) + pageSizeNow;
                        // Example: pageSize 20, pageCur 3 and 15 rows returned give 20*2+15 = 55.
                        // With total 60, load-more is re-armed; with total 55, paging ends.
                        if (getTotal < total) {
                            mHZConsultListAdapter.loadMoreComplete(true);
                        } else {
                            // When everything fit on the first page, the load-more listener is
                            // removed altogether; later pages only mark the end.
                            if (pageCur < 2) {
                                mHZConsultListAdapter.setOnLoadMoreListener(null);
                            }
                            mHZConsultListAdapter.loadMoreEnd(true);
                        }
                    } catch (Exception e) {
                        Log.e("lzh", e.toString() + "");
                    }
                    break;
                }
                case MSG_CODE_GET_LIST_FAIL: {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Bundle bundle = msg.getData();
                    String responseData = bundle.getString("responseData");
                    // The toast shows the raw exception text from onFailure.
                    Toast.makeText(HZConsultListActivity.this, responseData, Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    /**
     * An inner class, so it always works on whichever adapter the activity currently holds.
     */
    public class UpdateConsultListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The row to update comes from a position stored in TUIChatService, not from the
            // intent. After a tab switch or a removal it may point at a different row or be out
            // of range.
            int modifyPosition = TUIChatService.getHZModifyPosition();
            // Broadcasts whose position is not in the list, as while it is empty, are ignored.
            if (mHZConsultListAdapter.getDataList().size() > modifyPosition) {
                HZConsultListBean.DataBean.ResultBean.RowsBean rowsBean = mHZConsultListAdapter.getDataList().get(modifyPosition);
                // Extras choose the update. isFromFinishHz removes the row. isFromRecall resets
                // its status to HZ_START. Otherwise the appStatus extra, or else a set of patient
                // fields, is applied.
                boolean isFromFinishHz = intent.getBooleanExtra("isFromFinishHz", false);
                if (isFromFinishHz) { //点击结束会诊
                    Log.e("lzh", "医生结束会诊==" + rowsBean.patientName);
                    mHZConsultListAdapter.getDataList().remove(modifyPosition);
                    mHZConsultListAdapter.notifyDataSetChanged();
                } else { //不是点击结束会诊
                    if (intent.getBooleanExtra("isFromRecall", false)) { //重新开始
                        rowsBean.appStatus = APPConst.HZ_START;
                    } else {
                        // Any non-empty appStatus extra is copied onto the row. Only when it is
                        // absent or empty are the patient fields read from the intent and the
                        // status set to HZ_WAIT.
                        String newAppStatus = intent.getStringExtra("appStatus");
                        if (APPConst.HZ_CONSULTING.equals(newAppStatus) || APPConst.HZ_PAUSE_CONSULT.equals(newAppStatus)) {
                            rowsBean.appStatus = newAppStatus;
                        } else {
                            if (!TextUtils.isEmpty(newAppStatus)) {
                                rowsBean.appStatus = newAppStatus;
                            } else {
                                String emergencyLevel = intent.getStringExtra("emergencyLevel");
                                String patientName = intent.getStringExtra("patientName");
                                String patientSex = intent.getStringExtra("patientSex");
                                String patientAge = intent.getStringExtra("patientAge");
                                String appLid = intent.getStringExtra("appLid");
                                String groupId = intent.getStringExtra("groupId");
                                rowsBean.patientAge = patientAge;
                                rowsBean.patientName = patientName;
                                rowsBean.patientSex = patientSex;
                                rowsBean.emergencyLevel = emergencyLevel;
                                rowsBean.appLid = appLid;
                                rowsBean.groupId = groupId;
                                rowsBean.appStatus = APPConst.HZ_WAIT;
                            }
                        }
                    }
                    // The row object was changed in place, and it is stored back at the same
                    // position before the adapter is notified.
                    mHZConsultListAdapter.getDataList().set(modifyPosition, rowsBean);
                    mHZConsultListAdapter.notifyItemChanged(modifyPosition);
                    mHZConsultListAdapter.notifyDataSetChanged();
                }
                // A removal can leave the list empty, so the choice between the list and the empty
                // view is made again.
                if (mHZConsultListAdapter.getDataList().size() == 0) {
                    mCompletedRecyclerView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility((View.VISIBLE));
                } else {
                    mCompletedRecyclerView.setVisibility(View.VISIBLE);
                    mEmptyLayout.setVisibility(View.GONE);
                }
            }
        }
    }


}
