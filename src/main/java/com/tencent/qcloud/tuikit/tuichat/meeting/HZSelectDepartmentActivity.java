/*
 * Lets the user pick a hospital, then one of its departments, then shows a paged list of experts
 * for that pair. Each list comes from a signed JSON POST sent asynchronously through an OkHttp
 * client. The callbacks run on OkHttp worker threads, so they only pack the raw body or the
 * exception text into a Message for mHandler. mHandler parses it with Gson on the thread that
 * created it in initData, then fills the adapters and switches lists and empty layouts. A hospital
 * click triggers getDeptList and a department click triggers getExpertList, with mHospitalLid
 * carrying the chosen hospital into the expert request.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting;

import android.content.Context;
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
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZDeptLidBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZExpertListBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZHospitalBean;
import com.tencent.qcloud.tuikit.tuichat.meeting.adapter.HZDeptListAdapter;
import com.tencent.qcloud.tuikit.tuichat.meeting.adapter.HZDoctorListAdapter;
import com.tencent.qcloud.tuikit.tuichat.meeting.adapter.HZHospitalListAdapter;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;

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
 * Registers itself as the click listener for the back, cancel and name views, and as the load-more
 * listener of all three list adapters.
 */
public class HZSelectDepartmentActivity extends BaseActivity implements View.OnClickListener,IOnLoadMoreListener {

    private TextView mHospitalNameTextView;
    private TextView mDepartmentNameTextView;
    private TextView mCancelTextView;
    /**
     * Set when a hospital row is clicked and read when a department row is clicked, so the expert
     * request combines both choices.
     */
    private String mHospitalLid;
    /**
     * Built by string concatenation from item.deptLid, so the request always carries it as text
     * whatever type the bean field has.
     */
    private String mDeptLid;
    /**
     * Panel holding the hospital and department lists; it is shown alternately with
     * mDoctorListLayout, never both after a click.
     */
    private LinearLayout mSelectLayout;
    private LinearLayout mDoctorListLayout;


    private RecyclerView mHospitalRecyclerView;
    private HZHospitalListAdapter mHZHospitalListAdapter;

    private RecyclerView mDepartmentRecyclerView;
    private HZDeptListAdapter mHZDepartmentListAdapter;

    private RelativeLayout mEmptyHospitalLayout;
    private RelativeLayout mEmptyDeptLayout;
    private RelativeLayout mEmptyDoctorLayout;


    private RecyclerView mDoctorListRecyclerView;
    private HZDoctorListAdapter mHZDoctorListAdapter;

    /**
     * Created in initData before the first request is sent; every network callback posts to it, so
     * a request started before its creation would have nowhere to deliver.
     */
    private Handler mHandler;
    /**
     * Each fetch posts exactly one message of its SUCCESS/FAIL pair, carrying the text under the
     * bundle key "responseData".
     */
    private static final int MSG_GET_HOSPITAL_SUCCESS = 1001;
    private static final int MSG_GET_HOSPITAL_FAIL = 1002;
    private static final int MSG_GET_DEPT_SUCCESS = 1003;
    private static final int MSG_GET_DEPT_FAIL = 1004;
    private static final int MSG_GET_EXPERT_LIST_FAIL = 1005;
    private static final int MSG_GET_EXPERT_LIST_SUCCESS = 1006;

    /**
     * Sent as pageNum of the single hospital request; the hospital list installs no further paging
     * after its first response.
     */
    private int mHospitalPageCur = 1;
    /**
     * Static, so its value is shared by every instance of this activity; it is both the pageNum
     * sent for experts and the page used in the paging arithmetic of the expert handler.
     */
    private static int mDoctorPageCur = 1;
    /**
     * Sent to the server as the string "20" and used to count rows already loaded on earlier
     * expert pages.
     */
    private static int pageSize = 20;
    /**
     * When true, a non-first response appends only its last row; when false, every row of the
     * response is appended.
     */
    private static boolean isNew = false;
    /**
     * Assigned at the start of initData and used as the Toast context inside the handler.
     */
    private Context mContext;

    private LinearLayout mBackLayout;

    @Override
    protected int initLayout() {
        return R.layout.activity_hz_select_department_list;
    }

    @Override
    protected void initView() {
        // Back and cancel route to onClick; the name views get their click listener later in
        // initData.
        mBackLayout = findViewById(R.id.ll_back);
        mBackLayout.setOnClickListener(this);


        mHospitalNameTextView = findViewById(R.id.tv_hospital_name);
        mDepartmentNameTextView = findViewById(R.id.tv_department_name);
        mCancelTextView = findViewById(R.id.tv_cancel);
        mCancelTextView.setOnClickListener(this);

        mHospitalRecyclerView = findViewById(R.id.rl_hospital_list);
        mDepartmentRecyclerView = findViewById(R.id.rl_department_list);


        mEmptyHospitalLayout = findViewById(R.id.rl_empty_layout_hospital);
        mEmptyDeptLayout = findViewById(R.id.rl_empty_layout_dept);

        mEmptyDoctorLayout = findViewById(R.id.rl_empty_layout_doctor);

        // All empty layouts start hidden; only a response or failure decides whether one appears.
        mEmptyHospitalLayout.setVisibility(View.GONE);
        mEmptyDeptLayout.setVisibility(View.GONE);

        mEmptyDoctorLayout.setVisibility(View.GONE);

        mSelectLayout = findViewById(R.id.ll_select_des);
        // Start state: selection panel visible, expert panel hidden until a department is chosen.
        mSelectLayout.setVisibility(View.VISIBLE);

        mDoctorListLayout = findViewById(R.id.ll_doctor_list_des);
        mDoctorListLayout.setVisibility(View.GONE);
        mDoctorListRecyclerView = findViewById(R.id.rl_doctor_list);
    }

    @Override
    protected void initData() {
        mContext = this;
        // super.dispatchMessage runs first; the switch then handles the message codes itself.
        mHandler = new Handler(){
            @Override
            public void dispatchMessage(Message msg) {
                super.dispatchMessage(msg);
                switch (msg.what){
                    case MSG_GET_HOSPITAL_SUCCESS:
                        // A malformed body, or one with no data or result, throws while being
                        // parsed or read. The catch below then logs the error and shows the empty
                        // layout.
                        try{
                            String responseData = msg.getData().getString("responseData", "");
                            HZHospitalBean mHospitalBean = new Gson().fromJson(responseData, HZHospitalBean.class);
                            // Clearing on an empty response sends the next check into the
                            // setNewData branch, which shows the empty layout. Example: 5
                            // hospitals shown, response has 0 rows, list cleared, getDataSize() is
                            // 0, setNewData(empty), empty layout visible.
                            if(mHospitalBean.data.result.size()==0){
                                mHZHospitalListAdapter.getDataList().clear();
                                mHZHospitalListAdapter.notifyDataSetChanged();
                            }

                            // An empty adapter means a fresh list, so the response replaces the
                            // data; otherwise it is appended.
                            if(mHZHospitalListAdapter.getDataSize()==0){
                                mHZHospitalListAdapter.setNewData(mHospitalBean.data.result);


                                if(mHospitalBean.data.result!=null&&mHospitalBean.data.result.size()>0){
                                    mHospitalRecyclerView.setVisibility(View.VISIBLE);
                                    mEmptyHospitalLayout.setVisibility(View.GONE);
                                }else{
                                    mHospitalRecyclerView.setVisibility(View.GONE);
                                    mEmptyHospitalLayout.setVisibility(View.VISIBLE);
                                }
                            }else{
                                mHospitalRecyclerView.setVisibility(View.VISIBLE);
                                mEmptyHospitalLayout.setVisibility(View.GONE);
                                // Reached only when the adapter still holds rows, which the
                                // clearing above rules out for an empty response, so index size -
                                // 1 is at least 0 here.
                                HZHospitalBean.DataBean.ResultBean item = mHospitalBean.data.result.get(mHospitalBean.data.result.size() - 1);

                                if (isNew) {
                                    List<HZHospitalBean.DataBean.ResultBean> item1 = new ArrayList<>();
                                    item1.add(item);
                                    mHZHospitalListAdapter.addDataList(item1);
                                } else {
                                    mHZHospitalListAdapter.addDataList(mHospitalBean.data.result);
                                }
                            }
                            // After any hospital response the listener is removed, so scrolling to
                            // the list end requests no further hospital pages.
                            mHZHospitalListAdapter.setOnLoadMoreListener(null);

                        }catch (Exception e){
                            // Parsing or adapter errors land here: the list is hidden, the empty
                            // layout shown and the exception text toasted.
                            Log.e("devlog","Exception=="+e.toString());
                            mHospitalRecyclerView.setVisibility(View.GONE);
                            mEmptyHospitalLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, e.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case MSG_GET_HOSPITAL_FAIL:
                        // Network failure: the toast shows the IOException text sent by onFailure.
                        mHospitalRecyclerView.setVisibility(View.GONE);
                        mEmptyHospitalLayout.setVisibility(View.VISIBLE);

                        String failMsg = msg.getData().getString("responseData", "");
                        Toast.makeText(mContext, failMsg,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_GET_DEPT_SUCCESS:
                        try{
                            String responseData = msg.getData().getString("responseData", "");
                            // Same flow as the hospital case, applied to the department adapter
                            // and its empty layout; the local name refers to a department bean.
                            HZDeptLidBean mHospitalBean = new Gson().fromJson(responseData, HZDeptLidBean.class);
                            if(mHospitalBean.data.result.size()==0){
                                mHZDepartmentListAdapter.getDataList().clear();
                                mHZDepartmentListAdapter.notifyDataSetChanged();
                            }

                            if(mHZDepartmentListAdapter.getDataSize()==0){
                                // A hospital click clears the department data beforehand, so each
                                // new hospital's departments normally arrive through this replace
                                // branch.
                                mHZDepartmentListAdapter.setNewData(mHospitalBean.data.result);


                                if(mHospitalBean.data.result!=null&&mHospitalBean.data.result.size()>0){
                                    mDepartmentRecyclerView.setVisibility(View.VISIBLE);
                                    mEmptyDeptLayout.setVisibility(View.GONE);
                                }else{
                                    mDepartmentRecyclerView.setVisibility(View.GONE);
                                    mEmptyDeptLayout.setVisibility(View.VISIBLE);
                                }
                            }else{
                                mDepartmentRecyclerView.setVisibility(View.VISIBLE);
                                mEmptyDeptLayout.setVisibility(View.GONE);
                                HZDeptLidBean.DataBean.ResultBean item = mHospitalBean.data.result.get(mHospitalBean.data.result.size() - 1);

                                if (isNew) {
                                    List<HZDeptLidBean.DataBean.ResultBean> item1 = new ArrayList<>();
                                    item1.add(item);
                                    mHZDepartmentListAdapter.addDataList(item1);
                                } else {
                                    mHZDepartmentListAdapter.addDataList(mHospitalBean.data.result);
                                }
                            }
                            // Departments load once per hospital; removing the listener stops
                            // further page requests from the department list.
                            mHZDepartmentListAdapter.setOnLoadMoreListener(null);

                        }catch (Exception e){
                            Log.e("devlog","Exception=="+e.toString());
                            mDepartmentRecyclerView.setVisibility(View.GONE);
                            mEmptyDeptLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, e.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case MSG_GET_DEPT_FAIL:
                        mDepartmentRecyclerView.setVisibility(View.GONE);
                        mEmptyDeptLayout.setVisibility(View.VISIBLE);

                        String failMsg1 = msg.getData().getString("responseData", "");
                        Toast.makeText(mContext, failMsg1,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case MSG_GET_EXPERT_LIST_SUCCESS:
                        try{
                            String responseData = msg.getData().getString("responseData", "");
                            HZExpertListBean mHospitalBean = new Gson().fromJson(responseData, HZExpertListBean.class);
                            // The expert payload nests its rows one level deeper and adds a total
                            // count used for paging below.
                            if(mHospitalBean.data.result.rows.size()==0){
                                mHZDoctorListAdapter.getDataList().clear();
                                mHZDoctorListAdapter.notifyDataSetChanged();
                            }

                            if(mHZDoctorListAdapter.getDataSize()==0){
                                mHZDoctorListAdapter.setNewData(mHospitalBean.data.result.rows);

                                // Unlike the other two cases, visibility here toggles the whole
                                // expert panel rather than just its RecyclerView.
                                if(mHospitalBean.data.result!=null&&mHospitalBean.data.result.rows.size()>0){
                                    mDoctorListLayout.setVisibility(View.VISIBLE);
                                    mEmptyDoctorLayout.setVisibility(View.GONE);
                                }else{
                                    mDoctorListLayout.setVisibility(View.GONE);
                                    mEmptyDoctorLayout.setVisibility(View.VISIBLE);
                                }
                            }else{
                                mDoctorListLayout.setVisibility(View.VISIBLE);
                                mEmptyDoctorLayout.setVisibility(View.GONE);
                                HZExpertListBean.DataBean.ResultBean.RowsBean item = mHospitalBean.data.result.rows.get(mHospitalBean.data.result.rows.size() - 1);

                                if (isNew) {
                                    List<HZExpertListBean.DataBean.ResultBean.RowsBean> item1 = new ArrayList<>();
                                    item1.add(item);
                                    mHZDoctorListAdapter.addDataList(item1);
                                } else {
                                    mHZDoctorListAdapter.addDataList(mHospitalBean.data.result.rows);
                                }
                            }
                            // Paging test: rows from earlier pages are counted as pageSize times
                            // (page - 1). A total that is missing or not a number leaves 0, which
                            // takes the end branch.
                            int ret_size = mHospitalBean.data.result.rows.size();
                            int total_size = 0;
                            try{
                                // Example: pageSize 20, page 2, 20 rows returned, total "45": 20 +
                                // 20 = 40 < 45, so loadMoreComplete. Page 3 with 5 rows gives 5 +
                                // 40 = 45, not below 45, so loadMoreEnd.
                                total_size = Integer.parseInt(mHospitalBean.data.result.total);
                            }catch (Exception e){}
                            // rows loaded so far are fewer than the server total: more pages remain
                            if(ret_size+(pageSize*(mDoctorPageCur-1))<total_size){
                                mHZDoctorListAdapter.loadMoreComplete(true);
                            }else{
                                // On the first page with every row already loaded, the listener is
                                // also removed so the footer stops requesting more.
                                if(mDoctorPageCur>=2){
                                    mHZDoctorListAdapter.loadMoreEnd(true);
                                }else{
                                    mHZDoctorListAdapter.setOnLoadMoreListener(null);
                                    mHZDoctorListAdapter.loadMoreEnd(true);
                                }
                            }



                        }catch (Exception e){
                            Log.e("devlog","Exception=="+e.toString());
                            // Any failure while parsing hides the expert panel entirely and shows
                            // the expert empty layout instead.
                            mDoctorListLayout.setVisibility(View.GONE);
                            mEmptyDoctorLayout.setVisibility(View.VISIBLE);
                            Toast.makeText(mContext, e.toString(),
                                    Toast.LENGTH_SHORT).show();
                        }

                        break;
                    case MSG_GET_EXPERT_LIST_FAIL:
                        // Network failure for experts also hides the whole panel, not only the
                        // list.
                        mDoctorListLayout.setVisibility(View.GONE);
                        mEmptyDoctorLayout.setVisibility(View.VISIBLE);

                        String failMsg2 = msg.getData().getString("responseData", "");
                        Toast.makeText(mContext, failMsg2,
                                Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        };

        // Starts with null data, a CommonLoadMoreView footer and this activity as load-more
        // listener; the response handler later replaces the data.
        mHZDepartmentListAdapter = new HZDeptListAdapter(context, null);
        mHZDepartmentListAdapter.setLoadMoreView(new CommonLoadMoreView());
        mHZDepartmentListAdapter.setOnLoadMoreListener(this);
        mDepartmentRecyclerView.setAdapter(mHZDepartmentListAdapter);
        mDepartmentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Clear plus notify makes the list start empty, so the first response takes the setNewData
        // branch.
        mHZDepartmentListAdapter.getDataList().clear();
        mHZDepartmentListAdapter.notifyDataSetChanged();
        // Requests experts for the stored hospital and this department at mDoctorPageCur, then
        // switches panels at once; the handler later decides between rows and the empty layout.
        mHZDepartmentListAdapter.setOnItemClickListener(new HZDeptListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(HZDeptLidBean.DataBean.ResultBean item) {
                mDepartmentNameTextView.setText(item.deptName);
                mDeptLid = ""+item.deptLid;
                getExpertList(mDoctorPageCur,mHospitalLid,mDeptLid);

                mSelectLayout.setVisibility(View.GONE);
                mDoctorListLayout.setVisibility(View.VISIBLE);

            }
        });

        // Same setup as the department adapter; it must exist before getHospitalList below,
        // because the handler writes into it.
        mHZHospitalListAdapter = new HZHospitalListAdapter(context, null);
        mHZHospitalListAdapter.setLoadMoreView(new CommonLoadMoreView());
        mHZHospitalListAdapter.setOnLoadMoreListener(this);
        mHospitalRecyclerView.setAdapter(mHZHospitalListAdapter);
        mHospitalRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHZHospitalListAdapter.getDataList().clear();
        mHZHospitalListAdapter.notifyDataSetChanged();
        // The only hospital request, sent as soon as the adapter and handler are ready, with page
        // mHospitalPageCur and type "con".
        getHospitalList(mHospitalPageCur,"con");
        // Clearing the department data without a notify still makes the next department response
        // use setNewData, because getDataSize() then reads 0.
        mHZHospitalListAdapter.setOnItemClickListener(new HZHospitalListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(HZHospitalBean.DataBean.ResultBean item) {
                mSelectLayout.setVisibility(View.VISIBLE);
                mDoctorListLayout.setVisibility(View.GONE);
                mHZDepartmentListAdapter.getDataList().clear();
                // The id is passed directly, so the request does not depend on mHospitalLid, which
                // is assigned two lines later.
                getDeptList(item.hospitalLid);
                mHospitalNameTextView.setText(item.hospitalName);
                mHospitalLid = item.hospitalLid;

            }
        });

        // Tapping either name returns from the expert panel to the selection panel.
        mHospitalNameTextView.setOnClickListener(this);
        mDepartmentNameTextView.setOnClickListener(this);


        // Expert list adapter; its load-more end state is driven by the paging test in the
        // handler.
        mHZDoctorListAdapter = new HZDoctorListAdapter(context, null);
        mHZDoctorListAdapter.setLoadMoreView(new CommonLoadMoreView());
        mHZDoctorListAdapter.setOnLoadMoreListener(this);
        mDoctorListRecyclerView.setAdapter(mHZDoctorListAdapter);
        mDoctorListRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mHZDoctorListAdapter.getDataList().clear();
        mHZDoctorListAdapter.notifyDataSetChanged();



    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ll_back) {
            // Closes the screen; pending network callbacks still post to mHandler.
            finish();
        } else if (view.getId() == R.id.tv_cancel) {

            // Back to selection; clearing the expert data makes the next expert response take the
            // setNewData branch instead of appending to the old rows.
            mDoctorListLayout.setVisibility(View.GONE);
            mEmptyDoctorLayout.setVisibility(View.GONE);
            mSelectLayout.setVisibility(View.VISIBLE);
            if(mHZDoctorListAdapter!=null){
                if(mHZDoctorListAdapter.getDataList()!=null){
                    mHZDoctorListAdapter.getDataList().clear();
                }
            }

        } else if (view.getId() == R.id.tv_department_name) {
            // Shows the department list again so another department can be picked for the same
            // hospital.
            mSelectLayout.setVisibility(View.VISIBLE);
            mEmptyDoctorLayout.setVisibility(View.GONE);
            mDepartmentRecyclerView.setVisibility(View.VISIBLE);
            mDoctorListLayout.setVisibility(View.GONE);
            if(mHZDoctorListAdapter!=null){
                if(mHZDoctorListAdapter.getDataList()!=null){
                    mHZDoctorListAdapter.getDataList().clear();
                }
            }

        } else if (view.getId() == R.id.tv_hospital_name) {
            // Shows the hospital list again; the department list keeps its rows until another
            // hospital is clicked.
            mSelectLayout.setVisibility(View.VISIBLE);
            mEmptyDoctorLayout.setVisibility(View.GONE);
            mHospitalRecyclerView.setVisibility(View.VISIBLE);
            mDoctorListLayout.setVisibility(View.GONE);
            if(mHZDoctorListAdapter!=null){
                if(mHZDoctorListAdapter.getDataList()!=null){
                    mHZDoctorListAdapter.getDataList().clear();
                }
            }
        }
        // Analytics click tracking; any Throwable it raises is swallowed so the click handling
        // above is unaffected.
        try {ASMProbeHelp.getInstance().trackViewOnClick(view, false);} catch (Throwable ignored) {}
    }

    /**
     * Builds the inner JSON (type, pageNum, pageSize as strings) and signs its exact text with a
     * fresh timestamp and nonce. It wraps that text with clientId and the signature in an outer
     * JSON and posts it with a Bearer token. The result reaches the UI only through mHandler.
     */
    public void getHospitalList(int pageNum,String con) {

        // isDebug chooses the test server base; the endpoint path is the same for both.
        String HZ_URL = APPConst.isDebug? APPConst.URL_HZ_TEST_SEVER+APPConst.URL_HZ_GET_HOSPITAL_LIST:
                APPConst.URL_HZ_SEVER+APPConst.URL_HZ_GET_HOSPITAL_LIST;
        // Timestamp and nonce are fed into the signature and also sent, so each request carries
        // the values it was signed with.
        String timeStamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        JSONObject dataObject = null;
        try {
            dataObject = new JSONObject();
            dataObject.put("type",con)
                    .put("pageNum", pageNum+"")
                    .put("pageSize", pageSize+"");
        } catch (Exception e) {
        }

        // This exact string is both signed and embedded as a string value, not as a nested object,
        // so the signed text and the sent text match.
        String paramJsonStr = dataObject.toString();
        String sign = SignUtil.getSign(timeStamp, nonce,paramJsonStr);
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();

        JSONObject docDataObject = null;
        try {
            docDataObject = new JSONObject();
            docDataObject.put("clientId", SignUtil.hz_clientId)
                    .put("paramJsonStr", paramJsonStr)
                    .put("timestamp", timeStamp)
                    .put("nonce", nonce)
                    .put("sign", sign);
        } catch (Exception e) {
        }
        // Read on each call from the shared preferences; with no stored token the header becomes
        // "Bearer " with nothing after it.
        final String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String docInitBody = docDataObject.toString();
        Log.e("devlog","获得hospitalList 入参=="+docInitBody);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, docInitBody);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(HZ_URL)
                .post(body)
                .build();
        // enqueue returns immediately; both callbacks run on an OkHttp worker thread, which is why
        // they only post messages.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // The exception text doubles as the message shown in the failure toast.
                String docInitJson = e.toString();
                Log.e("devlog", "hz hospitalList fail==" + docInitJson);
                Message msg1 = new Message();
                Bundle bundle1 = new Bundle();
                bundle1.putString("responseData", docInitJson);
                msg1.what = MSG_GET_HOSPITAL_FAIL;
                msg1.setData(bundle1);
                mHandler.sendMessage(msg1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls onResponse for every HTTP status, so an error page also goes to the
                // SUCCESS branch and ends in its catch if it does not parse.
                String docInitJson = response.body().string();
                Log.e("devlog", "hz hospitalList success==" + docInitJson);
                Message msg1 = new Message();
                Bundle bundle1 = new Bundle();
                bundle1.putString("responseData", docInitJson);
                msg1.what = MSG_GET_HOSPITAL_SUCCESS;
                msg1.setData(bundle1);
                mHandler.sendMessage(msg1);
            }
        });
    }

    /**
     * Same signing and posting scheme as getHospitalList, with only hospitalLid in the inner JSON
     * and no paging fields.
     */
    private void getDeptList(String hospitalLid) {

        String HZ_URL = APPConst.isDebug? APPConst.URL_HZ_TEST_SEVER+APPConst.URL_HZ_GET_DEPT_LIST:
                APPConst.URL_HZ_SEVER+APPConst.URL_HZ_GET_DEPT_LIST;
        String timeStamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        JSONObject dataObject = null;
        try {
            dataObject = new JSONObject();
            dataObject.put("hospitalLid",hospitalLid);
        } catch (Exception e) {
        }

        String paramJsonStr = dataObject.toString();
        String sign = SignUtil.getSign(timeStamp, nonce,paramJsonStr);
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();

        JSONObject docDataObject = null;
        try {
            docDataObject = new JSONObject();
            // Key order differs from the hospital request, but the signature covers only
            // timestamp, nonce and paramJsonStr.
            docDataObject.put("paramJsonStr",paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timeStamp)
                    .put("nonce", nonce)
                    .put("sign", sign);
        } catch (Exception e) {
        }
        final String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String docInitBody = docDataObject.toString();
        Log.e("devlog","获得DeptList 入参=="+docInitBody);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, docInitBody);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(HZ_URL)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String docInitJson = e.toString();
                Log.e("devlog", "hz DeptList fail==" + e.toString());
                Message msg1 = new Message();
                Bundle bundle1 = new Bundle();
                bundle1.putString("responseData", docInitJson);
                msg1.what = MSG_GET_DEPT_FAIL;
                msg1.setData(bundle1);
                mHandler.sendMessage(msg1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read here and passed on as text.
                String docInitJson = response.body().string();
                Log.e("devlog", "hz DeptList success==" + docInitJson);
                Message msg1 = new Message();
                Bundle bundle1 = new Bundle();
                bundle1.putString("responseData", docInitJson);
                msg1.what = MSG_GET_DEPT_SUCCESS;
                msg1.setData(bundle1);
                mHandler.sendMessage(msg1);
            }
        });
    }

    /**
     * Same scheme again; the inner JSON carries hospitalLid, deptLid and the page values that the
     * handler's paging test relies on.
     */
    private void getExpertList(int pageNum,String hospitalLid,String deptLid) {

        String HZ_URL = APPConst.isDebug? APPConst.URL_HZ_TEST_SEVER+APPConst.URL_HZ_GET_EXPERT_LIST:
                APPConst.URL_HZ_SEVER+APPConst.URL_HZ_GET_EXPERT_LIST;
        String timeStamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        JSONObject dataObject = null;
        try {
            dataObject = new JSONObject();
            // pageNum and pageSize go out as strings, matching the other requests.
            dataObject.put("hospitalLid",hospitalLid)
            .put("deptLid",deptLid)
                    .put("pageNum", pageNum+"")
                    .put("pageSize", pageSize+"");
        } catch (Exception e) {
        }

        String paramJsonStr = dataObject.toString();
        String sign = SignUtil.getSign(timeStamp, nonce,paramJsonStr);
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();

        JSONObject docDataObject = null;
        try {
            docDataObject = new JSONObject();
            docDataObject.put("paramJsonStr",paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timeStamp)
                    .put("nonce", nonce)
                    .put("sign", sign);
        } catch (Exception e) {
        }
        final String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String docInitBody = docDataObject.toString();
        Log.e("devlog","获得ExpertList 入参=="+docInitBody);

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, docInitBody);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(HZ_URL)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure text becomes the toast of MSG_GET_EXPERT_LIST_FAIL.
                String docInitJson = e.toString();
                Log.e("devlog", "hz ExpertList fail==" + e.toString());
                Message msg1 = new Message();
                Bundle bundle1 = new Bundle();
                bundle1.putString("responseData", docInitJson);
                msg1.what = MSG_GET_EXPERT_LIST_FAIL;
                msg1.setData(bundle1);
                mHandler.sendMessage(msg1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The raw body, not a parsed object, is handed over; all parsing happens in the
                // handler.
                String docInitJson = response.body().string();
                Log.e("devlog", "hz ExpertList success==" + docInitJson);
                Message msg1 = new Message();
                Bundle bundle1 = new Bundle();
                bundle1.putString("responseData", docInitJson);
                msg1.what = MSG_GET_EXPERT_LIST_SUCCESS;
                msg1.setData(bundle1);
                mHandler.sendMessage(msg1);
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {

    }
}
