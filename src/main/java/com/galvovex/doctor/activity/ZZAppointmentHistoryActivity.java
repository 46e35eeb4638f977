/*
 * Lists the doctor's referral appointments in two tabs. The appointment tab requests status code
 * "01" and the cancel tab requests "03". Each tab click moves the highlight, clears the adapter
 * and sends a new POST with statusCode, userName and applyOrgCode. The OkHttp callbacks pass the
 * reply to mHandler, which checks the reply's status and then fills the list or shows the empty
 * layout with a toast. The list and empty views are kept in static fields so that the static
 * setEmptyLayout can switch to the empty state without an activity reference.
 */
package com.galvovex.doctor.activity;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.galvovex.doctor.adapter.ZZAppointmentListAdapter;
import com.galvovex.doctor.bean.ZZAppointmentListBean;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ZZAppointmentHistoryActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {
    private LinearLayout mBackLayout;
    private ZZAppointmentListAdapter mZZAppointmentListAdapter;
    /**
     * Static, so they point at the views of the most recently created instance of this screen;
     * setEmptyLayout acts on them.
     */
    private static RecyclerView mAppointmentRecyclerView;
    private static RelativeLayout mEmptyLayout;
    private TextView mAppointmentTextView;
    private View mAppointmentView;
    private TextView mCancelTextView;
    private View mCancelView;

    /**
     * Local message codes; the handler's switch is matched against these values only.
     */
    private static final int MSG_GET_DATA_SUCCESS = 1001;
    private static final int MSG_GET_DATA_FAIL = 1002;
    private ProgressDialog progressDialog;
    private Context mContext;

    @Override
    protected int initLayout() {
        return R.layout.activity_zz_appointment;
    }

    @Override
    protected void initView() {
        mBackLayout = findViewById(R.id.ll_back);
        mEmptyLayout = findViewById(R.id.rl_empty_layout);
        mAppointmentTextView = findViewById(R.id.tv_appointment);
        mCancelTextView = findViewById(R.id.tv_cancel);
        mCancelView = findViewById(R.id.view_cancel);
        mAppointmentView = findViewById(R.id.view_appointment);
        mAppointmentRecyclerView = findViewById(R.id.rl_appointment_list);
    }

    @Override
    protected void initData() {
        mContext = this;
        // Opens on the appointment tab, so the first request uses "01" to match the highlighted
        // tab.
        mAppointmentRecyclerView.setVisibility(View.VISIBLE);
        mEmptyLayout.setVisibility(View.GONE);
        mBackLayout.setOnClickListener(this);
        mAppointmentTextView.setOnClickListener(this);
        mCancelTextView.setOnClickListener(this);

        // The adapter starts with a null list; the first successful reply fills it through
        // setNewData.
        mZZAppointmentListAdapter = new ZZAppointmentListAdapter(mContext, null);
        mZZAppointmentListAdapter.setLoadMoreView(new CommonLoadMoreView());
        mZZAppointmentListAdapter.setOnLoadMoreListener(this);

        mAppointmentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAppointmentRecyclerView.setAdapter(mZZAppointmentListAdapter);

        // A selected tab is marked by blue text and a visible underline view. The other tab gets
        // black text and a hidden underline.
        mAppointmentTextView.setTextColor(getResources().getColor(R.color.text_blue2));
        mAppointmentView.setVisibility(View.VISIBLE);
        mCancelTextView.setTextColor(getResources().getColor(R.color.text_black2));
        mCancelView.setVisibility(View.GONE);

        getAppointmentList("01");
    }


    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ll_back) {
            finish();
        } else if (v.getId() == R.id.tv_appointment) {
            mAppointmentTextView.setTextColor(getResources().getColor(R.color.text_blue2));
            mAppointmentView.setVisibility(View.VISIBLE);
            mCancelTextView.setTextColor(getResources().getColor(R.color.text_black2));
            mCancelView.setVisibility(View.GONE);
            // The adapter is cleared before the request, so the handler finds zero items and
            // replaces the list rather than appending the other tab's rows.
            mZZAppointmentListAdapter.getDataList().clear();
            mZZAppointmentListAdapter.notifyDataSetChanged();
            mAppointmentRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            getAppointmentList("01");
        } else if (v.getId() == R.id.tv_cancel) {
            mCancelTextView.setTextColor(getResources().getColor(R.color.text_blue2));
            mAppointmentView.setVisibility(View.GONE);
            mAppointmentTextView.setTextColor(getResources().getColor(R.color.text_black2));
            mCancelView.setVisibility(View.VISIBLE);
            mZZAppointmentListAdapter.getDataList().clear();
            mZZAppointmentListAdapter.notifyDataSetChanged();
            mAppointmentRecyclerView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
            getAppointmentList("03");
        }
        // Any Throwable from the click tracker is swallowed so that tracking never breaks tab
        // switching or back navigation.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {
        }
    }

    @Override
    public void onLoadMoreRequested() {

    }


    /**
     * Shows a progress dialog and builds the test or production URL from APPConst.isDebug. It
     * posts JSON with the given statusCode, the doctor name from TUIChatService and
     * APPConst.ORG_CODE. The call runs asynchronously, and the result comes back through mHandler.
     */
    private void getAppointmentList(String statusCode) {
        progressDialog = ProgressDialog.show(this, "", "加载中");
        String url_get_appointment_list;
        if (APPConst.isDebug) {
            url_get_appointment_list = APPConst.URL_TEST_ZZ_8083 + APPConst.URL_ZZ_REFERRAL_SEARCH;
        } else {
            url_get_appointment_list = APPConst.URL_PRODUCT_ZZ_8083 + APPConst.URL_ZZ_REFERRAL_SEARCH;
        }
        Log.e("lzh", "url_get_appointment_list==" + url_get_appointment_list);
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");

        JSONObject paramsJson = null;
        try {
            paramsJson = new JSONObject();
            paramsJson.put("statusCode", statusCode)
                    .put("userName", TUIChatService.getDoctorName())
                    .put("applyOrgCode", APPConst.ORG_CODE);
        } catch (Exception e) {
        }
        String jsonStr = paramsJson.toString();
        Log.e("lzh", "url_get_appointment_list入参=" + jsonStr);
        RequestBody body = RequestBody.create(mediaType, jsonStr);
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url_get_appointment_list).post(body).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorData = e.toString();
                Message mgs = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", errorData);
                mgs.setData(bundle);
                mgs.what = MSG_GET_DATA_FAIL;
                mHandler.sendMessage(mgs);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked; whatever body comes back goes to the success
                // case, which judges it by its "status" field.
                String responseData = response.body().string();
                Log.e("lzh", "url_get_appointment_list==success==" + responseData);
                Message mgs = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                mgs.setData(bundle);
                mgs.what = MSG_GET_DATA_SUCCESS;
                mHandler.sendMessage(mgs);
            }
        });
    }

    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            // A reply that comes after the screen is gone is dropped; its dialog went with it.
            if (isDestroyed()) {
                return;
            }
            switch (msg.what) {
                case MSG_GET_DATA_SUCCESS:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }

                    try {
                        Gson gson = new Gson();
                        String responseData = msg.getData().getString("responseData");
                        // Gson reads untyped JSON numbers as Double, so a status of 1 arrives as
                        // 1.0 and intValue gives 1. A missing status makes the unboxing throw,
                        // which the catch below turns into the empty layout and a toast.
                        Map map = new Gson().fromJson(responseData, HashMap.class);
                        if (((Double) map.get("status")).intValue() == 1) {
                            // The typed bean is parsed only after the raw status is 1; its own
                            // status is checked again before the list is used.
                            ZZAppointmentListBean mZZAppointmentListBean = gson.fromJson(responseData, ZZAppointmentListBean.class);
                            if (mZZAppointmentListBean.status == 1) {
                                // After a tab switch the adapter holds zero items, so the reply
                                // replaces the list. An empty or null data list then shows the
                                // empty layout.
                                if (mZZAppointmentListAdapter.getDataSize() == 0) {
                                    mZZAppointmentListAdapter.setNewData(mZZAppointmentListBean.data);
                                    if (mZZAppointmentListBean.data != null && mZZAppointmentListBean.data.size() > 0) {
                                        mAppointmentRecyclerView.setVisibility(View.VISIBLE);
                                        mEmptyLayout.setVisibility(View.GONE);
                                    } else {
                                        mAppointmentRecyclerView.setVisibility(View.GONE);
                                        mEmptyLayout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    mAppointmentRecyclerView.setVisibility(View.VISIBLE);
                                    mEmptyLayout.setVisibility(View.GONE);
                                    mZZAppointmentListAdapter.addDataList(mZZAppointmentListBean.data);
                                }
                            } else {
                                mAppointmentRecyclerView.setVisibility(View.GONE);
                                mEmptyLayout.setVisibility(View.VISIBLE);
                                Toast.makeText(ZZAppointmentHistoryActivity.this, "" + mZZAppointmentListBean.message, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            mAppointmentRecyclerView.setVisibility(View.GONE);
                            mEmptyLayout.setVisibility(View.VISIBLE);
                            String message = (String) new Gson().fromJson(responseData, HashMap.class).get("message");
                            Toast.makeText(ZZAppointmentHistoryActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        mAppointmentRecyclerView.setVisibility(View.GONE);
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(ZZAppointmentHistoryActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        Log.e("lzh", "" + e.toString());
                    }
                    // 此处将监听设置为空
                    mZZAppointmentListAdapter.setOnLoadMoreListener(null);
                    break;

                case MSG_GET_DATA_FAIL:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // A network failure empties the visible list state and shows the IOException
                    // text.
                    mAppointmentRecyclerView.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    String errorData = msg.getData().getString("errorData");
                    Toast.makeText(ZZAppointmentHistoryActivity.this, errorData, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a progress dialog still open from a pending request so it does not outlive the
        // window. The handler's isDestroyed check then drops the late reply.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Switches this screen to its empty state from any caller. It does nothing until initView has
     * set both static fields, and since it changes views it has to run on the main thread.
     */
    public static void setEmptyLayout() {
        if (mAppointmentRecyclerView != null && mEmptyLayout != null) {
            mAppointmentRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

}
