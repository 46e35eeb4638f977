/*
 * Runs a screen for picking a diagnosis. The user types a query or taps a history tag, a fixed tag
 * or a hot search; the query is saved in a local history, and matching diagnoses are fetched from
 * the server page by page into a list. On confirm, the picked diagnosis is added to the shared
 * list in TUIChatService and PrescriptionActivity is opened. Network replies arrive on OkHttp
 * background threads and are passed to mHandler, which parses them and updates views on the main
 * thread, while handler rebuilds the history tags. The static pageCur is shared by
 * doSearchDiagnose, onLoadMoreRequested and the result handler, so it must hold the page being
 * asked for before that page's reply comes back.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.analysys.AnalysysAgent;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.DiagnoseDetailBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.SearchDiagnoseAdapter;
import com.tencent.qcloud.tuikit.tuichat.searchlist.DiagnoseBean;
import com.tencent.qcloud.tuikit.tuichat.searchlist.HotSearchBeanNew;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 搜索诊断
 */
public class SearchDiagnoseActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {
    private EditText mSearchEditText;
    private RecyclerView mDiagnoseRecyclerView;
    /**
     * Static, so every instance of this activity shares it; initData replaces it with a new
     * adapter each time the screen is set up.
     */
    private static SearchDiagnoseAdapter adapter;
    private LinearLayout mDiagnoseDesLayout, mBackLayout;
    private Button mCommitButton;

    /**
     * Page of the current search, starting at 1: doSearchDiagnose resets it, onLoadMoreRequested
     * raises it, and mHandler reads it to decide whether more pages remain.
     */
    private static int pageCur = 1;
    /**
     * Sent as pageSize and used with pageCur to count how many items have been loaded so far.
     */
    private static int pageCount = 20;
    /** The query of the results shown, whose next pages load-more asks for. */
    private String mSearchInfo;

    private TextView mSearchHistoryTextView;
    private LinearLayout mDoSearchLayout;

    private TextView mCancelTextView;

    private TextView mTextView1, mTextView2, mTextView3;
    private TagFlowLayout mHistoryLayout;

    private LayoutInflater mInflater;
    /**
     * History entries in display order, newest first: handler case 2 fills the list, and the tag
     * click listener reads from it by position.
     */
    private List<String> strings = new ArrayList<>();
    private TextView tv;

    private LinearLayout mHotLayout, mHotLayout1, mHotLayout2, mHotLayout3;
    private TextView mHotTextView1, mHotTextView2, mHotTextView3;

    private ImageView mHotImageView1, mHotImageView2, mHotImageView3;

    /**
     * These what codes are for mHandler only; handler uses the plain codes 1 and 2 for its own
     * messages.
     */
    private static final int MSG_LOAD_DIAGNOSE_RESULT_COMPLETE = 1000;
    private static final int MSG_LOAD_HOT_SEARCH_DIAGNOSE_COMPLETE = 1001;
    private static final int MSG_LOAD_HOT_SEARCH_DIAGNOSE_Failed = 1002;


    @Override
    protected int initLayout() {
        return R.layout.activity_fz_record_diagnose2;
    }

    @Override
    protected void initView() {
        // Records a page view with the analytics agent when the views are set up.
        AnalysysAgent.pageView(SearchDiagnoseActivity.this, "搜索诊断");

        mTextView1 = (TextView) findViewById(R.id.tv_1);
        mTextView2 = (TextView) findViewById(R.id.tv_2);
        mTextView3 = (TextView) findViewById(R.id.tv_3);
        mTextView1.setOnClickListener(this);
        mTextView2.setOnClickListener(this);
        mTextView3.setOnClickListener(this);

        mHistoryLayout = (TagFlowLayout) findViewById(R.id.history_layout);

        mSearchHistoryTextView = findViewById(R.id.tv_clear_history);
        mSearchHistoryTextView.setOnClickListener(this);

        mDoSearchLayout = findViewById(R.id.ll_do_search);
        mDoSearchLayout.setOnClickListener(this);

        mDiagnoseRecyclerView = findViewById(R.id.rl_diagnose);
//返回键  搜索诊断页面
        mBackLayout = findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(this);

        mCancelTextView = findViewById(R.id.tv_cancel);
        mCancelTextView.setOnClickListener(this);

        mSearchEditText = findViewById(R.id.et_diagnose);

        mDiagnoseDesLayout = findViewById(R.id.ll_diagnose);
        // The description area starts visible; doSearchDiagnose hides it when the result list is
        // shown, and picking a result shows it again.
        mDiagnoseDesLayout.setVisibility(View.VISIBLE);

        mCommitButton = (Button) findViewById(R.id.btn_commit);
        mCommitButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Must be set before handler case 1 or 2 runs, because both use it to inflate the tag
        // views.
        mInflater = LayoutInflater.from(SearchDiagnoseActivity.this);

        // Posted instead of called inline, so the history loads after initData returns, when
        // mInflater and the tag click listener are already set.
        handler.sendEmptyMessageDelayed(2, 0);
        mHistoryLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Only fills the box with the tapped entry; a search still needs the search key or
                // the search button.
                mSearchEditText.setText(strings.get(position));
                return true;
            }
        });
        mHotLayout = (LinearLayout) findViewById(R.id.ll_hot_layout);
        mHotLayout1 = (LinearLayout) findViewById(R.id.ll_search1);
        mHotLayout2 = (LinearLayout) findViewById(R.id.ll_search2);
        mHotLayout3 = (LinearLayout) findViewById(R.id.ll_search3);
        mHotLayout1.setOnClickListener(this);
        mHotLayout2.setOnClickListener(this);
        mHotLayout3.setOnClickListener(this);
        mHotTextView1 = (TextView) findViewById(R.id.tv_search1);
        mHotTextView2 = (TextView) findViewById(R.id.tv_search2);
        mHotTextView3 = (TextView) findViewById(R.id.tv_search3);

        mHotImageView1 = (ImageView) findViewById(R.id.image_hot1);
        mHotImageView2 = (ImageView) findViewById(R.id.image_hot2);
        mHotImageView3 = (ImageView) findViewById(R.id.image_hot3);

        // Asks for three hot diagnosis searches; the reply fills the shortcut slots through
        // mHandler.
        getHotSearchList("diagnosis", 3);

        // Starts with no data; the first page of each search is bound with setNewData in mHandler.
        adapter = new SearchDiagnoseAdapter(null);
        adapter.setLoadMoreView(new CommonLoadMoreView());
        adapter.setOnLoadMoreListener(this);
        mDiagnoseRecyclerView.setAdapter(adapter);
        mDiagnoseRecyclerView.setLayoutManager(new LinearLayoutManager(SearchDiagnoseActivity.this));
        adapter.setOnItemClickListener(new SearchDiagnoseAdapter.ItemClickListener() {
            @Override
            public void onItemClick(DiagnoseBean.DataBean.ResultBean bean) {
                // Keeps the picked result for the confirm button, which reads its name, id and
                // code.
                mDiagnoseBean = bean;
                mSearchEditText.setText(bean.name);
                hideSoftInput();
                mDiagnoseDesLayout.setVisibility(View.VISIBLE);
                mDiagnoseRecyclerView.setVisibility(View.GONE);
                mSearchEditText.clearFocus();
            }
        });
        mSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
            }
        });

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false lets the
                // editor keep its default handling of the action.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    //埋点
                    Map<String, Object> map = new HashMap<>();
                    map.put("$title", "录诊断");
                    map.put("$url", "com.tencent.qcloud.tuikit.tuichat.reconsult.SearchDiagnoseActivity");
                    map.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.SearchDiagnoseActivity");
                    map.put("module", "搜索");
                    map.put("$element_name", "搜索");
                    if (TUIChatService.getOrderDetailBean() != null) {
                        map.put("$element_id", TUIChatService.getOrderDetailBean().data.consultation_no);
                    }
                    map.put("$element_content", "搜索词");
                    map.put("rank", 1);
                    AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", map);
                    doSearchDiagnose();
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_back) {
            finish();
        } else if (view.getId() == R.id.tv_clear_history) {
            // Empties the stored history and hides the tags; strings keeps its old entries until
            // handler case 2 loads them again.
            TUIChatService.sp.edit().putString(TUIChatService.SEARCH_DIAGNOSE_HISTORY, "").commit();
            mHistoryLayout.setVisibility(View.GONE);
        } else if (view.getId() == R.id.tv_1) {
            mSearchEditText.setText(mTextView1.getText().toString());
            doSearchDiagnose();
        } else if (view.getId() == R.id.tv_2) {
            mSearchEditText.setText(mTextView2.getText().toString());
            doSearchDiagnose();
        } else if (view.getId() == R.id.tv_3) {
            mSearchEditText.setText(mTextView3.getText().toString());
            doSearchDiagnose();
        } else if (view.getId() == R.id.ll_search1) {
            // Hot slots work like the fixed tags, but their text comes from the hot-search reply.
            mSearchEditText.setText(mHotTextView1.getText().toString());
            doSearchDiagnose();
        } else if (view.getId() == R.id.ll_search2) {
            mSearchEditText.setText(mHotTextView2.getText().toString());
            doSearchDiagnose();
        } else if (view.getId() == R.id.ll_search3) {
            mSearchEditText.setText(mHotTextView3.getText().toString());
            doSearchDiagnose();
        } else if (view.getId() == R.id.ll_do_search) {
            doSearchDiagnose();
        } else if (view.getId() == R.id.tv_cancel) {
            // Clears the box and hides the keyboard without changing the result list or the picked
            // diagnosis.
            mSearchEditText.setText("");
            hideSoftInput();
            mSearchEditText.clearFocus();
        } else if (view.getId() == R.id.btn_commit) {
            //埋点
            Map<String, Object> map = new HashMap<>();
            map.put("$title", "录诊断");
            map.put("$url", "com.tencent.qcloud.tuikit.tuichat.reconsult.SearchDiagnoseActivity");
            map.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.SearchDiagnoseActivity");
            map.put("module", "按钮");
            map.put("$element_name", "确认");
            if (TUIChatService.getOrderDetailBean() != null) {
                map.put("$element_id", TUIChatService.getOrderDetailBean().data.consultation_no);
            }
            map.put("$element_content", "确认");
            map.put("rank", 2);
            AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", map);

            // Confirm needs text in the box and a picked result whose name is not empty; in every
            // other case it only shows a toast and stays on the screen.
            if (!TextUtils.isEmpty(mSearchEditText.getText().toString())) {
                if (mDiagnoseBean != null) {
                    if (TextUtils.isEmpty(mDiagnoseBean.name)) {
                        Toast.makeText(SearchDiagnoseActivity.this, "该诊断不存在，请搜索后从诊断搜索列表中选择", Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(SearchDiagnoseActivity.this, PrescriptionActivity.class);
                        List<DiagnoseDetailBean> list = TUIChatService.getSearchDiagnoseList();
                        if (list == null) {
                            list = new ArrayList<>();
                        }
                        DiagnoseDetailBean bean = new DiagnoseDetailBean();
                        bean.mDiagnoseName = mDiagnoseBean.name;
                        // The first diagnosis in the shared list gets type 1 and each later one
                        // gets type 2: with an empty list the new bean is "1", and with one entry
                        // already present it is "2".
                        if (list.size() == 0) {
                            bean.diagnosis_type = "1";
                        } else {
                            bean.diagnosis_type = "2";
                        }
                        bean.diagnosis_id = mDiagnoseBean._id;
                        bean.diagnosis_code = mDiagnoseBean.code;
                        // Appends to the list held by TUIChatService and stores it back, so it can
                        // still be read after this screen finishes.
                        list.add(bean);
                        TUIChatService.setSearchDiagnoseList(list);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    Toast.makeText(SearchDiagnoseActivity.this, "请搜索诊断", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(SearchDiagnoseActivity.this, "请搜索诊断", Toast.LENGTH_SHORT).show();
            }
        }
        // Runs after every branch, including after finish(); any error thrown by the click tracker
        // is swallowed.
        try {
                    com.analysys.allgro.plugin.ASMProbeHelp.getInstance().trackViewOnClick(view,false);
                } catch (Throwable th) {
                }
    }

    /**
     * Created while the activity is being built on the main thread, so its messages run there and
     * may touch views.
     */
    public android.os.Handler handler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Case 1 binds the tag layout again to the entries already in strings; it does
                    // not read the stored history again.
                    mHistoryLayout.setAdapter(new TagAdapter<String>(strings) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            tv = (TextView) mInflater.inflate(R.layout.tv,
                                    mHistoryLayout, false);
                            tv.setText(s);
                            return tv;
                        }
                    });
                    break;
                case 2:
                    // Case 2 reads the stored history, a string where every entry is followed by
                    // &&, and rebuilds strings from it.
                    strings = new ArrayList<>();
                    String rec = TUIChatService.sp.getString(TUIChatService.SEARCH_DIAGNOSE_HISTORY, "");
                    if (!TextUtils.isEmpty(rec)) {
                        // split drops the trailing empty piece, so "a&&b&&" gives [a, b].
                        String[] recs = rec.split("&&");
                        if (recs != null && recs.length > 0) {
                            mHistoryLayout.setVisibility(View.VISIBLE);
                            // newest first, at most 10 entries
                            int n = 0;
                            // Walks from the last stored entry back to the first. With 12 entries,
                            // i runs from 11 down to 0, but only i = 11 to 2 are added, because n
                            // passes 10 after that.
                            for (int i = recs.length - 1; i > -1; i--) {
                                n++;
                                if (n < 11) {
                                    strings.add(recs[i]);
                                }
                            }
                        } else {
                            mHistoryLayout.setVisibility(View.GONE);
                        }
                    } else {
                        mHistoryLayout.setVisibility(View.GONE);
                    }
                    // Same binding as case 1, applied to the list just rebuilt.
                    mHistoryLayout.setAdapter(new TagAdapter<String>(strings) {
                        @Override
                        public View getView(FlowLayout parent, int position, String s) {
                            tv = (TextView) mInflater.inflate(R.layout.tv,
                                    mHistoryLayout, false);
                            tv.setText(s);
                            return tv;
                        }
                    });
                    break;
            }
            // The base handleMessage does nothing; it is called after the switch.
            super.handleMessage(msg);
        }
    };


    /**
     * Starts as a new empty bean, so a confirm before any pick goes to the name check rather than
     * the null branch; onItemClick replaces it with the picked result.
     */
    private DiagnoseBean.DataBean.ResultBean mDiagnoseBean = new DiagnoseBean.DataBean.ResultBean();

    private void doSearchDiagnose() {
        // Hides the keyboard and drops focus first, so the keyboard does not cover the results.
        hideSoftInput();
        mSearchEditText.clearFocus();
        String info = mSearchEditText.getText().toString().trim();
        // Blank or whitespace-only input hides both the description and the result list and sends
        // no request.
        if (TextUtils.isEmpty(info)) {
            mDiagnoseDesLayout.setVisibility(View.GONE);
            mDiagnoseRecyclerView.setVisibility(View.GONE);
        } else {
            //添加历史记录
            String rec = TUIChatService.sp.getString(TUIChatService.SEARCH_DIAGNOSE_HISTORY, "");
            if (!TextUtils.isEmpty(rec)) {
                String[] recs = rec.split("&&");
                boolean isHis = false;
                // Compares the query exactly with every stored entry; a repeated query is not
                // added again, so it keeps its old place in the history.
                for (int i = 0; i < recs.length; i++) {
                    if (info.equals(recs[i])) {
                        isHis = true;
                    }
                }

                if (!isHis) {
                    // New entries are added at the end with the && separator, so the newest entry
                    // is stored last and shown first.
                    rec += info + "&&";
                    TUIChatService.sp.edit().putString(TUIChatService.SEARCH_DIAGNOSE_HISTORY, rec).commit();
                }
            } else {
                String newRec = info + "&&";
                TUIChatService.sp.edit().putString(TUIChatService.SEARCH_DIAGNOSE_HISTORY, newRec).commit();
            }
            // Binds the tags again on the main thread after this method returns.
            handler.sendEmptyMessageDelayed(1, 0);
            mDiagnoseRecyclerView.setVisibility(View.VISIBLE);
            mDiagnoseDesLayout.setVisibility(View.GONE);
            // Attaches the load-more view and listener again, because a previous search that fit
            // on one page removed the listener.
            adapter.setLoadMoreView(new CommonLoadMoreView());
            adapter.setOnLoadMoreListener(this);
            // Empties the list so the handler's getDataSize check treats the coming reply as the
            // first page and calls setNewData.
            adapter.getDataList().clear();
            adapter.notifyDataSetChanged();
            mDiagnoseRecyclerView.setAdapter(adapter);
            // Resets the shared page before the request so the reply is counted from page 1;
            // mSearchInfo keeps the query for later pages.
            pageCur = 1;
            mSearchInfo = info;
            getDiagnoseList(info.toString(), pageCur);
        }
    }

    /**
     * The pageCur parameter hides the static field of the same name; only the parameter goes into
     * the URL, while the handler later reads the field.
     */
    public void getDiagnoseList(String name, int pageCur) {
        String GET_DIAGNOSE_LIST_URL;

        // The debug flag picks the test server; otherwise the request goes to the production
        // server.
        if (APPConst.isDebug) {
            GET_DIAGNOSE_LIST_URL = APPConst.URL_TEST_SEVER + APPConst.URL_GET_DIAGNOSE_LIST;
        } else {
            GET_DIAGNOSE_LIST_URL = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_DIAGNOSE_LIST;
        }

        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        // The sign is computed over the base URL without the query string; the token goes in a
        // header of its own.
        String sign = SignUtil.signHeader(GET_DIAGNOSE_LIST_URL, "get");
        String token = SignUtil.getToken();
        String encodedName = name;
        try {
            // Encodes the name so spaces and non-ASCII text survive in the query; if UTF-8 were
            // unsupported, the raw name would be sent instead.
            encodedName = URLEncoder.encode(name, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        // For the name "a b" on page 2 this builds "?pageSize=20&pageCur=2&code=&name=a+b", with
        // code always left empty.
        String url = GET_DIAGNOSE_LIST_URL + "?pageSize=" + pageCount + "&pageCur=" + pageCur + "&code=&name=" + encodedName;
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        client.newCall(new Request.Builder().url(url).addHeader("sign", sign).addHeader("token", token).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed request is only logged, so the list and the load-more footer
                        // are left as they were.
                        Log.e("devtrace", "getDiagnoseList=onFailure==" + e.toString());
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here on OkHttp's background thread; views cannot be
                        // touched from this thread, so the text is passed to mHandler in a Bundle.
                        String responseData = response.body().string();
                        Log.e("devtrace", "获得诊断列表=success==" + responseData);

                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", responseData);
                        message.setData(bundle);
                        message.what = MSG_LOAD_DIAGNOSE_RESULT_COMPLETE;
                        mHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Runs on the main thread like handler, but does its work in dispatchMessage, after the
     * default dispatch reaches the empty handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_DIAGNOSE_RESULT_COMPLETE:
                    Gson gson = new Gson();
                    String responseData = msg.getData().getString("responseData");
                    DiagnoseBean diagnoseBean = null;
                    try {
                        // A body that is not valid JSON leaves diagnoseBean null; the next block
                        // then throws on its first use of it, and the catch leaves the list
                        // unchanged.
                        diagnoseBean = gson.fromJson(responseData, DiagnoseBean.class);
                    } catch (Exception e) {
                    }
                    try {
                        // An empty page clears the list and shows a toast; setNewData below then
                        // binds the empty result.
                        if (diagnoseBean != null && diagnoseBean.data.result.size() == 0) {
                            adapter.getDataList().clear();
                            adapter.notifyDataSetChanged();
                            Toast.makeText(SearchDiagnoseActivity.this, "未搜索到诊断", Toast.LENGTH_SHORT).show();
                        }

                        // An empty adapter means this reply is the first page of a search, so its
                        // data replaces the list; later pages are appended.
                        if (adapter.getDataSize() == 0) {
                            adapter.setNewData(diagnoseBean.data.result);
                        } else {
                            adapter.addDataList(diagnoseBean.data.result);
                        }

                        int s1 = diagnoseBean.data.result.size();
                        int total = diagnoseBean.data.total;
                        // Items loaded so far are the full pages before this one plus this page's
                        // count. With pageCount 20 and total 45, page 2 with 20 items gives 40 <
                        // 45, so more can load; page 3 with 5 items gives 45, so loading ends.
                        if (((pageCur - 1) * pageCount + s1) < total) {
                            adapter.loadMoreComplete(false);
                        } else {
                            // When the whole result fits on page 1, the listener is removed as
                            // well; doSearchDiagnose sets it again for the next search.
                            if (pageCur < 2) {
                                adapter.setOnLoadMoreListener(null);
                            }
                            adapter.loadMoreEnd(true);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case MSG_LOAD_HOT_SEARCH_DIAGNOSE_COMPLETE:
                    gson = new Gson();
                    String hotSearchDiagnoseListData = msg.getData().getString("responseData");
                    try {
                        HotSearchBeanNew hotSearchBean = gson.fromJson(hotSearchDiagnoseListData, HotSearchBeanNew.class);
                        // The hot section is shown only when data is present and the result list
                        // is not empty; a parse error leaves the section as it was.
                        if (hotSearchBean != null && hotSearchBean.data != null && hotSearchBean.data.result.size() > 0) {
                            mHotLayout.setVisibility(View.VISIBLE);
                            // Only the first three results fill slots and any more are ignored;
                            // each slot's image hides only that slot.
                            for (int i = 0; i < hotSearchBean.data.result.size(); i++) {
                                if (i == 0) {
                                    mHotLayout1.setVisibility(View.VISIBLE);
                                    mHotTextView1.setText(hotSearchBean.data.result.get(i).name);
                                    mHotImageView1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mHotLayout1.setVisibility(View.GONE);
                                            try {
                                                com.analysys.allgro.plugin.ASMProbeHelp.getInstance().trackViewOnClick(v,false);
                                            } catch (Throwable th) {
                                            }
                                        }
                                    });
                                } else if (i == 1) {
                                    mHotLayout2.setVisibility(View.VISIBLE);
                                    mHotTextView2.setText(hotSearchBean.data.result.get(i).name);
                                    mHotImageView2.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mHotLayout2.setVisibility(View.GONE);
                                            try {
                                                com.analysys.allgro.plugin.ASMProbeHelp.getInstance().trackViewOnClick(v,false);
                                            } catch (Throwable th) {
                                            }
                                        }
                                    });
                                } else if (i == 2) {
                                    mHotLayout3.setVisibility(View.VISIBLE);
                                    mHotTextView3.setText(hotSearchBean.data.result.get(i).name);
                                    mHotImageView3.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mHotLayout3.setVisibility(View.GONE);
                                            try {
                                                com.analysys.allgro.plugin.ASMProbeHelp.getInstance().trackViewOnClick(v,false);
                                            } catch (Throwable th) {
                                            }
                                        }
                                    });
                                }
                            }
                        } else {
                            mHotLayout.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                    }
                    break;
                case MSG_LOAD_HOT_SEARCH_DIAGNOSE_Failed:
                    // A failed hot-search request hides the whole section.
                    mHotLayout.setVisibility(View.GONE);
                    break;
            }
        }
    };


    /**
     * type and num go into the query without encoding; initData passes "diagnosis" and 3.
     */
    public void getHotSearchList(String type, int num) {
        String GET_HOT_SEARCH_DIAGNOSE_URL;
        if (APPConst.isDebug) {
            GET_HOT_SEARCH_DIAGNOSE_URL = APPConst.URL_TEST_SEVER + APPConst.URL_GET_HOT_SEARCH;

        } else {
            GET_HOT_SEARCH_DIAGNOSE_URL = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_HOT_SEARCH;
        }

        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        // Signed over the base URL without the query string, the same way as the diagnosis list
        // request.
        String sign = SignUtil.signHeader(GET_HOT_SEARCH_DIAGNOSE_URL, "get");
        String token = SignUtil.getToken();
        String url = GET_HOT_SEARCH_DIAGNOSE_URL + "?type=" + type + "&num=" + num;

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        client.newCall(new Request.Builder().url(url).addHeader("sign", sign).addHeader("token", token).build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Unlike the diagnosis list request, a failure here is sent to mHandler,
                        // which hides the hot section.
                        Message message = new Message();
                        message.what = MSG_LOAD_HOT_SEARCH_DIAGNOSE_Failed;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseData = response.body().string();
                        Log.e("devtrace", "URL_GET_HOT_SEARCH 热搜 列表==" + responseData);

                        Message message = new Message();
                        Bundle bundle = new Bundle();
                        bundle.putString("responseData", responseData);
                        message.setData(bundle);
                        message.what = MSG_LOAD_HOT_SEARCH_DIAGNOSE_COMPLETE;
                        mHandler.sendMessage(message);
                    }
                });
    }

    /**
     * The page is advanced before the request, so the response handler sees the page it is
     * handling. The query is the one of the results shown, whatever the edit box holds now.
     */
    @Override
    public void onLoadMoreRequested() {
        pageCur++;
        Log.e("devtrace", "SearchDiagnoseLoadMore=pageCur=" + pageCur);
        getDiagnoseList(mSearchInfo, pageCur);
    }

}
