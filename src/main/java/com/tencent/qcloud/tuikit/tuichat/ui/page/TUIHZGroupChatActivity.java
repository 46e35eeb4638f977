/*
 * Runs a group chat in HZ mode. initChat checks that the ChatInfo is a group and stores the group
 * ID and appLid in TUIChatService. It then posts a signed request for the apply detail, queries a
 * doctor record for each other member of the first member page, and installs
 * TUIHZGroupChatFragment with a GroupChatPresenter. OkHttp callbacks run off the main thread and
 * pass raw response bodies to the static mHandler as Messages; mHandler parses them with Gson and
 * updates TUIChatService flags, TUIConfig's left regid list and the progress dialog. The static
 * helpers depend on mContext, mProgressDialog and mLeftRegidList, so initChat must run before they
 * are used.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMGroupMemberFullInfo;
import com.tencent.imsdk.v2.V2TIMGroupMemberInfoResult;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.MyDoctorInfoBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyDeleteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyInfoDetailBean;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TUIHZGroupChatActivity extends TUIBaseChatActivity {
    private static final String TAG = TUIGroupChatActivity.class.getSimpleName();

    private GroupChatPresenter   presenter;
    private TUIHZGroupChatFragment chatFragment;
    private String               groupID      = "";
    /**
     * Static so that the static mHandler can dismiss the dialog that getApplyInfo shows; onDestroy
     * clears it only when this instance still owns mContext.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * Message.what codes tie each asynchronous callback to its branch in mHandler: PAUSE codes
     * come from updateHZStatus, QUERY_SUCCESS from queryDoctorInfo, GET_APPLY_INFO codes from
     * getApplyInfo.
     */
    private static final int MSG_CODE_PAUSE_SUCCESS = 1001;
    private static final int MSG_CODE_PAUSE_FAIL = 1002;
    private static final int MSG_CODE_QUERY_SUCCESS = 1003;
    private static final int MSG_CODE_QUERY_FAIL = 1005;
    private static final int MSG_CODE_GET_APPLY_INFO_FAIL = 1006;
    private static final int MSG_CODE_GET_APPLY_INFO_SUCCESS = 1007;

    /**
     * Collects the non-empty device_no values from doctor lookups; the whole list is handed to
     * TUIConfig after each addition.
     */
    private static List<String> mLeftRegidList;

    /**
     * Static so the static dialog and handler code can reach the activity; it must be an Activity
     * context while showPauseHZDialog builds a Dialog on it.
     */
    private static Context mContext;

    @Override
    public void initChat(ChatInfo chatInfo) {
        // Setting the flag here means the later getHZ() check always passes on this path, so
        // member lookups always start.
        TUIConfig.setHZ(true);
        TUIChatLog.i(TAG, "inti chat " + chatInfo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // Both statics are reset before any request is sent, so replies from this session use this
        // activity and a list with no device numbers from an earlier chat.
        mContext=this;
        mLeftRegidList = new ArrayList<>();
        getWindow().setStatusBarColor(getResources().getColor(R.color.text_blue));
        // A non-group ChatInfo finishes the activity and returns before any request, service state
        // or fragment is set up.
        if (!TUIChatUtils.isGroupChat(chatInfo.getType())) {
            TUIChatLog.e(TAG, "init group chat failed , chatInfo = " + chatInfo);
            ToastUtil.toastShortMessage("init group chat failed.");
            finish();
            return;
        }
        GroupInfo groupInfo = (GroupInfo) chatInfo;
        groupID = groupInfo.getId();
        TUIChatService.setHZGroupId(groupID);

        // An empty or absent extra falls back to the appLid saved by an earlier session; a
        // non-empty one is saved, because showPauseHZDialog later reads it back through
        // getHZAppLid.
        String appLid=getIntent().getStringExtra("appLid");

        if(TextUtils.isEmpty(appLid)){
            appLid=TUIChatService.getHZAppLid();
        }else{
            TUIChatService.setHZAppLid(appLid);
        }
        Log.e("devlog","会诊群聊appLid=="+appLid);

        // The reply sets the connection flag and app status in TUIChatService, which onBackPressed
        // relies on; until it arrives both keep their previous values.
        getApplyInfo(appLid);



        if(TUIConfig.getHZ()){
            // Only the first page is fetched (filter 0 = all members, nextSeq 0 = first page).
            // Members past that page are never looked up.
            V2TIMManager.getGroupManager().getGroupMemberList(groupID, 0, 0, new V2TIMValueCallback<V2TIMGroupMemberInfoResult>() {
                @Override
                public void onSuccess(V2TIMGroupMemberInfoResult v2TIMGroupMemberInfoResult) {
                    List<String> dataRegidList=new ArrayList<>();
                    // The logged-in user is skipped, so only other members are looked up.
                    String imId= V2TIMManager.getInstance().getLoginUser();
                    for(V2TIMGroupMemberFullInfo item:v2TIMGroupMemberInfoResult.getMemberInfoList()){
                            String userId=item.getUserID();
                            if(!imId.equals(userId)){
                                dataRegidList.add(userId);
                                // The prefix is stripped to form the id in the query URL, e.g.
                                // "doctor_42" becomes "42"; each lookup is asynchronous, so
                                // replies can arrive in any order.
                                queryDoctorInfo(userId.replace("doctor_",""));
                            }
                    }
                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }



        // onPause clears this value and onResume restores it, so it holds the group only while
        // this screen is in the foreground.
        TUIChatService.setCurGroupId(groupInfo.getId());

        // The fragment receives the ChatInfo as its "chatInfo" argument and shares the presenter;
        // commitAllowingStateLoss lets the replace go through even after state has been saved.
        chatFragment = new TUIHZGroupChatFragment();

        Bundle bundle = new Bundle();
        bundle.putSerializable("chatInfo", chatInfo);

        chatFragment.setArguments(bundle);

        presenter = new GroupChatPresenter();
        chatFragment.setPresenter(presenter);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.empty_view, chatFragment)
                .commitAllowingStateLoss();
    }


    /**
     * Sends a signed GET for one doctor and forwards the raw body to mHandler; isDebug chooses
     * between the test and production base URLs, and the id is appended to the path.
     */
    private void queryDoctorInfo(String doctorId) {
        String urlTemp="";
        if(APPConst.isDebug){
            urlTemp=APPConst.URL_TEST_SEVER+APPConst.URL_QUERY_DOCTOR_INFO+doctorId;
        }else{
            urlTemp=APPConst.URL_PRODUCT_SEVER+APPConst.URL_QUERY_DOCTOR_INFO+doctorId;
        }
        final String url=urlTemp;
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();

        // The sign header is computed from the full URL and the method name, so it must be derived
        // after the id has been appended.
        String sign= SignUtil.signHeader(url,"get");
        String token = SignUtil.getToken();
        Request request = null;
        Request.Builder builder = new Request.Builder().url(url).addHeader("sign", sign).addHeader("token", token);
        request = builder.build();
        Call call = okHttpClient.newCall(request);
        // A network failure is dropped, so that doctor contributes no device number.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once; the whole string is passed on unparsed, and
                // parsing happens on the handler's thread.
                String responseData = response.body().string();
                Log.e("devlog","查询doctorInfo=="+responseData);



                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("responseData", responseData);
                msg.what = MSG_CODE_QUERY_SUCCESS;
                msg.setData(b);
                // Each result is queued with a 500 ms delay before mHandler adds its device
                // number.
                mHandler.sendMessageDelayed(msg, 500);

            }
        });

    }



    /**
     * Back is intercepted only while the user is flagged as connected and the stored status equals
     * HZ_CONSULTING; in that case a confirmation dialog replaces finishing, otherwise the activity
     * finishes.
     */
    @Override
    public void onBackPressed() {



        String appStatus = TUIChatService.getHZAppStatus();
        Log.e("devlog","会诊onBackPressed=appStatus=="+appStatus);

        if(TUIChatService.getIsConn()&&APPConst.HZ_CONSULTING.equals(appStatus)){
            showPauseHZDialog();
            Log.e("devlog","会诊onBackPressed");
        }else{
            finish();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        TUIChatService.setCurGroupId("");
    }


    @Override
    protected void onResume() {
        super.onResume();
        TUIChatService.setCurGroupId(groupID);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the connection flag keeps a later screen from showing the pause dialog based on
        // this session.
        TUIChatService.setIsConn(false);
        TUIChatService.setCurGroupId("");
        // A newer instance may already have replaced mContext; only the owning instance swaps in
        // the application context and drops the dialog, so static code no longer holds this
        // destroyed activity.
        if (mContext == this) {
            mContext = getApplicationContext();
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }


    /**
     * Builds a non-cancelable confirmation dialog on mContext. Cancel only dismisses it; OK sends
     * the pause status for the stored appLid and dismisses at once without waiting for the reply.
     */
    public static void showPauseHZDialog() {
        Dialog finishDialog = new BaseDialog(mContext, R.layout.dialog_finish_order);
        finishDialog.setCancelable(false);
        finishDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        finishDialog.show();
        TextView tv=finishDialog.findViewById(R.id.tv_service_content);
        tv.setText("确定暂缓会诊吗？");

        finishDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishDialog.dismiss();
                try {
                    // Click tracking is wrapped so that any Throwable from it cannot break the
                    // dialog action.
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable e) {}
            }
        });

        finishDialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateHZStatus(TUIChatService.getHZAppLid(),APPConst.HZ_PAUSE_CONSULT);
                finishDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable e) {}
            }
        });
    }

    /**
     * Created during class initialization, so it binds to that thread's Looper; messages posted
     * from OkHttp threads are dispatched there, and dispatchMessage is overridden, so every
     * message goes through this switch.
     */
    private static Handler mHandler=new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){

                // Parse errors are swallowed; a non-empty device_no is appended and the updated
                // list is pushed to TUIConfig, so TUIConfig always sees the full set collected so
                // far.
                case MSG_CODE_QUERY_SUCCESS:
                    String responseData = msg.getData().getString("responseData");
                    try {
                        Gson gson = new Gson();
                        MyDoctorInfoBean bean = gson.fromJson(responseData, MyDoctorInfoBean.class);
                        if(null!=bean){
                            Log.e("devlog","device_no=="+bean.data.device_no);
                            if(!TextUtils.isEmpty(bean.data.device_no)){
                                mLeftRegidList.add(bean.data.device_no);
                                TUIConfig.setLeftRegidList(mLeftRegidList);
                            }
                        }

                    } catch (Exception e) {

                    }
                    break;
                // On code 200 it shows a toast, broadcasts RECEIVER_UPDATE_RESPONSE_LIST carrying
                // the paused status, and finishes the activity. If mContext was already swapped to
                // the application context, the instanceof check skips the finish. Any other code
                // shows the server message.
                case MSG_CODE_PAUSE_SUCCESS:
                    String responseData1 = msg.getData().getString("responseData");

                    try {
                        Gson gson = new Gson();
                        HZApplyDeleteBean bean = gson.fromJson(responseData1, HZApplyDeleteBean.class);
                        if (null != bean && bean.code == 200) {
                            Toast.makeText(mContext, "暂缓会诊成功", Toast.LENGTH_SHORT).show();

                            Intent intent = new Intent();
                            intent.setAction(APPConst.RECEIVER_UPDATE_RESPONSE_LIST);
                            intent.putExtra("appStatus", APPConst.HZ_PAUSE_CONSULT);
                            mContext.sendBroadcast(intent);

                            if (mContext instanceof Activity) {
                                ((Activity) mContext).finish();
                            }


                        } else {
                            Toast.makeText(mContext, bean.message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                // The toast shows the exception text that updateHZStatus put in the bundle.
                case MSG_CODE_PAUSE_FAIL:
                    String responseData2 = msg.getData().getString("responseData");
                    Toast.makeText(mContext, responseData2, Toast.LENGTH_SHORT).show();

                    break;

                case MSG_CODE_GET_APPLY_INFO_SUCCESS:
                    // The progress dialog is dismissed before parsing, so it closes whether or not
                    // the body is valid.
                    if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }


                    Gson gson = new Gson();
                    String responseData3 = msg.getData().getString("responseData");
                    try {
                        HZApplyInfoDetailBean bean = gson.fromJson(responseData3, HZApplyInfoDetailBean.class);
                        if (null != bean && bean.code == 200) {
                            // The user counts as connected only when the logged-in IM id equals
                            // conUserIm; e.g. login "u1" with conUserIm "u2" sets the flag false.
                            String conUserIm=bean.data.result.conUserIm;

                            String imId= V2TIMManager.getInstance().getLoginUser();

                           if(imId.equals(conUserIm)){
                               TUIChatService.setIsConn(true);
                           }else{
                               TUIChatService.setIsConn(false);
                           }



                            // Only a code-200 reply updates the status and sends the
                            // update_chatview_ui broadcast marked isHZ; any other reply leaves the
                            // previous state in place.
                            TUIChatService.setHZAppStatus(bean.data.result.appStatus);
                            Intent intent = new Intent();
                            intent.putExtra("isHZ",true);
                            intent.setAction("update_chatview_ui");
                            mContext.sendBroadcast(intent);



                        }
                    } catch (Exception e) {

                    }

                    break;

                // A failure only closes the progress dialog, so the connection flag and app status
                // keep their earlier values.
                case MSG_CODE_GET_APPLY_INFO_FAIL:
                    if(mProgressDialog!=null&&mProgressDialog.isShowing()){
                        mProgressDialog.dismiss();
                    }
                    break;
            }
        }
    };


    /**
     * Posts a signed status change. The inner JSON {appLid, appStatus} is turned into a string,
     * the sign is computed from timestamp, nonce and that exact string, and the string is sent as
     * a field of an outer JSON envelope. For appLid "A1" and status "S", the inner string is
     * {"appLid":"A1","appStatus":"S"}, and it travels escaped inside the envelope.
     */
    public static void updateHZStatus(String appLid,String appStatus) {
        String urlTemp="";
        if(APPConst.isDebug){
            urlTemp=APPConst.URL_HZ_TEST_SEVER+APPConst.URL_HZ_UPDATE_RAPID_APP_STATUS;
        }else{
            urlTemp=APPConst.URL_HZ_SEVER+APPConst.URL_HZ_UPDATE_RAPID_APP_STATUS;
        }
        final String url=urlTemp;
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        String customerId = UUID.randomUUID().toString().replaceAll("-", "");


        JSONObject obj = null;
        String paramJsonStr="";
        try {
            obj = new JSONObject();
            obj.put("appLid", appLid)
                    .put("appStatus", appStatus);

            paramJsonStr=obj.toString();
        } catch (Exception e) {

        }

        // The signature covers the exact paramJsonStr text, so the inner object must not be
        // rebuilt or reordered after this point.
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);

        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject();
            jsonobj.put("paramJsonStr", paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp)
                    .put("nonce", nonce)
                    .put("sign", sign);


        } catch (Exception e) {

        }
        // The bearer token comes from shared preferences; if none is stored, the header carries
        // "Bearer " with an empty token.
        String responseToken = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String postParam = jsonobj.toString();
        Log.e("devlog", "开始接诊入参==" + postParam);

        RequestBody body = RequestBody.create(JSON, postParam);


        Call call = okHttpClient.newCall(new Request.Builder()
                .addHeader("Authorization", "Bearer " + responseToken)
                .addHeader("Content-Type", "application/json")
                .url(url).post(body).build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String responseData = e.toString();
                Log.e("devlog", "开始接诊fail==" + responseData);

                // Failures are sent without delay; the handler only shows them as a toast.
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("responseData", responseData);
                msg.what = MSG_CODE_PAUSE_FAIL;
                msg.setData(b);
                mHandler.sendMessage(msg);

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseData = response.body().string();
                Log.e("devlog", "开始接诊success==" + responseData);


                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("responseData", responseData);
                msg.what = MSG_CODE_PAUSE_SUCCESS;
                msg.setData(b);
                // Any HTTP reply, whatever its status, goes to the success branch; that branch
                // checks the code field inside the body instead.
                mHandler.sendMessage(msg);


            }
        });
    }

    //根据ID获取某个预约详细信息
    private void getApplyInfo(String appLid) {
        // Shown on this activity and kept in the static field so that mHandler can close it on
        // either outcome.
        mProgressDialog = ProgressDialog.show(this, "", "加载中");


        String urlTemp="";
        if(APPConst.isDebug){
            urlTemp=APPConst.URL_HZ_TEST_SEVER+APPConst.URL_HZ_GET_CONSULT_DETAIL;
        }else{
            urlTemp=APPConst.URL_HZ_SEVER+APPConst.URL_HZ_GET_CONSULT_DETAIL;
        }
        final String url=urlTemp;




        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();

        JSONObject obj = null;
        String paramJsonStr="";
        try {
            obj = new JSONObject();
            // The detail request carries only appLid in its inner JSON, wrapped and signed the
            // same way as updateHZStatus.
            obj.put("appLid", appLid);
            paramJsonStr=obj.toString();
        } catch (Exception e) {

        }

        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);

        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonobj = null;
        try {
            jsonobj = new JSONObject();
            jsonobj.put("paramJsonStr", paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp)
                    .put("nonce", nonce)
                    .put("sign", sign);


        } catch (Exception e) {

        }
        // The token source and header layout match updateHZStatus, so both requests authenticate
        // the same way.
        String responseToken = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String postParam = jsonobj.toString();
        Log.e("devlog", "get apply info 入参==" + postParam);

        RequestBody body = RequestBody.create(JSON, postParam);


        Call call = okHttpClient.newCall(new Request.Builder()
                .addHeader("Authorization", "Bearer " + responseToken)
                .addHeader("Content-Type", "application/json")
                .url(url).post(body).build());
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String responseData = e.toString();
                Log.e("devlog", "get apply info" +
                        "fail==" + e.toString());
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("responseData", responseData);
                msg.what = MSG_CODE_GET_APPLY_INFO_FAIL;
                msg.setData(b);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // If reading the body fails, the error is routed to onFailure, so the progress
                // dialog is still dismissed through the FAIL message.
                String responseData;
                try {
                    responseData = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                Log.e("devlog", "get apply info success");
                Message msg = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("responseData", responseData);
                msg.what = MSG_CODE_GET_APPLY_INFO_SUCCESS;
                msg.setData(b);
                mHandler.sendMessage(msg);
            }
        });
    }



}
