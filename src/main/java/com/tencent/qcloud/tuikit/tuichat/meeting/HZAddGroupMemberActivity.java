/*
 * Lets a doctor pick experts from a paged, searchable list and invite them into an existing
 * consultation group whose order id and group id arrive as intent extras. initData loads the
 * group's current members through the IM SDK, then doSearchExpert resets paging and
 * getVideoExpertList fetches pages over signed JSON POSTs. Pressing OK looks up each chosen
 * doctor's device id, sends an invitation message and asks the server to add the members. OkHttp
 * callbacks run on worker threads, so every result is posted to mHandler, which updates the list
 * and toasts on the main thread. The OK button is held in a static field so other code can toggle
 * it through setOKButtonVisible.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.MyDoctorInfoBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyDeleteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZExpertListBean;
import com.tencent.qcloud.tuikit.tuichat.meeting.adapter.HZGroupMemberAdapter;
import com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class HZAddGroupMemberActivity extends BaseActivity implements View.OnClickListener, IOnLoadMoreListener {

    private RecyclerView mRecyclerView;
    private LinearLayout mBackLayout;
    private TextView mCancelTextView;
    /**
     * Static so that setOKButtonVisible can reach it without an activity reference; it is set in
     * initView and cleared in onDestroy.
     */
    private static TextView mOKTextView;
    private EditText mSearchEditText;
    private HZGroupMemberAdapter mHZGroupMemberAdapter;
    /**
     * Synchronized because queryDoctorInfo callbacks add to it from OkHttp worker threads; onClick
     * replaces it with a fresh list on every OK press, so device ids never carry over from an
     * earlier press.
     */
    private List<String> mInviteReidList = Collections.synchronizedList(new ArrayList<>());
    private String appLid;//订单号
    private String groupId;//极速会诊群组Id
    /**
     * Filled with the user ids returned by getGroupMemberList in initData and handed to
     * TUIChatService.
     */
    private List<String> mMemberList = new ArrayList<>();

    //专家分页
    private static boolean isNew = false;
    /**
     * One-based page index; doSearchExpert resets it to 1 and onLoadMoreRequested advances it only
     * when the adapter holds exactly pageCur full pages.
     */
    private int pageCur;
    /**
     * Remembers the key of the last search so later pages query the same filter.
     */
    private String mSearchKey = "";
    private int pageSize = 20;
    /**
     * The 'what' codes carried from the OkHttp callbacks to mHandler; handleMessage has no case
     * for the two send-message codes, so sendHZMessage results are not shown.
     */
    private final int MSG_CODE_GET_VIDEO_EXPERT_LIST_SUCCESS = 1001;
    private final int MSG_CODE_GET_VIDEO_EXPERT_LIST_FAIL = 1002;
    private final int MSG_CODE_ADD_GROUP_MEMBER_SUCCESS = 1003;
    private final int MSG_CODE_ADD_GROUP_MEMBER_FAIL = 1004;
    private final int MSG_CODE_HZ_SEND_MESSAGE_SUCCESS = 1005;
    private final int MSG_CODE_HZ_SEND_MESSAGE_FAIL = 1006;

    @Override
    protected int initLayout() {
        return R.layout.activity_hz_add_group_member;
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.rl_expert);
        mBackLayout = findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(this);
        mCancelTextView = findViewById(R.id.tv_cancel);
        mCancelTextView.setOnClickListener(this);
        mSearchEditText = findViewById(R.id.et_expert_name);
        // The button starts invisible and only setOKButtonVisible can show it.
        mOKTextView = findViewById(R.id.tv_ok);
        mOKTextView.setVisibility(View.INVISIBLE);
        mOKTextView.setOnClickListener(this);
    }

    /**
     * Does nothing when no activity has registered its button, for example after onDestroy has
     * cleared it.
     */
    public static void setOKButtonVisible(boolean isVisible) {
        if (mOKTextView == null) {
            return;
        }
        if (isVisible) {
            mOKTextView.setVisibility(View.VISIBLE);
        } else {
            mOKTextView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static button only if it is still this activity's own view, so destroying an
        // older instance does not blank out a newer instance's button.
        if (mOKTextView != null && mOKTextView == findViewById(R.id.tv_ok)) {
            mOKTextView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            //选中专家的逻辑
            mInviteReidList = Collections.synchronizedList(new ArrayList<>());
            String userIms = "";
            // The initiator sent with the invitation is "con" when TUIChatService reports a
            // connection flag, otherwise "app".
            String initiator = TUIChatService.getIsConn() ? "con" : "app";
            List<String> addGroupMemberIdList = mHZGroupMemberAdapter.getAddGroupMemberIdList();
            if (addGroupMemberIdList != null && addGroupMemberIdList.size() > 0) {
                // Builds a comma-joined id string, e.g. ids doctor_12 and doctor_34 give
                // "doctor_12,doctor_34,", and for each id queries doctor info with the "doctor_"
                // prefix removed, so "12" and "34" are looked up.
                for (int i = 0; i < addGroupMemberIdList.size(); i++) {
                    userIms = userIms + addGroupMemberIdList.get(i) + ",";
                    queryDoctorInfo(addGroupMemberIdList.get(i).replace("doctor_", ""));
                }
            }
            // Drops the trailing comma, turning "doctor_12,doctor_34," into "doctor_12,doctor_34".
            userIms = userIms.substring(0, userIms.length() - 1);
            String message = TUIChatService.getDoctorName() + "邀请你加入极速会诊。" + "appLid:" + appLid + "," + "groupId:" + groupId;
            // Records the invited ids and flags the next message as an invitation in TUIConfig
            // before the requests start.
            TUIConfig.setLeftUserIm(userIms);
            TUIConfig.setIsInviteMessage(true);//标识邀请消息
            // The message request and the add-member request are both queued asynchronously, so
            // their responses may arrive in either order; only the add-member success closes the
            // screen.
            sendHZMessage(appLid, initiator, userIms, message);//发送消息
            addGroupMember(appLid, groupId, userIms);
        } else if (v.getId() == R.id.image_back) {
            finish();
        } else if (v.getId() == R.id.tv_cancel) {
            mSearchEditText.setText("");
            hideSoftInput();
            mSearchEditText.clearFocus();
            doSearchExpert("");
        }
        try {
            // Click tracking runs for every click branch; any throwable from it is swallowed so it
            // cannot break the click.
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {
        }
    }

    /**
     * Fetches one doctor's profile with a signed GET and, when it carries a device number, appends
     * that number to mInviteReidList and republishes the whole list to TUIConfig, so TUIConfig
     * sees the list grow as each response arrives.
     */
    private void queryDoctorInfo(String doctorId) {
        String URL;
        // The debug flag selects the test server, otherwise the production server; the doctor id
        // is appended straight onto the path.
        if (APPConst.isDebug) {
            URL = APPConst.URL_TEST_SEVER + APPConst.URL_QUERY_DOCTOR_INFO + doctorId;
        } else {
            URL = APPConst.URL_PRODUCT_SEVER + APPConst.URL_QUERY_DOCTOR_INFO + doctorId;
        }
        OkHttpClient httpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(URL, "get"); //签名
        String token = SignUtil.getToken();
        Request request = new Request.Builder()
                .url(URL)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.e("", "");
                // A parse failure or a response without data throws into the catch below and
                // leaves the list unchanged.
                try {
                    Gson gson = new Gson();
                    MyDoctorInfoBean myDoctorInfoBean = gson.fromJson(responseData, MyDoctorInfoBean.class);
                    // Blank device numbers are skipped, so a doctor without one is simply not
                    // added to the list.
                    if (myDoctorInfoBean != null && !TextUtils.isEmpty(myDoctorInfoBean.data.device_no)) {
                        mInviteReidList.add(myDoctorInfoBean.data.device_no);
                        Log.e("HZMember", "邀请==" + myDoctorInfoBean.data.name + "===" + myDoctorInfoBean.data.device_no);
                        TUIConfig.setInviteRegidList(mInviteReidList);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Both ids come from the launching intent under the keys "appLid" and "hz_groupId"; they
        // are reused later in the invitation text and the add-member request.
        appLid = getIntent().getStringExtra("appLid");
        groupId = getIntent().getStringExtra("hz_groupId");
        Log.e("HZMember", "appLid==" + appLid);
        Log.e("HZMember", "groupId==" + groupId);
        //获取此群中的群成员列表
        V2TIMManager.getGroupManager().getGroupMemberList(groupId, 0, 0, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
            @Override
            public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                mMemberList.clear();
                for (int i = 0; i < v2TIMGroupMemberInfoResult.getMemberInfoList().size(); i++) {
                    String userID = v2TIMGroupMemberInfoResult.getMemberInfoList().get(i).getUserID();
                    mMemberList.add(userID);
                    // Hands the same list object to TUIChatService on every loop pass, so after
                    // the loop it holds all member ids.
                    TUIChatService.setGroupMemberList(mMemberList);
                }
            }

            @Override
            public void onError(int code, String desc) {

            }
        });

        // Created without data here; doSearchExpert attaches it to the RecyclerView before the
        // first fetch.
        mHZGroupMemberAdapter = new HZGroupMemberAdapter(context, null);

        mSearchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query, using the trimmed text;
                // returning false lets the editor keep its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mSearchEditText.clearFocus();
                    String searchKey = mSearchEditText.getText().toString().trim();
                    doSearchExpert(searchKey);
                }
                return false;
            }
        });
        // Loads the first page with an empty key so the full expert list shows on entry.
        doSearchExpert("");
    }

    //专家检索
    private void doSearchExpert(String searchKey) {
        // Rebinds the adapter, load-more view and listener on each search, which also restores the
        // listener after mHandler has removed it for a single-page result.
        hideSoftInput();
        //获取在线专家列表
        mHZGroupMemberAdapter.setLoadMoreView(new CommonLoadMoreView());
        mHZGroupMemberAdapter.setOnLoadMoreListener(this);
        mRecyclerView.setAdapter(mHZGroupMemberAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Clears the old rows before the request so the success branch of mHandler sees zero rows
        // and calls setNewData instead of appending.
        mHZGroupMemberAdapter.getDataList().clear();
        mHZGroupMemberAdapter.notifyDataSetChanged();
        pageCur = 1;
        mSearchKey = searchKey;
        getVideoExpertList(searchKey, pageCur);
    }

    @Override
    public void onLoadMoreRequested() {
        if (mHZGroupMemberAdapter.getDataSize() == pageSize * pageCur) {
            ++pageCur;
            isNew = false;
        } else {
            isNew = true;
        }
        // Load-more queries with the same search key that was used for the first page.
        getVideoExpertList(mSearchKey, pageCur);
    }

    //获取在线专家列表
    private void getVideoExpertList(String searchKey, int pageCur) {
        // The debug flag chooses the test or the live consultation server for the list endpoint.
        String hz_videoExpertList = APPConst.isDebug ? APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_GET_VIDEO_EXPERT_LIST : APPConst.URL_HZ_SEVER + APPConst.URL_HZ_GET_VIDEO_EXPERT_LIST;
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        JSONObject jsonObject = null;
        try {
            // Inner parameters travel as strings, e.g. pageNum "2" and pageSize "20"; the
            // parameter pageCur shadows the field of the same name.
            jsonObject = new JSONObject();
            jsonObject.put("searchVal", searchKey)
                    .put("pageNum", pageCur + "")
                    .put("pageSize", pageSize + "");

        } catch (Exception e) {
        }
        String paramJsonStr = jsonObject.toString();
        // The signature covers the timestamp, nonce and exact inner JSON text, so paramJsonStr
        // must be sent unchanged in the outer body.
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient httpClient = TUICore.getInterceptOkHttpClient();
        JSONObject jsonData = null;
        try {
            // The outer envelope wraps the inner JSON string together with client id, timestamp,
            // nonce and signature.
            jsonData = new JSONObject();
            jsonData.put("paramJsonStr", paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp)
                    .put("nonce", nonce)
                    .put("sign", sign);
        } catch (Exception e) {
        }
        // The bearer token comes from shared preferences under HZ_TOKEN, with an empty string when
        // none is stored.
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String json = jsonData.toString();
        Log.e("HZMember", "getVideoExpertList 入参==" + json);
        RequestBody requestBodyUTF8 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request requestUTF8 = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(hz_videoExpertList)
                .post(requestBodyUTF8)
                .build();
        // Both callbacks run off the main thread, so they only package the error text or response
        // body into a Message and leave parsing and UI work to mHandler.
        httpClient.newCall(requestUTF8).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String responseData = e.toString();
                Log.e("HZMember", "获得在线专家列表fail==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                message.what = MSG_CODE_GET_VIDEO_EXPERT_LIST_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.e("HZMember", "获得在线专家列表 success==" + responseData);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                message.what = MSG_CODE_GET_VIDEO_EXPERT_LIST_SUCCESS;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });

    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs on that thread and may
     * touch views and the adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CODE_GET_VIDEO_EXPERT_LIST_SUCCESS:
                    String expertData = msg.getData().getString("responseData");
                    try {
                        Gson gson = new Gson();
                        HZExpertListBean hzVideoExpertListBean = gson.fromJson(expertData, HZExpertListBean.class);
                        // An empty page toasts and clears the list; since the adapter is then
                        // empty, the next branch calls setNewData with the empty rows.
                        if (hzVideoExpertListBean.data.result.rows.size() == 0) {
                            Toast.makeText(HZAddGroupMemberActivity.this, "未获取专家数据", Toast.LENGTH_SHORT).show();
                            mHZGroupMemberAdapter.getDataList().clear();
                            mHZGroupMemberAdapter.notifyDataSetChanged();
                        }
                        if (mHZGroupMemberAdapter.getDataSize() == 0) {
                            mHZGroupMemberAdapter.setNewData(hzVideoExpertListBean.data.result.rows);
                        } else {
                            // Taking the last row throws on an empty page, which the catch below
                            // logs.
                            HZExpertListBean.DataBean.ResultBean.RowsBean rowsBean = hzVideoExpertListBean.data.result.rows.get(hzVideoExpertListBean.data.result.rows.size() - 1);
                            // In the isNew case the same page was fetched again, and only its last
                            // row is appended instead of the whole page.
                            if (isNew) {
                                List<HZExpertListBean.DataBean.ResultBean.RowsBean> videoExpertListBeanList = new ArrayList<>();
                                videoExpertListBeanList.add(rowsBean);
                                mHZGroupMemberAdapter.addDataList(videoExpertListBeanList);
                            } else {
                                mHZGroupMemberAdapter.addDataList(hzVideoExpertListBean.data.result.rows);
                            }
                        }
                        // Decides whether more pages exist. Example with pageSize 20 and total 45:
                        // at pageCur 2 with 20 rows, 20+20=40<45 keeps load-more on; at pageCur 3
                        // with 5 rows, 40+5=45 is not less than 45, so loading ends.
                        int size = hzVideoExpertListBean.data.result.rows.size();
                        int totalSize = 0;
                        try {
                            // If total is missing or not a number, totalSize stays 0 and loading
                            // ends after this page.
                            totalSize = Integer.parseInt(hzVideoExpertListBean.data.result.total);
                        } catch (Exception e) {
                        }
                        if ((pageSize * (pageCur - 1)) + size < totalSize) {
                            mHZGroupMemberAdapter.loadMoreComplete(true);
                        } else {
                            // For a result that fits on the first page the load-more listener is
                            // removed as well; doSearchExpert adds it back on the next search.
                            if (pageCur < 2) {
                                mHZGroupMemberAdapter.setOnLoadMoreListener(null);
                            }
                            mHZGroupMemberAdapter.loadMoreEnd(true);
                        }
                    } catch (Exception e) {
                        Log.e("HZMember", "Exception=EXPERT_LIST=" + e.toString());
                    }
                    break;
                case MSG_CODE_ADD_GROUP_MEMBER_SUCCESS:
                    String addGroupMemberResult = msg.getData().getString("responseData");
                    try {
                        Gson gson = new Gson();
                        HZApplyDeleteBean hzApplyDeleteBean = gson.fromJson(addGroupMemberResult, HZApplyDeleteBean.class);
                        // Shows the server's message from the parsed result; a parse failure falls
                        // to the catch, which toasts the raw body and leaves the screen open.
                        Toast.makeText(HZAddGroupMemberActivity.this, hzApplyDeleteBean.data.result.resMsg, Toast.LENGTH_SHORT).show();
                        //生成通知消息内容
                        String message = TUIChatService.getDoctorName() + "邀请你加入极速会诊。" + "appLid:" + appLid + "," + "groupId:" + groupId;
                        // A push notification with the invitation text, title and group id is
                        // started only when TUIConfig holds a non-empty left regid list; otherwise
                        // just a log line is written.
                        List<String> leftRegidList = TUIConfig.getLeftRegidList();
                        if (leftRegidList != null && leftRegidList.size() > 0) {
                            String msgTitle = "极速会诊订单提醒";
                            new ChatView.sendHZJPushMsgTask().execute(message, msgTitle, groupId, "");
                        } else {
                            Log.e("HZMember", "对方regid为空==");
                        }
                        // The activity closes only after a successful add-member response that
                        // parsed without error.
                        finish();
                    } catch (Exception e) {
                        Toast.makeText(HZAddGroupMemberActivity.this, addGroupMemberResult + "", Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Both failure codes carry e.toString() from the OkHttp callback, which is toasted
                // as is.
                case MSG_CODE_ADD_GROUP_MEMBER_FAIL:
                case MSG_CODE_GET_VIDEO_EXPERT_LIST_FAIL:
                    String responseData = msg.getData().getString("responseData");
                    Toast.makeText(HZAddGroupMemberActivity.this, responseData + "", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    //加入群成员
    private void addGroupMember(String appLid, String groupId, String userIm) {
        String hz_addGroupMember = APPConst.isDebug ? APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_ADD_GROUP_MEMBER : APPConst.URL_HZ_SEVER + APPConst.URL_HZ_ADD_GROUP_MEMBER;
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // userIm is the comma-joined id string built in onClick, e.g. "doctor_12,doctor_34".
            jsonObject.put("appLid", appLid)
                    .put("groupId", groupId)
                    .put("userIm", userIm);
        } catch (Exception e) {
        }
        String paramJsonStr = jsonObject.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient httpClient = TUICore.getInterceptOkHttpClient();
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject();
            jsonData.put("paramJsonStr", paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp)
                    .put("nonce", nonce)
                    .put("sign", sign);
        } catch (Exception e) {
        }
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String json = jsonData.toString();
        Log.e("HZMember", "addGroupMember 入参==" + json);
        RequestBody requestBodyUTF8 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request requestUTF8 = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(hz_addGroupMember)
                .post(requestBodyUTF8)
                .build();
        // Success means an HTTP response arrived; whether the server accepted the members is read
        // from the body in mHandler.
        httpClient.newCall(requestUTF8).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String responseData = e.toString();
                Log.e("HZMember", "hz addGroupMember fail==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                message.what = MSG_CODE_ADD_GROUP_MEMBER_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.e("HZMember", "hz addGroupMember success==" + responseData);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                message.what = MSG_CODE_ADD_GROUP_MEMBER_SUCCESS;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });

    }

    //邀请发送消息接口
    private void sendHZMessage(String appLid, String initiator, String userIm, String message) {
        String hz_sendMessage = APPConst.isDebug ? APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_SEND_MESSAGE : APPConst.URL_HZ_SEVER + APPConst.URL_HZ_SEND_MESSAGE;
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // toUser receives the same comma-joined id string that addGroupMember sends as userIm.
            jsonObject.put("appLid", appLid)
                    .put("initiator", initiator)
                    .put("toUser", userIm)
                    .put("message", message)
                    .put("userType", "1");
        } catch (Exception e) {
        }
        String paramJsonStr = jsonObject.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient httpClient = TUICore.getInterceptOkHttpClient();
        JSONObject jsonData = null;
        try {
            jsonData = new JSONObject();
            jsonData.put("paramJsonStr", paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp)
                    .put("nonce", nonce)
                    .put("sign", sign);
        } catch (Exception e) {
        }
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String json = jsonData.toString();
        Log.e("HZMember", "sendHZMessage 入参==" + json);
        RequestBody requestBodyUTF8 = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request requestUTF8 = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(hz_sendMessage)
                .post(requestBodyUTF8)
                .build();
        // The result is posted with the send-message codes, which the switch in mHandler does not
        // handle.
        httpClient.newCall(requestUTF8).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String responseData = e.toString();
                Log.e("HZMember", "hz sendHZMessage fail==" + e.toString());
                Message messages = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                messages.what = MSG_CODE_HZ_SEND_MESSAGE_FAIL;
                messages.setData(bundle);
                mHandler.sendMessage(messages);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.e("HZMember", "hz sendHZMessage success==" + responseData);
                Message messages = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                messages.what = MSG_CODE_HZ_SEND_MESSAGE_SUCCESS;
                messages.setData(bundle);
                mHandler.sendMessage(messages);
            }
        });
    }
}
