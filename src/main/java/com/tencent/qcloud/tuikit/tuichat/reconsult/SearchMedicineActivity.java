/*
 * Lets the user search a paged medicine list by keyword, pick one result, check its stock, and
 * then confirm to open MedicineDetailActivity with the chosen item. Both network lookups run on
 * OkHttp's background threads and post their raw reply bodies to mHandler, which parses them and
 * updates the adapter or the stock fields. A new search resets pageCur to 1 and clears the list,
 * and each load-more request raises pageCur and appends the next page. Tapping a result stores it
 * in mMedicineDetailBean and starts the stock query, whose outcome sets mMedicineQuantity and
 * mMedicineStatus, which the confirm button later checks.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.analysys.AnalysysAgent;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.SearchMedicineAdapterNew;
import com.tencent.qcloud.tuikit.tuichat.searchlist.GetMedicineQuantity;
import com.tencent.qcloud.tuikit.tuichat.searchlist.MedicineDetailBean;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the back, search, cancel and confirm views, and as the
 * adapter's load-more listener, so both paths end in onClick or onLoadMoreRequested below.
 */
public class SearchMedicineActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener{

    private Button mCommitButton;
    private LinearLayout mDoSearchLayout;
    private LinearLayout mHistoryLayout;
    private LinearLayout mBackLayout;
    private EditText mSearchMedicineEditText;
    private SearchMedicineAdapterNew adapter;
    private RecyclerView mSearchRecyclerView;
    private TextView mCancelTextView;
    /**
     * The result last tapped in the list; it stays null until a tap, and while it is null the
     * confirm button only shows the "select a medicine" toast.
     */
    private MedicineDetailBean.DataBean.ResultBean mMedicineDetailBean;
    /**
     * Created on the first stock query and reused after that; the handler dismisses it on both the
     * success and the failure message.
     */
    private ProgressDialog progressDialog;

    @Override
    protected int initLayout() {
        return R.layout.activity_fz_record_medicine_western;
    }

    @Override
    protected void initView() {
        
        // Records a page view for this screen with the analytics agent.
        AnalysysAgent.pageView(this, "搜药品");
        
        mDoSearchLayout = findViewById(R.id.ll_do_search);
        mDoSearchLayout.setOnClickListener(this);
        mCommitButton = findViewById(R.id.btn_commit);
        mCommitButton.setOnClickListener(this);
        mBackLayout = findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(this);
        mCancelTextView = findViewById(R.id.tv_cancel);
        mHistoryLayout = findViewById(R.id.ll_search_history);
        mSearchRecyclerView = findViewById(R.id.search_medicine_recyclerview);
        mSearchMedicineEditText = findViewById(R.id.et_medicine);
        mCancelTextView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Starts with no data; rows arrive later through setNewData or addDataList in the handler.
        adapter = new SearchMedicineAdapterNew(null);
        //设置Adapter
        adapter.setLoadMoreView(new CommonLoadMoreView());
        adapter.setOnLoadMoreListener(this);
        mSearchRecyclerView.setAdapter(adapter);
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Tapping a row starts the stock query, puts the medicine name in the field, and swaps the
        // results back out for the history layout. The stock fields keep their earlier values
        // until the reply reaches the handler.
        adapter.setOnItemClickListener(new SearchMedicineAdapterNew.ItemClickListener() {
            @Override
            public void onItemClick(MedicineDetailBean.DataBean.ResultBean bean) {
                //点击查询库存
                getMedicineInventory(bean);
                mSearchMedicineEditText.setText(bean.medicine_name);
                mMedicineDetailBean = bean;
                hideSoftInput();
                mHistoryLayout.setVisibility(View.VISIBLE);
                mSearchRecyclerView.setVisibility(View.GONE);
                mSearchMedicineEditText.clearFocus();
            }
        });
        mSearchMedicineEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

            }
        });
        // Only the IME search action runs tracking and the search; returning false lets the
        // editor's default handling of the action continue.
        mSearchMedicineEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH){//当按了搜索之后关闭软键盘
                    Map<String, Object> params = new HashMap<>();
                    params.put("$title", "录西药");
                    params.put("$url", "com.tencent.qcloud.tuikit.tuichat.reconsult.SearchMedicineActivity");
                    params.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.SearchMedicineActivity");
                    params.put("module", "搜索");
                    params.put("$element_name", "搜索");
                    // The consultation number is added only when an order detail is present, so
                    // the event is still sent without it.
                    if(TUIChatService.getOrderDetailBean()!=null) {
                        params.put("$element_id", TUIChatService.getOrderDetailBean().data.consultation_no);
                    }
                    params.put("$element_content", "搜索词");
                    params.put("rank", 1);
                    AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", params);
                    doSearchMedicine();
                }
                return false;
            }
        });

    }

    /**
     * A blank or whitespace-only keyword shows the history layout and sends no request; otherwise
     * it starts a fresh search from page 1.
     */
    private void doSearchMedicine(){
        if (TextUtils.isEmpty(mSearchMedicineEditText.getText().toString().trim())){
            mSearchRecyclerView.setVisibility(View.GONE);
            mHistoryLayout.setVisibility(View.VISIBLE);
        }else {
            hideSoftInput();
            mHistoryLayout.setVisibility(View.GONE);
            mSearchRecyclerView.setVisibility(View.VISIBLE);
            // The load-more listener is attached again because the handler removes it when a first
            // page already holds every row.
            adapter.setLoadMoreView(new CommonLoadMoreView());
            adapter.setOnLoadMoreListener(this);
            mSearchRecyclerView.setAdapter(adapter);

            // Emptying the list makes the handler's getDataSize() check pick setNewData for the
            // first page instead of appending to old results.
            adapter.getDataList().clear();
            adapter.notifyDataSetChanged();

            pageCur = 1;
            // The trimmed keyword is kept so that later pages reuse it, even if the field is
            // edited in the meantime.
            mSearchKeyword = mSearchMedicineEditText.getText().toString().trim();
            getMedicineList(mSearchKeyword,pageCur);
        }
    }

    /**
     * Message codes for mHandler: a list reply, a stock reply, and a stock request that failed at
     * the network level.
     */
    private final int MSG_LOAD_MEDICINE_RESULT_COMPLETE = 1000;
    private final int MSG_LOAD_MEDICINE_QUANTITY_COMPLETE = 1001;
    private final int MSG_LOAD_MEDICINE_QUANTITY_FAIL = 1002;

    private Handler mHandler  = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread. Network callbacks only hand their raw body (none for a failed
            // list request) here through the "responseData" bundle key, so all view and field
            // updates happen in this switch.
            switch (msg.what){
                case MSG_LOAD_MEDICINE_RESULT_COMPLETE:
                    Gson gson = new Gson();
                    String response = msg.getData().getString("responseData");
                    Log.e("lzh","搜索药品=="+response);
                    MedicineDetailBean bean = null;
                    // Unparseable JSON or a missing body leaves bean null, which shows a toast and
                    // ends the load-more state.
                    try {
                        bean = gson.fromJson(response,MedicineDetailBean.class);
                    }catch (Exception e){
                    }
                    if (bean != null){
                        if (bean.code == 200){
                            if (bean.data != null){
                                // An empty page clears the list, shows the "no medicine found"
                                // toast, and returns before any load-more call is made.
                                if (bean.data.result.size() == 0){
                                    adapter.getDataList().clear();
                                    adapter.notifyDataSetChanged();
                                    Toast.makeText(SearchMedicineActivity.this,"未查询到药品！",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // An empty list means this is the first page of a search, so the
                                // data is replaced; otherwise the page is appended.
                                if (adapter.getDataSize() == 0){
                                    adapter.setNewData(bean.data.result);
                                }else {
                                    //追加数据
                                    adapter.addDataList(bean.data.result);
                                }
                                int pageSize = bean.data.result.size();
                                int rowTotal = bean.data.total;
                                //判断是否还有下一页
                                if ((pageCount*(pageCur - 1) + pageSize) < rowTotal){
                                    adapter.loadMoreComplete(false);
                                }else {
                                    // On page 1 the listener is also removed, so no further
                                    // load-more request can fire until doSearchMedicine attaches
                                    // it again.
                                    if (pageCur < 2){
                                        adapter.setOnLoadMoreListener(null);
                                    }
                                    adapter.loadMoreEnd(true);
                                }
                                return;
                            }
                        }
                        // A non-200 code shows the server's message. A 200 reply with null data
                        // falls through without a toast and without any load-more call.
                        if (bean.code != 200){
                            Toast.makeText(SearchMedicineActivity.this,bean.msg,Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(SearchMedicineActivity.this,"搜索药品失败请稍后重试",Toast.LENGTH_SHORT).show();
                        adapter.loadMoreEnd(true);
                    }
                    break;
                case MSG_LOAD_MEDICINE_QUANTITY_COMPLETE:
                    // The dialog is closed before parsing, so a parse failure does not leave it
                    // showing.
                    progressDialog.dismiss();

                    Gson gson1 = new Gson();
                    String response1 = msg.getData().getString("responseData");
                    try {
                        // A reply missing any nested level throws here and the raw body is shown
                        // as a toast. The quantity and status are then marked as a failed lookup.
                        GetMedicineQuantity vo = gson1.fromJson(response1,GetMedicineQuantity.class);
                        String medicine_quantity = vo.data.data.medicine_quantity;
                        String medicine_status = vo.data.data.medicine_status;
                        // An empty status or quantity string leaves the earlier value in place
                        // rather than resetting it.
                        if (!TextUtils.isEmpty(medicine_status)){
                            mMedicineStatus = Integer.parseInt(medicine_status);
                        }
                        if (!TextUtils.isEmpty(medicine_quantity)){
                            mMedicineQuantity = Double.parseDouble(medicine_quantity);
                        }
                    }catch (Exception e){
                       mMedicineQuantity = -1.0;
                       mMedicineStatus = 0;
                       Toast.makeText(SearchMedicineActivity.this,response1,Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_LOAD_MEDICINE_QUANTITY_FAIL:
                    progressDialog.dismiss();

                    String response2 = msg.getData().getString("responseData");
                    // -1.0 marks a failed lookup; onClick tells this apart from a stock of 0 and
                    // shows the retry toast.
                    mMedicineQuantity = -1.0;
                    mMedicineStatus = 0;
                    Toast.makeText(SearchMedicineActivity.this,"查询库存报错请稍后重试:"+response2,Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Shows the progress dialog, then POSTs the medicine code, the department and the total unit
     * code as JSON with signed headers; the reply or failure comes back to mHandler.
     */
    public void getMedicineInventory(MedicineDetailBean.DataBean.ResultBean bean){

        if (progressDialog == null){
            progressDialog = ProgressDialog.show(SearchMedicineActivity.this, "", "正在查询药品库存");
        }else {
            progressDialog.show();
        }
        String url;
        // The debug flag picks the test server base URL; both branches append the same inventory
        // path.
        if(APPConst.isDebug) {
            url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_PRESCRIPTION_MEDICINE_INVENTORY;
        }else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_PRESCRIPTION_MEDICINE_INVENTORY;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        // The signature is computed from the full URL and the lowercase method name, and it goes
        // in the "sign" header next to the token.
        String sign = SignUtil.signHeader(url,"post");
        String token = SignUtil.getToken();
        JSONObject jsonObject = null;
        // The JSONObject exists before the puts, so a put that throws leaves a partly filled body
        // rather than null.
        try {
            jsonObject = new JSONObject();
            jsonObject.put("medicine_code",bean.medicine_code)
                    .put("dept_code",TUIChatService.getDepartment())
                    .put("total_unit_code",bean.total_unit_code);
        } catch (Exception e) {
        }
        String paramStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),paramStr);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("sign",sign)
                .addHeader("token", token)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("lzh","药品库存fail=="+e.toString());
                //回到主线程
                Message msg = new Message();
                Bundle bundle = new Bundle();
                // The exception text takes the place of a reply body, and the handler shows it in
                // the failure toast.
                bundle.putString("responseData",e.toString());
                msg.setData(bundle);
                msg.what = MSG_LOAD_MEDICINE_QUANTITY_FAIL;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the body on the OkHttp thread, so only the resulting
                // String is passed to the main thread.
                String synchronousMsg = response.body().string();
                Log.e("lzh","药品库存success==="+synchronousMsg);

                try {
                    //回到主线程
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("responseData",synchronousMsg);
                    msg.setData(bundle);
                    msg.what = MSG_LOAD_MEDICINE_QUANTITY_COMPLETE;
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                }
            }
        });
    }

    /**
     * pageCur is 1-based; pageCount is the page size sent as pageSize and used in the handler's
     * check for more rows.
     */
    private int pageCur = 1;
    private int pageCount = 20;
    private String mSearchKeyword = "";

    /**
     * Builds a GET URL with the page size, page number, an empty code and the URL-encoded name.
     * The signature covers only the base URL without the query. Replies and failures both end in
     * MSG_LOAD_MEDICINE_RESULT_COMPLETE.
     */
    public void getMedicineList(String medicineName,int pageNum){
        String url;
        if(APPConst.isDebug){
            url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_MEDICINE_LIST;
        }else {
            url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_MEDICINE_LIST;
        }

        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url,"get");
        String token = SignUtil.getToken();
        //    pageSize	Integer	页码大小
        //    pageCur	Integer	页码
        //    code	String	药品编码
        //    name	String	药品名称
        String paramStr = url+ "?pageSize="+pageCount+"&pageCur="+pageNum+"&code=&name="+Uri.encode(medicineName);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request request = new Request.Builder()
                .url(paramStr)
                .addHeader("sign",sign)
                .addHeader("token", token)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed list request posts an empty message to the handler, which ends the
                // load-more state.
                Log.e("lzh","搜索结果药品fail=="+e.toString());
                mHandler.sendEmptyMessage(MSG_LOAD_MEDICINE_RESULT_COMPLETE);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String synchronousMsg = response.body().string();
                Log.e("lzh","搜索结果药品列表success=="+synchronousMsg);
                try {
                    //回到主线程
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putString("responseData",synchronousMsg);
                    msg.setData(bundle);
                    msg.what = MSG_LOAD_MEDICINE_RESULT_COMPLETE;
                    mHandler.sendMessage(msg);
                }catch (Exception e){
                    Log.e("lzh","");
                }
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // pageCur is raised before the request, and the stored keyword is used, not the current
        // field text.
        pageCur ++;
        getMedicineList(mSearchKeyword, pageCur);
    }

    /**
     * Starts at 0.0 and is set to -1.0 after a failed lookup; onClick opens the detail screen only
     * when it is above 0.
     */
    private Double mMedicineQuantity = 0.0;
    /**
     * Stays 0 at the start and after a failure; onClick accepts only values above 0 other than 2.
     */
    private int mMedicineStatus = 0;

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back){
            finish();
        }else if (v.getId() == R.id.ll_do_search){
            doSearchMedicine();
        }else if (v.getId() == R.id.tv_cancel){
            // Cancel clears the text and the focus but keeps mMedicineDetailBean, so confirm then
            // fails on the empty-field check.
            mSearchMedicineEditText.setText("");
            hideSoftInput();
            mSearchMedicineEditText.clearFocus();
        }else if (v.getId() == R.id.btn_commit){
            Map<String, Object> params1 = new HashMap<>();
            params1.put("$title", "录西药");
            params1.put("$url", "com.tencent.qcloud.tuikit.tuichat.reconsult.SearchDiagnoseActivity");
            params1.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.SearchDiagnoseActivity");
            params1.put("module", "按钮");
            params1.put("$element_name", "确认");
            if(TUIChatService.getOrderDetailBean()!=null) {
                params1.put("$element_id", TUIChatService.getOrderDetailBean().data.consultation_no);
            }
            params1.put("$element_content", "确认");
            params1.put("rank", 2);
            AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", params1);
            // Confirm needs both a tapped result and a non-blank field; stock and status are
            // checked only after that.
            if (mMedicineDetailBean != null && !TextUtils.isEmpty(mSearchMedicineEditText.getText().toString().trim())){
                //查询药品库存
                if (mMedicineQuantity > 0){
                    // For example, quantity 12.0 with status 1 opens the detail screen, while
                    // status 0 or 2 shows the stopped-supply toast.
                    if (mMedicineStatus > 0 && mMedicineStatus != 2){
                        Intent intent = new Intent(SearchMedicineActivity.this,MedicineDetailActivity.class);
                        // The medicine_type extra from the intent that launched this screen is
                        // passed on, and finish() removes this screen from the back stack.
                        String medicineType = getIntent().getStringExtra("medicine_type");
                        intent.putExtra("medicine_detail",mMedicineDetailBean);
                        intent.putExtra("medicine_type",medicineType);
                        startActivity(intent);
                        finish();
                    }else {
                        Toast.makeText(this,"此药品停发状态暂不可开药",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // A failed lookup shows the retry toast instead of the stock toast.
                    if (mMedicineQuantity < 0){
                        Toast.makeText(this,"查询库存报错请稍后重试",Toast.LENGTH_SHORT).show();
                    }else {
                        Toast.makeText(this,"此药库存不足",Toast.LENGTH_SHORT).show();
                    }
                }
            }else {
                Toast.makeText(this,"请选择药品",Toast.LENGTH_SHORT).show();
            }
        }
        // Reports each click to the analytics probe; catching Throwable keeps a probe failure from
        // breaking click handling.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v,false);
        }catch (Throwable e){

        }
    }
}
