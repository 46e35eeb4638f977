/*
 * Shows a paged list of consultation requests, split into three tabs by status, and lets the user
 * switch their online state. Selecting a tab (or opening the activity) builds a fresh adapter,
 * resets paging to page 1 and calls getConsultList; each later page comes from
 * onLoadMoreRequested. Every server call builds a signed JSON envelope, posts it asynchronously
 * with OkHttp, and hands the raw response to mHandler, which parses it on the main thread and
 * updates the list or the switch. The fields pageCur, appStatus, mHZResponseListAdapter and
 * progressDialog are shared between the request methods, the handler and the broadcast receiver.
 * UpdateResponseListReceiver edits single rows in place when another screen reports a change.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting;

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
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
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
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZResponseListBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZUpdateStatusResultBean;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.meeting.adapter.HZResponseListAdapter;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HZResponseListActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {
    private RecyclerView mRecyclerView;
    private LinearLayout mBackLayout;
    private HZResponseListAdapter mHZResponseListAdapter;
    private RelativeLayout mEmptyLayout;
    private ProgressDialog progressDialog;

    private LinearLayout mWaitConsultLayout;
    private LinearLayout mCompleteLayout;
    private LinearLayout mWaitReportLayout;
    private TextView mWaitConsultTextView;
    private TextView mCompleteTextView;
    private View mCompleteView;
    private View mWaitReportView;
    private View mWaitConsultView;
    private TextView mWaitReportTextView;
    /**
     * Page number of the most recent request, starting at 1; the handler reads this field (not the
     * request's string argument) to work out how many rows have been loaded so far.
     */
    private int pageCur;
    /**
     * Rows requested per page; the handler's "more pages?" test multiplies by it, so it must match
     * the pageSize sent to the server.
     */
    private int pageSize = 20;
    /**
     * Status filter of the active tab, reused by onLoadMoreRequested so later pages keep the same
     * filter; may hold several statuses joined by commas.
     */
    private String appStatus;
    /**
     * Registered in initData and unregistered in onDestroy; it reads and edits the adapter's
     * current list.
     */
    private UpdateResponseListReceiver mUpdateResponseListReceiver;
    /**
     * Set in initData and used as the context for toasts and the switch dialog.
     */
    private Context mContext;
    private Switch mSwitch;
    private boolean mRestoringSwitch;
    private FrameLayout mFrameLayout;

    @Override
    protected int initLayout() {
        return R.layout.activity_hz_response_list;
    }

    @Override
    protected void initView() {
        // Set to true while this screen exists and reset to false in onDestroy, so the two calls
        // bracket the activity's lifetime.
        TUIChatService.setIsConn(true);
        mSwitch = findViewById(R.id.switch_hz);
        mEmptyLayout = findViewById(R.id.rl_empty_layout);
        mRecyclerView = findViewById(R.id.recycler_hz_consult);

        mBackLayout = findViewById(R.id.ll_back);
        mBackLayout.setOnClickListener(this);

        mWaitConsultLayout = findViewById(R.id.ll_wait_consult);
        mCompleteLayout = findViewById(R.id.ll_complete);
        mWaitReportLayout = findViewById(R.id.ll_wait_report);
        mWaitConsultTextView = findViewById(R.id.tv_wait_consult);
        mCompleteTextView = findViewById(R.id.tv_complete);
        mWaitReportTextView = findViewById(R.id.tv_wait_report);
        mCompleteView = findViewById(R.id.view_complete);
        mWaitReportView = findViewById(R.id.view_wait_report);
        mWaitConsultView = findViewById(R.id.view_wait_consult);
        mWaitConsultLayout.setOnClickListener(this);
        mCompleteLayout.setOnClickListener(this);
        mWaitReportLayout.setOnClickListener(this);

    }

    /**
     * Each tab branch below runs the same reset steps: new adapter, tab highlight, hidden list,
     * page 1, then a first-page request. Only the highlighted tab and the status filter differ.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_back) {
            finish();
        }
        if (view.getId() == R.id.ll_wait_consult) {
            // A new adapter with no data makes the handler take its getDataSize() == 0 branch, so
            // the first response replaces the rows instead of being appended to the previous tab's
            // rows.
            mHZResponseListAdapter = new HZResponseListAdapter(context, null);
            mHZResponseListAdapter.setLoadMoreView(new CommonLoadMoreView());
            mHZResponseListAdapter.setOnLoadMoreListener(this);
            mRecyclerView.setAdapter(mHZResponseListAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mWaitConsultTextView.setTextColor(getResources().getColor(R.color.text_blue4));
            mWaitConsultView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
            mWaitReportTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mWaitReportView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
            mCompleteTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mCompleteView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
            // The list and the empty view both stay hidden until the first-page response decides
            // which one to show.
            mRecyclerView.setVisibility(View.INVISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            pageCur = 1;
            // One request covers three statuses by sending them as a single comma-joined value.
            appStatus = APPConst.HZ_WAIT + "," + APPConst.HZ_CONSULTING + "," + APPConst.HZ_PAUSE_CONSULT;
            getConsultList(pageCur + "", appStatus);
        }
        if (view.getId() == R.id.ll_wait_report) {
            mHZResponseListAdapter = new HZResponseListAdapter(context, null);
            mHZResponseListAdapter.setLoadMoreView(new CommonLoadMoreView());
            mHZResponseListAdapter.setOnLoadMoreListener(this);
            mRecyclerView.setAdapter(mHZResponseListAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mWaitReportTextView.setTextColor(getResources().getColor(R.color.text_blue4));
            mWaitReportView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
            mWaitConsultTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mWaitConsultView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
            mCompleteTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mCompleteView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
            mRecyclerView.setVisibility(View.INVISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            pageCur = 1;
            // The report tab filters on one status only.
            appStatus = APPConst.HZ_REPORT;
            getConsultList(pageCur + "", appStatus);
        }
        if (view.getId() == R.id.ll_complete) {
            mHZResponseListAdapter = new HZResponseListAdapter(context, null);
            mHZResponseListAdapter.setLoadMoreView(new CommonLoadMoreView());
            mHZResponseListAdapter.setOnLoadMoreListener(this);
            mRecyclerView.setAdapter(mHZResponseListAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mCompleteTextView.setTextColor(getResources().getColor(R.color.text_blue4));
            mCompleteView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
            mWaitConsultTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mWaitConsultView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
            mWaitReportTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mWaitReportView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
            mRecyclerView.setVisibility(View.INVISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            pageCur = 1;
            appStatus = APPConst.HZ_COMPLETE;
            getConsultList(pageCur + "", appStatus);
        }
        // Click tracking is wrapped so that any Throwable it throws is swallowed and never affects
        // the click itself.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(view, false);
        } catch (Throwable ex) {}
    }


    @Override
    protected void initData() {
        mContext = this;
        mUpdateResponseListReceiver = new UpdateResponseListReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(APPConst.RECEIVER_UPDATE_RESPONSE_LIST);
        // Marked not exported, so only broadcasts from this app with RECEIVER_UPDATE_RESPONSE_LIST
        // reach the receiver.
        ContextCompat.registerReceiver(context, mUpdateResponseListReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        boolean hzIsOnline = TUIChatService.getIsHZOnline();
        // The saved online state is applied before the listener is attached, so setting the
        // initial value sends no request.
        mSwitch.setChecked(hzIsOnline);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (mRestoringSwitch) return;
                // Turning the switch on sends the request at once; turning it off first asks for
                // confirmation in a dialog.
                if (isChecked) { // 开启直接调口
                    modifyDoctorIsonline(isChecked);
                } else { // 关闭弹框提急
                    showSwitchDialog(mContext,isChecked);
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(compoundButton, false);
                } catch (Throwable ex) {}
            }
        });
        // The initial setup repeats the wait-consult tab branch of onClick, so the screen opens on
        // that tab with page 1 loading.
        mHZResponseListAdapter = new HZResponseListAdapter(context, null);
        mHZResponseListAdapter.setLoadMoreView(new CommonLoadMoreView());
        mHZResponseListAdapter.setOnLoadMoreListener(this);
        mRecyclerView.setAdapter(mHZResponseListAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mWaitConsultTextView.setTextColor(getResources().getColor(R.color.text_blue4));
        mWaitConsultView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
        mWaitReportTextView.setTextColor(getResources().getColor(R.color.text_des1));
        mWaitReportView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
        mCompleteTextView.setTextColor(getResources().getColor(R.color.text_des1));
        mCompleteView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
        mRecyclerView.setVisibility(View.INVISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        pageCur = 1;
        appStatus = APPConst.HZ_WAIT + "," + APPConst.HZ_CONSULTING + "," + APPConst.HZ_PAUSE_CONSULT;
        getConsultList(pageCur + "", appStatus);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TUIChatService.setIsConn(false);
        // Pairs with the registration in initData; the receiver must not stay registered after the
        // activity is gone.
        unregisterReceiver(mUpdateResponseListReceiver);
    }

    /**
     * Called by the adapter when the user scrolls to the end. It advances the shared page counter
     * and keeps the current tab's status filter; the handler then appends the rows.
     */
    @Override
    public void onLoadMoreRequested() {
        pageCur++;
        getConsultList(pageCur + "", appStatus);
    }

    private void onConsultListFailed() {
        if (mHZResponseListAdapter.getDataSize() == 0) {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            pageCur--;
            mHZResponseListAdapter.loadMoreFail(true);
        }
    }

    private void restoreSwitch() {
        mRestoringSwitch = true;
        mSwitch.setChecked(TUIChatService.getIsHZOnline());
        mRestoringSwitch = false;
    }

    /**
     * Posts one page request for the given status filter. The result always arrives later in
     * mHandler, as GET_RESPONSE_LIST_SUCCESS or GET_RESPONSE_LIST_FAIL. pageCur here is the page
     * number as a string and shadows the field.
     */
    private void getConsultList(String pageCur, String appStatus) {
        // Stored in the field so that both the OkHttp callbacks and the handler can dismiss it.
        progressDialog = ProgressDialog.show(this, "", "加载中");
        String url;
        // APPConst.isDebug chooses between the test server and the production server; every
        // request method in this class makes the same choice.
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_GET_CONSULT_LIST;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_GET_CONSULT_LIST;
        }

        // A fresh timestamp and nonce are made for each call. The same two values go into the
        // signature and into the envelope.
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();

        Date date = new Date(System.currentTimeMillis());

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String currentDate = dateFormat.format(date);

        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -30);
        Date m = c.getTime();
        String lastMonth = dateFormat.format(m);

        JSONObject jsonObject = null;
        JSONObject jsonObject2 = null;
        try {
            jsonObject2 = new JSONObject();
            // pageSize is sent as a string and pageNum as the string argument; with pageCur 3 the
            // parameters carry appStatus, pageSize "20" and pageNum "3".
            jsonObject2.put("appStatus", appStatus).put("pageSize", pageSize + "").put("pageNum", pageCur);
        } catch (Exception e) {
        }
        String paramJsonStr = jsonObject2.toString();
        Log.e("devlog", "response=paramJsonStr=" + paramJsonStr);
        // The signature covers the exact serialized paramJsonStr. The envelope below carries that
        // same string, not a nested object, so the text that was signed is the text that is sent.
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);

        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
        try {
            jsonObject = new JSONObject();
            // The envelope holds paramJsonStr, clientId, timestamp, nonce and sign; the other two
            // request methods build it the same way.
            jsonObject.put("paramJsonStr", paramJsonStr).put("clientId", SignUtil.hz_clientId).put("timestamp", timestamp).put("nonce", nonce).put("sign", sign);
        } catch (Exception e) {
        }
        // Reads the stored token, or an empty string if none is saved, which gives an
        // Authorization header of "Bearer " with nothing after it.
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String str = jsonObject.toString();
        Log.e("devlog", "获得应答会诊列表入参==" + str);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), str);
        Request request = new Request.Builder().addHeader("Authorization", "Bearer" + " " + token).addHeader("Content-Type", "application/json").url(url).post(requestBody).build();
        Call call = mOkHttpClient.newCall(request);
        // enqueue returns at once and the callbacks run on an OkHttp worker thread. Results are
        // therefore packed into a Message and posted to mHandler instead of touching views here.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String fail = e.toString();
                progressDialog.dismiss();
                Log.e("devlog", "获得应答会诊列表fail==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", fail);
                message.what = MSG_CODE_GET_RESPONSE_LIST_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once. The raw text goes to the handler under the key
                // "responseData", the same key the failure path uses.
                String success = response.body().string();
                Log.e("devlog", "获得应答会诊列表success==" + success);
                progressDialog.dismiss();
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", success);
                message.what = MSG_CODE_GET_RESPONSE_LIST_SUCCESS;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });

    }
    /**
     * Message codes for the handler's switch; each request method sends one of its success/fail
     * pair.
     */
    private final int MSG_CODE_GET_RESPONSE_LIST_SUCCESS = 1000;
    private final int MSG_CODE_GET_RESPONSE_LIST_FAIL = 1001;
    private final int MSG_CODE_MODIFY_STATUS_SUCCESS = 1002;
    private final int MSG_CODE_MODIFY_STATUS_FAIL = 1003;
    /**
     * These use their own values, so messages from modifyRapidAppStatus are not handled as
     * online-status replies.
     */
    private final int MSG_CODE_MODIFY_APP_STATUS_SUCCESS = 1004;
    private final int MSG_CODE_MODIFY_APP_STATUS_FAIL = 1005;
    /**
     * Created during activity construction on the main thread, so with the no-argument constructor
     * it is bound to the main looper and its code runs on the UI thread. Overriding
     * dispatchMessage handles every message directly, with no message callback or handleMessage
     * step.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_GET_RESPONSE_LIST_SUCCESS:
                    if (progressDialog != null) progressDialog.dismiss();
                    try {
                        Gson gson = new Gson();
                        String content = msg.getData().getString("responseData");
                        HZResponseListBean hzResponseListBean = gson.fromJson(content, HZResponseListBean.class);
                        // An empty adapter means this is page 1 of a tab, so the rows replace the
                        // content and decide whether the list or the empty view is shown.
                        // Otherwise the rows are appended and the list stays visible.
                        if (mHZResponseListAdapter.getDataSize() == 0) {
                            mHZResponseListAdapter.setNewData(hzResponseListBean.data.result != null ? hzResponseListBean.data.result.rows : null);
                            if (hzResponseListBean.data.result != null && hzResponseListBean.data.result.rows.size() > 0) {
                                mRecyclerView.setVisibility(View.VISIBLE);
                                mEmptyLayout.setVisibility(View.GONE);
                            } else {
                                mRecyclerView.setVisibility(View.GONE);
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);
                            mHZResponseListAdapter.addDataList(hzResponseListBean.data.result.rows);
                        }
                        // currentSize counts only this page; total is the server's overall count,
                        // sent as a string and treated as 0 when empty.
                        int currentSize = hzResponseListBean.data.result.rows.size();
                        String total = hzResponseListBean.data.result.total;
                        int totalSize = 0;
                        if (!TextUtils.isEmpty(total)) {
                            totalSize = Integer.parseInt(total);
                        }
                        // Rows loaded so far = pageSize × (pageCur − 1) + currentSize. Page 1 with
                        // 20 of 35 rows gives 20 < 35, so more can load; page 2 with 15 rows gives
                        // 20 + 15 = 35, which is not less than 35, so loading ends.
                        if (pageSize * (pageCur - 1) + currentSize < totalSize){
                            mHZResponseListAdapter.loadMoreComplete(true);
                        } else {
                            // When the whole result fits on the first page, the load-more listener
                            // is removed as well as the loading being ended.
                            if (pageCur < 2){
                                mHZResponseListAdapter.setOnLoadMoreListener(null);
                            }
                            mHZResponseListAdapter.loadMoreEnd(true);
                        }
                    } catch (Exception e) {
                        Log.e("devlog", "" + e.toString());
                        onConsultListFailed();
                    }
                    break;
                case MSG_CODE_MODIFY_STATUS_SUCCESS:
                    if (progressDialog != null) progressDialog.dismiss();
                    try {
                        Gson gson = new Gson();
                        String content = msg.getData().getString("responseData");
                        // The requested state comes from the bundle that modifyDoctorIsonline's
                        // callback filled in.
                        boolean isonline = msg.getData().getBoolean("isonline");
                        HZUpdateStatusResultBean hzUpdateStatusResultBean = gson.fromJson(content, HZUpdateStatusResultBean.class);
                        // The switch and the stored online flag change only when the response code
                        // is 200; any other code keeps the stored flag, sets the switch back to it
                        // and shows no message.
                        if (hzUpdateStatusResultBean.code == 200) {
                            // setChecked notifies the listener only when the state actually
                            // changes, so confirming the state the user already chose sends no
                            // second request.
                            mSwitch.setChecked(isonline);
                            TUIChatService.setIsHZOnline(isonline);
                            Toast.makeText(mContext, hzUpdateStatusResultBean.data.result.resMsg, Toast.LENGTH_SHORT).show();
                        } else {
                            restoreSwitch();
                        }
                    } catch (Exception e) {
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_CODE_GET_RESPONSE_LIST_FAIL:
                    if (progressDialog != null) progressDialog.dismiss();
                    String errorData = msg.getData().getString("responseData");
                    // The failure toast shows the IOException's text as it is.
                    Toast.makeText(HZResponseListActivity.this, errorData, Toast.LENGTH_SHORT).show();
                    onConsultListFailed();
                    break;
                case MSG_CODE_MODIFY_STATUS_FAIL:
                    if (progressDialog != null) progressDialog.dismiss();
                    String errorData2 = msg.getData().getString("responseData");
                    Toast.makeText(mContext, errorData2, Toast.LENGTH_SHORT).show();
                    restoreSwitch();
                    break;
            }
        }
    };

    /**
     * Applies a change made on another screen to one row of the current list, using the position
     * saved in TUIChatService, then toggles between the list and the empty view.
     */
    public class UpdateResponseListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int modifyPosition = TUIChatService.getHZModifyPosition();
            // Returns without doing anything when there is no list or the saved position is
            // outside it, for example after a tab switch has replaced the rows.
            if (mHZResponseListAdapter.getDataList() == null || modifyPosition < 0
                    || modifyPosition >= mHZResponseListAdapter.getDataList().size()) {
                return;
            }
            HZResponseListBean.DataBean.ResultBean.RowsBean rowsBean = mHZResponseListAdapter.getDataList().get(modifyPosition);
            boolean hz_submit_success = intent.getBooleanExtra("submit_hz_success", false);
            String appStatusValue = intent.getStringExtra("appStatus");
            // A successful submit removes the row whatever its status.
            if (hz_submit_success) {
                mHZResponseListAdapter.getDataList().remove(modifyPosition);
            } else {
                rowsBean.appStatus = appStatusValue;
                // A row whose new status is HZ_REPORT no longer fits the filter of the tab it was
                // opened from, so it is removed instead of updated.
                if (APPConst.HZ_REPORT.equals(appStatusValue)) { // 出报告直接移除此会
                    mHZResponseListAdapter.getDataList().remove(modifyPosition);
                } else {
                    // The row object was already changed in place; set and notifyItemChanged
                    // redraw just that item.
                    mHZResponseListAdapter.getDataList().set(modifyPosition, rowsBean);
                    mHZResponseListAdapter.notifyItemChanged(modifyPosition);
                }
            }
            // A full refresh follows every change, so positions stay correct after a removal.
            mHZResponseListAdapter.notifyDataSetChanged();
            // Removing the last row switches to the empty view.
            if (mHZResponseListAdapter.getDataList().size() == 0) {
                mRecyclerView.setVisibility(View.GONE);
                mEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setVisibility(View.VISIBLE);
                mEmptyLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Asks for confirmation before the online state changes. Only the OK button sends the request;
     * Cancel sets the switch back.
     */
    public void showSwitchDialog(Context context, boolean isonline) {
        Dialog dialog = new BaseDialog(context, R.layout.dialog_switch_layout);
        // Not cancelable, so the dialog can only be closed with one of its two buttons and the
        // switch state is always settled.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
        dialog.show();
        TextView title = dialog.findViewById(R.id.tv_service_content);
        title.setText("极速会诊关闭当日有效，次日系统将自动为您再次开启。");
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sets the switch back to the opposite of the requested value. This is a real
                // change of state, so the checked listener runs again with that value.
                mSwitch.setChecked(!isonline);
                dialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable ex) {}
            }
        });
        dialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the requested state; the switch's final state is then confirmed by the
                // handler when the response code is 200.
                modifyDoctorIsonline(isonline);
                dialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable ex) {}
            }
        });
    }

    /**
     * Sends the online state as onLineStatus "1" or "0" in a signed envelope. The reply goes to
     * the handler under MODIFY_STATUS_SUCCESS or MODIFY_STATUS_FAIL.
     */
    public void modifyDoctorIsonline(final boolean isonline) {
        progressDialog = ProgressDialog.show(this, "", "加载中");
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_UPDATE_RAPID_STATUS;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_UPDATE_RAPID_STATUS;
        }

        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();


        String isOnline = "";
        if (isonline) {
            isOnline = "1";
        } else {
            isOnline = "0";
        }

        JSONObject jsonObject = null;
        JSONObject jsonObject2 = null;
        try {
            jsonObject2 = new JSONObject();
            jsonObject2.put("onLineStatus", isOnline);
        } catch (Exception e) {
        }
        String paramJsonStr = jsonObject2.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);

        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr).put("clientId", SignUtil.hz_clientId).put("timestamp", timestamp).put("nonce", nonce).put("sign", sign);
        } catch (Exception e) {
        }
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String str = jsonObject.toString();
        Log.e("devlog", "修改医生接诊状态入参==" + str);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), str);
        Request request = new Request.Builder().addHeader("Authorization", "Bearer" + " " + token).addHeader("Content-Type", "application/json").url(url).post(requestBody).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This path does not dismiss the progress dialog; the handler's MODIFY_STATUS_FAIL
                // case does that.
                String fail = e.toString();
                Log.e("devlog", "修改医生接诊状态fail==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", fail);
                message.what = MSG_CODE_MODIFY_STATUS_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String success = response.body().string();
                Log.e("devlog", "修改医生接诊状态success==" + success);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", success);
                // The requested state travels with the response, so the handler knows which value
                // to apply to the switch and to TUIChatService.
                bundle.putBoolean("isonline", isonline);
                message.what = MSG_CODE_MODIFY_STATUS_SUCCESS;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

    /**
     * Posts one row's appLid and new appStatus in the same signed envelope as the other requests,
     * without showing a progress dialog. Its reply codes are distinct from the MODIFY_STATUS pair.
     */
    public void modifyRapidAppStatus(String appLid, String appStatus) {
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_UPDATE_RAPID_APP_STATUS;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_UPDATE_RAPID_APP_STATUS;
        }

        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        JSONObject jsonObject = null;
        JSONObject jsonObject2 = null;
        try {
            jsonObject2 = new JSONObject();
            // Both values are sent unchanged as strings inside paramJsonStr, and that string is
            // what gets signed.
            jsonObject2.put("appLid", appLid).put("appStatus", appStatus);
        } catch (Exception e) {
        }
        String paramJsonStr = jsonObject2.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);

        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr).put("clientId", SignUtil.hz_clientId).put("timestamp", timestamp).put("nonce", nonce).put("sign", sign);
        } catch (Exception e) {
        }
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String str = jsonObject.toString();
        Log.e("devlog", "变更会诊接诊状态入参==" + str);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), str);
        Request request = new Request.Builder().addHeader("Authorization", "Bearer" + " " + token).addHeader("Content-Type", "application/json").url(url).post(requestBody).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String fail = e.toString();
                Log.e("devlog", "变更会诊接诊状态fail==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", fail);
                message.what = MSG_CODE_MODIFY_APP_STATUS_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String success = response.body().string();
                Log.e("devlog", "变更会诊接诊状态success==" + success);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", success);
                message.what = MSG_CODE_MODIFY_APP_STATUS_SUCCESS;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }

}
