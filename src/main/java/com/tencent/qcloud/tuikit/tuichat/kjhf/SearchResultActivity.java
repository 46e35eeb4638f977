/*
 * Shows a paged list of quick-reply search results for a keyword, and opens a detail screen when a
 * row is tapped. initData reads the keyword and a search-field name from the launching Intent,
 * resets pageCur to 1 and calls getSearchResultList. That method sends a signed GET request
 * through OkHttp, whose callback runs off the main thread and only posts a CODE_SEARCH_SUCCESS or
 * CODE_SEARCH_FAIL message to mHandler. The handler parses the body, updates the adapter, the
 * empty view and the load-more state. Scrolling to the end calls onLoadMoreRequested, which
 * advances pageCur before fetching; the handler steps pageCur back when a later page fails, so a
 * retry asks for the same page.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf;

import android.content.Intent;
import android.net.Uri;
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
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.kjhf.adapter.ReplyResultAdapter;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.ReplyListBean;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.SearchReplyResponseBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;
import com.tencent.qcloud.tuikit.tuichat.util.ActivityCollector;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {
    private LinearLayout mBackLayout;
    private TextView mTitleTextView;
    private RecyclerView mResultRecyclerView;
    private RelativeLayout mEmptyLayout;
    private ReplyResultAdapter mReplyResultAdapter;

    private String mKeyword;
    private String type;

    /**
     * Message "what" codes that the network callback uses to tell mHandler how the request ended.
     */
    private final int CODE_SEARCH_SUCCESS = 100;
    private final int CODE_SEARCH_FAIL = 101;
    /**
     * One-based page number shared by the request and the handler; the handler uses it to count
     * how many rows earlier pages already supplied.
     */
    private int pageCur = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }


    @Override
    protected int initLayout() {
        return R.layout.activity_kjhf_search_result;
    }

    @Override
    protected void initView() {
        mEmptyLayout = findViewById(R.id.rl_empty_layout);
        mTitleTextView = findViewById(R.id.tv_title);
        mResultRecyclerView = findViewById(R.id.rl_result_list);
        mBackLayout = (LinearLayout) findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        mEmptyLayout.setVisibility(View.GONE);
        // type is not a value but the name of the query parameter that carries the keyword in
        // getSearchResultList, so the caller picks which field the server searches.
        mKeyword = getIntent().getStringExtra("keyword");
        type = getIntent().getStringExtra("type");
        mTitleTextView.setText(mKeyword);
        // The adapter starts with no list; rows arrive only through setNewData or addDataList in
        // mHandler.
        mReplyResultAdapter = new ReplyResultAdapter(null);
        mReplyResultAdapter.setLoadMoreView(new CommonLoadMoreView());
        mReplyResultAdapter.setOnLoadMoreListener(this);
        mResultRecyclerView.setAdapter(mReplyResultAdapter);
        mResultRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        mReplyResultAdapter.setOnItemClickListener(new ReplyResultAdapter.ItemClickListener() {
            @Override
            public void onItemClick(SearchReplyResponseBean.DataBean.ResultBean resultBean) {
                Intent intent = new Intent(SearchResultActivity.this, ReplyDetailActivity.class);
                // The detail screen receives only the result's _id under the "_id" key.
                intent.putExtra("_id", resultBean._id);
                startActivity(intent);
            }
        });

        // Reset before the first fetch so the page arithmetic in mHandler starts from page 1.
        pageCur = 1;
        getSearchResultList(pageCur);
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request; if that page fails, mHandler decrements it again and
        // marks load-more as failed.
        pageCur++;
        getSearchResultList(pageCur);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        }
        // Any Throwable from the click-tracking probe is swallowed so it cannot break the click.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the activity, so
     * handleMessage runs on the main thread and may touch views even though the messages are sent
     * from OkHttp's callback thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_SEARCH_SUCCESS:
                    Gson gson = new Gson();
                    String responseData = msg.getData().getString("responseData");
                    SearchReplyResponseBean replyResponseBean = null;
                    // If the body does not parse, the empty view is shown and replyResponseBean
                    // stays null, which leads into the null branch below.
                    try {
                        replyResponseBean = gson.fromJson(responseData, SearchReplyResponseBean.class);
                    } catch (Exception e) {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                    }
                    if (replyResponseBean == null) {
                        // On the first page a null result just stops here; on a later page the
                        // page number is rolled back and load-more is marked failed so the user
                        // can retry it.
                        if (pageCur > 1) {
                            pageCur--;
                            mReplyResultAdapter.loadMoreFail(false);
                        }
                        break;
                    }

                    // An empty page shows the empty view, clears every row already shown and shows
                    // a toast, whatever the page number.
                    if (replyResponseBean != null && replyResponseBean.data.result.size() == 0) {
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mReplyResultAdapter.getDataList().clear();
                        mReplyResultAdapter.notifyDataSetChanged();
                        Toast.makeText(SearchResultActivity.this, "未搜索内容", Toast.LENGTH_SHORT).show();
                    } else {
                        mEmptyLayout.setVisibility(View.GONE);
                    }

                    // With no rows held (first page, or just cleared above), the page replaces the
                    // list; otherwise it is appended.
                    if (mReplyResultAdapter.getDataSize() == 0) {
                        mReplyResultAdapter.setNewData(replyResponseBean.data.result);
                    } else {
                        mReplyResultAdapter.addDataList(replyResponseBean.data.result);
                    }
                    //检查有无下一页 没有设置为无数据
                    int addSize = replyResponseBean.data.result.size();
                    // total is the server's count of all matches, used to decide whether another
                    // page exists.
                    int serverResultSize = replyResponseBean.data.total;
                    // The 20 must match pageSize=20 in the request. Example with total 65: page 3
                    // with 20 rows gives 2*20+20 = 40+20 = 60 < 65, so loading stays open; page 4
                    // with 5 rows gives 60+5 = 65, not below 65, so the list ends.
                    if ((pageCur - 1) * 20 + addSize < serverResultSize) {
                        mReplyResultAdapter.loadMoreComplete(false);
                    } else {
                        // Only when everything fit on the first page is the load-more listener
                        // removed.
                        if (pageCur < 2) {
                            mReplyResultAdapter.setOnLoadMoreListener(null);
                        }
                        mReplyResultAdapter.loadMoreEnd(true);
                    }

                    break;
                case CODE_SEARCH_FAIL:
                    // Both network errors and non-200 server replies land here; the toast shows
                    // the exception text or the server's msg.
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    String errorData = msg.getData().getString("errorData");
                    Toast.makeText(SearchResultActivity.this, "" + errorData, Toast.LENGTH_SHORT).show();
                    // Same rollback as a failed parse: only pages after the first undo the
                    // increment.
                    if (pageCur > 1) {
                        pageCur--;
                        mReplyResultAdapter.loadMoreFail(false);
                    }
                    break;
            }
        }
    };

    /**
     * 搜索 分页获取真实数据
     */
    private void getSearchResultList(int pageCur) {
        String URL = "";
        // APPConst.isDebug chooses between the test and production server base for the same search
        // path.
        if (APPConst.isDebug) {
            URL = APPConst.URL_TEST_SEVER + APPConst.URL_QUICK_REPLY_SEARCH_MORE;

        } else {
            URL = APPConst.URL_PRODUCT_SEVER + APPConst.URL_QUICK_REPLY_SEARCH_MORE;
        }
        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
        // The signature is computed over the URL before the query string is appended, with the
        // method "get".
        String sign = SignUtil.signHeader(URL, "get");
        String org_code = APPConst.ORG_CODE;//机构编码
        String clinic_code = TUIChatService.getClinicCode();//诊所编码
        // Only the keyword is passed through Uri.encode, so "a b" is sent as "a%20b"; the page
        // size here must stay in step with the 20 used in mHandler.
        String queParams = "?pageSize=20" + "&pageCur=" + pageCur + "&" + type + "=" + Uri.encode(mKeyword)
                + "&org_code=" + org_code + "&clinic_code=" + clinic_code;
        URL = URL + queParams;
        String token = SignUtil.getToken();
        final Request request = new Request.Builder()
                .url(URL)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();


        final Call call = mOkHttpClient.newCall(request);
        // enqueue runs the request asynchronously and invokes these callbacks on an OkHttp worker
        // thread, which is why results go through mHandler.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("SearchResult", "get疾病或者标签list失败==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", e.toString());
                message.setData(bundle);
                message.what = CODE_SEARCH_FAIL;
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {


                // The body is read once as a string; the raw text is forwarded to the handler,
                // which parses it again as SearchReplyResponseBean.
                String responseData = response.body().string();
                Log.e("SearchResult", "URL_QUICK_REPLY_SEARCH_MORE 列表 success==" + responseData);
                try {
                    Gson gson = new Gson();
                    // Parsed here as ReplyListBean only to read code and msg.
                    ReplyListBean replyListBean = gson.fromJson(responseData, ReplyListBean.class);

                    // Code 200 counts as success; any other code sends the server's msg as the
                    // error text.
                    if (replyListBean.code == 200) {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", responseData);
                        message.setData(bundle);
                        message.what = CODE_SEARCH_SUCCESS;
                        mHandler.sendMessage(message);

                    } else {
                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("errorData", replyListBean.msg);
                        message.setData(bundle);
                        message.what = CODE_SEARCH_FAIL;
                        mHandler.sendMessage(message);

                    }

                } catch (Exception e) {
                    // Any exception while parsing or checking the body, such as a non-JSON reply,
                    // is reported as a failure with the exception text.
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("errorData", e.toString());
                    message.setData(bundle);
                    message.what = CODE_SEARCH_FAIL;
                    mHandler.sendMessage(message);
                }
            }
        });

    }


}
