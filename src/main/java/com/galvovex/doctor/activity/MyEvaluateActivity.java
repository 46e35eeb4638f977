/*
 * Shows a doctor's evaluations in a paged list with three tabs: all (mode 2), shown (1) and hidden
 * (0). initData or a tab click builds a new adapter, resets pageCur to 1 and calls
 * loadEvaluateList, which records the mode in TUIConfig and sends a signed JSON request. The reply
 * comes back through the static mHandler, which fills or extends the adapter and sets the
 * load-more footer. Reaching the footer calls onLoadMoreRequested, which uses isNew to ask for
 * either the next page or the current page again. modifyOneEvaluate toggles one item's visibility,
 * and its reply makes the handler drop that row; the paging state, adapter and handler are static
 * so the static request methods can reach them.
 */
package com.galvovex.doctor.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.adapter.EvaluateAdapterNew;
import com.galvovex.doctor.bean.EvaluateBean;
import com.galvovex.doctor.view.CommonLoadMoreView;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MyEvaluateActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {
    private View mShowAllView,mShowView,mShowHideView;
    private LinearLayout mBackLayout;
    private RecyclerView mRecyclerView;
    public static HashMap<Integer, Boolean> selectedMap = new HashMap<>();
    /**
     * Static so the static handler and request callbacks can reach it; each tab switch replaces
     * it, so a reply acts on whichever adapter is current when it arrives.
     */
    private static EvaluateAdapterNew mEvaluateAdapter;
    private TextView mEvaluateCountTextView,mEvaluateScoreTextView;//评价的总数和总的评价得分
    private Context mContext;
    /**
     * Codes for the two replies the handler processes; any other message code is ignored.
     */
    private static final int MSG_LOAD_EVALUATE_LIST_COMPLETED = 4001;
    private static final int MSG_MODIFY_ONE_EVALUATE_COMPLETED= 4002;
    private TextView mShowAllTextView, mShowTextView, mHiddenAllTextView;
    /**
     * Set by onLoadMoreRequested: true means the current page is being fetched again and only its
     * last item is to be appended, false means a new page whose items are all appended.
     */
    private static boolean isNew = false;//是最新添加的item还是加载更多使用的item

    /**
     * Handler() binds to the Looper of the thread that initialises this class; request callbacks
     * send or post here instead of touching the adapter themselves.
     */
    private static Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            if( msg.what == MSG_LOAD_EVALUATE_LIST_COMPLETED){
                Gson gson = new Gson();
                Bundle b = msg.getData();
                // An answer for a tab left since is dropped; TUIConfig holds the mode asked last.
                if (b.getInt("is_show") != TUIConfig.getIsShow()) {
                    return;
                }
                String evaluateListString = b.getString("evaluate_data");
                Log.e("lzh","评价列表=="+evaluateListString);
                EvaluateBean evaluateBean = gson.fromJson(evaluateListString, EvaluateBean.class);
                // A reply without a list, such as an expired login, fails this page as onFailure
                // does.
                if (evaluateBean == null || evaluateBean.data == null || evaluateBean.data.result == null) {
                    loadEvaluateListFail();
                    return;
                }
                // An empty page clears the list; because the list is then empty, the next branch
                // sets the empty result as the data.
                if (evaluateBean.data.result.size() == 0){
                    mEvaluateAdapter.getDataList().clear();
                    mEvaluateAdapter.notifyDataSetChanged();
                }
                // The first reply for a fresh adapter replaces its data outright; later replies
                // append to it.
                if( mEvaluateAdapter.getDataSize() == 0 ){
                    mEvaluateAdapter.setNewData(evaluateBean.data.result);
                }else{
                    // Used only in the isNew case, where the refetched page's last item is taken
                    // as the one added since. Example: 19 rows are shown, page 1 is fetched again,
                    // and only its 20th item is appended.
                    EvaluateBean.DataBean.ResultBean result = evaluateBean.data.result.get( evaluateBean.data.result.size() - 1);
                    //最新添加
                    if( isNew ){
                        List<EvaluateBean.DataBean.ResultBean> result1 = new ArrayList<>();
                        result1.add(result);
                        mEvaluateAdapter.addDataList(result1);
                    }else {//分页加载更多
                        mEvaluateAdapter.addDataList(evaluateBean.data.result);
                    }
                }
                int pageEvaluateSize = evaluateBean.data.result.size();
                int totalEvaluateSize = evaluateBean.data.total;
                TUIConfig.setTotal(totalEvaluateSize);
                //当前页之前各页item的总个数
                int pageCurEvaluateSize = pageSize * (pageCur - 1);
                // Example: at pageCur 2 with 20 items returned and a total of 45, 20 + 20 = 40 <
                // 45, so the footer stays ready for page 3. At pageCur 3 with 5 items, 5 + 40 = 45
                // is not below 45, so loading ends.
                if( pageEvaluateSize + pageCurEvaluateSize < totalEvaluateSize ){
                    //调用加载更多接口
                    mEvaluateAdapter.loadMoreComplete(true);
                }else {
                    // When everything fits on the first page, the listener is removed so the
                    // footer triggers no further requests.
                    if( pageCur < 2 ){
                        mEvaluateAdapter.setOnLoadMoreListener(null);
                    }
                    //调用加载更多结束的接口，end样式会显示在每次加载出来的末尾
                    mEvaluateAdapter.loadMoreEnd(true);
                }

            } else if (msg.what == MSG_MODIFY_ONE_EVALUATE_COMPLETED && TUIConfig.getIsShow() != 2) {
                // The all tab still lists a toggled item, so only the shown and hidden tabs remove
                // it. The index is the one passed to modifyOneEvaluate and must still match the
                // list when the reply arrives.
                mEvaluateAdapter.getDataList().remove(msg.getData().getInt("position"));
                mEvaluateAdapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    protected int initLayout() {
        return R.layout.activity_evaluate;
    }

    @Override
    protected void initView() {
        mBackLayout = findViewById(R.id.ll_back);
        mShowAllView = findViewById(R.id.view_all);
        mShowHideView = findViewById(R.id.view_hide);
        mShowView = findViewById(R.id.view_show);
        mRecyclerView = findViewById(R.id.recyclerView_evaluate);
        mEvaluateCountTextView = findViewById(R.id.tv_evaluate_count);
        mEvaluateScoreTextView = findViewById(R.id.tv_evaluate_score);
        // The header count and score come from TUIChatService and are set once here; list replies
        // do not update them.
        mEvaluateCountTextView.setText(TUIChatService.getServiceTotal() + "");
        mEvaluateScoreTextView.setText(TUIChatService.getEvaluate() + "");
        mShowAllTextView = findViewById(R.id.tv_show_all);
        mShowTextView = findViewById(R.id.tv_show_isshow);
        mHiddenAllTextView = findViewById(R.id.tv_show_ishidden);

        // The back area and the three tab labels all go through onClick.
        mBackLayout.setOnClickListener(this);
        mShowAllTextView.setOnClickListener(this);
        mShowTextView.setOnClickListener(this);
        mHiddenAllTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each tab case highlights its label and underline, installs a fresh adapter and requests
        // page 1 of its mode; the back case only closes the screen.
        switch (view.getId()) {
            case R.id.ll_back://返回上一页
                finish();
                break;
            case R.id.tv_show_all://全部评价
                //高亮全部评价的标签
                mShowAllView.setBackgroundColor(getResources().getColor(R.color.text_evaluate_1));
                mShowView.setBackgroundColor(getResources().getColor(R.color.bg_gray_5));
                mShowHideView.setBackgroundColor(getResources().getColor(R.color.bg_gray_5));
                mShowAllTextView.setTextColor(getResources().getColor(R.color.text_evaluate_1));
                mShowTextView.setTextColor(getResources().getColor(R.color.bg_gray_5));
                mHiddenAllTextView.setTextColor(getResources().getColor(R.color.bg_gray_5));
                // Each tab gets a fresh adapter, so load-more state from the previous tab does not
                // carry over. A later answer for the previous tab is dropped by the handler.
                mEvaluateAdapter = new EvaluateAdapterNew(null);
                mEvaluateAdapter.setLoadMoreView(new CommonLoadMoreView());
                mEvaluateAdapter.setOnLoadMoreListener(this);
                mRecyclerView.setAdapter(mEvaluateAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(MyEvaluateActivity.this));

                // pageCur is reset before the request, so the handler's end-of-list math starts
                // from page 1.
                pageCur = 1;
                //刷新选择后的记录
                mEvaluateAdapter.getDataList().clear();
                mEvaluateAdapter.notifyDataSetChanged();

                //请求所有评价数据
                loadEvaluateList(2, pageCur);
                break;
            case R.id.tv_show_ishidden://隐藏评价
                mShowAllView.setBackgroundColor(getResources().getColor(R.color.bg_gray_5));
                mShowView.setBackgroundColor(getResources().getColor(R.color.bg_gray_5));
                mShowHideView.setBackgroundColor(getResources().getColor(R.color.text_evaluate_1));
                //高亮隐藏评价的字体颜色
                mShowAllTextView.setTextColor(getResources().getColor(R.color.bg_gray_5));
                mShowTextView.setTextColor(getResources().getColor(R.color.bg_gray_5));
                mHiddenAllTextView.setTextColor(getResources().getColor(R.color.text_evaluate_1));
                mEvaluateAdapter = new EvaluateAdapterNew(null);
                mEvaluateAdapter.setLoadMoreView(new CommonLoadMoreView());
                mEvaluateAdapter.setOnLoadMoreListener(this);
                mRecyclerView.setAdapter(mEvaluateAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(MyEvaluateActivity.this));

                //刷新选择后的记录
                mEvaluateAdapter.getDataList().clear();
                mEvaluateAdapter.notifyDataSetChanged();
                pageCur = 1;

                //请求所有隐藏的评价数据
                loadEvaluateList(0, 1);
                break;
            case R.id.tv_show_isshow://显示评价
                mShowAllView.setBackgroundColor(getResources().getColor(R.color.bg_gray_5));
                mShowView.setBackgroundColor(getResources().getColor(R.color.text_evaluate_1));
                mShowHideView.setBackgroundColor(getResources().getColor(R.color.bg_gray_5));
                mShowAllTextView.setTextColor(getResources().getColor(R.color.bg_gray_5));
                mShowTextView.setTextColor(getResources().getColor(R.color.text_evaluate_1));
                mHiddenAllTextView.setTextColor(getResources().getColor(R.color.bg_gray_5));
                mEvaluateAdapter = new EvaluateAdapterNew(null);
                mEvaluateAdapter.setLoadMoreView(new CommonLoadMoreView());
                mEvaluateAdapter.setOnLoadMoreListener(this);
                mRecyclerView.setAdapter(mEvaluateAdapter);
                mRecyclerView.setLayoutManager(new LinearLayoutManager(MyEvaluateActivity.this));
                pageCur = 1;

                //刷新选择后的记录
                mEvaluateAdapter.getDataList().clear();
                mEvaluateAdapter.notifyDataSetChanged();
                //请求当前用户所有被显示出来的评价
                loadEvaluateList(1, pageCur);
                break;

            default:
                break;
        }
        try {
            // Reports the click to the ASMProbeHelp tracker; any Throwable is swallowed so
            // tracking cannot break the click.
            ASMProbeHelp.getInstance().trackViewOnClick(view,false);
        } catch (Throwable e) {
        }
    }

    @Override
    protected void initData() {
        // Opens on the all tab by repeating the tab-click setup; it uses views bound in initView,
        // so initView must run first.
        mContext = MyEvaluateActivity.this;

        //高亮全部评价的标签
        mShowAllView.setBackgroundColor(getResources().getColor(R.color.text_evaluate_1));
        mShowView.setBackgroundColor(getResources().getColor(R.color.bg_gray_5));
        mShowHideView.setBackgroundColor(getResources().getColor(R.color.bg_gray_5));
        mShowAllTextView.setTextColor(getResources().getColor(R.color.text_evaluate_1));
        mShowTextView.setTextColor(getResources().getColor(R.color.bg_gray_5));
        mHiddenAllTextView.setTextColor(getResources().getColor(R.color.bg_gray_5));
        mEvaluateAdapter = new EvaluateAdapterNew(null);
        mEvaluateAdapter.setLoadMoreView(new CommonLoadMoreView());
        mEvaluateAdapter.setOnLoadMoreListener(this);
        mRecyclerView.setAdapter(mEvaluateAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(MyEvaluateActivity.this));

        pageCur = 1;
        //刷新选择后的记录
        mEvaluateAdapter.getDataList().clear();
        mEvaluateAdapter.notifyDataSetChanged();

        //请求所有评价数据
        loadEvaluateList(2, pageCur);
    }

    //评价列表加载更多接口监听器
    @Override
    public void onLoadMoreRequested() {
        // Full pages so far mean the next page is due: 20 items at pageCur 1 gives 20 == 20, so
        // page 2 is requested. Any other count, such as 19 after a modify reply removed a row,
        // fetches the current page again with isNew set.
        if( mEvaluateAdapter.getDataSize() == pageSize * pageCur ){
            pageCur++;
            isNew = false;
        }else {
            isNew = true;
        }
        // The mode is read from TUIConfig, so the request matches the tab chosen last.
        loadEvaluateList(TUIConfig.getIsShow(), pageCur );
    }

    /**
     * 1-based page last requested. It is shared by the tab setup, onLoadMoreRequested, the
     * handler's end-of-list check and loadEvaluateListFail.
     */
    public static int pageCur = 1;
    /**
     * Sent as the request's pageSize and used to count how many items lie before the current page.
     */
    private static int pageSize = 20;//每页显示的数据个数
    /**
     * 查询某个医生评价列表
     * @param is_show 1：显示的评价；0：彻底隐藏的评价；2：全部评价
     */
    public static void loadEvaluateList(int is_show,int page) {
        // Recorded before sending, so the handler can drop replies that belong to an earlier mode.
        TUIConfig.setIsShow(is_show);
        String doctorId = TUIChatService.getDoctorID();
        String org = TUIChatService.getOrgCode();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dateTime = format.format(date);
        // The window keeps today's month and day and lowers the year by two, built from the
        // formatted string rather than by calendar arithmetic.
        String[] times = dateTime.split("-");
        int year = Integer.parseInt(times[0]);
        year = year - 2;
        //左闭：两年前的今天
        String start_date = year + "-" + times[1] + "-" + times[2];
        //右闭：今天
        String end_date = dateTime;
        String url;
        // APPConst.isDebug picks the test or production server; the endpoint path is the same for
        // both.
        if( APPConst.isDebug ){
            url = APPConst.URL_TEST_SEVER+APPConst.URL_GET_EVALUATE_LIST;
        }else{
            url = APPConst.URL_PRODUCT_SEVER+APPConst.URL_GET_EVALUATE_LIST;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        // The signature covers the URL and the verb "post", so it must agree with the .post call
        // below.
        String signHeader = SignUtil.signHeader(url,"post");
        String signToken = SignUtil.getToken();
        String bodyString;
        JSONObject obj = null;
        boolean isShow = false;
        // Only mode 1 sends is_show true; mode 0, and any other mode except 2, sends false.
        if( is_show == 1 ){
            isShow = true;
        }
        try {
            obj = new JSONObject();
            // Mode 2 omits is_show, so the server gets no visibility filter; both forms send
            // show_all true.
            if( is_show == 2 ){
                obj.put("pageSize",pageSize)
                        .put("pageCur",page)
                        .put("doctor_id", doctorId)
                        .put("org_code", org)
                        .put("start_date",start_date)
                        .put("end_date",end_date)
                        .put("show_all",true);
                //1显示的、0隐藏的、2全部的
            }else {
                obj.put("pageSize",pageSize)
                        .put("pageCur",page)
                        .put("doctor_id", doctorId)
                        .put("org_code", org)
                        .put("start_date",start_date)
                        .put("is_show",isShow)
                        .put("end_date",end_date)
                        .put("show_all",true);
            }
        }catch (Exception e){

        }
        bodyString = obj.toString();
        MediaType Json = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(Json,bodyString);
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .addHeader("sign" ,signHeader)
                .addHeader("token",signToken)
                .build();
        // enqueue runs the call asynchronously, and both callbacks hand their work to mHandler so
        // that adapter changes happen on its thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("lzh","查询评价列表失败=="+e.toString());
                // A network failure marks the footer as failed through loadEvaluateListFail, run
                // on the handler's thread.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadEvaluateListFail();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as a string and passed on unparsed; Gson parses it in the
                // handler.
                String evaluateListData = response.body().string();
                if (is_show == 2){
                    Log.e("lzh","展示所有评价列表=="+evaluateListData);
                } else if (is_show == 1){
                    Log.e("lzh","显示的评价列表=="+evaluateListData);
                } else if (is_show == 0){
                    Log.e("lzh","隐藏的评价列表=="+evaluateListData);
                }
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("evaluate_data",evaluateListData);
                // Tags the reply with the mode it was requested for; the handler compares this
                // with TUIConfig to drop stale replies.
                b.putInt("is_show",is_show);
                msg.setData(b);
                msg.what = MSG_LOAD_EVALUATE_LIST_COMPLETED;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Marks the current adapter's load-more as failed, so the footer can offer a retry. A failed
     * next page gives its page number back, so the retry asks for that page again in full.
     */
    private static void loadEvaluateListFail() {
        // Example: a request for page 2 fails, so pageCur goes back to 1; the retry sees 20 == 20
        // * 1 and asks for page 2 again. A refetch (isNew) never advanced pageCur, so nothing is
        // undone.
        if (!isNew && pageCur > 1) {
            pageCur--;
        }
        mEvaluateAdapter.loadMoreFail(true);
    }

    /**
     * 修改某条评价(显示/隐藏)
     */
    public static void modifyOneEvaluate(boolean isShow,String evaluate_id,int position) {
        // The evaluation id is appended to the URL path, and the org code travels in an orgcode
        // header along with the sign and token.
        String org = TUIChatService.getOrgCode();
        String url;
        if( APPConst.isDebug ){
            url = APPConst.URL_TEST_SEVER+APPConst.URL_MODIFY_ONE_EVALUATE+evaluate_id;
        }else{
            url = APPConst.URL_PRODUCT_SEVER+APPConst.URL_MODIFY_ONE_EVALUATE+evaluate_id;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        // Signed for "put", matching the .put call below.
        String signHeader = SignUtil.signHeader(url,"put");
        String signToken = SignUtil.getToken();
        String bodyString;
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // The body carries only the new visibility flag.
            obj.put("is_show",isShow);
        }catch (Exception e){

        }
        bodyString = obj.toString();
        MediaType Json = MediaType.parse("application/json; charset=utf-8");
        RequestBody requestBody = RequestBody.create(Json,bodyString);
        final Request request = new Request.Builder()
                .url(url)
                .put(requestBody)
                .addHeader("sign" ,signHeader)
                .addHeader("token",signToken)
                .addHeader("orgcode", org)
                .build();
        // A failure is only logged and the row stays in place; any response that arrives sends its
        // position to the handler, which removes that row.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("lzh","修改某条评论失败=="+e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String evaluateListData = response.body().string();
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putInt("position",position);
                msg.what = MSG_MODIFY_ONE_EVALUATE_COMPLETED;
                msg.setData(b);
                mHandler.sendMessage(msg);
                Log.e("lzh","修改某条评论成功=="+evaluateListData);
            }
        });
    }

}
