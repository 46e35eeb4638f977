/*
 * Runs a quick-reply search screen with a search box, a tag cloud of past searches and four result
 * sections: templates, disease names, labels and titles. All four sections are filled from one
 * server query. A search starts from the keyboard search action or from any non-empty text change.
 * Each search records the keyword on the server, empties all four adapters and sends a GET whose
 * callback posts to mHandler, where a sequence counter drops replies from older searches. History
 * comes from the server through mHandler or from a local preference string through handler message
 * 2, and both replace the shared strings list that the tag cloud and its click listener read.
 * Tapping a row opens a detail or result screen, and each "more" link opens a list for that type
 * using the box's current keyword.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.kjhf.adapter.SearchReplyAdapter;
import com.tencent.qcloud.tuikit.tuichat.kjhf.adapter.SearchReplyTemplateAdapter;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.SearchHistoryBean;
import com.tencent.qcloud.tuikit.tuichat.kjhf.bean.SearchReplyResultBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.util.ActivityCollector;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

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

/**
 * Acts as its own click listener, so a single onClick tells the back, clear and four "more" views
 * apart by view id.
 */
public class SearchReplyNewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds the search text, and is also read again as the keyword when a "more" link is tapped.
     */
    private EditText mSearchTemplateEditText;

    private RecyclerView mTemplateRecyclerView;
    private RecyclerView mDiseaseRecyclerView;
    private RecyclerView mLabelRecyclerView;
    private RecyclerView mTitleRecyclerView;
    private LinearLayout mTemplateLayout;
    private TextView mMoreTitleTextView;
    private TextView mMoreTemplateTextView;
    /**
     * Holds title strings only; the matching ids are kept in mTitleIDList at the same positions.
     */
    private SearchReplyAdapter mSearchReplyTitleAdapter;
    private LinearLayout mBackLayout;
    private TextView mClearLayout;
    private ImageView mClearImageView;
    private TextView mMoreLabelTextView;
    private SearchReplyAdapter mSearchReplyDiseaseAdapter;
    private SearchReplyAdapter mSearchReplyLabelAdapter;
    private SearchReplyTemplateAdapter mSearchReplyTemplateAdapter;
    private TextView mMoreDiseaseTextView;
    private ProgressBar mProgressBar;
    private RelativeLayout mEmptyLayout;
    private ScrollView mScrollView;
    private LinearLayout mTitleLayout;
    private LinearLayout mDiseaseLayout;
    private LinearLayout mLabelLayout;
    /**
     * Shown and hidden together with mMoreTitleTextView, depending on whether the title list came
     * back full.
     */
    private View mMoreTitleView;

    /**
     * These values go out as the "type" extra. Disease and label serve both row clicks and "more"
     * links; title and template serve only the "more" links.
     */
    public static String TYPE_LABEL = "label";
    public static String TYPE_TITLE = "title";
    public static String TYPE_TEMPLATE = "template";
    public static String TYPE_DISEASE = "disease_name";
    /**
     * Index i holds the _id of title i from the latest response that had titles. It stays null
     * until such a response arrives.
     */
    private List<String> mTitleIDList;
    private TagFlowLayout mHistoryLayout;
    /**
     * Holds the history entries behind the tag cloud. It is replaced, not changed in place, by
     * initData, by handler message 2 and by the server history reply. The tag click listener
     * indexes into it, so it has to be the same list the current TagAdapter was built from.
     */
    private List<String> strings = new ArrayList<>();
    /**
     * Overwritten on every getView call; each call inflates a new tag view from R.layout.tv.
     */
    private TextView tv;
    /**
     * Set in initData; every tag adapter's getView depends on it being set by then.
     */
    private LayoutInflater mInflater;

    /**
     * Created while the activity is built, so its messages run on that thread's looper. Message 1
     * rebuilds the tag cloud from strings as they stand. Message 2 first reloads strings from the
     * locally saved history.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Sets a new TagAdapter instead of notifying the old one, so the cloud redraws
                    // from the list passed in here.
                    mHistoryLayout.setAdapter(new TagAdapter<String>(strings) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            tv = (TextView) mInflater.inflate(R.layout.tv, mHistoryLayout, false);
                            tv.setText(s);
                            return tv;
                        }
                    });
                    break;
                case 2:
                    strings = new ArrayList<>();
                    // Local history is one string with entries joined by "&&". An empty or missing
                    // value hides the cloud, and strings stays as the empty list made just above.
                    String searchHistory = TUIChatService.sp.getString(TUIChatService.SEARCH_REPLY_HISTORY, "");
                    if (TextUtils.isEmpty(searchHistory)) {
                        mHistoryLayout.setVisibility(View.GONE);
                    } else {
                        String[] sourceStrArray = searchHistory.split("&&");
                        // Java's split drops trailing empty pieces, so a value made only of
                        // separators such as "&&&&" gives an empty array and takes the hide
                        // branch.
                        if (sourceStrArray != null && sourceStrArray.length > 0) {
                            int count = 0;
                            mHistoryLayout.setVisibility(View.VISIBLE);
                            // Walks from the end, so entries stored later come first, and count
                            // keeps at most 10. For example, "a&&b&&c" gives [c, b, a]; with 12
                            // stored entries only the last 10 are kept, newest first.
                            for (int i = sourceStrArray.length - 1; i > -1; i--) {
                                count++;
                                if (count < 11) {
                                    strings.add(sourceStrArray[i]);
                                }
                            }
                        } else {
                            mHistoryLayout.setVisibility(View.GONE);
                        }
                    }

                    // Rebuilt here even when the cloud was hidden, so the adapter always matches
                    // the freshly built strings list.
                    mHistoryLayout.setAdapter(new TagAdapter<String>(strings) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            tv = (TextView) mInflater.inflate(R.layout.tv, mHistoryLayout, false);
                            tv.setText(s);
                            return tv;
                        }
                    });
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.addActivity(this);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_kjhf_search_new;
    }

    /**
     * Looks up and wires every view field. initData reads all of these, so this has to have run
     * before it. The clear action is bound to both the text view and the icon.
     */
    @Override
    protected void initView() {
        mProgressBar = findViewById(R.id.progress_bar);
        mEmptyLayout = findViewById(R.id.rl_empty_layout);
        mScrollView = findViewById(R.id.scroll_layout);
        mMoreDiseaseTextView = findViewById(R.id.tv_disease_more);
        mMoreLabelTextView = findViewById(R.id.tv_more_tag);
        mMoreTitleTextView = findViewById(R.id.tv_more_title);
        mMoreTitleView = findViewById(R.id.view_more_title);
        mMoreTemplateTextView = findViewById(R.id.tv_more_template);
        mMoreDiseaseTextView.setOnClickListener(this);
        mMoreLabelTextView.setOnClickListener(this);
        mMoreTitleTextView.setOnClickListener(this);
        mMoreTemplateTextView.setOnClickListener(this);
        mTitleLayout = findViewById(R.id.ll_title);
        mTemplateLayout = findViewById(R.id.ll_template);
        mLabelLayout = findViewById(R.id.ll_label);
        mDiseaseLayout = findViewById(R.id.ll_disease);
        mBackLayout = findViewById(R.id.image_back);
        mClearImageView = findViewById(R.id.icon_cancel);
        mClearLayout = findViewById(R.id.tv_cancel);
        mBackLayout.setOnClickListener(this);
        mClearLayout.setOnClickListener(this);
        mClearImageView.setOnClickListener(this);

        mTemplateRecyclerView = findViewById(R.id.recycler_template);
        mDiseaseRecyclerView = findViewById(R.id.recycler_disease);
        mLabelRecyclerView = findViewById(R.id.recycler_tag);
        mTitleRecyclerView = findViewById(R.id.recycler_title);
        mSearchTemplateEditText = findViewById(R.id.et_search_reply_template);
        // The history tag cloud, filled by handler messages and by the server history reply in
        // mHandler.
        mHistoryLayout = findViewById(R.id.history_layout);

    }

    /**
     * Starts in history mode: results, empty view and spinner are hidden. It then starts the
     * server history load and wires the box, the tag cloud and the four adapters.
     */
    @Override
    protected void initData() {
        mEmptyLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
        // Has to be set before the layout managers below are built from it.
        context = this;
        mInflater = LayoutInflater.from(SearchReplyNewActivity.this);
        // Asynchronous. Its reply arrives later through mHandler and replaces strings, overriding
        // the list assigned a few lines below.
        getSearchHistoryData();
        mHistoryLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Putting the text in the box fires the TextWatcher, which runs the search, so
                // tapping a tag searches right away.
                mSearchTemplateEditText.setText(strings.get(position));
                return true;
            }
        });
        mHistoryLayout.setVisibility(View.VISIBLE);
        mScrollView.setVisibility(View.GONE);
        // Seeds strings from TUIChatService before the server reply arrives. No adapter is built
        // from it here; only a later handler message or the server reply turns it into tags.
        strings = TUIChatService.getHistoryReplyList();
        mSearchTemplateEditText.requestFocus();
        mSearchTemplateEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action searches, with trimmed text. Blank input shows a toast
                // instead. Returning false leaves the action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = mSearchTemplateEditText.getText().toString().trim();
                    if (!TextUtils.isEmpty(content)) {
                        doSearchReply(content);
                    } else {
                        Toast.makeText(SearchReplyNewActivity.this, "查询内容不能为空", Toast.LENGTH_SHORT).show();
                    }
                }
                return false;
            }
        });

        mSearchTemplateEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text switches back to history without clearing the adapters. Any non-empty
                // change, including each keystroke and a tag tap, starts a full search with the
                // untrimmed text and posts that text to the server history.
                if (s.length() == 0) {
                    mHistoryLayout.setVisibility(View.VISIBLE);
                    mScrollView.setVisibility(View.GONE);
                } else {
                    doSearchReply(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // All four adapters start with null data and get filled only by mHandler's success case.
        mSearchReplyTitleAdapter = new SearchReplyAdapter(null);
        mSearchReplyLabelAdapter = new SearchReplyAdapter(null);
        mSearchReplyDiseaseAdapter = new SearchReplyAdapter(null);
        mSearchReplyTemplateAdapter = new SearchReplyTemplateAdapter(SearchReplyNewActivity.this, null);
        // Each RecyclerView gets its adapter and a vertical LinearLayoutManager, so every section
        // is a plain vertical list.
        mTemplateRecyclerView.setAdapter(mSearchReplyTemplateAdapter);
        mLabelRecyclerView.setAdapter(mSearchReplyLabelAdapter);
        mTitleRecyclerView.setAdapter(mSearchReplyTitleAdapter);
        mDiseaseRecyclerView.setAdapter(mSearchReplyDiseaseAdapter);
        mLabelRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mTitleRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mDiseaseRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mTemplateRecyclerView.setLayoutManager(new LinearLayoutManager(context));

        // A template row opens ReplyDetailActivity with that template's _id taken straight from
        // the bean.
        mSearchReplyTemplateAdapter.setOnItemClickListener(new SearchReplyTemplateAdapter.ItemClickListener() {
            @Override
            public void onItemClick(SearchReplyResultBean.DataBean.TemplateListBean templateListBean) {
                // 跳转详情
                Intent intent = new Intent(SearchReplyNewActivity.this, ReplyDetailActivity.class);
                intent.putExtra("_id", templateListBean._id);
                startActivity(intent);
            }
        });

        // Disease and label rows open SearchResultActivity with the tapped text as keyword, plus
        // the matching type.
        mSearchReplyDiseaseAdapter.setOnItemClickListener(new SearchReplyAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String s) {
                // 跳转
                Intent intent = new Intent(SearchReplyNewActivity.this, SearchResultActivity.class);
                intent.putExtra("keyword", s);
                intent.putExtra("type", TYPE_DISEASE);
                startActivity(intent);
            }
        });

        mSearchReplyLabelAdapter.setOnItemClickListener(new SearchReplyAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String s) {
                Intent intent = new Intent(SearchReplyNewActivity.this, SearchResultActivity.class);
                intent.putExtra("keyword", s);
                intent.putExtra("type", TYPE_LABEL);
                startActivity(intent);
            }
        });

        mSearchReplyTitleAdapter.setOnItemClickListener(new SearchReplyAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String s) {
                // Finds the title's position in the adapter and reads the id at that same position
                // in mTitleIDList, so both lists must stay in the same order. If two titles are
                // equal, indexOf returns the first one, and that entry's id is used.
                int index = mSearchReplyTitleAdapter.getDataList().indexOf(s);
                String _id = mTitleIDList.get(index);

                // 跳转详情
                Intent intent = new Intent(SearchReplyNewActivity.this, ReplyDetailActivity.class);
                intent.putExtra("_id", _id);
                startActivity(intent);

            }
        });
    }

    /**
     * Set to this activity in initData; used only to build the layout managers.
     */
    private Context context;

    /**
     * 获取搜索历史
     */
    private void getSearchHistoryData() {
        // The base URL is the test or product server depending on APPConst.isDebug. The other two
        // requests pick their server the same way.
        String url = "";
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_SEARCH_HISTORY;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_SEARCH_HISTORY;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        // The sign is computed from the base URL and method before the query string is added, so
        // the paging parameters are not part of what signHeader receives.
        String sign = SignUtil.signHeader(url, "get");
        // Asks for page 1 with up to 20 entries. search_type=1 matches the value
        // addSearchHistoryData posts.
        url = url + "?pageSize=20&pageCur=1&search_type=1";
        String token = SignUtil.getToken();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();

        // Callbacks run on an OkHttp worker thread, so the result is passed to mHandler instead of
        // touching views here. A network failure is only logged and leaves the cloud as it was.
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("lzh", "查询search History失败==" + e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseData = response.body().string();
                        Log.e("lzh", "查询快捷回复搜索历史记录列表成功==" + responseData);
                        SearchHistoryBean bean = null;
                        try {
                            bean = new Gson().fromJson(responseData, SearchHistoryBean.class);
                        } catch (Exception e) {
                            bean = null;
                        }
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        // Only code 200 counts as success. Other codes only log the server's `msg`
                        // text.
                        if (bean != null && bean.code == 200) {
                            // Passes the raw JSON on; mHandler parses it again on the main thread.
                            bundle.putString("responseData", responseData);
                            msg.what = CODE_SEARCH_HISTORY_SUCCESS;
                        } else {
                            Log.e("lzh", "查询search History失败==" + (bean != null ? bean.msg : responseData));
                            return;
                        }
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * 添加搜索历史
     */
    private void addSearchHistoryData(String content) {
        String url = "";
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_SEARCH_HISTORY;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_SEARCH_HISTORY;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        // Uses the same endpoint as the history read, signed for POST.
        String sign = SignUtil.signHeader(url, "post");

        JSONObject object = null;
        try {
            object = new JSONObject();
            // Builds the body {"content": keyword, "search_type": 1}.
            object.put("content", content).put("search_type", 1);
        } catch (Exception e) {

        }

        String json = object.toString();
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, json);
        String token = SignUtil.getToken();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .post(body)
                .build();

        // Nothing is posted to a handler here: the reply is only logged, and the shown history is
        // not refreshed from it.
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("lzh", "add search History失败==" + e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseData = response.body().string();
                        Log.e("lzh", "add search History成功==" + responseData);
                    }
                });
    }

    /**
     * 搜索
     */
    private void doSearchReply(String keyword) {
        // Bumping mSearchSeq first makes every earlier reply stale. For example, if search 3 is in
        // flight and the user types again, the counter becomes 4, the new request captures 4, and
        // mHandler drops the reply tagged 3.
        mSearchSeq++;
        // Records every keyword searched, including each partial one typed along the way.
        addSearchHistoryData(keyword);
        // Posts message 1, so the tag cloud is rebuilt from the current strings after this call
        // returns. The cloud is not hidden until the reply arrives.
        handler.sendEmptyMessageDelayed(1, 0);
        hideSoftInput();
        // All four lists are emptied before the request, so the getDataSize() == 0 checks in
        // mHandler normally pick setNewData.
        mSearchReplyTemplateAdapter.getDataList().clear();
        mSearchReplyTemplateAdapter.notifyDataSetChanged();

        mSearchReplyTitleAdapter.getDataList().clear();
        mSearchReplyTitleAdapter.notifyDataSetChanged();

        mSearchReplyDiseaseAdapter.getDataList().clear();
        mSearchReplyDiseaseAdapter.notifyDataSetChanged();

        mSearchReplyLabelAdapter.getDataList().clear();
        mSearchReplyLabelAdapter.notifyDataSetChanged();
        // The spinner stays up until mHandler handles the success or failure reply for the current
        // sequence.
        mProgressBar.setVisibility(View.VISIBLE);
        // Dropping focus together with hideSoftInput keeps the keyboard from returning while
        // results load.
        mSearchTemplateEditText.clearFocus();
        getSearchList(keyword);
    }

    /**
     * Message codes for mHandler. 100 and 101 carry the search sequence in arg1; 102 carries none
     * and is never filtered.
     */
    private final int CODE_SEARCH_SUCCESS = 100;
    private final int CODE_SEARCH_HISTORY_SUCCESS = 102;
    private final int CODE_SEARCH_FAIL = 101;
    /**
     * Only read and written on the main thread, in doSearchReply and mHandler. Each request keeps
     * its own copy to compare against later.
     */
    private int mSearchSeq;
    /**
     * Receives every network result from the worker threads and is the only place the result
     * sections and the server history are applied to views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_SEARCH_SUCCESS:
                    // 成功
                    if (msg.arg1 != mSearchSeq) {
                        break;
                    }
                    // Only the reply to the latest search gets this far. The spinner is hidden
                    // before parsing, so an unparseable body still clears it.
                    mProgressBar.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    String responseData = msg.getData().getString("responseData");
                    SearchReplyResultBean bean = null;
                    try {
                        // Parsed a second time from the bundle string; the callback's parse only
                        // checked code 200.
                        bean = gson.fromJson(responseData, SearchReplyResultBean.class);
                    } catch (Exception e) {
                        bean = null;
                    }

                    // A bean that failed to parse shows the empty layout and a toast and leaves
                    // the history view as it was.
                    if (bean != null) {
                        mHistoryLayout.setVisibility(View.GONE);
                        mScrollView.setVisibility(View.VISIBLE);
                        mEmptyLayout.setVisibility(View.GONE);
                        // 设置模板列表
                        int templateSize = bean.data.templateList.size();
                        // The request asks for pageSize=5, so exactly 5 entries means there may be
                        // more, and the "more" link is shown. For example, 3 templates hide it and
                        // 5 show it. An empty list hides the whole section.
                        if (templateSize == 0) {
                            mSearchReplyTemplateAdapter.getDataList().clear();
                            mSearchReplyTemplateAdapter.notifyDataSetChanged();
                            mTemplateLayout.setVisibility(View.GONE);
                        } else {
                            mTemplateLayout.setVisibility(View.VISIBLE);
                            if (templateSize == 5) {
                                mMoreTemplateTextView.setVisibility(View.VISIBLE);
                            } else {
                                mMoreTemplateTextView.setVisibility(View.GONE);
                            }
                            // After doSearchReply has cleared the adapter, this replaces its data.
                            // The append branch runs only if the adapter still held rows.
                            if (mSearchReplyTemplateAdapter.getDataSize() == 0) {
                                mSearchReplyTemplateAdapter.setNewData(bean.data.templateList);
                            } else {
                                mSearchReplyTemplateAdapter.addDataList(bean.data.templateList);
                            }
                        }

                        // 设置疾病列表
                        int diseaseSize = bean.data.diseaseList.size();
                        if (diseaseSize == 0) {
                            mSearchReplyDiseaseAdapter.getDataList().clear();
                            mSearchReplyDiseaseAdapter.notifyDataSetChanged();
                            mDiseaseLayout.setVisibility(View.GONE);
                        } else {
                            if (diseaseSize == 5) {
                                mMoreDiseaseTextView.setVisibility(View.VISIBLE);
                            } else {
                                mMoreDiseaseTextView.setVisibility(View.GONE);
                            }
                            mDiseaseLayout.setVisibility(View.VISIBLE);
                            // Copies the disease names into a new list before handing it to the
                            // adapter.
                            List<String> diseaseStringList = new ArrayList<>();

                            for (int i = 0; i < diseaseSize; i++) {
                                diseaseStringList.add(bean.data.diseaseList.get(i));
                            }
                            if (mSearchReplyDiseaseAdapter.getDataSize() == 0) {
                                mSearchReplyDiseaseAdapter.setNewData(diseaseStringList);
                            } else {
                                mSearchReplyDiseaseAdapter.addDataList(diseaseStringList);
                            }
                        }

                        // 设置标签列表
                        int labelSize = bean.data.labelList.size();
                        if (labelSize == 0) {
                            mSearchReplyLabelAdapter.getDataList().clear();
                            mSearchReplyLabelAdapter.notifyDataSetChanged();
                            mLabelLayout.setVisibility(View.GONE);
                        } else {
                            mLabelLayout.setVisibility(View.VISIBLE);
                            if (labelSize == 5) {
                                mMoreLabelTextView.setVisibility(View.VISIBLE);
                            } else {
                                mMoreLabelTextView.setVisibility(View.GONE);
                            }
                            // Same steps as diseases: copy into a new list, then replace or append
                            // depending on whether the adapter is empty.
                            List<String> labelStringList = new ArrayList<>();
                            for (int i = 0; i < labelSize; i++) {
                                labelStringList.add(bean.data.labelList.get(i));
                            }
                            if (mSearchReplyLabelAdapter.getDataSize() == 0) {
                                mSearchReplyLabelAdapter.setNewData(labelStringList);
                            } else {
                                mSearchReplyLabelAdapter.addDataList(labelStringList);
                            }
                        }
                        // 设置标题列表
                        int titleSize = bean.data.titleList.size();
                        if (titleSize == 0) {
                            mSearchReplyTitleAdapter.getDataList().clear();
                            mSearchReplyTitleAdapter.notifyDataSetChanged();
                            mTitleLayout.setVisibility(View.GONE);
                        } else {
                            mTitleLayout.setVisibility(View.VISIBLE);
                            List<String> titleStringList = new ArrayList<>();
                            // Rebuilt for each response in the same order as titleStringList,
                            // keeping the index pairing the title click depends on.
                            mTitleIDList = new ArrayList<>();
                            for (int i = 0; i < titleSize; i++) {
                                titleStringList.add(bean.data.titleList.get(i).title);
                                mTitleIDList.add(bean.data.titleList.get(i)._id);
                            }
                            if (mSearchReplyTitleAdapter.getDataSize() == 0) {
                                mSearchReplyTitleAdapter.setNewData(titleStringList);
                            } else {
                                mSearchReplyTitleAdapter.addDataList(titleStringList);
                            }

                            // Both the link and its separator view follow the same five-entry rule
                            // as the other sections.
                            if (titleSize == 5) {
                                mMoreTitleTextView.setVisibility(View.VISIBLE);
                                mMoreTitleView.setVisibility(View.VISIBLE);
                            } else {
                                mMoreTitleView.setVisibility(View.GONE);
                                mMoreTitleTextView.setVisibility(View.GONE);
                            }
                        }

                        // When all four counts are zero, every section has already been hidden, so
                        // the empty layout and a toast take their place.
                        if (diseaseSize == 0
                                && labelSize == 0
                                && templateSize == 0
                                && titleSize == 0) {
                            mEmptyLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(SearchReplyNewActivity.this, "未搜索到内容", Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // The empty layout is shown over whatever the scroll view last held, since
                        // the sections are not reset on this path.
                        mEmptyLayout.setVisibility(View.VISIBLE);
                        Toast.makeText(SearchReplyNewActivity.this, "未搜索到数据", Toast.LENGTH_SHORT).show();
                    }

                    break;
                case CODE_SEARCH_FAIL:
                    // 失败
                    if (msg.arg1 != mSearchSeq) {
                        break;
                    }
                    // Handles a failure of the current search. errorData is the IOException text,
                    // the server's msg, or an empty string when the body did not parse, and it is
                    // added to the end of the toast.
                    String errorData = msg.getData().getString("errorData");
                    mProgressBar.setVisibility(View.GONE);
                    mEmptyLayout.setVisibility(View.VISIBLE);
                    Toast.makeText(SearchReplyNewActivity.this, "未搜索到数据" + errorData, Toast.LENGTH_SHORT).show();
                    break;
                case CODE_SEARCH_HISTORY_SUCCESS:
                    // The outer try turns any failure while building history, such as missing
                    // fields in the reply, into a hidden cloud instead of a crash.
                    try {
                        Gson gson2 = new Gson();
                        String responseData2 = msg.getData().getString("responseData");
                        SearchHistoryBean bean2 = null;
                        try {
                            bean2 = gson2.fromJson(responseData2, SearchHistoryBean.class);
                        } catch (Exception e) {
                            bean2 = null;
                        }

                        if (bean2 != null) {
                            // A positive total shows the entries from result; a total of zero
                            // hides the cloud.
                            if (bean2.data.total > 0) {
                                // Replaces strings with the server entries in server order, so the
                                // tag click reads the same list the new adapter shows.
                                strings = new ArrayList<>();
                                int size = bean2.data.result.size();
                                for (int i = 0; i < size; i++) {
                                    strings.add(bean2.data.result.get(i).content);
                                }
                                mHistoryLayout.setVisibility(View.VISIBLE);
                                mHistoryLayout.setAdapter(new TagAdapter<String>(strings) {
                                    @Override
                                    public View getView(FlowLayout parent, int position, String s) {
                                        tv = (TextView) mInflater.inflate(R.layout.tv, mHistoryLayout, false);
                                        tv.setText(s);
                                        return tv;
                                    }
                                });
                            } else {
                                mHistoryLayout.setVisibility(View.GONE);
                            }
                        } else {
                            mHistoryLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        Log.e("lzh", "Exception()===" + e.toString());
                        mHistoryLayout.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * 搜索列表接口
     */
    private void getSearchList(String keyword) {
        String url = "";
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_QUICK_REPLY_SEARCH_BY_TYPE;
        } else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_QUICK_REPLY_SEARCH_BY_TYPE;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url, "get");
        // Captures the sequence now. Both callbacks tag their message with it, so mHandler can
        // drop replies from older searches.
        final int seq = mSearchSeq;
        // The keyword is percent-encoded, so "a b" becomes "a%20b". pageSize=5 asks for five
        // entries per list, which is what the size == 5 checks in mHandler compare against.
        url = url + "?pageSize=5&search_title=" + Uri.encode(keyword) + "&org_code=" + APPConst.ORG_CODE + "&clinic_code=" + TUIChatService.getClinicCode();
        Log.e("lzh", "所有查找url=URL_QUICK_REPLY_SEARCH_BY_TYPE=" + url);
        String token = SignUtil.getToken();
        Request request = new Request.Builder()
                .url(url)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();

        // Both callbacks always post exactly one message, so the spinner is cleared for the
        // current search either way.
        okHttpClient.newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e("lzh", "查询模板失败==" + e.toString());
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("errorData", e.toString());
                        msg.arg1 = seq;
                        msg.what = CODE_SEARCH_FAIL;
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseData = response.body().string();
                        Log.e("lzh", "URL_QUICK_REPLY_SEARCH_BY_TYPE（按类型）成功==" + responseData);
                        SearchReplyResultBean bean = null;
                        try {
                            bean = new Gson().fromJson(responseData, SearchReplyResultBean.class);
                        } catch (Exception e) {
                            bean = null;
                        }
                        Message msg = new Message();
                        msg.arg1 = seq;
                        Bundle bundle = new Bundle();
                        // A non-200 code or an unparseable body takes the failure path, carrying
                        // the server msg, or an empty string when parsing failed.
                        if (bean != null && bean.code == 200) {
                            bundle.putString("responseData", responseData);
                            msg.what = CODE_SEARCH_SUCCESS;
                        } else {
                            bundle.putString("errorData", bean != null ? bean.msg : "");
                            msg.what = CODE_SEARCH_FAIL;
                        }
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Clear hides the keyboard, empties the box, hides results and the empty view, shows the
        // cloud and reloads history from the server.
        if (v.getId() == R.id.tv_cancel || v.getId() == R.id.icon_cancel) {
            hideSoftInput();
            mSearchTemplateEditText.setText("");
            mScrollView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            mHistoryLayout.setVisibility(View.VISIBLE);
            getSearchHistoryData();
        } else if (v.getId() == R.id.image_back) {
            finish();
        } else if (v.getId() == R.id.tv_disease_more) {
            // 跳转更多
            startSearchMoreActivity(TYPE_DISEASE);
        } else if (v.getId() == R.id.tv_more_tag) {
            startSearchMoreActivity(TYPE_LABEL);
            // 跳转
        } else if (v.getId() == R.id.tv_more_title) {
            // 跳转
            startSearchMoreActivity(TYPE_TITLE);
        } else if (v.getId() == R.id.tv_more_template) {
            //跳转
            startSearchMoreActivity(TYPE_TEMPLATE);
        }
        try {
            // Every click, including the back tap, is also passed to ASMProbeHelp's
            // trackViewOnClick. Any Throwable from it is swallowed, so click handling still
            // finishes.
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {
        }
    }

    /**
     * 跳转更多（不同的类型）
     */
    private void startSearchMoreActivity(String type) {
        Intent intent = new Intent(SearchReplyNewActivity.this, SearchMoreReplyActivity.class);
        // Reads the box's current trimmed text, not a saved copy of the last searched keyword.
        intent.putExtra("keyword", mSearchTemplateEditText.getText().toString().trim());
        intent.putExtra("type", type);
        startActivity(intent);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored SEARCH_KEYWORD preference. commit writes the value synchronously
        // instead of in the background.
        TUIChatService.sp.edit().putString(TUIChatService.SEARCH_KEYWORD, "").commit();
    }
}
