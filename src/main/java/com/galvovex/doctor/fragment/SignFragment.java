/*
 * Shows the prescriptions that wait for the user's CA signature or that the user has already
 * signed, pages through them from a server, and signs every listed pending prescription at once
 * through the BJCA SDK. initData and the two tab clicks reset the page counter and the adapter,
 * then call loadUnsignList. That method's OkHttp callback passes the response body in a Message to
 * mHandler, which parses it, refills uniqueIdList and replaces or appends the adapter rows. The
 * static is_self_sign flag records the chosen tab and is reused by onLoadMoreRequested. After a
 * successful batch sign, modifySignStatus PUTs the signed ids, and its done callback reloads page
 * 1 of the pending list.
 */
package com.galvovex.doctor.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;
import cn.org.bjca.sdk.core.values.EnvType;

import com.alibaba.fastjson.JSON;
import com.analysys.AnalysysAgent;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.adapter.CASignAdapter;
import com.galvovex.doctor.bean.CASignBean;
import com.galvovex.doctor.bean.CASignResultBean;
import com.galvovex.doctor.bean.ModifySignStatusBean;
import com.galvovex.doctor.bean.ModifyStatusBean;
import com.galvovex.doctor.view.CommonLoadMoreView;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class SignFragment extends BaseFragment implements View.OnClickListener, IOnLoadMoreListener {
    private RecyclerView mSignRecyclerView;//签名列表
    private RelativeLayout mSignAllLayout;//一键全签布局
    private TextView mUnsignTextView;//待签按钮

    private View mUnsignView;
    private TextView mSignCompletedTextView;//已签按钮

    private View mSignCompletedView;
    private TextView mSignAllTextView;//一键全签按钮

    private LinearLayout mUnSignLinearLayout;
    private LinearLayout mSignCompletedLinearLayout;

    /**
     * Static, so one value is shared by every instance of this fragment; true selects the signed
     * tab and is sent as the is_self_sign query parameter.
     */
    private static boolean is_self_sign;//是否显示已签名
    private static boolean isNew;

    private CASignAdapter mCASignAdapter;//签名列表适配器
    /**
     * Rows requested per page; the handler also uses it to work out how many records have been
     * loaded so far.
     */
    private static int pageSize = 20;
    /**
     * One-based page number: reset to 1 on each tab switch, raised by load-more and stepped back
     * by one when a later page fails.
     */
    private int pageCur = 1;
    /**
     * Cleared on every successful list response, so it holds only the ids of the page received
     * last; the sign-all button sends exactly these.
     */
    private List<String> uniqueIdList = new ArrayList<>();//处方ID集合
    private RelativeLayout mEmptyLayout;//暂时无数据

    public SignFragment() {

    }

    @Override
    protected int initLayout() {
        return R.layout.fragment_sign;
    }

    @Override
    protected void initView(View view) {
        // Analytics page-view event; it is sent again each time the fragment is shown after being
        // hidden.
        AnalysysAgent.pageView(getContext(), "处方签章");
        mEmptyLayout = view.findViewById(R.id.rl_empty_layout);
        mUnSignLinearLayout = view.findViewById(R.id.ll_unsign);
        mUnsignTextView = view.findViewById(R.id.tv_unsign);
        mUnsignView = view.findViewById(R.id.view_unsign);
        mSignCompletedLinearLayout = view.findViewById(R.id.ll_sign_completed);
        mSignCompletedTextView = view.findViewById(R.id.tv_sign_completed);
        mSignCompletedView = view.findViewById(R.id.view_sign_completed);
        // The tab containers, not their text views, receive clicks, while the sign-all button
        // listens on its text view.
        mUnSignLinearLayout.setOnClickListener(this);
        mSignCompletedLinearLayout.setOnClickListener(this);
        mSignAllLayout = view.findViewById(R.id.rl_sign_all);
        mSignRecyclerView = view.findViewById(R.id.rl_sign);
        mSignAllTextView = view.findViewById(R.id.tv_sign_all);
        mSignAllTextView.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing the fragment again always rebuilds the adapter and returns to page 1 of the
        // pending tab, whichever tab was open before.
        if (!hidden) {//不隐藏时执行
            initData(getActivity());// 初始化数据
            AnalysysAgent.pageView(getContext(), "处方签章");
        }
    }

    public static void initCASDK(String initStatus) {//初始化 CA 服务
        // Only "0" selects the integration server; any other value, null included, selects the
        // public one.
        if ("0".equals(initStatus)) {//测试环境
            BJCASDK.getInstance().setServerUrl(EnvType.INTEGRATE);

        } else {//生产环境
            BJCASDK.getInstance().setServerUrl(EnvType.PUBLIC);
        }
    }

    public static void modifySignStatus(final Context context, String body) {//修改签名状态
        // Same request with no completion callback, so nothing is reloaded afterwards.
        modifySignStatus(context, body, null);
    }

    /** As above; done runs on the UI thread once the request has been answered or has failed. */
    public static void modifySignStatus(final Context context, String body, final Runnable done) {
        String url;
        // The base address is chosen by APPConst.isDebug and the status path is appended to it.
        if (APPConst.isDebug) {//判断是否为测试
            url = APPConst.URL_TEST_SEVER + APPConst.URL_MODIFY_CA_SIGN_STATUS; //测试地址
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_MODIFY_CA_SIGN_STATUS; //生产地址
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();

        // The sign header is computed from the full URL and the method name "put", so both have to
        // match the request that is built below.
        String sign = SignUtil.signHeader(url, "put");
        String token = SignUtil.getToken();
        Log.e("signlog", "url_modify_sign_status==" + url);
        // The body is sent as UTF-8 JSON; callers pass a serialised status object.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
        Request request = new Request.Builder().url(url)
                .put(requestBody).addHeader("sign", sign)//签名
                .addHeader("token", token).build();//令牌

        // OkHttp runs these callbacks on a background thread, which is why every toast is posted
        // through runOnUiThread; the cast requires context to be an Activity.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("signlog", "修改签名列表失败==" + e.toString());
                // The user is told, and done reloads the list, which still holds the unsigned rows.
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "修改签名列表失败==" + e.toString(), Toast.LENGTH_SHORT).show();
                        if (done != null) done.run();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept in signData for logging and
                // parsing.
                String signData = response.body().string();
                Log.e("signlog", "修改签名列表成功==" + signData);
                try {
                    ModifyStatusBean mBean = new Gson().fromJson(signData, ModifyStatusBean.class);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, mBean.msg, Toast.LENGTH_SHORT).show();
                            if (done != null) done.run();
                        }
                    });
                } catch (Exception e) {
                    // Toast 必须在主线程显示
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "Exception==" + e.toString(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initData(Context context) {
        // Sets the CA environment again on every load so that it follows APPConst.isDebug.
        if (APPConst.isDebug) {
            initCASDK("0");//初始化：连接 BJCA 测试环境服务 0
        } else {
            initCASDK("1");//初始化：连接 BJCA 生产环境服务 1
        }
        mSignAllLayout.setVisibility(View.VISIBLE);
        // A new adapter with no rows is built on each call; this fragment handles its load-more
        // requests.
        mCASignAdapter = new CASignAdapter(context, null);
        mCASignAdapter.setLoadMoreView(new CommonLoadMoreView());
        mCASignAdapter.setOnLoadMoreListener(this);
        mSignRecyclerView.setAdapter(mCASignAdapter);
        mSignRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The pending tab is highlighted in blue and the signed tab greyed, the same as the
        // pending-tab click.
        mUnsignTextView.setTextColor(getResources().getColor(R.color.text_blue4));
        mUnsignView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
        mSignCompletedTextView.setTextColor(getResources().getColor(R.color.text_des1));
        mSignCompletedView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
        mEmptyLayout.setVisibility(View.GONE);
        mSignRecyclerView.setVisibility(View.VISIBLE);
        is_self_sign = false;
        pageCur = 1;
        // The rows are emptied before loading so that the handler sees zero rows and uses
        // setNewData rather than appending.
        mCASignAdapter.getDataList().clear();
        mCASignAdapter.notifyDataSetChanged();
        loadUnsignList(pageCur, false);//加载非本人的签名列表 业务名称是：获取 CA 列表数据
    }

    @Override
    public void onClick(View v) {
        // Batch sign: sends one analytics event, then signs every id in uniqueIdList.
        if (v.getId() == R.id.tv_sign_all) {//一键全签
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("$title", "处方签章");
            map.put("$url", "com.galvovex.doctor.fragment.SignFragment");
            map.put("$element_target_url", "com.galvovex.doctor.fragment.SignFragment");
            map.put("module", "处方签章");
            map.put("$element_name", "一键全签");
            String unique_id_list = "";
            // Each id is prefixed with a comma, so ids "a" and "b" give ",a,b", and an empty list
            // gives "".
            if (uniqueIdList != null && uniqueIdList.size() > 0) {
                for (int i = 0; i < uniqueIdList.size(); i++) {
                    unique_id_list = unique_id_list + "," + uniqueIdList.get(i);
                }
            }
            map.put("$element_id", unique_id_list);
            map.put("$element_content", "一键全签");
            // The rank separates the three buttons in analytics: 1 for pending, 2 for signed, 3
            // for sign all.
            map.put("rank", 3);
            AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", map);
            // Client id saved in shared preferences; when it has not been stored, an empty string
            // is passed to the SDK.
            String clien_id = TUIChatService.sp.getString("ywx_clienID", "");
            // With no listed ids, the click only records the analytics event.
            if (uniqueIdList.size() > 0) {
                BJCASDK.getInstance().sign(getActivity(), clien_id, uniqueIdList, new YWXListener() {
                    @Override
                    public void callback(String result) {
                        Log.e("signlog", "一键全签成功==" + result);
                        // An empty result does nothing; a non-empty one is parsed as a
                        // CASignResultBean.
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                Gson gson = new Gson();
                                CASignResultBean mSignResultBean = gson.fromJson(result, CASignResultBean.class);
                                // Status "0" counts as success: one status entry marked as
                                // self-signed is built for each id the SDK returns, not for each
                                // id that was sent.
                                if ("0".equals(mSignResultBean.status)) {
                                    ModifySignStatusBean mModifySignStatusBean = new ModifySignStatusBean();
                                    mModifySignStatusBean.org_code = APPConst.ORG_CODE;
                                    List<ModifySignStatusBean.CaPrescriptionInfoBean> ca_prescription_info = new ArrayList<>();
                                    for (int i = 0; i < mSignResultBean.uniqueIds.size(); i++) {
                                        ModifySignStatusBean.CaPrescriptionInfoBean mCaPrescriptionInfoBean = new ModifySignStatusBean.CaPrescriptionInfoBean();
                                        mCaPrescriptionInfoBean.is_self_sign = true;
                                        mCaPrescriptionInfoBean.unique_id = mSignResultBean.uniqueIds.get(i);
                                        ca_prescription_info.add(mCaPrescriptionInfoBean);
                                    }

                                    mModifySignStatusBean.ca_prescription_info = ca_prescription_info;
                                    // Serialised with fastjson and PUT to the server; the reload
                                    // runs only after that request has finished.
                                    String body = JSON.toJSONString(mModifySignStatusBean);
                                    // The unsigned list is reloaded once the server has the new status.
                                    modifySignStatus(getActivity(), body, () -> {
                                    // Runs on the UI thread from modifySignStatus and restarts
                                    // from page 1 with empty rows.
                                    pageCur = 1;
                                    mCASignAdapter.getDataList().clear();
                                    mCASignAdapter.notifyDataSetChanged();
                                    loadUnsignList(pageCur, false);///加载非本人的签名列表 业务名称是：获取 CA 列表数据
                                    });

                                }
                                // The SDK message is shown for every parsed result, whether or not
                                // it succeeded.
                                String msg = mSignResultBean.message;
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                                Toast.makeText(getActivity(), "Exception==" + e.toString(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        } else if (v.getId() == R.id.ll_unsign) {//待签名
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("$title", "处方签章");
            map.put("$url", "com.galvovex.doctor.fragment.SignFragment");
            map.put("$element_target_url", "com.galvovex.doctor.fragment.SignFragment");
            map.put("module", "处方签章");
            map.put("$element_name", "处方");
            map.put("$element_id", "待签");
            map.put("$element_content", "待签");
            map.put("rank", 1);
            AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", map);
            // Switching to pending resets the page, shows the sign-all bar and reloads from page
            // 1.
            is_self_sign = false;
            mSignAllLayout.setVisibility(View.VISIBLE);
            mUnsignTextView.setTextColor(getResources().getColor(R.color.text_blue4));
            mUnsignView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
            mSignCompletedTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mSignCompletedView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
            pageCur = 1;
            mEmptyLayout.setVisibility(View.GONE);
            mSignRecyclerView.setVisibility(View.VISIBLE);
            // The listener is set again because a single-page result earlier may have removed it
            // in the handler.
            mCASignAdapter.setOnLoadMoreListener(this);
            mCASignAdapter.getDataList().clear();
            mCASignAdapter.notifyDataSetChanged();
            mSignRecyclerView.setAdapter(mCASignAdapter);
            loadUnsignList(pageCur, is_self_sign);//加载非本人的签名列表 业务名称是：获取 CA 列表数据
        } else if (v.getId() == R.id.ll_sign_completed) {//已签名
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("$title", "处方签章");
            map.put("$url", "com.galvovex.doctor.fragment.SignFragment");
            map.put("$element_target_url", "com.galvovex.doctor.fragment.SignFragment");
            map.put("module", "处方签章");
            map.put("$element_name", "处方");
            map.put("$element_id", "已签");
            map.put("$element_content", "已签");
            map.put("rank", 2);
            AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", map);
            Log.e("signlog", "已签列表");
            // Signed tab: the sign-all bar is hidden, so batch signing is offered only on the
            // pending tab.
            is_self_sign = true;
            mSignAllLayout.setVisibility(View.GONE);
            mSignCompletedTextView.setTextColor(getResources().getColor(R.color.text_blue4));
            mSignCompletedView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
            mUnsignTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mUnsignView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
            pageCur = 1;
            mEmptyLayout.setVisibility(View.GONE);
            mSignRecyclerView.setVisibility(View.VISIBLE);
            mCASignAdapter.setOnLoadMoreListener(this);
            mCASignAdapter.getDataList().clear();
            mCASignAdapter.notifyDataSetChanged();
            mSignRecyclerView.setAdapter(mCASignAdapter);
            loadUnsignList(pageCur, is_self_sign);//加载本人已签名列表 业务名称是：获取 CA 列表数据
        }
        // Reports the click to the analytics probe; any Throwable it raises is ignored so that the
        // click handling is not affected.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {

        }

    }

    @Override
    public void onLoadMoreRequested() {
        // The page is raised before the request, and the handler lowers it again on failure, so a
        // retry asks for the same page.
        pageCur += 1;//请求第N页
        loadUnsignList(pageCur, is_self_sign);//加载当前类型的签名列表 业务名称是：获取 CA 列表数据
    }

    /**
     * Message codes 0x3e9 (1001) and 0x3ea (1002) let handleMessage tell success from failure.
     */
    private final int MSG_GET_SIGNLIST_SUCCESS = 0x3e9;

    private final int MSG_GET_SIGNLIST_FAIL = 0x3ea;

    /**
     * The is_self_sign parameter hides the static field, so the tab sent is the one passed in.
     */
    private void loadUnsignList(int currentPage, boolean is_self_sign) {//业务名称是：获取 CA 列表数据
        String url;
        if (APPConst.isDebug) {//判断是否为测试
            url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_CA_UNSIGN_LIST; //测试地址
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_CA_UNSIGN_LIST; //生产地址
        }

        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url, "get");
        String token = SignUtil.getToken();
        // For example, page 2 of the pending tab gives
        // "?pageSize=20&pageCur=2&is_self_sign=false".
        String url_params = url + "?pageSize=" + pageSize + "&pageCur=" + currentPage + "&is_self_sign=" + is_self_sign;
        Request request = new Request.Builder().url(url_params).get()
                .addHeader("sign", sign)//签名
                .addHeader("token", token).build();//令牌
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.e("signlog", "签名列表失败==" + e.toString());
                // Failures carry the exception text under "fail_data" to the handler, which shows
                // it in a toast.
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("fail_data", e.toString());
                msg.setData(data);
                msg.what = MSG_GET_SIGNLIST_FAIL;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread and handed over under "sign_data", so
                // parsing and adapter updates happen in the handler.
                String signData = response.body().string();
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("sign_data", signData);
                msg.setData(data);
                msg.what = MSG_GET_SIGNLIST_SUCCESS;
                mHandler.sendMessage(msg);

            }
        });

    }

    /**
     * Processes list responses on the looper of the thread that built the fragment; every view and
     * adapter change for the list happens here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_GET_SIGNLIST_SUCCESS) {
                Gson gson = new Gson();
                // Cleared before parsing, so a page that fails to parse leaves uniqueIdList empty.
                if (uniqueIdList != null) {
                    uniqueIdList.clear();
                }
                String signData = msg.getData().getString("sign_data");
                Log.e("signlog", "signData==" + signData);
                CASignBean mCASignBean = null;
                try {
                    mCASignBean = gson.fromJson(signData, CASignBean.class);
                } catch (Exception e) {
                    // Only a later page is stepped back and marked as failed; a first page that
                    // fails to parse stays at page 1.
                    if (pageCur > 1) {
                        pageCur -= 1;
                        mCASignAdapter.loadMoreFail(false);
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), "获取签名列表失败==" + e.toString(), Toast.LENGTH_SHORT).show();
                    }
                }
                // A body that fails to parse leaves mCASignBean null, shows a toast and steps the
                // page back. A null data field or result is ignored.
                if (mCASignBean != null && mCASignBean.data != null && mCASignBean.data.result != null) {
                    int data_size = mCASignBean.data.result.size();
                    // An empty page shows the empty view and hides the sign-all bar.
                    if (data_size == 0) {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mSignAllLayout.setVisibility(View.GONE);
                    } else {
                        mEmptyLayout.setVisibility(View.GONE);
                    }

                    for (int i = 0; i < data_size; i++) {
                        uniqueIdList.add(mCASignBean.data.result.get(i).unique_id);
                    }
                    // An empty page also removes the rows that were already loaded.
                    if (mCASignBean.data.result.size() == 0) {
                        mCASignAdapter.getDataList().clear();
                        mCASignAdapter.notifyDataSetChanged();
                    }
                    // No rows means page 1, whose data replaces the list; otherwise the new rows
                    // are appended.
                    if (mCASignAdapter.getDataSize() == 0) {//一页
                        mCASignAdapter.setNewData(mCASignBean.data.result);
                    } else {//多页
                        mCASignAdapter.addDataList(mCASignBean.data.result);
                    }
                    int total = mCASignBean.data.total;//总共记录数
                    // Rows loaded so far: with total 45, page 2 of 20 rows gives 40 < 45, so more
                    // remain; page 3 with 5 rows gives 45, so loading ends.
                    int current_cer_page_size = pageSize * (pageCur - 1) + data_size;
                    if (current_cer_page_size < total) {//没有加载完
                        mCASignAdapter.loadMoreComplete(false);
                    } else {//加载完成
                        // The load-more listener is removed only when everything fits on the first
                        // page.
                        if (pageCur < 2) {
                            mCASignAdapter.setOnLoadMoreListener(null);
                        }
                        mCASignAdapter.loadMoreEnd(true);
                    }
                }

            } else if (msg.what == MSG_GET_SIGNLIST_FAIL) {
                // A failed later page is stepped back by one and marked as failed; a failed first
                // page keeps pageCur at 1.
                if (pageCur > 1) {
                    pageCur -= 1;
                    mCASignAdapter.loadMoreFail(false);
                }
                String failData = msg.getData().getString("fail_data");
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "获取签名列表失败==" + failData, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


}
