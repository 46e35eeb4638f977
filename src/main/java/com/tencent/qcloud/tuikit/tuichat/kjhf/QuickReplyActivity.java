/*
 * Lists quick-reply templates fetched page by page from a server, under three tabs that each send
 * a different query_type. A tab click or onResume clears the adapter, sets pageCur to 1 and calls
 * getReplyList, which sends a signed OkHttp GET on a background thread. The callback posts the raw
 * JSON to mHandler, tagged with its Call. mHandler drops any answer that is not from the latest
 * call, then fills or appends to the list and decides whether load-more stays active.
 * onLoadMoreRequested asks for the next page of the tab stored in queryType.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf;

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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.kjhf.adapter.ReplyListAdapter;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.ReplyListBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;
import com.tencent.qcloud.tuikit.tuichat.util.ActivityCollector;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Implements IOnLoadMoreListener so the adapter can ask for further pages while the user scrolls.
 */
public class QuickReplyActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {


    private LinearLayout mBackLayout;
    private TextView mAddTextView;
    private RecyclerView mReplyListRecyclerView;
    private ReplyListAdapter mAdapter;
    private LinearLayout mAllLayout;
    private LinearLayout mPersonalLayout;
    private TextView mAllTextView;
    private View mAllView;
    private TextView mPersonalTextView;
    private View mPersonalView;
    private LinearLayout mCollectLayout;
    private TextView mCollectTextView;
    private View mCollectView;
    private Context mContext;
    /**
     * Page of the latest request. It starts at 0 but is set to 1 before every first load, and
     * mHandler reads it to tell whether the end of the list is reached.
     */
    private int pageCur = 0;
    /**
     * Rows per page. pageSize is the value sent in the URL and PAGE_SIZE is the one the end check
     * uses; both are 20.
     */
    private int PAGE_SIZE = 20;
    private int pageSize = PAGE_SIZE;
    private RelativeLayout mEmptyLayout;
    private RelativeLayout mSearchLayout;
    /**
     * Query type of the latest request, reused by load-more so the next page comes from the same
     * tab.
     */
    private String queryType = "3";
    /** The latest list request, whose answer the list shows. */
    private Call mReplyListCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }


    @Override
    protected int initLayout() {
        return R.layout.activity_kjhf;
    }

    @Override
    protected void initView() {
        mContext = this;
        mEmptyLayout = findViewById(R.id.rl_empty_layout);
        mAllLayout = findViewById(R.id.ll_all);
        mAllTextView = findViewById(R.id.tv_all);
        mAllView = findViewById(R.id.view_all);
        mPersonalLayout = findViewById(R.id.ll_personal);
        mPersonalTextView = findViewById(R.id.tv_personal);
        mPersonalView = findViewById(R.id.view_personal);
        mCollectLayout = findViewById(R.id.ll_collect);
        mCollectTextView = findViewById(R.id.tv_collect);
        mCollectView = findViewById(R.id.view_collect);
        mPersonalLayout.setOnClickListener(this);
        mCollectLayout.setOnClickListener(this);
        mAllLayout.setOnClickListener(this);
        mReplyListRecyclerView = findViewById(R.id.rl_kjhf_list);
        mSearchLayout = findViewById(R.id.ll_search_reply);
        mBackLayout = findViewById(R.id.image_back);
        mAddTextView = findViewById(R.id.tv_add);
        mSearchLayout.setOnClickListener(this);
        mAddTextView.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mAllTextView.setTextColor(getResources().getColor(R.color.text_blue4));
        mAllView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
        mCollectTextView.setTextColor(getResources().getColor(R.color.text_des1));
        mCollectView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
        mPersonalTextView.setTextColor(getResources().getColor(R.color.text_des1));
        mPersonalView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
        // The adapter starts with no data, and every row arrives through mHandler. The load-more
        // listener set here can be removed and set again by mHandler, depending on whether more
        // pages remain.
        mAdapter = new ReplyListAdapter(mContext, null);
        mAdapter.setLoadMoreView(new CommonLoadMoreView());
        mAdapter.setOnLoadMoreListener(this);
        mReplyListRecyclerView.setAdapter(mAdapter);
        mReplyListRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Opens ReplyDetailActivity with only the template's _id; the detail screen works from
        // that id.
        mAdapter.setOnItemClickListener(new ReplyListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ReplyListBean.DataBean.ResultBean resultBean) {
                Intent intent = new Intent(QuickReplyActivity.this, ReplyDetailActivity.class);
                intent.putExtra("_id", resultBean._id);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the shared search keyword to empty every time this screen comes to the front.
        // commit writes it synchronously before the reload starts.
        TUIChatService.sp.edit().putString(TUIChatService.SEARCH_KEYWORD, "").commit();
        mEmptyLayout.setVisibility(View.GONE);
        mReplyListRecyclerView.setVisibility(View.VISIBLE);
        mAllTextView.setTextColor(getResources().getColor(R.color.text_blue4));
        mAllView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
        mCollectTextView.setTextColor(getResources().getColor(R.color.text_des1));
        mCollectView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
        mPersonalTextView.setTextColor(getResources().getColor(R.color.text_des1));
        mPersonalView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
        // Every return to this screen, for example from the create, search or detail screens,
        // reloads from page 1 of type "3". The tab highlight above is reset to match, so the
        // selected tab is not kept.
        mAdapter.getDataList().clear();
        mAdapter.notifyDataSetChanged();
        // The field has to be 1 before the request, because mHandler's end-of-list check uses it
        // and not the page sent.
        pageCur = 1;
        getReplyList("3", 1);
    }

    @Override
    public void onClick(View view) {
        // Each tab branch colors its own label and underline blue, greys the other two, clears the
        // list and loads page 1 of its query type: ll_all uses "3", ll_collect "2" and ll_personal
        // "1".
        if (view.getId() == R.id.image_back) {
            finish();
        } else if (view.getId() == R.id.tv_add) {
            Intent intent = new Intent(QuickReplyActivity.this, CreateReplyActivity.class);
            startActivity(intent);
        }else if(view.getId() == R.id.ll_search_reply){
            Intent intent = new Intent(QuickReplyActivity.this, SearchReplyNewActivity.class);
            startActivity(intent);
        }else if (view.getId() == R.id.ll_all) {
            mAllTextView.setTextColor(getResources().getColor(R.color.text_blue4));
            mAllView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
            mCollectTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mCollectView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
            mPersonalTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mPersonalView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
            mAdapter.getDataList().clear();
            mAdapter.notifyDataSetChanged();
            pageCur = 1;
            getReplyList("3", 1);
        } else if (view.getId() == R.id.ll_collect) {
            mCollectTextView.setTextColor(getResources().getColor(R.color.text_blue4));
            mCollectView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
            mAllTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mAllView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
            mPersonalTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mPersonalView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
            mAdapter.getDataList().clear();
            mAdapter.notifyDataSetChanged();
            pageCur = 1;
            getReplyList("2", 1);
        } else if (view.getId() == R.id.ll_personal) {
            mPersonalTextView.setTextColor(getResources().getColor(R.color.text_blue4));
            mPersonalView.setBackgroundColor(getResources().getColor(R.color.text_blue4));
            mAllTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mAllView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
            mCollectTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mCollectView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));
            mAdapter.getDataList().clear();
            mAdapter.notifyDataSetChanged();
            pageCur = 1;
            getReplyList("1", 1);
        }
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(view, false);
        } catch (Throwable th) {
        }
    }

    /**
     * Builds and enqueues the request for one page of query_type. The parameter pageCur shadows
     * the field, and mHandler reads the field, so callers keep the two equal: they set it to 1 for
     * a fresh tab and pre-increment it for load-more.
     */
    private void getReplyList(String query_type, final int pageCur) {
        String URL_QUICK_REPLY_SEARCH;
        queryType = query_type;
        // APPConst.isDebug picks the test server base, otherwise the product server.
        if (APPConst.isDebug) {
            URL_QUICK_REPLY_SEARCH = APPConst.URL_TEST_SEVER + APPConst.URL_QUICK_REPLY_SEARCH;
        } else {
            URL_QUICK_REPLY_SEARCH = APPConst.URL_PRODUCT_SEVER + APPConst.URL_QUICK_REPLY_SEARCH;
        }
        OkHttpClient interceptOkHttpClient = TUICore.getInterceptOkHttpClient();
        // The sign is computed over the base URL and the method before the query string is
        // appended, so the query parameters are not part of what is signed.
        String sign = SignUtil.signHeader(URL_QUICK_REPLY_SEARCH, "get");
        String org_code = APPConst.ORG_CODE;
        String clinicCode = TUIChatService.getClinicCode();
        // For example, tab "2" at page 3 gives ?query_type=2&pageSize=20&pageCur=3 followed by
        // org_code and clinic_code.
        URL_QUICK_REPLY_SEARCH = URL_QUICK_REPLY_SEARCH + "?query_type=" + query_type + "&pageSize=" + pageSize + "&pageCur=" + pageCur + "&org_code=" + org_code + "&clinic_code=" + clinicCode;
        Log.e("QuickReply", "URL_QUICK_REPLY_SEARCH===" + URL_QUICK_REPLY_SEARCH);
        String token = SignUtil.getToken();
        final Request request = new Request.Builder().url(URL_QUICK_REPLY_SEARCH)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();
        Call call = interceptOkHttpClient.newCall(request);
        // Recorded before enqueue, so no answer can reach mHandler before its call is marked as
        // the latest. The next getReplyList replaces it, and this call's answer then counts as
        // stale.
        mReplyListCall = call;
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("QuickReply", "查询模板失败==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                String responseStr = e.toString();
                bundle.putString("responseData", responseStr);
                message.setData(bundle);
                message.what = CODE_SEARCH_FAIL;
                message.obj = call;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body at once. The JSON is parsed here only to check
                // code, and mHandler parses it again.
                String responseStr = response.body().string();
                Log.e("QuickReply", "快捷回复列表成功==" + responseStr);
                try {
                    Gson gson = new Gson();
                    ReplyListBean replyListBean = gson.fromJson(responseStr, ReplyListBean.class);
                    // Only code 200 posts a message. Any other code posts nothing, so the list and
                    // empty view stay as they were.
                    if (replyListBean.code == 200) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", responseStr);
                        message.setData(bundle);
                        message.what = CODE_SEARCH_SUCCESS;
                        message.obj = call;
                        mHandler.sendMessage(message);
                    }

                } catch (Exception e) {
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    String responseData = e.toString();
                    bundle.putString("responseData", responseData);
                    message.setData(bundle);
                    message.what = CODE_SEARCH_FAIL;
                    message.obj = call;
                    mHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Values of msg.what, shared by the OkHttp callbacks and mHandler.
     */
    private final int CODE_SEARCH_SUCCESS = 100;
    private final int CODE_SEARCH_FAIL = 1001;
    /**
     * Created during activity construction on the main thread with no explicit Looper, so messages
     * are handled on the main thread, where views may be changed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only the answer of the latest request counts; one of a tab left meanwhile is dropped.
            if (msg.obj != mReplyListCall) {
                return;
            }
            switch (msg.what) {
                case CODE_SEARCH_SUCCESS:
                    Gson gson = new Gson();
                    String tmpResponseData = msg.getData().getString("responseData");
                    ReplyListBean replyListBean = null;
                    try {
                        replyListBean = gson.fromJson(tmpResponseData, ReplyListBean.class);
                    } catch (Exception e) {

                    }
                    // A page with no results clears the list and shows the empty layout in place
                    // of the RecyclerView.
                    if (replyListBean != null && replyListBean.data.result.size() == 0) {
                        mAdapter.getDataList().clear();
                        mAdapter.notifyDataSetChanged();
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mReplyListRecyclerView.setVisibility(View.GONE);
                    } else {
                        mEmptyLayout.setVisibility(View.GONE);
                        mReplyListRecyclerView.setVisibility(View.VISIBLE);
                    }
                    // After a tab switch or resume the list was cleared, so page 1 replaces the
                    // data and later pages append to it.
                    if (mAdapter.getDataSize() == 0) {
                        mAdapter.setNewData(replyListBean.data.result);
                    } else {
                        mAdapter.addDataList(replyListBean.data.result);
                    }

                    int result_size = replyListBean.data.result.size();
                    int total_size = replyListBean.data.total;
                    // End check: the rows before this page plus this page's rows reach total. For
                    // example, page 2 with 15 rows and total 35 gives 20 + 15 = 35, so the list
                    // ends. Page 1 with 20 rows and total 45 gives 20, so more pages follow.
                    if ((pageCur - 1) * PAGE_SIZE + result_size >= total_size) {
                        // When everything fits on page 1, the listener is removed, so no load-more
                        // request can fire until a list with more pages sets it again.
                        if (pageCur < 2) {  //没有分页。把加载更多控件隐藏
                            mAdapter.setOnLoadMoreListener(null);
                        }
                        mAdapter.loadMoreEnd(true);
                    } else {
                        // More pages remain: the listener is restored, since an earlier
                        // single-page list may have removed it, and load-more is marked complete
                        // for this page.
                        mAdapter.setOnLoadMoreListener(QuickReplyActivity.this);
                        mAdapter.loadMoreComplete(false);
                    }
                    break;
                case CODE_SEARCH_FAIL:
                    // Any failure, including on a load-more page, clears every loaded row and
                    // shows the empty layout.
                    String responseData = msg.getData().getString("responseData");
                    mAdapter.getDataList().clear();
                    mAdapter.notifyDataSetChanged();
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    mReplyListRecyclerView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    public void onLoadMoreRequested() {
        // Pre-increments the field so that mHandler's end check uses the page just requested. The
        // query type is the one stored by the latest request.
        getReplyList(queryType, ++pageCur);
    }
}
