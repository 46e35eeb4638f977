/*
 * Lists templates from a signed HTTP endpoint in pages of 20, filtered either by a typed name or
 * by one of two tabs, and opens a detail screen for a tapped item. Clicks, the keyboard search
 * action and the adapter's load-more callback all reset or advance the static page counter and
 * then call getTemplateList, which stores the share type and enqueues an OkHttp request. Each
 * network callback passes its raw body to mHandler as a Message with a what code, so parsing and
 * every view change happen on the handler's thread. The list reply decides whether to replace or
 * append adapter data and whether more pages remain. A detail reply starts TemplateDetailActivity
 * with the parsed bean and the is_from_prescribe flag.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.TemplateDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.TemplateListBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.SearchTemplateAdapterNew;
import com.tencent.qcloud.tuikit.tuichat.searchlist.TemplateBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.reconsult.SlideRecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Serves as its own click listener for the header views and as the adapter's load-more listener,
 * which the list handler detaches and reattaches.
 */
public class MyTemplateActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {

    private LinearLayout mBackLayout;
    private EditText mTemplateEditText;
    private TextView mCancelTextView;
    private TextView mPersonalTextView, mDepartmentTextView;
    private SlideRecyclerView mTemplateRecyclerView;
    private SearchTemplateAdapterNew mSearchTemplateAdapter;
    private TextView mEmptyTextView;
    private LinearLayout mSearchLayout;
    private boolean isFromPrescribe = false;
    private List<TemplateBean> mTemplateList = new ArrayList<>();
    /**
     * Page number last requested, counted from 1. It is static, so every instance of this activity
     * shares it, and each new search or tab click resets it to 1.
     */
    public static int pageCur = 1;
    /**
     * Sent as pageSize, and also used to test whether the adapter holds only full pages.
     */
    private int pageCount = 20;
    /**
     * Set by onLoadMoreRequested: false when the page counter advanced, and true when the same
     * page is fetched again, in which case the list reply appends only its last item.
     */
    private static boolean isNew = false;
    /**
     * These are the what codes that the request callbacks put on their Messages for mHandler.
     */
    private final int MSG_GET_TEMPLATE_LIST = 1000;
    private final int MSG_GET_TEMPLATE_DETAIL = 1001;
    private final int MSG_DELETE_TEMPLATE = 1003;
    private int mPosition;
    /** The share_type of the list shown, which its later pages keep. */
    private String mShareType = "";

    @Override
    protected int initLayout() {
        return R.layout.activity_fz_moban_list;
    }

    /**
     * Looks up the views and wires the back, search, cancel and tab views to onClick; the adapter
     * is created later in initData.
     */
    @Override
    protected void initView() {
        mEmptyTextView = findViewById(R.id.tv_empty);
        mSearchLayout = findViewById(R.id.ll_do_search);
        mSearchLayout.setOnClickListener(this);
        mTemplateEditText = findViewById(R.id.et_template);
        mCancelTextView = findViewById(R.id.tv_cancel);
        mBackLayout = (LinearLayout) findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(this);
        mPersonalTextView = findViewById(R.id.tv_person_template);
        mDepartmentTextView = findViewById(R.id.tv_department_template);
        mPersonalTextView.setOnClickListener(this);
        mDepartmentTextView.setOnClickListener(this);
        mTemplateRecyclerView = findViewById(R.id.swipe_list_template);
        mCancelTextView.setOnClickListener(this);
    }

    /**
     * Every branch except back and cancel clears the adapter before requesting page 1, so the
     * reply takes the setNewData path.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.image_back) {
            finish();
        } else if (id == R.id.ll_do_search) {
            // A name search sends an empty share_type, so it is not limited to the tab that was
            // chosen before.
            pageCur = 1;
            hideSoftInput();
            mSearchTemplateAdapter.getDataList().clear();
            mSearchTemplateAdapter.notifyDataSetChanged();
            String searchTemplateName = mTemplateEditText.getText().toString().trim();
            String me_doctor_id = TUIChatService.getDoctorID();
            getTemplateList(pageCur, searchTemplateName, "", me_doctor_id);
        } else if (id == R.id.tv_person_template) {
            // Highlights this tab, clears the search text and requests page 1 with share_type "3";
            // the department branch below does the same with "2".
            mPersonalTextView.setTextColor(getResources().getColor(R.color.text_blue));
            mDepartmentTextView.setTextColor(getResources().getColor(R.color.black));
            mTemplateEditText.setText("");
            hideSoftInput();
            pageCur = 1;
            mSearchTemplateAdapter.getDataList().clear();
            mSearchTemplateAdapter.notifyDataSetChanged();
            String me_doctor_id = TUIChatService.getDoctorID();
            getTemplateList(pageCur, "", "3", me_doctor_id);
        } else if (id == R.id.tv_department_template) {
            mDepartmentTextView.setTextColor(getResources().getColor(R.color.text_blue));
            mPersonalTextView.setTextColor(getResources().getColor(R.color.black));
            mTemplateEditText.setText("");
            hideSoftInput();
            pageCur = 1;
            mSearchTemplateAdapter.getDataList().clear();
            mSearchTemplateAdapter.notifyDataSetChanged();
            String me_doctor_id = TUIChatService.getDoctorID();
            getTemplateList(pageCur, "", "2", me_doctor_id);
        } else if (id == R.id.tv_cancel) {
            // Cancel only clears the text and focus; it sends no request and leaves the list as it
            // is.
            mTemplateEditText.setText("");
            hideSoftInput();
            mTemplateEditText.clearFocus();
        }
        // Runs after every branch, including unknown ids; any Throwable from the probe is
        // swallowed so it cannot break click handling.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(view, false);
        } catch (Throwable throwable) {
        }
    }

    /**
     * The adapter holds only whole pages when its size equals pageCount × pageCur. With 20 items
     * at page 1, the counter moves to 2 and page 2 is fetched. With 25 items at page 2 (not 40),
     * the counter stays and page 2 is fetched again with isNew set, so the reply adds just its
     * last item. The current text and the filter stored in mShareType are reused.
     */
    @Override
    public void onLoadMoreRequested() {
        if (mSearchTemplateAdapter.getDataSize() == pageCount * pageCur) {
            pageCur = pageCur + 1;
            isNew = false;
        } else {
            isNew = true;
        }
        String searchTemplateName = mTemplateEditText.getText().toString().trim();
        String me_doctor_id = TUIChatService.getDoctorID();
        getTemplateList(pageCur, searchTemplateName, mShareType, me_doctor_id);
    }


    @Override
    protected void initData() {
        // Reads is_from_prescribe from the launching intent by reusing onNewIntent; the code below
        // also needs the views that initView found.
        onNewIntent(getIntent());
        mSearchTemplateAdapter = new SearchTemplateAdapterNew(null, this);
        mSearchTemplateAdapter.setLoadMoreView(new CommonLoadMoreView());
        mSearchTemplateAdapter.setOnLoadMoreListener(this);
        mTemplateRecyclerView.setAdapter(mSearchTemplateAdapter);
        mTemplateRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A tap fetches the detail by the row's _id, and the answer returns through
        // MSG_GET_TEMPLATE_DETAIL.
        mSearchTemplateAdapter.setOnItemClickListener(new SearchTemplateAdapterNew.ItemClickListener() {
            @Override
            public void onItemClick(TemplateListBean.DataBean.ResultBean resultBean) {
                String templateId = resultBean._id;
                getTemplateDetail(templateId);
            }
        });
        // A delete tap only closes the row's open slide menu.
        mSearchTemplateAdapter.setOnDeleteClickListener(new SearchTemplateAdapterNew.DeleteClickListener() {
            @Override
            public void onDeleteClick(TemplateListBean.DataBean.ResultBean resultBean, int position) {
                mTemplateRecyclerView.closeMenu();
            }
        });
        mTemplateEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });
        mTemplateEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard search action triggers a query, which is the same one the
                // search button sends. Returning false leaves the event unconsumed.
                if (actionId ==EditorInfo.IME_ACTION_SEARCH) {
                    pageCur = 1;
                    hideSoftInput();
                    mSearchTemplateAdapter.getDataList().clear();
                    mSearchTemplateAdapter.notifyDataSetChanged();
                    String searchTemplateName = mTemplateEditText.getText().toString().trim();
                    String me_doctor_id = TUIChatService.getDoctorID();
                    getTemplateList(pageCur, searchTemplateName, "", me_doctor_id);
                }
                return false;
            }
        });
    }

    /**
     * Refreshes isFromPrescribe, defaulting to false; the value is later passed on to
     * TemplateDetailActivity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isFromPrescribe = intent.getBooleanExtra("is_from_prescribe",false);
    }


    /**
     * Built without a Looper argument, so it handles messages on the thread that creates the
     * activity, where views may be changed. The OkHttp callbacks run on other threads and only
     * post raw bodies here.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case MSG_GET_TEMPLATE_LIST:
                    // Any exception while parsing or reading data.result, such as malformed JSON
                    // or a missing data field, is caught, and the list is left as it was.
                    try {
                        String response = msg.getData().getString("responseData");
                        TemplateListBean templateListBean = new Gson().fromJson(response, TemplateListBean.class);
                        if(templateListBean != null){
                            // An empty page clears the adapter and swaps the list for the empty
                            // text.
                            if(templateListBean.data.result.size() == 0){
                                mSearchTemplateAdapter.getDataList().clear();
                                mSearchTemplateAdapter.notifyDataSetChanged();
                                mEmptyTextView.setVisibility(View.VISIBLE);
                                mTemplateRecyclerView.setVisibility(View.GONE);
                            }else{
                                mEmptyTextView.setVisibility(View.GONE);
                                mTemplateRecyclerView.setVisibility(View.VISIBLE);
                            }
                            // An empty adapter, as after any reset to page 1, takes the page as
                            // new data; otherwise the page is appended.
                            if(mSearchTemplateAdapter.getDataSize() == 0){
                                mSearchTemplateAdapter.setNewData(templateListBean.data.result);
                            }else{
                                // This is the last item of the page. With isNew set, only it is
                                // appended: a refetch of page 2 holding 6 items adds just the
                                // sixth.
                                TemplateListBean.DataBean.ResultBean duichenBean  = templateListBean.data.result.get(templateListBean.data.result.size() - 1);
                                if(isNew){
                                    List<TemplateListBean.DataBean.ResultBean> list = new ArrayList<>();
                                    list.add(duichenBean);
                                    mSearchTemplateAdapter.addDataList(list);
                                }else{
                                    mSearchTemplateAdapter.addDataList(templateListBean.data.result);
                                }
                            }
                            // More pages remain while the items up to this page are fewer than
                            // total. At page 2 with 20 items and a total of 45, 20 + 20 = 40 < 45,
                            // so load-more stays on. At page 3 with 5 items, 40 + 5 = 45, so it
                            // ends.
                            int resultSize = templateListBean.data.result.size();
                            int total = templateListBean.data.total;
                            // The server's total is also saved globally in TUIConfig.
                            TUIConfig.setTotal(total);
                            //判断是否已到最后一页
                            if (((pageCur - 1 ) * pageCount + resultSize) < total) {
                                // A list that fit on one page before has detached the listener.
                                mSearchTemplateAdapter.setOnLoadMoreListener(MyTemplateActivity.this);
                                mSearchTemplateAdapter.loadMoreComplete(true);
                            } else {
                                // If everything fit on the first page, the load-more listener is
                                // detached until a list with more pages comes.
                                if (pageCur < 2) {
                                    mSearchTemplateAdapter.setOnLoadMoreListener(null);
                                }
                                mSearchTemplateAdapter.loadMoreEnd(true);
                            }
                        }
                    }catch (Exception e){
                    }
                    break;
                case MSG_GET_TEMPLATE_DETAIL:
                    // The raw detail body is logged before parsing.
                    String detailResponse = msg.getData().getString("responseData");
                    Log.e("TemplateList","模板详情==" + detailResponse);
                    // A malformed detail body, such as an error page, opens nothing.
                    TemplateDetailBean templateDetailBean;
                    try {
                        templateDetailBean = new Gson().fromJson(detailResponse,TemplateDetailBean.class);
                    } catch (JsonSyntaxException e) {
                        break;
                    }
                    // The bean goes out with the prescribe flag captured from the launching
                    // intent.
                    Intent intent = new Intent(MyTemplateActivity.this, TemplateDetailActivity.class);
                    intent.putExtra("template_detail", templateDetailBean);
                    intent.putExtra("is_from_prescribe",isFromPrescribe);
                    startActivity(intent);
                    break;
            }

        }
    };

    /**
     * Records shareType in mShareType so that load-more keeps the same filter, then builds a GET
     * on the test or production server chosen by APPConst.isDebug. The pageCur parameter shadows
     * the static field, and callers pass that field.
     */
    public void getTemplateList(int pageCur, String templateName,String shareType,String doctor){
        mShareType = shareType;
        String url;
        if(APPConst.isDebug){
            url = APPConst.URL_TEST_SEVER + APPConst.URL_PRSCRIPTION_TEMPLATE;
        }else{
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_PRSCRIPTION_TEMPLATE;
        }
        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
        // The sign is computed from the URL before the query string is appended, so the query is
        // not part of the signed string.
        String timeStamp = SignUtil.signHeader(url,"get");
        String token = SignUtil.getToken();
        // Only template_name is URI-encoded; share_type is sent as given.
        url = url + "?pageSize=" + pageCount + "&pageCur=" + pageCur + "&template_name=" + Uri.encode(templateName) + "&share_type=" + shareType;
        Log.e("TemplateList","获得模板列表参数==" + url );
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .url(url)
                .addHeader("sign", timeStamp)
                .addHeader("token",token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs for any HTTP status, so error bodies also reach the handler,
                // where parsing failures are caught.
                String responseData = response.body().string();
                Log.e("TemplateList","获取处方列表=="+responseData);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData",responseData);
                msg.setData(bundle);
                msg.what = MSG_GET_TEMPLATE_LIST;
                mHandler.sendMessage(msg);
            }
        });

    }

    /**
     * Sends a signed DELETE to the template URL with the id as the last path segment; here the
     * sign covers the full URL. A failure is logged, and a reply is posted as MSG_DELETE_TEMPLATE.
     */
    public void deleteTemplate(String templateId){
        String url;
        if(APPConst.isDebug){
            url = APPConst.URL_TEST_SEVER + APPConst.URL_PRSCRIPTION_TEMPLATE;
        }else{
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_PRSCRIPTION_TEMPLATE;
        }
        url = url + "/" + templateId;
        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
        String timeStamp = SignUtil.signHeader(url,"delete");
        String token = SignUtil.getToken();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .url(url)
                .delete()
                .addHeader("sign", timeStamp)
                .addHeader("token",token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("TemplateList","删除处方模板失败==" + e.toString());
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData",responseData);
                msg.setData(bundle);
                msg.what = MSG_DELETE_TEMPLATE;
                mHandler.sendMessage(msg);
            }
        });
    }


    /**
     * Signs the URL after the id has been appended, and posts the body to mHandler as
     * MSG_GET_TEMPLATE_DETAIL; a network failure posts nothing and opens no screen.
     */
    public void getTemplateDetail(String templateId){
        String url;
        if(APPConst.isDebug){
            url = APPConst.URL_TEST_SEVER + APPConst.URL_PRSCRIPTION_TEMPLATE;
        }else{
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_PRSCRIPTION_TEMPLATE;
        }
        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
        String token = SignUtil.getToken();
        url = url + "/" + templateId;
        String timeStamp = SignUtil.signHeader(url,"get");
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .url(url)
                .addHeader("sign", timeStamp)
                .addHeader("token",token)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData",responseData);
                msg.setData(bundle);
                msg.what = MSG_GET_TEMPLATE_DETAIL;
                mHandler.sendMessage(msg);
            }
        });
    }



}
