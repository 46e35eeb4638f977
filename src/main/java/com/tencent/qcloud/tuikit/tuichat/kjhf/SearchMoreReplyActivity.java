/*
 * Search screen for quick-reply results, opened with a keyword and a type from its Intent; the
 * type picks either a list of disease or label names (items open SearchResultActivity) or a list
 * of templates (items open ReplyDetailActivity). Each non-empty text change, tag tap or search key
 * runs doSearchReply, which adds the keyword to a "&&"-joined history in TUIChatService.sp, resets
 * paging and sends a GET for 20 rows per page through OkHttp. The OkHttp callbacks pass the raw
 * JSON in a Message to mHandler, which runs on the main thread, drops answers from older searches
 * by comparing arg1 with searchGeneration, and fills or extends the adapter. pageCur,
 * searchGeneration and the two adapter fields are shared by the request methods, the load-more
 * callback and mHandler.
 */
package com.tencent.qcloud.tuikit.tuichat.kjhf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.tencent.qcloud.tuikit.tuichat.kjhf.adapter.ReplyListAdapter;
import com.tencent.qcloud.tuikit.tuichat.kjhf.adapter.SearchReplyAdapter;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.ReplyListBean;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.SearchMoreDiseaseBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;
import com.tencent.qcloud.tuikit.tuichat.util.ActivityCollector;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 更多 快捷回复搜索界面
 */
public class SearchMoreReplyActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {


    private EditText mSearchTemplateEditText;
    private RelativeLayout mEmptyLayout;
    private LinearLayout mBackLayout;
    private ImageView mClearImageView;
    private TextView mClearLayout;
    private RecyclerView mSearchTemplateRecyclerView;
    private LinearLayout mResultLayout;
    private TagFlowLayout mHistoryLayout;
    /**
     * History keywords behind the tag layout; the tag click listener indexes into this field, so
     * it must be the same list the current TagAdapter was built from, which is why case 2
     * reassigns it before building the adapter.
     */
    private List<String> strings = new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;

    private ReplyListAdapter mSearchReplyTemplateAdapter;
    /**
     * Read from the "type" extra; it picks the adapter, the endpoint and the title, and its value
     * is also used as the query parameter name for the keyword.
     */
    private String type;
    private TextView mDesTextView;
    /**
     * Created while the activity is constructed on the main thread, so its messages run there;
     * what 1 redraws the tags from the current strings, what 2 reloads strings from preferences
     * first.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mHistoryLayout.setAdapter(new TagAdapter<String>(strings) {


                        @Override
                        public View getView(FlowLayout parent, int position, String keyword) {
                            tv = (TextView) mInflater.inflate(R.layout.tv,
                                    mHistoryLayout, false);
                            tv.setText(keyword);
                            return tv;
                        }
                    });
                    break;
                case 2:
                    // A new list is made instead of clearing the old one, so the adapter built
                    // earlier keeps its own list until it is replaced below.
                    strings = new ArrayList<>();
                    String rawHistory = TUIChatService.sp.getString(TUIChatService.SEARCH_MORE_REPLY_HISTORY, "");
                     if (TextUtils.isEmpty(rawHistory)) {
                        mHistoryLayout.setVisibility(View.GONE);
                    } else {
                        // History is stored as entries each followed by "&&"; for "a&&b&&c&&"
                        // split drops the trailing empty piece and gives ["a","b","c"].
                        String[] array = rawHistory.split("&&");
                        if (array != null && array.length > 0) {
                            mHistoryLayout.setVisibility(View.VISIBLE);
                            int i = 0;
                            // Walks from the newest entry backwards while i counts entries taken,
                            // so at most 10 are kept; with 12 stored entries, indexes 11 down to 2
                            // are added and the two oldest are skipped.
                            for (int p = array.length - 1; p > -1; p--) {
                                i++;
                                if (i < 11) {
                                    strings.add(array[p]);
                                }
                            }
                        } else {
                            mHistoryLayout.setVisibility(View.GONE);
                        }
                    }
                    // The adapter is rebuilt even when the layout was hidden, so an empty history
                    // still gets an adapter with no tags.
                    mHistoryLayout.setAdapter(new TagAdapter<String>(strings) {

                        @Override
                        public View getView(FlowLayout parent, int position, String keyword) {
                            tv = (TextView) mInflater.inflate(R.layout.tv,
                                    mHistoryLayout, false);
                            tv.setText(keyword);
                            return tv;
                        }
                    });
                    break;
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Shared holder reassigned in every getView; each returned tag is a fresh inflation, so
     * earlier tags are not affected.
     */
    private TextView tv;
    /**
     * 1-based page of the latest request: load-more raises it, doSearchReply resets it to 1, and a
     * failed later page lowers it again.
     */
    private int pageCur = 1;
    /**
     * Bumped for every new search and copied into each request's Message.arg1 so mHandler can tell
     * current answers from stale ones.
     */
    private int searchGeneration = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_kjhf_search_more;
    }

    @Override
    protected void initView() {
        mEmptyLayout = (RelativeLayout) findViewById(R.id.rl_empty_layout);
        mBackLayout = findViewById(R.id.image_back);
        mClearImageView = (ImageView) findViewById(R.id.icon_cancel);
        mClearLayout = (TextView) findViewById(R.id.tv_cancel);
        // Back and both cancel controls share onClick, which tells them apart by view id.
        mBackLayout.setOnClickListener(this);
        mClearLayout.setOnClickListener(this);
        mClearImageView.setOnClickListener(this);
        mSearchTemplateRecyclerView = (RecyclerView) findViewById(R.id.rl_result);
        mResultLayout = findViewById(R.id.ll_search_result);
        mSearchTemplateEditText = findViewById(R.id.et_search_reply_template);
        mDesTextView = findViewById(R.id.tv_des);
        mHistoryLayout = findViewById(R.id.history_layout);
    }

    @Override
    protected void initData() {
        context = this;
        mEmptyLayout.setVisibility(View.GONE);
        mInflater = LayoutInflater.from(this);
        // Posted rather than run directly, so the history reload happens after initData returns,
        // after any search that setText below has started.
        handler.sendEmptyMessageDelayed(2, 0);
        mHistoryLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Setting the text fires the TextWatcher, which runs the search for this keyword.
                mSearchTemplateEditText.setText(strings.get(position));
                return true;
            }

        });

        mSearchTemplateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text shows the history again but leaves the adapter contents; any
                // non-empty change runs a full search, so each keystroke is stored in history and
                // starts a new generation.
                if (s.length() == 0) {
                    mHistoryLayout.setVisibility(View.VISIBLE);
                    mResultLayout.setVisibility(View.GONE);
                } else {
                    doSearchReply(type, s.toString());
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mHistoryLayout.setVisibility(View.VISIBLE);
        mResultLayout.setVisibility(View.GONE);

        // Replaced again from preferences when the queued what-2 message runs.
        strings = TUIChatService.getHistoryReplyList();
        mSearchTemplateEditText.requestFocus();
        String keyword = getIntent().getStringExtra("keyword");
        type = getIntent().getStringExtra("type");
        // type is read first because setText fires the TextWatcher, which passes type to
        // doSearchReply; the adapters do not exist yet here, so doSearchReply skips clearing them,
        // and the answer cannot be handled before initData ends because mHandler shares the main
        // thread.
        mSearchTemplateEditText.setText(keyword);

        String title = "";
        // Maps the four type constants to a heading; any other type leaves it empty.
        if (SearchReplyNewActivity.TYPE_DISEASE.equals(type)) {
            title = "疾病";
        } else if (SearchReplyNewActivity.TYPE_TITLE.equals(type)) {
            title = "模板标题";
        } else if (SearchReplyNewActivity.TYPE_TEMPLATE.equals(type)) {
            title = "模板内容";
        } else if (SearchReplyNewActivity.TYPE_LABEL.equals(type)) {
            title = "标签";
        }
        mDesTextView.setText(title);
        //设置搜索内容
        mSearchTemplateEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches with the trimmed text and starts another generation, even if the
                // TextWatcher already searched the untrimmed text; returning false lets the
                // default editor action run too.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = mSearchTemplateEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(keyword)) {
                        doSearchReply(type, keyword);
                    } else {
                        Toast.makeText(SearchMoreReplyActivity.this, "查询内容不能为空", Toast.LENGTH_SHORT).show();
                    }
                }

                return false;
            }
        });
        // Only the adapter for this type is created and the other field stays null; doSearchReply
        // and the failure branch rely on those null checks.
        if (type.equals(SearchReplyNewActivity.TYPE_DISEASE) || type.equals(SearchReplyNewActivity.TYPE_LABEL)) {

            mSearchReplyDiseaseLabelAdapter = new SearchReplyAdapter(null);
            mSearchReplyDiseaseLabelAdapter.setLoadMoreView(new CommonLoadMoreView());
            mSearchReplyDiseaseLabelAdapter.setOnLoadMoreListener(this);
            mSearchTemplateRecyclerView.setAdapter(mSearchReplyDiseaseLabelAdapter);
            mSearchTemplateRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            mSearchReplyDiseaseLabelAdapter.setOnItemClickListener(new SearchReplyAdapter.ItemClickListener() {
                @Override
                public void onItemClick(String name) {
                    //点击疾病或标签，跳转更多列表 SearchResultActivity
                    Intent mIntent = new Intent(SearchMoreReplyActivity.this, SearchResultActivity.class);
                    mIntent.putExtra("keyword", name);
                    mIntent.putExtra("type", type);
                    startActivity(mIntent);
                }
            });
        } else {

            mSearchReplyTemplateAdapter = new ReplyListAdapter(this, null);
            mSearchReplyTemplateAdapter.setLoadMoreView(new CommonLoadMoreView());
            mSearchReplyTemplateAdapter.setOnLoadMoreListener(this);
            mSearchTemplateRecyclerView.setAdapter(mSearchReplyTemplateAdapter);
            mSearchTemplateRecyclerView.setLayoutManager(new LinearLayoutManager(context));
            mSearchReplyTemplateAdapter.setOnItemClickListener(new ReplyListAdapter.ItemClickListener() {
                @Override
                public void onItemClick(ReplyListBean.DataBean.ResultBean bean) {
                    //点击模板，跳转模板详情 ReplyDetailActivity
                    Intent mIntent = new Intent(SearchMoreReplyActivity.this, ReplyDetailActivity.class);
                    mIntent.putExtra("_id", bean._id);
                    startActivity(mIntent);

                }
            });
        }

    }


    private SearchReplyAdapter mSearchReplyDiseaseLabelAdapter;

    @Override
    public void onLoadMoreRequested() {
        // Raised before the request, so the request and mHandler's paging arithmetic both see the
        // new page; the box text is sent untrimmed here.
        pageCur++;
        if (SearchReplyNewActivity.TYPE_DISEASE.equals(type) || SearchReplyNewActivity.TYPE_LABEL.equals(type)) {
            getSearchDiseaseOrLabelList(mSearchTemplateEditText.getText().toString(), pageCur);
        } else {
            getSearchTemplateList(mSearchTemplateEditText.getText().toString(), pageCur);
        }
    }

    private void doSearchReply(String type, String keyword) {
        // Saves the current keyword for other readers of TUIChatService.sp; onDestroy resets it to
        // "".
        TUIChatService.sp.edit().putString(TUIChatService.SEARCH_KEYWORD, keyword).commit();
        String history = TUIChatService.sp.getString(TUIChatService.SEARCH_MORE_REPLY_HISTORY, "");
        //历史记录
        if (!TextUtils.isEmpty(history)) {
            boolean hasKeyword = false;
            // Exact match against stored entries: with history "a&&", keyword "b" gives "a&&b&&",
            // while "a" again leaves it unchanged, so a repeated keyword keeps its old place and
            // is not moved to the newest slot.
            String[] array = history.split("&&");
            for (int i = 0; i < array.length; i++) {
                if (keyword.equals(array[i])) {
                    hasKeyword = true;
                    break;
                }
            }
            if (!hasKeyword) {
                history += keyword + "&&";
                TUIChatService.sp.edit().putString(TUIChatService.SEARCH_MORE_REPLY_HISTORY, history).commit();
            }
        } else {
            history = keyword + "&&";
            TUIChatService.sp.edit().putString(TUIChatService.SEARCH_MORE_REPLY_HISTORY, history).commit();
        }


        //刷新历史记录标签
        handler.dispatchMessage(Message.obtain(handler, 2));
        //查询请求
        hideSoftInput();
        // The history tags were just redrawn synchronously, because dispatchMessage calls
        // handleMessage directly instead of queueing. Emptying both lists makes the page-1 answer
        // see getDataSize() == 0 and use setNewData instead of appending.
        if (mSearchReplyTemplateAdapter != null) {
            mSearchReplyTemplateAdapter.getDataList().clear();
            mSearchReplyTemplateAdapter.notifyDataSetChanged();
        }

        if (mSearchReplyDiseaseLabelAdapter != null) {
            mSearchReplyDiseaseLabelAdapter.getDataList().clear();
            mSearchReplyDiseaseLabelAdapter.notifyDataSetChanged();
        }

        mSearchTemplateEditText.clearFocus();
        mHistoryLayout.setVisibility(View.GONE);
        mResultLayout.setVisibility(View.VISIBLE);

        // Both resets come before the request so it captures the new generation; answers still in
        // flight for the previous keyword then carry an older arg1 and are dropped.
        pageCur = 1;
        searchGeneration++;
        if (type.equals(SearchReplyNewActivity.TYPE_DISEASE) || type.equals(SearchReplyNewActivity.TYPE_LABEL)) {
            getSearchDiseaseOrLabelList(keyword, pageCur);
        } else {
            getSearchTemplateList(keyword, pageCur);
        }


    }


    //获取疾病标签搜索列表
    private void getSearchDiseaseOrLabelList(String keyword, int pageCur) {

        String url = "";
        // APPConst.isDebug chooses the test server over production.
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_QUICK_REPLY_SEARCH_MORE_DISEASE_LABEL;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_QUICK_REPLY_SEARCH_MORE_DISEASE_LABEL;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        // The signature is computed over the base URL before the query string is appended.
        String sign = SignUtil.signHeader(url, "get");
        // pageSize=20 must match the 20 in mHandler's paging arithmetic; the keyword is
        // URL-encoded and sent under the parameter named by type's value.
        url = url + "?pageSize=20" + "&pageCur=" + pageCur + "&" + type + "=" + Uri.encode(keyword);
        String token = SignUtil.getToken();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();
        // Copied now, since searchGeneration may change before the answer arrives.
        final int generation = searchGeneration;
        // The callbacks run on an OkHttp thread, so they touch no views and only post Messages to
        // mHandler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("lzh", "查询模板失败==" + e.toString());
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", e.toString());
                msg.setData(bundle);
                // Failures are reported with the template failure code; mHandler's
                // CODE_SEARCH_TEMPLATE_FAIL branch handles both list types.
                msg.what = CODE_SEARCH_TEMPLATE_FAIL;
                msg.arg1 = generation;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Reads the whole body as text; it is parsed here only to check code 200, and the
                // raw string is parsed again on the main thread from the Bundle.
                String responseData = response.body().string();
                Log.e("lzh", "URL_QUICK_REPLY_SEARCH_MORE_DISEASE_LABEL 列表成功===" + responseData);
                SearchMoreDiseaseBean result = null;
                try {
                    result = new Gson().fromJson(responseData, SearchMoreDiseaseBean.class);
                } catch (Exception e) {
                    result = null;
                }
                if (result != null && result.code == 200) {

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("responseData", responseData);
                    msg.setData(bundle);
                    msg.what = CODE_SEARCH_DISEASE_LABEL_SUCCESS;
                    msg.arg1 = generation;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    // Shows the server's msg when the JSON parsed, otherwise the HTTP status
                    // message.
                    bundle.putString("errorData", result != null ? result.msg : response.message());
                    msg.setData(bundle);
                    msg.what = CODE_SEARCH_TEMPLATE_FAIL;
                    msg.arg1 = generation;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }


    /**
     * What-codes that tie each request outcome to its branch in mHandler.
     */
    private final int CODE_SEARCH_DISEASE_LABEL_SUCCESS = 100;
    private final int CODE_SEARCH_DISEASE_LABEL_FAIL = 101;
    private final int CODE_SEARCH_TEMPLATE_SUCCESS = 102;
    private final int CODE_SEARCH_TEMPLATE_FAIL = 103;
    //模板内容 模板标题
    private void getSearchTemplateList(String keyword, int pageCur) {

        String url = "";
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_QUICK_REPLY_SEARCH_MORE;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_QUICK_REPLY_SEARCH_MORE;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url, "get");
        String org_code = APPConst.ORG_CODE;
        String clinic_code = TUIChatService.getClinicCode();
        // The template search adds org_code from APPConst and the clinic code from TUIChatService
        // to the same paging and keyword parameters.
        url = url + "?pageSize=20" + "&pageCur=" + pageCur + "&" + type + "=" + Uri.encode(keyword) + "&org_code=" + org_code + "&clinic_code=" + clinic_code;
        Log.e("lzh", "URL_QUICK_REPLY_SEARCH_MORE_URL==" + url);
        final int generation = searchGeneration;
        String token = SignUtil.getToken();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("lzh", "查询模板失败==" + e.toString());
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", e.toString());
                msg.setData(bundle);
                msg.what = CODE_SEARCH_TEMPLATE_FAIL;
                msg.arg1 = generation;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.e("lzh", "查询快捷回复列表（关键字）成功==" + responseData);
                ReplyListBean result = null;
                try {
                    result = new Gson().fromJson(responseData, ReplyListBean.class);
                } catch (Exception e) {
                    result = null;
                }
                if (result != null && result.code == 200) {

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("responseData", responseData);
                    msg.setData(bundle);
                    msg.what = CODE_SEARCH_TEMPLATE_SUCCESS;
                    msg.arg1 = generation;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("errorData", result != null ? result.msg : response.message());
                    msg.setData(bundle);
                    msg.what = CODE_SEARCH_TEMPLATE_FAIL;
                    msg.arg1 = generation;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }


    //于 handleMessage() 方法来接收服务器返回的结果
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops answers from a superseded search: if "a" ran as generation 1 and "ab" as 2, a
            // late answer for "a" has arg1 1 and is ignored; load-more requests copy the current
            // generation, so they pass.
            if (msg.arg1 != searchGeneration) {
                return;
            }
            switch (msg.what) {
                case CODE_SEARCH_DISEASE_LABEL_SUCCESS:
                    Gson gson2 = new Gson();
                    String responseData2 = msg.getData().getString("responseData");
                    Log.e("lzh", "疾病和标签更多==" + responseData2);
                    SearchMoreDiseaseBean result2 = null;
                    try {
                        result2 = gson2.fromJson(responseData2, SearchMoreDiseaseBean.class);
                    } catch (Exception e) {
                        result2 = null;
                    }
                    // An empty page clears the list and shows the empty layout with a toast
                    // instead of the results.
                    if (result2 != null && result2.data.result.size() == 0) {
                        mSearchReplyDiseaseLabelAdapter.getDataList().clear();
                        mSearchReplyDiseaseLabelAdapter.notifyDataSetChanged();
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mResultLayout.setVisibility(View.GONE);
                        mHistoryLayout.setVisibility(View.GONE);
                        Toast.makeText(SearchMoreReplyActivity.this, "未搜索到数据", Toast.LENGTH_SHORT).show();
                    } else {
                        mEmptyLayout.setVisibility(View.GONE);
                        mResultLayout.setVisibility(View.VISIBLE);
                        mHistoryLayout.setVisibility(View.GONE);
                        List<String> arr = new ArrayList<>();
                        for (int i = 0; i < result2.data.result.size(); i++) {
                            arr.add(result2.data.result.get(i));
                        }
                        // An empty adapter means a fresh search, so the page replaces the data;
                        // otherwise it is a load-more page and is appended.
                        if (mSearchReplyDiseaseLabelAdapter.getDataSize() == 0) {
                            mSearchReplyDiseaseLabelAdapter.setNewData(arr);
                        } else {
                            mSearchReplyDiseaseLabelAdapter.addDataList(arr);
                        }
                    }
                    int length2 = result2.data.result.size();
                    int total2 = result2.data.total;
                    // Rows seen so far are (pageCur - 1) * 20 plus this page; with total 45, page
                    // 1 gives 0 + 20 < 45 so more is offered, and page 3 gives 40 + 5 = 45, which
                    // ends paging.
                    if (((pageCur - 1)) * 20 + length2 < total2) {
                        mSearchReplyDiseaseLabelAdapter.setOnLoadMoreListener(SearchMoreReplyActivity.this);
                        mSearchReplyDiseaseLabelAdapter.loadMoreComplete(false);
                    } else {
                        // If everything fits on the first page, the load-more listener is removed
                        // until an answer with more pages sets it again.
                        if (pageCur < 2) {
                            mSearchReplyDiseaseLabelAdapter.setOnLoadMoreListener(null);
                        }
                        mSearchReplyDiseaseLabelAdapter.loadMoreEnd(true);
                    }
                    break;
                case CODE_SEARCH_DISEASE_LABEL_FAIL:
                    String errorData2 = msg.getData().getString("errorData");
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(SearchMoreReplyActivity.this, "" + errorData2, Toast.LENGTH_SHORT).show();
                    break;
                case CODE_SEARCH_TEMPLATE_SUCCESS:
                    Gson gson = new Gson();
                    String responseData = msg.getData().getString("responseData");
                    ReplyListBean result = null;
                    try {
                        result = gson.fromJson(responseData, ReplyListBean.class);
                    } catch (Exception e) {
                        result = null;
                    }
                    // Same empty-page handling as the disease and label branch, on the template
                    // adapter.
                    if (result != null && result.data.result.size() == 0) {
                        mSearchReplyTemplateAdapter.getDataList().clear();
                        mSearchReplyTemplateAdapter.notifyDataSetChanged();
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        mResultLayout.setVisibility(View.GONE);
                        mHistoryLayout.setVisibility(View.GONE);
                        Toast.makeText(SearchMoreReplyActivity.this, "未搜索到数据", Toast.LENGTH_SHORT).show();
                    } else {
                        mEmptyLayout.setVisibility(View.GONE);
                        mResultLayout.setVisibility(View.VISIBLE);
                        mHistoryLayout.setVisibility(View.GONE);


                        // Same rule as above: a cleared adapter takes the page as new data, else
                        // it is appended.
                        if (mSearchReplyTemplateAdapter.getDataSize() == 0) {
                            mSearchReplyTemplateAdapter.setNewData(result.data.result);
                        } else {
                            mSearchReplyTemplateAdapter.addDataList(result.data.result);
                        }


                    }
                    int length = result.data.result.size();
                    int total = result.data.total;
                    // Same 20-row arithmetic as the disease and label branch, since both endpoints
                    // use pageSize=20.
                    if (((pageCur - 1)) * 20 + length < total) {
                        mSearchReplyTemplateAdapter.setOnLoadMoreListener(SearchMoreReplyActivity.this);
                        mSearchReplyTemplateAdapter.loadMoreComplete(false);
                    } else {
                        if (pageCur < 2) {
                            mSearchReplyTemplateAdapter.setOnLoadMoreListener(null);
                        }
                        mSearchReplyTemplateAdapter.loadMoreEnd(true);
                    }
                    break;
                case CODE_SEARCH_TEMPLATE_FAIL:
                    String errorData = msg.getData().getString("errorData");
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    // Only a failed later page rolls back: if page 3 fails, pageCur returns to 2
                    // and the next load-more asks for page 3 again; a failed first page keeps
                    // pageCur at 1.
                    if (pageCur > 1) {
                        pageCur--;
                        if (mSearchReplyDiseaseLabelAdapter != null) {
                            mSearchReplyDiseaseLabelAdapter.loadMoreFail(false);
                        }
                        if (mSearchReplyTemplateAdapter != null) {
                            mSearchReplyTemplateAdapter.loadMoreFail(false);
                        }
                    }
                    Toast.makeText(SearchMoreReplyActivity.this, "" + errorData, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };


    @Override
    public void onClick(View view) {
        // Clearing the text fires the TextWatcher, which also shows the history; the visibility
        // calls here repeat that.
        if (view.getId() == R.id.tv_cancel || view.getId() == R.id.icon_cancel) {
            hideSoftInput();
            mSearchTemplateEditText.setText("");
            mResultLayout.setVisibility(View.GONE);
            mHistoryLayout.setVisibility(View.VISIBLE);
        } else if (view.getId() == R.id.image_back) {
            finish();
        }

        // Reports the click to the ASMProbeHelp tracker; any Throwable it throws is swallowed so
        // the click handling above is unaffected.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(view, false);
        } catch (Throwable e) {
        }
        ;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Resets the SEARCH_KEYWORD value that each doSearchReply call writes.
        TUIChatService.sp.edit().putString(TUIChatService.SEARCH_KEYWORD, "").commit();
    }
}
