/*
 * Hosts a group consultation chat on top of the base chat fragment. The GroupInfo passed as the
 * "chatInfo" argument is stored as the current group in TUIChatService and handed to the presenter
 * and chat view. It is also used to clear that group's pending notifications each time the page
 * resumes. A broadcast receiver, registered while the view is created and removed in onDestroy,
 * closes the hosting activity when a submission-success flag arrives. An order-detail task fetches
 * the consultation from the server, stores the parsed bean and patient name in TUIChatService,
 * then has the handler rerun initView. setPresenter must be called before the view is created,
 * because initView calls setChatInfo on the presenter.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class TUIHZGroupChatFragment extends TUIBaseChatFragment {

    private static final String TAG = TUIGroupChatFragment.class.getSimpleName();
    private GroupChatPresenter presenter;
    private GroupInfo groupInfo;
    /**
     * Message code posted by the order-detail callback; the handler reacts to it by rerunning
     * initView.
     */
    private final int CODE_GET_ORDER_DETAIL_SUCCESS = 8001;

    private SubmitHZAdviceReceiver mSubmitHZAdviceReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When no arguments or no GroupInfo are supplied, the base view is returned as is, and
        // initView, the current group id and the receiver are all skipped.
        baseView = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle == null) {
            return baseView;
        }
        groupInfo = (GroupInfo) bundle.getSerializable("chatInfo");
        if (groupInfo == null) {
            return baseView;
        }
        String groupID = groupInfo.getId();
        // Stores this group's id as the current group in TUIChatService.
        TUIChatService.setCurGroupId(groupID);
        Log.e("hzchat", "groupID1111==" + groupID);

        initView();

        //注册广播处于后台接收通知提交问诊单成功的监听
        // 广播
        mSubmitHZAdviceReceiver = new SubmitHZAdviceReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(APPConst.RECEIVER_UPDATE_RESPONSE_LIST);
        // Registration happens only after a GroupInfo was found; onDestroy unregisters the
        // receiver only when it was created here.
        getContext().registerReceiver(mSubmitHZAdviceReceiver, intentFilter);

        return baseView;
    }

    @Override
    public void onResume() {
        super.onResume();
        //取消该页面的通知
        if (groupInfo != null) {
            // Runs on every resume, so notifications that arrived while the page was in the
            // background are cleared when the user returns.
            cancelNotification(groupInfo.getId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mSubmitHZAdviceReceiver != null) {
            getContext().unregisterReceiver(mSubmitHZAdviceReceiver);
        }
    }

    //根据消息的groupId 取消指定的消息
    public void cancelNotification(String groupId) {
        // Notification ids are tracked per group id in TUIChatService's map. Each id listed for
        // this group is cancelled, and the group's entry is replaced by the emptied list, so a
        // repeat call finds nothing to cancel. When no map exists at all, every notification of
        // the app is cancelled instead. Any exception, such as one from a null context, is logged
        // and swallowed.
        try {
            NotificationManager manager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
            Map<String, List<Integer>> map = TUIChatService.getNotificationGroupAndId();
            if (map != null) {//如果不为空，这说明已经收到了消息，但是没有查看
                List<Integer> list = map.get(groupId);
                // A group with no entry yet gets an empty list, so the loop does nothing and the
                // map gains an empty entry for this id.
                if (list == null) {
                    list = new ArrayList<>();
                }
                //循环取消通知
                for (int i = 0; i < list.size(); i++) {
                    manager.cancel(list.get(i));
                }
                //清空这个groupId的数据
                list.clear();
                map.put(groupId, list);
                TUIChatService.setNotificationGroupAndNId(map);
            } else {
                manager.cancelAll();//取消所有的通知
            }
        } catch (Exception e) {
            Log.e("hzchat", "cancelNotification=Exception==" + e.toString());
        }
    }

    @Override
    protected void initView() {
        // Called from onCreateView and again from the handler after order details load. Each call
        // reattaches the title click tracker and reapplies the presenter and group info to the
        // chat view.
        super.initView();
        titleBar.setOnTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Title clicks only report to the analytics probe; any Throwable it raises is
                    // ignored so tracking cannot break the click.
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
        chatView.setPresenter(presenter);
        presenter.setChatInfo(groupInfo);
        chatView.setChatInfo(groupInfo);
    }

    public void setPresenter(GroupChatPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public GroupChatPresenter getPresenter() {
        return presenter;
    }

    @Override
    public ChatInfo getChatInfo() {
        return groupInfo;
    }

    /**
     * Created with the no-argument constructor, so it dispatches on the looper of the thread that
     * builds the fragment, normally the main thread. This moves the OkHttp callback's result back
     * to a thread where initView can touch views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_GET_ORDER_DETAIL_SUCCESS:
                    initView();
                    break;
            }
        }
    };

    // 后台检查订单状态是否变换
    private class checkOrderStatusTask extends AsyncTask<String, Void, Void> {

        /**
         * Takes the consultation number as params[0]. doInBackground only builds and enqueues the
         * request, and the HTTP call completes later on OkHttp's own thread. It therefore returns
         * null at once, and onPostExecute runs before any response arrives.
         */
        @Override
        protected Void doInBackground(final String... params) {
            //得到访问的url
            String URL = "";
            // APPConst.isDebug picks the test or the production server; both use the same
            // order-detail path.
            if (APPConst.isDebug) {
                URL = APPConst.URL_TEST_SEVER + APPConst.URL_GET_ORDER_DETAIL;
            } else {
                URL = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_ORDER_DETAIL;
            }
            OkHttpClient okHttpClientUtils = TUICore.getInterceptOkHttpClient();
            // The sign header is computed over the base URL without the query string, with the
            // method "get".
            String SignString = SignUtil.signHeader(URL, "get");
            String token = SignUtil.getToken();
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            // For consultation number C the request URL is the base URL + "?consultation_no=C",
            // with the value appended unencoded.
            String s = URL + "?consultation_no=" + params[0];
            Request request = new Request.Builder().url(s)
                    .get()
                    .addHeader("sign", SignString)
                    .addHeader("token", token)
                    .build();
            Call call = okHttpClientUtils.newCall(request);
            call.enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e("hzchat", "测试查询订单详情失败==" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once as a string, because an OkHttp body can be consumed
                    // only once; that string feeds both the Gson parse and the JSON fallback.
                    OrderDetailBean bean = null;
                    String data = response.body().string();
                    Log.e("hzchat", "测试查询订单详情成功222233==" + data);
                    Gson gson = new Gson();
                    try {
                        bean = gson.fromJson(data, OrderDetailBean.class);
                        TUIChatService.setOrderDetailBean(bean);
                    } catch (Exception e) {
                        Log.e("hzchat", "订单详情error--" + e.toString());
                        //找到data字段里面的patient_name判断是否为空，如果为空，将sex置空再转换
                        try {
                            // Fallback after a failed Gson parse. Only when data.patient_info.name
                            // is empty is patient_info.sex overwritten with "0" and the JSON
                            // parsed again; otherwise bean stays null.
                            JSONObject object = new JSONObject(data);
                            String name = object.getJSONObject("data").getJSONObject("patient_info").getString("name");
                            if (TextUtils.isEmpty(name)) {
                                object.getJSONObject("data").getJSONObject("patient_info").put("sex", "0");
                                bean = gson.fromJson(object.toString(), OrderDetailBean.class);
                                TUIChatService.setOrderDetailBean(bean);
                            }
                        } catch (Exception ee) {
                            Log.e("hzchat", "订单详情error22--" + ee.toString());
                        }
                    }
                    //设置patientName
                    if (bean != null) {
                        // The patient name is stored only when one of the two parses produced a
                        // bean.
                        TUIChatService.setPatientName(bean.data.patient_info.name);
                    }

                    // The message is sent whatever the parse outcome, so initView reruns even when
                    // no bean was stored; onFailure sends nothing.
                    Message message = new Message();
                    message.what = CODE_GET_ORDER_DETAIL_SUCCESS;
                    mHandler.sendMessage(message);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(Void data) {
            super.onPostExecute(data);
        }
    }

    /**
     * 接收提交问诊单的成功监听，并且关闭问诊单界面
     */
    public class SubmitHZAdviceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // Only an intent carrying submit_hz_success set to true closes the hosting activity; a
            // missing extra counts as false.
            boolean signValue = intent.getBooleanExtra("submit_hz_success", false);
            if (signValue) {//接收到提交成功的消息
                getActivity().finish();
            }
        }

    }
}
