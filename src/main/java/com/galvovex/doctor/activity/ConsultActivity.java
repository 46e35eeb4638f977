/*
 * Runs a doctor's consultation screen with two tabs: an in-progress tab that embeds a conversation
 * fragment, and a completed tab that pages a conversation list from the server into a
 * RecyclerView. A toggle switch sends the doctor's online flag to the server, and asks for
 * confirmation only when it is turned off. When the launch intent or a new intent carries a push
 * payload with a group_id, an order-detail lookup runs and then opens the group chat, with a
 * completed flag chosen from the order status. All network replies arrive on OkHttp worker threads
 * and are passed to mHandler as Messages, so view updates and navigation happen on the main
 * thread. A broadcast receiver patches one row of the completed list in place.
 */
package com.galvovex.doctor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.analysys.AnalysysAgent;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.adapter.ConversationListAdapter;
import com.galvovex.doctor.bean.ConversationBean;
import com.galvovex.doctor.view.CommonLoadMoreView;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.IOnLoadMoreListener;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.UnreadCountTextView;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.ui.page.TUIConversationFragment;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 咨询页面
 */

public class ConsultActivity extends AppCompatActivity implements View.OnClickListener, IOnLoadMoreListener {

    /**
     * Request code that onRequestPermissionsResult matches to pick out this activity's permission
     * request.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 1;
    private FrameLayout mFrameLayout;
    private Fragment conversationFragment;
    /**
     * Static weak handle to the most recently created instance, so finishActivity can close it
     * from elsewhere without the static field keeping a destroyed activity in memory.
     */
    private static WeakReference<ConsultActivity> instance;
    private LinearLayout mBackLayout;
    private LinearLayout mJiedaLinearLayout;
    private LinearLayout mWanjieLinearLayout;
    private View mJiedaView;
    private View mWanjieView;
    private TextView mJiedaTextView;
    private TextView mWanjieTextView;

    private RecyclerView mCompletedRecyclerView;
    private ConversationListAdapter mConversationListAdapter;
    private UpdateCompleteListReceiver mUpdateCompleteListReceiver;
    private RelativeLayout mEmptyLayout;
    /**
     * Group ID parsed from the push payload. While it stays empty, the order-detail branch of
     * mHandler does nothing.
     */
    private String group_id = "";
    private Switch mSwitch;
    private UnreadCountTextView mUnreadTotalTextView;
    private FragmentTransaction transaction;
    private Context mContext;
    private static final String[] permissionsArray = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
    private List<String> permissionsList = new ArrayList<>();
    /**
     * Message.what value that mHandler uses to route a finished order-detail reply.
     */
    private final int CODE_GET_ORDER_DETAIL_SUCCESS = 8001;
    /**
     * 1-based page index of the completed list. It is reset to 1 when the completed tab is chosen
     * and incremented by onLoadMoreRequested, and mHandler's paging check assumes it matches the
     * page just received.
     */
    private int pageCur = 1;
    /**
     * Rows per page, also used in mHandler to count how many rows earlier pages held.
     */
    private final int pageSize = 20;
    /**
     * Message.what value for a conversation-list page reply.
     */
    private final int CODE_LOAD_CONVERSATION = 4001;
    /**
     * Message.what value that carries exception text to be shown as a toast.
     */
    private  final int MSG_ERROR=4002;
    /**
     * doctor_id and status keep the completed-tab query so that onLoadMoreRequested can repeat it
     * for the next page.
     */
    private String doctor_id;
    private String status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalysysAgent.pageView(this,"我的诊室");

        getSupportActionBar().hide();
        getWindow().setStatusBarColor(getResources().getColor(R.color.text_blue));
        // initView must run before initData, because initData reads and wires mSwitch.
        setContentView(R.layout.activity_consult);
        initView();
        initData();
        // mContext is set after initData, which is enough because the switch listener only reads
        // it when the user toggles later.
        mContext = this;
        instance = new WeakReference<>(this);
        // Passing the launch intent through onNewIntent makes a cold start from a push open the
        // chat in the same way as a push delivered to the running activity.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Marks this screen as active for TUIChatService. onPause clears the flag and onResume
        // sets it again.
        TUIChatService.setIsConsultActivity(true);
        // The extra is a JSON string expected to hold group_id. For example, {"group_id":"g1"}
        // starts a lookup with consultation number g1.
        String message = intent.getStringExtra("cn.jpush.android.EXTRA");
        // A missing extra, invalid JSON or a missing group_id throws and is caught. No lookup
        // starts, and group_id keeps its previous value.
        try {
            JSONObject jsonObject=new JSONObject(message);
            group_id = jsonObject.getString("group_id");
            new checkOrderStatusTask().execute(new String[]{group_id});
        }catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TUIChatService.setIsConsultActivity(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TUIChatService.setIsConsultActivity(true);
    }

    private void checkRequiredPermission(final Activity activity) {
        for (String permission : permissionsArray) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(permission);
            }
        }
        if (permissionsList.size() != 0) {
            ActivityCompat.requestPermissions(activity, permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS: {
                // Shows one toast for each permission in the result that was not granted, naming
                // that permission.
                for (int i = 0; i < permissions.length; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(this.getApplicationContext(), "权限被拒绝,应用某些功能将限制使用 " + permissions[i], Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Finishes the instance recorded in onCreate if it is still alive. It does nothing when no
     * instance was created or the reference has been cleared.
     */
    public static void finishActivity() {
        if (instance == null || instance.get() == null)
            return;
        instance.get().finish();
    }

    /**
     * Looks up the views and makes this activity the click handler for the back button and both
     * tab headers, which onClick tells apart by view ID.
     */
    private void initView() {
        mSwitch = findViewById(R.id.switch_tuwen);
        mEmptyLayout = findViewById(R.id.rl_empty_layout);
        mCompletedRecyclerView = findViewById(R.id.recycler_completed_convesation);
        mFrameLayout = findViewById(R.id.fl_tuwen);
        mUnreadTotalTextView = findViewById(R.id.conversation_total_unread);
        mBackLayout = findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(this);
        mJiedaLinearLayout = findViewById(R.id.ll_jieda);
        mJiedaTextView = findViewById(R.id.tv_jieda);
        mJiedaView = findViewById(R.id.view_jieda);
        mWanjieLinearLayout = findViewById(R.id.ll_wanjie);
        mWanjieTextView = findViewById(R.id.tv_wanjie);
        mWanjieView = findViewById(R.id.view_wanjie);
        mJiedaLinearLayout.setOnClickListener(this);
        mWanjieLinearLayout.setOnClickListener(this);
    }

    private void initData() {
        // Listens for APPConst.UPDATE_CONSULT_COMPLETE_RECEIVER broadcasts so that rows of the
        // completed list can be refreshed.
        mUpdateCompleteListReceiver = new UpdateCompleteListReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(APPConst.UPDATE_CONSULT_COMPLETE_RECEIVER);
        ContextCompat.registerReceiver(this, mUpdateCompleteListReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        boolean currentOnlineState = TUIChatService.getIsonline();
        // The initial switch state comes from TUIChatService and is set before the listener is
        // attached, so opening the screen sends no request.
        mSwitch.setChecked(currentOnlineState);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                String element_name="";
                Log.e("consult_log", "开启图文/复诊咨询==" + isChecked);
                // Turning on applies at once, to both the server and the local flag. Turning off
                // goes through showSwitchDialog, which either reverts or confirms.
                if (isChecked) {
                    mSwitch.setChecked(isChecked);
                    modifyDoctorIsonline(isChecked);
                    TUIChatService.setIsOnline(isChecked);
                    element_name="开启图文/复诊咨询";
                }else{
                    showSwitchDialog(mContext, isChecked);
                    element_name="关闭图文/复诊咨询";
                }
                // Each toggle records one btn_click analytics event with this page's title and
                // path and the chosen action as element name, even if the off dialog is cancelled
                // afterwards.
                Map<String,Object> hashMap=new HashMap<>();
                hashMap.put("$title","我的诊室");
                hashMap.put("$url_path","com.galvovex.doctor.activity.ConsultActivity");
                hashMap.put("$element_target_url","com.galvovex.doctor.activity.ConsultActivity");
                hashMap.put("module", "我的诊室");
                hashMap.put("$element_name", element_name);
                hashMap.put("$element_content", element_name);
                hashMap.put("rank", 1);
                AnalysysAgent.track(mContext, "btn_click", hashMap);
                try {
                    // Any Throwable from the click probe is caught so it does not escape the
                    // listener.
                    ASMProbeHelp.getInstance().trackViewOnClick(buttonView, false);
                } catch (Throwable e) {
                }
            }
        });
        // The in-progress tab is shown by default.
        showConversationFragment();
    }

    /**
     * Builds a new TUIConversationFragment on every call and replaces whatever is in fl_tuwen. It
     * passes isFromMessage false, IS_COMPLETED false and the doctorInfo extra from the launch
     * intent.
     */
    private void showConversationFragment() {
        conversationFragment = new TUIConversationFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isFromMessage", false);
        bundle.putBoolean(ConversationInfo.IS_COMPLETED, false);
        bundle.putString("doctorInfo", getIntent().getStringExtra("doctorInfo"));
        conversationFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_tuwen, conversationFragment).commit();
    }


    /**
     * Confirmation dialog for going offline. It is not cancelable, so the user must press one of
     * its two buttons.
     */
    public void showSwitchDialog(Context context, final boolean isChecked) {
        final Dialog switchDialog = new BaseDialog(context, R.layout.dialog_switch_layout);
        switchDialog.setCancelable(false);
        switchDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        switchDialog.show();

        switchDialog.show();
        switchDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel restores the switch to !isChecked, which is on. That state change fires
                // the switch listener again with true, which sends is_online true to the server
                // and logs another click event.
                mSwitch.setChecked(!isChecked);
                switchDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
        switchDialog.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK keeps the switch off; since it is already off, setChecked fires no listener.
                // It then pushes the offline state to the server and to TUIChatService.
                mSwitch.setChecked(isChecked);
                modifyDoctorIsonline(isChecked);
                TUIChatService.setIsOnline(isChecked);
                switchDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }

            }
        });


    }


    /**
     * 开关医生在线状态到服务器
     *
     * @param isChecked
     */
    public void modifyDoctorIsonline(boolean isChecked) {
        // Picks the test or production base URL from APPConst.isDebug and appends the doctor ID to
        // the end of the modify endpoint.
        String final_url;
        String url_doctor_modify_specialty;
        if (APPConst.isDebug) {
            url_doctor_modify_specialty = APPConst.URL_TEST_SEVER + APPConst.URL_DOCTOR_MODIFY_SPECIALTY;
        } else {
            url_doctor_modify_specialty = APPConst.URL_PRODUCT_SEVER + APPConst.URL_DOCTOR_MODIFY_SPECIALTY;
        }
        final_url = url_doctor_modify_specialty + TUIChatService.getDoctorID();
        Log.e("consult_log", "url_doctor_modify_specialty==" + final_url);
        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
        // The sign header is computed from the full URL and the method name put, and is sent along
        // with the token.
        String sign = SignUtil.signHeader(final_url, "put");
        String token = SignUtil.getToken();

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // The body is a single field, for example {"is_online":false}.
            jsonObject.put("is_online", isChecked);
        } catch (Exception e) {

        }

        String json = jsonObject.toString();
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        Request request = new Request.Builder().url(final_url).put(requestBody).addHeader("sign", sign).addHeader("token", token).build();
        Call call = mOkHttpClient.newCall(request);
        // Sent asynchronously, and the outcome is only logged. The local state set by the caller
        // stays as chosen whatever the server answers.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("consult_log", "医生修改在线失败==" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bdy = response.body().string();
                Log.e("consult_log", "医生修改在线成功==" + bdy);

            }
        });

    }

    private void setUnReadCountText(long totalCount) {
        if (totalCount == 0) {
            mUnreadTotalTextView.setVisibility(View.INVISIBLE);
        } else {
            mUnreadTotalTextView.setVisibility(View.VISIBLE);
            if (totalCount > 99) {
                mUnreadTotalTextView.setText("99+");
            } else {
                mUnreadTotalTextView.setText(totalCount + "");
            }

        }
    }

    private void setHUAWEIIconBadgeNum(int num) throws Exception {
        Context context = getApplicationContext();
        Bundle bundle = new Bundle();
        bundle.putString("package", context.getPackageName());
        bundle.putString("class", "com.galvovex.doctor.activity.SplashActivity");
        bundle.putInt("badgenumber", num);
        context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings" +
                "/badge/"), "change_badge", null, bundle);
    }

    @Override
    public void onClick(View v) {
        int mId = v.getId();
        if (mId == R.id.image_back) {
            finish();
        } else if (mId == R.id.ll_jieda) {

            // ll_jieda tab: clears the completed flag in TUIConfig, highlights this tab, hides the
            // completed list and the empty view, and shows a fresh conversation fragment.
            TUIConfig.setIsCompleted(false);
            mJiedaTextView.setTextColor(getResources().getColor(R.color.text_blue4));
            mJiedaView.setBackgroundColor(getResources().getColor(R.color.text_blue4));

            mWanjieTextView.setTextColor((getResources().getColor(R.color.text_des1)));
            mWanjieView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));

            mFrameLayout.setVisibility(View.VISIBLE);
            mCompletedRecyclerView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.GONE);
            showConversationFragment();

        } else if (mId == R.id.ll_wanjie) {
            // ll_wanjie tab: sets the completed flag and builds a new empty adapter each time, so
            // the first reply takes the setNewData path in mHandler.
            TUIConfig.setIsCompleted(true);
            mFrameLayout.setVisibility(View.GONE);
            mCompletedRecyclerView.setVisibility(View.VISIBLE);
            mConversationListAdapter = new ConversationListAdapter(null);
            mConversationListAdapter.setLoadMoreView(new CommonLoadMoreView());
            // The activity is the load-more listener. mHandler detaches it when the first page
            // already holds every row.
            mConversationListAdapter.setOnLoadMoreListener(ConsultActivity.this);
            mCompletedRecyclerView.setAdapter(mConversationListAdapter);
            mCompletedRecyclerView.setLayoutManager(new LinearLayoutManager(ConsultActivity.this));
            mWanjieTextView.setTextColor((getResources().getColor(R.color.text_blue4)));
            mWanjieView.setBackgroundColor(getResources().getColor(R.color.text_blue4));

            mJiedaTextView.setTextColor(getResources().getColor(R.color.text_des1));
            mJiedaView.setBackgroundColor(getResources().getColor(R.color.bg_gray_2));

            // Starts from page 1 with status "2" for the current doctor, and keeps these values in
            // fields for later pages.
            pageCur = 1;
            doctor_id = TUIChatService.getDoctorID();
            status = "2";
            getConversationList(status, doctor_id, pageCur, pageSize);
        }
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {
        }
    }

    /**
     * 在新线程中请求，查询订单状态
     */
    private class checkOrderStatusTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... strings) {
            // doInBackground only builds and enqueues the request and then returns. The reply
            // reaches mHandler from OkHttp's callback, so onPostExecute runs before the order
            // detail is known.
            String url_get_order_detail;
            String final_url;
            if (APPConst.isDebug) {
                url_get_order_detail = APPConst.URL_TEST_SEVER + APPConst.URL_GET_ORDER_DETAIL;
            } else {
                url_get_order_detail = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_ORDER_DETAIL;
            }
            OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
            // The sign covers the base URL without the query string.
            String sign = SignUtil.signHeader(url_get_order_detail, "get");
            String token = SignUtil.getToken();

            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            // strings[0] is the group_id from the push payload, sent as consultation_no.
            final_url = url_get_order_detail + "?consultation_no=" + strings[0];
            Request request = new Request.Builder().url(final_url).get().addHeader("sign", sign).addHeader("token", token).build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                    Log.e("consult_log", "测试查询订单详情失败==" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // Every HTTP response, whatever its status code, is forwarded as text to
                    // mHandler under the key order_detail.
                    String bdy = response.body().string();
                    Bundle bundle = new Bundle();
                    bundle.putString("order_detail", bdy);
                    Message message = new Message();
                    message.setData(bundle);
                    message.what = CODE_GET_ORDER_DETAIL_SUCCESS;
                    mHandler.sendMessage(message);


                }
            });
            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onLoadMoreRequested() {
        pageCur++;
        getConversationList(status, doctor_id, pageCur, pageSize);
    }

    /**
     * Posts status, doctor_id, pageCur and pageSize as JSON, for example
     * {"status":"2","doctor_id":"d1","pageCur":1,"pageSize":20}, and forwards the raw reply text
     * to mHandler as CODE_LOAD_CONVERSATION.
     */
    private void getConversationList(String status, String doctor_id, int pageCur, int pageSize) {
        String final_url;
        String url_get_consulting_list;
        if (APPConst.isDebug) {
            url_get_consulting_list = APPConst.URL_TEST_SEVER + APPConst.URL_GET_CONVERSATION_LIST;
        } else {
            url_get_consulting_list = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_CONVERSATION_LIST;
        }
        OkHttpClient mOkHttpClient = TUICore.getInterceptOkHttpClient();
        // Signed over the URL with the method name post, using the same token as the other
        // requests.
        String sign = SignUtil.signHeader(url_get_consulting_list, "post");
        String token = SignUtil.getToken();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("status", status)
                    .put("doctor_id", doctor_id)
                    .put("pageCur", pageCur)
                    .put("pageSize", pageSize);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String jsonStr = jsonObject.toString();
        Log.e("consult_log", "会话列表jsonStr===" + jsonStr);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        Request request = new Request.Builder().url(url_get_consulting_list).post(requestBody).addHeader("sign", sign).addHeader("token", token).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("consult_log", "查询会话列表失败==" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bdy = response.body().string();
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("conversation_data", bdy);
                message.setData(bundle);
                message.what = CODE_LOAD_CONVERSATION;
                mHandler.sendMessage(message);

            }
        });
    }

    /**
     * Refreshes one completed-list row after a broadcast. The row index comes from
     * TUIChatService.getWriteCasePosition().
     */
    public class UpdateCompleteListReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int writeCasePostion = TUIChatService.getWriteCasePosition();
            // The flag values come from the broadcast and default to true when absent.
            boolean is_prescription = intent.getBooleanExtra("is_prescription", true);
            boolean is_notice_ih_receive = intent.getBooleanExtra("is_notice_ih_receive", true);
            Log.e("consult_log", "UpdateCompleteListReceiver==" + writeCasePostion);
            Log.e("consult_log", "is_prescription==" + is_prescription);
            Log.e("consult_log", "is_notice_ih_receive==" + is_notice_ih_receive);
            // The adapter exists only after the completed tab has been opened, so before that a
            // broadcast only produces log lines.
            if(mConversationListAdapter!=null) {
                // The row object is updated in place and set back at the same index before the
                // adapter redraws it.
                ConversationBean .DataBean.ResultBean resultBean = (ConversationBean.DataBean.ResultBean) mConversationListAdapter.getDataList().get(writeCasePostion);
                resultBean.is_prescription = is_prescription;
                resultBean.is_notice_ih_receive = is_notice_ih_receive;
                mConversationListAdapter.getDataList().set(writeCasePostion, resultBean);
                mConversationListAdapter.notifyItemChanged(writeCasePostion);
                mConversationListAdapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run on the
     * main looper. All three message codes arrive through dispatchMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            switch (msg.what) {
                case CODE_GET_ORDER_DETAIL_SUCCESS:
                    // Ignored when no group_id was parsed from a push payload.
                    if (!TextUtils.isEmpty(group_id)) {
                        String order_detail = msg.getData().getString("order_detail");
                        try {
                            OrderDetailBean orderDetailBean = new Gson().fromJson(order_detail, OrderDetailBean.class);
                            // A null bean, for example from an empty body, skips navigation. A
                            // missing data or patient_info object throws and goes to the error
                            // branch.
                            if (orderDetailBean != null) {
                                String chat_name = orderDetailBean.data.patient_info.name;
                                String status = orderDetailBean.data.status;
                                Bundle bundle = new Bundle();
                                bundle.putInt("chatType", 2);
                                bundle.putString("chatId", group_id);
                                bundle.putString("chatName", chat_name);
                                // Status "03" or "04" opens the chat with both the completed flag
                                // and IM_IS_DATA_FROM_SERVER set to false. Any other status,
                                // including null, sets both to true.
                                if ("03".equals(status) || "04".equals(status)) {
                                    TUIConfig.setIsCompleted(false);
                                    bundle.putBoolean(APPConst.IM_IS_DATA_FROM_SERVER, false);

                                } else {
                                    TUIConfig.setIsCompleted(true);
                                    bundle.putBoolean(APPConst.IM_IS_DATA_FROM_SERVER, true);
                                }
                                // chatType 2 is passed unchanged to TUIGroupChatActivity, with
                                // group_id as chatId and the patient name as chatName.
                                TUICore.startActivity("TUIGroupChatActivity", bundle);
                            }
                        } catch (Exception e) {
                            // Parse or navigation errors are reposted as MSG_ERROR so that their
                            // text shows as a toast.
                            Bundle bundle = new Bundle();
                            bundle.putString("data", e.toString());
                            Message message = new Message();
                            message.setData(bundle);
                            message.what = MSG_ERROR;
                            mHandler.sendMessage(message);
                        }
                    }
                    break;
                case CODE_LOAD_CONVERSATION:
                    try {
                        String json = msg.getData().getString("conversation_data");
                        ConversationBean conversationBean = new Gson().fromJson(json, ConversationBean.class);

                        // An empty adapter means this is the first page: the reply replaces the
                        // list, and the empty view shows when no rows came back. Otherwise the
                        // rows are appended.
                        if (mConversationListAdapter.getDataSize() == 0) {
                            mConversationListAdapter.setNewData(conversationBean.data.result);
                            if (conversationBean.data.result == null || conversationBean.data.result.size() <= 0) {
                                mCompletedRecyclerView.setVisibility(View.GONE);
                                mEmptyLayout.setVisibility(View.VISIBLE);
                            } else {
                                mCompletedRecyclerView.setVisibility(View.VISIBLE);
                                mEmptyLayout.setVisibility(View.GONE);
                            }
                        } else {
                            mCompletedRecyclerView.setVisibility(View.VISIBLE);
                            mEmptyLayout.setVisibility(View.GONE);
                            mConversationListAdapter.addDataList(conversationBean.data.result);
                        }
                        // Rows loaded so far = (pageCur - 1) * pageSize + currentCount. With
                        // pageSize 20 and total 45, page 1 gives 20 < 45, so more can load. Page 3
                        // with 5 rows gives 45, which ends loading.
                        int currentCount = conversationBean.data.result.size();
                        int total = conversationBean.data.total;
                        if ((pageCur - 1) * pageSize + currentCount < total) {
                            mConversationListAdapter.loadMoreComplete(true);
                        } else {
                            // When page 1 alone reaches the total, the load-more listener is
                            // removed so no further page is requested.
                            if (pageCur < 2) {
                                mConversationListAdapter.setOnLoadMoreListener(null);
                            }
                            mConversationListAdapter.loadMoreEnd(true);
                        }
                    } catch (Exception e) {
                        // A reply without a list fails this page; the footer asks for it again.
                        if (pageCur > 1) {
                            pageCur -= 1;
                        }
                        mConversationListAdapter.loadMoreFail(true);
                    }
                    break;
                case MSG_ERROR:
                    // Shows the exception text carried by MSG_ERROR.
                    String data=msg.getData().getString("data");
                    Toast.makeText(ConsultActivity.this,  data,Toast.LENGTH_SHORT ).show();
                    break;
            }
        }
    };


}
