/*
 * Searches a remote list of experts by the typed term and shows the results in a paged
 * RecyclerView, with a tag cloud of past search terms kept in shared preferences. A search from
 * the keyboard's search action or from a tapped history tag goes through doSearchExpert, which
 * records the term, resets paging to page 1 and calls getVideoExpertList. The adapter's load-more
 * callback then asks for later pages with the same stored query. getVideoExpertList sends a signed
 * JSON POST through OkHttp, and its background callbacks pass the raw body or the error text to
 * mHandler as a Message. The handler parses each page, appends the rows and decides whether more
 * pages remain; it also loads and redraws the history tags.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyDeleteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZExpertListBean;
import com.tencent.qcloud.tuikit.tuichat.meeting.adapter.HZDoctorListAdapter;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 专家搜索
 */
public class HZSearchExpertActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {

    private LinearLayout mBackLayout, mHistoryDesLayout;
    private EditText mSearchEditText;
    private RecyclerView mRecyclerView;
    private List<String> mMemberList = new ArrayList<>();
    private HZDoctorListAdapter mHZExpertListAdapter;
    /**
     * One-based page index of the current search: reset to 1 by doSearchExpert, raised by
     * onLoadMoreRequested, and read by the handler to tell a first page from a later one.
     */
    private int pageCur;
    /**
     * Rows requested per page, sent as a string; the handler also uses it to count the rows that
     * earlier pages already delivered.
     */
    private int pageSize = 20;
    private TextView mCancelTextView;
    private TextView mClearHistoryTextView;
    /**
     * Query of the current search, stored by doSearchExpert so that load-more requests ask for the
     * same term.
     */
    private String mSearchVal;
    /**
     * Static, so shared by every instance of this activity; when true, an append to a non-empty
     * list adds only the last row of the received page instead of all of them.
     */
    private static boolean isNew;
    /**
     * What-codes for mHandler; the two expert-list codes are sent by the OkHttp callbacks, while
     * codes 1 and 2 below are plain literals for redrawing and reloading the history tags.
     */
    private final int MSG_CODE_GET_VIDEO_EXPERT_LIST_SUCCESS = 1001;
    private final int MSG_CODE_GET_VIDEO_EXPERT_LIST_FAIL = 1002;
    private final int MSG_CODE_ADD_GROUP_MEMBER_SUCCESS = 1003;
    private final int MSG_CODE_ADD_GROUP_MEMBER_FAIL = 1004;
    private TagFlowLayout mHistoryLayout;
    private LayoutInflater mInflater;
    private TextView tv;
    /**
     * Search history shown as tags, newest first; the tag click listener indexes it by position,
     * so it must hold the list that the current TagAdapter was built from.
     */
    private List<String> strings = new ArrayList<>();


    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the activity; OkHttp's worker-thread callbacks reach the views only through messages
     * sent here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            switch (msg.what) {
                case MSG_CODE_GET_VIDEO_EXPERT_LIST_SUCCESS: //获取专家列表成功
                    String responseData = data.getString("responseData");
                    try {
                        HZExpertListBean groupApplyBean = new Gson().fromJson(responseData, HZExpertListBean.class);
                        // An empty page on page 2 or later only ends load-more, and this break
                        // leaves the whole switch. An empty first page clears the list, shows the
                        // history header and a toast, then still falls through to setNewData below
                        // with the empty rows.
                        if (groupApplyBean.data.result.rows.size() == 0) {
                            if (pageCur > 1) {
                                mHZExpertListAdapter.loadMoreEnd(true);
                                break;
                            }
                            mHZExpertListAdapter.getDataList().clear();
                            mHZExpertListAdapter.notifyDataSetChanged();
                            mHistoryDesLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(context, "未搜索到数据", Toast.LENGTH_SHORT).show();
                        }
                        // An empty adapter, as after doSearchExpert clears it, takes the page as
                        // new data; otherwise the rows are appended. rows.get(size - 1) is reached
                        // only with a non-empty page, because an empty page either broke out above
                        // or left the adapter empty.
                        if (mHZExpertListAdapter.getDataSize() == 0) {
                            mHZExpertListAdapter.setNewData(groupApplyBean.data.result.rows);
                        } else {
                            HZExpertListBean.DataBean.ResultBean.RowsBean rowsBean = groupApplyBean.data.result.rows.get(groupApplyBean.data.result.rows.size() - 1);
                            if (isNew) {
                                List<HZExpertListBean.DataBean.ResultBean.RowsBean> rows = new ArrayList<>();
                                rows.add(rowsBean);
                                mHZExpertListAdapter.addDataList(rows);
                            } else {
                                mHZExpertListAdapter.addDataList(groupApplyBean.data.result.rows);
                            }
                        }
                        int size = groupApplyBean.data.result.rows.size();
                        int total = 0;
                        try {
                            total = Integer.parseInt(groupApplyBean.data.result.total);
                        } catch (Exception e) {

                        }
                        // Rows delivered so far are this page's size plus the full pages before
                        // it. With pageSize 20: page 2 with 20 rows and total 45 gives 20 + 20 =
                        // 40 < 45, so more can load; page 3 with 5 rows gives 5 + 40 = 45, which
                        // ends paging. An unparsable total stays 0 and always ends paging.
                        if (size + pageSize * (pageCur - 1) < total) {
                            mHZExpertListAdapter.loadMoreComplete(true);
                        } else {
                            // When the first page already holds everything, the load-more listener
                            // is removed; doSearchExpert attaches it again on the next search.
                            if (pageCur < 2) {
                                mHZExpertListAdapter.setOnLoadMoreListener(null);
                            }
                            mHZExpertListAdapter.loadMoreEnd(true);
                        }
                    } catch (Exception e) {
                        // Any parse failure, such as a body without the expected nested fields,
                        // shows the exception text and ends load-more.
                        Log.e("lzh", "Exception=EXPERT_LIST=" + e.toString());
                        Toast.makeText(HZSearchExpertActivity.this, e.toString(), Toast.LENGTH_SHORT).show();
                        mHZExpertListAdapter.loadMoreEnd(true);
                    }
                    break;
                case MSG_CODE_GET_VIDEO_EXPERT_LIST_FAIL://获取专家列表失败
                    // No break: control continues into the next case, so the failure text from
                    // onFailure is also shown as a toast.
                    mHZExpertListAdapter.loadMoreEnd(true);
                case MSG_CODE_ADD_GROUP_MEMBER_FAIL:
                    String groupApplyError = data.getString("responseData");
                    Toast.makeText(HZSearchExpertActivity.this, groupApplyError + "", Toast.LENGTH_SHORT).show();
                    break;
                case MSG_CODE_ADD_GROUP_MEMBER_SUCCESS:
                    // Parses the reply to a member add, shows its result message and closes the
                    // activity; a parse failure is ignored and the activity stays open.
                    String addMemberData = data.getString("responseData");
                    try {
                        HZApplyDeleteBean applyDeleteBean = new Gson().fromJson(addMemberData, HZApplyDeleteBean.class);
                        Toast.makeText(HZSearchExpertActivity.this, applyDeleteBean.data.result.resMsg, Toast.LENGTH_SHORT).show();
                        finish();
                    } catch (Exception e) {

                    }
                    break;
                case 1:
                    // Redraws the tags from the current strings list without reading preferences
                    // again and without the background drawable that case 2 applies.
                    mHistoryLayout.setAdapter(new TagAdapter<String>(strings) {
                        @Override
                        public View getView(FlowLayout parent, int position, String model) {
                            tv = (TextView) mInflater.inflate(R.layout.tv, mHistoryLayout, false);
                            tv.setText(model);
                            return tv;
                        }
                    });
                    break;
                case 2:
                    // Reloads history from preferences. Each entry is stored followed by "&&", so
                    // "a&&b&&" splits to [a, b] because split drops trailing empty strings, and
                    // the newest term is last.
                    strings = new ArrayList<>();
                    String hz_search_expert_search_history = TUIChatService.sp.getString(TUIChatService.SEARCH_HZ_EXPERT_HISTORY, "");
                    Log.e("lzh", "hz_search_expert_search_history==" + hz_search_expert_search_history);
                    int count = 0;
                    if (TextUtils.isEmpty(hz_search_expert_search_history)) {
                        mHistoryLayout.setVisibility(View.GONE);
                        mHistoryDesLayout.setVisibility(View.GONE);
                    } else {
                        String[] splitStr = hz_search_expert_search_history.split("&&");
                        if (splitStr != null && splitStr.length > 0) {
                            mHistoryDesLayout.setVisibility(View.VISIBLE);
                            mHistoryLayout.setVisibility(View.VISIBLE);
                            // 最新的记录在前，最多显示10条
                            for (int i = splitStr.length - 1; i > -1; i--) {
                                // With 12 stored entries, indices 11 down to 2 are kept; count
                                // keeps rising past 10 but adds nothing more.
                                count++;
                                if (count < 11) {
                                    strings.add(splitStr[i]);
                                }
                            }
                        } else {
                            // Reached when the stored text splits into no entries, so both history
                            // views are hidden.
                            mHistoryDesLayout.setVisibility(View.GONE);
                            mHistoryLayout.setVisibility(View.GONE);
                        }
                    }
                    mHistoryLayout.setAdapter(new TagAdapter<String>(strings) {
                        @Override
                        public View getView(FlowLayout parent, int position, String model) {//创建标签内容
                            tv = (TextView) mInflater.inflate(R.layout.tv, mHistoryLayout, false);
                            tv.setBackground(getResources().getDrawable(R.drawable.bg_search_history_hz));
                            tv.setText(model);
                            return tv;
                        }
                    });
                    break;
            }


        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_hz_search_expert;
    }

    @Override
    protected void initView() {
        mHistoryDesLayout = findViewById(R.id.ll_history);
        mHistoryLayout = findViewById(R.id.history_layout);
        mRecyclerView = findViewById(R.id.rl_expert);
        mBackLayout = findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(this);
        mCancelTextView = findViewById(R.id.tv_cancel);
        mCancelTextView.setOnClickListener(this);
        mSearchEditText = findViewById(R.id.et_expert_name);
        mClearHistoryTextView = findViewById(R.id.tv_clear_history);
        mClearHistoryTextView.setVisibility(View.INVISIBLE);
        mClearHistoryTextView.setOnClickListener(this);

        mInflater = LayoutInflater.from( this);
        // Posted instead of run directly, so the history load runs from the message queue after
        // initView returns.
        mHandler.sendEmptyMessageDelayed(2, 0);
        mHistoryLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {//item的点击事件
                // The tapped term is put into the field first, because doSearchExpert checks the
                // field's trimmed text, and it is also passed as the query to send.
                String s = strings.get(position);
                mSearchEditText.setText(s);
                doSearchExpert(s);
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        } else if (v.getId() == R.id.tv_cancel) {
            // Cancel empties the field and swaps the result list back for the history header; a
            // request already in flight still delivers to the handler.
            mSearchEditText.setText("");
            hideSoftInput();
            mSearchEditText.clearFocus();
            mHistoryDesLayout.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tv_clear_history) {
            // commit writes the emptied history synchronously, so a search right after reads the
            // emptied value.
            TUIChatService.sp.edit().putString(TUIChatService.SEARCH_HZ_EXPERT_HISTORY, "").commit();
            mHistoryDesLayout.setVisibility(View.GONE);
        }
        try {
            // Click tracking for analytics; any Throwable from it is caught so that it cannot
            // affect the click handling above.
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable throwable) {

        }
    }

    @Override
    protected void initData() {
        // Created with null data here; doSearchExpert attaches it to the RecyclerView and sets its
        // load-more handling on each search.
        mHZExpertListAdapter = new HZDoctorListAdapter(context, null);
        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves the
                // event unconsumed for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {//搜索
                    hideSoftInput();
                    mSearchEditText.clearFocus();
                    String content = mSearchEditText.getText().toString().trim();//从EditText控件获得输入的内容
                    doSearchExpert(content);
                }
                return false;
            }
        });
        // Runs with an empty query; it sends a request only if the field already holds non-empty
        // trimmed text, otherwise it hides the history header and the result list.
        doSearchExpert("");
    }

    /**
     * The empty check and the saved history use the field's trimmed text, while sourceContent is
     * what is sent and kept for paging; the two callers above set or read the field so that both
     * match.
     */
    private void doSearchExpert(String sourceContent) {
        hideSoftInput();
        mSearchEditText.clearFocus();
        String content = mSearchEditText.getText().toString().trim();//从EditText控件获得输入的内容
        if (TextUtils.isEmpty(content)) {
            mHistoryDesLayout.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            String hz_search_expert_search_history = TUIChatService.sp.getString(TUIChatService.SEARCH_HZ_EXPERT_HISTORY, "");
            // The term is appended only if no exactly equal entry exists, so a repeated term keeps
            // its old position in the history.
            if (!TextUtils.isEmpty(hz_search_expert_search_history)) {
                String[] split = hz_search_expert_search_history.split("&&");
                boolean isSaveContent = false;
                for (int i = 0; i < split.length; i++) {
                    if (content.equals(split[i])) {
                        isSaveContent = true;
                        break;
                    }
                }
                if (!isSaveContent) {
                    hz_search_expert_search_history += content + "&&";
                    TUIChatService.sp.edit().putString(TUIChatService.SEARCH_HZ_EXPERT_HISTORY, hz_search_expert_search_history).commit();
                }
            } else {
                hz_search_expert_search_history = content + "&&";
                TUIChatService.sp.edit().putString(TUIChatService.SEARCH_HZ_EXPERT_HISTORY, hz_search_expert_search_history).commit();
            }
            // Redraws the tags from strings as it stands; the new term reaches the tags only when
            // case 2 reloads preferences.
            mHandler.sendEmptyMessageDelayed(1, 0);
            mRecyclerView.setVisibility(View.VISIBLE);
            mHistoryDesLayout.setVisibility(View.GONE);
            // Load-more view and listener are set on every search because the handler removes the
            // listener when a first page holds everything.
            mHZExpertListAdapter.setLoadMoreView(new CommonLoadMoreView());
            mHZExpertListAdapter.setOnLoadMoreListener(this);
            mRecyclerView.setAdapter(mHZExpertListAdapter);
            mRecyclerView.setLayoutManager(new LinearLayoutManager(HZSearchExpertActivity.this));
            // Clearing before the request makes the handler find an empty adapter and replace the
            // data with page 1 instead of appending.
            mHZExpertListAdapter.getDataList().clear();
            mHZExpertListAdapter.notifyDataSetChanged();
            pageCur = 1;
            mSearchVal = sourceContent;
            getVideoExpertList(sourceContent, 1);
        }
    }

    @Override
    public void onLoadMoreRequested() {

        // pageCur is advanced before the request so that the handler's paging arithmetic matches
        // the page being fetched; a failed request leaves it advanced.
        pageCur++;

        // Later pages reuse the query of the current search.
        String searchVal = mSearchVal;
        getVideoExpertList(searchVal, pageCur);
    }

    /**
     * The parameter pageCur shadows the field, so this method never changes the stored page. The
     * call is asynchronous and its result arrives only through mHandler.
     */
    private void getVideoExpertList(String searchVal, int pageCur) {
        // isDebug picks the test host or the production host; the endpoint path is the same for
        // both.
        String url = APPConst.isDebug ? APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_GET_VIDEO_EXPERT_LIST : APPConst.URL_HZ_SEVER + APPConst.URL_HZ_GET_VIDEO_EXPERT_LIST;
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();

        JSONObject jsonObjectP = null;
        try {
            jsonObjectP = new JSONObject();
            jsonObjectP.put("searchVal", searchVal).put("pageNum", pageCur + "").put("pageSize", pageSize + "");
        } catch (Exception e) {

        }
        String paramJsonStr = jsonObjectP.toString();
        // The signature covers the timestamp, the nonce and this exact parameter string, which is
        // then embedded unchanged as paramJsonStr, so the string must not be rebuilt between
        // signing and sending.
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);

        OkHttpClient client = TUICore.getInterceptOkHttpClient();

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr).put("clientId", SignUtil.hz_clientId).put("timestamp", timestamp).put("nonce", nonce).put("sign", sign);
        } catch (Exception e) {

        }
        // Read at request time, so each page uses the token stored when it is requested.
        String hz_token_value = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");

        String s1 = jsonObject.toString();
        Log.e("lzh", "getVideoExpertList 入参==" + s1);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), s1);
        Request request = new Request.Builder().addHeader("Authorization", "Bearer " + hz_token_value)
                .addHeader("Content-Type", "application/json").url(url).post(requestBody).build();
        // enqueue runs the callbacks on an OkHttp worker thread, which is why results are handed
        // to mHandler instead of touching views.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.toString();
                Log.e("lzh", "获得在线专家列表fail==" + e.toString());
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", error);
                msg.what = MSG_CODE_GET_VIDEO_EXPERT_LIST_FAIL;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked, so any body read here goes out as the success
                // message and is judged only by the parse in the handler.
                String success = response.body().string();
                Log.e("lzh", "获得在线专家列表 success==" + success);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", success);
                msg.what = MSG_CODE_GET_VIDEO_EXPERT_LIST_SUCCESS;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }
}
