/*
 * Binds consultation rows and drives the flow that leads from a row to writing or viewing its
 * medical record. convert fills in the patient fields and uses the basic-config maps in TUIConfig
 * to turn type, sex and status codes into labels. It shows the write button only for eligible
 * online follow-up visits. The chat-history button opens the group chat. The write button starts
 * checkOrderStatusTask, which fetches the order detail; the response is posted to mHandler with
 * the row position in arg1. The handler either opens the record screen or, if IH has not yet
 * received the patient, calls noticeIHReceiveSchedule, whose response comes back through the same
 * handler before PrescriptionActivity opens.
 */
package com.galvovex.doctor.adapter;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analysys.AnalysysAgent;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.ConversationBean;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.UnreadCountTextView;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.ResponseData;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescribeDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity;

import java.io.IOException;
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

public class ConversationListAdapter extends PageLoadRecyclerVewAdapter<ConversationBean.DataBean.ResultBean> {

    /**
     * 完整病历(聊天记录)按钮
     */
    private TextView mCompleteChatHistoryTextView;
    /**
     * 写处方按钮
     */
    private TextView mWritePrescriptionTextView;
    /**
     * 父布局
     */
    public LinearLayout mParentLayout;
    /**
     * 患者姓名
     */
    private TextView mPatientNameTextView;
    /**
     * 患者性别
     */
    private TextView mPatientSexTextView;
    /**
     * 患者年龄
     */
    private TextView mPatientAgeTexView;
    /**
     * 患者问题
     */
    public TextView mConsultContentTextView;
    /**
     * 问诊时间
     */
    private TextView mConsultTimeTexView;
    /**
     * 问诊类型
     */
    private TextView mConsultTypeTexView;
    /**
     * 问诊状态
     */
    private TextView mConsultStatusTexView;
    /**
     * 消息(聊天)未读数
     */
    private UnreadCountTextView mUnreadCountTextView;
    /**
     * 患者信息 Layout
     */
    private LinearLayout mPatientInfoLayout;
    /**
     * 患者信息为空 TextView
     */
    private TextView mPatientInfoEmptyTextView;

    /**
     * 列表 position
     */
    private int position = 0;

    /**
     * IH是否分配就诊
     */
    private boolean is_notice_ih_receive;

    /**
     * 是否写病历
     */
    private boolean is_prescription;


    /**
     * RecyclerView 适配器 构造方法
     *
     * @param items : 集合
     */
    public ConversationListAdapter(List<ConversationBean.DataBean.ResultBean> items) {
        // mContext and mDataList are not declared in this class and are used as they come from the
        // superclass.
        super(items);
    }

    @Override
    protected void convert(BaseViewHolder holder, ConversationBean.DataBean.ResultBean item) {

        //完整病历
        mCompleteChatHistoryTextView = holder.itemView.findViewById(R.id.tv_chat_history);
        // The button is shown on every bind; it opens the full chat history of the row's
        // consultation.
        mCompleteChatHistoryTextView.setVisibility(View.VISIBLE);
        mCompleteChatHistoryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, Object> eventMap = new HashMap<>();
                eventMap.put("$title", "我的诊室");
                eventMap.put("$url_path", "com.galvovex.doctor.activity.ConsultActivity");
                eventMap.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.ui.page.TUIHZGroupChatActivity");
                eventMap.put("module", "已完结");
                eventMap.put("$element_name", "沟通记录");
                eventMap.put("$element_id", item.consultation_no);
                eventMap.put("$element_content", "沟通记录");
                eventMap.put("rank", 1);
                // Every click records a btn_click analytics event with the consultation number as
                // element id before the chat opens.
                AnalysysAgent.track(mContext, "btn_click", eventMap);
                startChatActivity(item);
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable e) {
                }
            }
        });
        //写处方
        mWritePrescriptionTextView = holder.itemView.findViewById(R.id.tv_write_prescribe);
        // The button starts hidden and is only revealed by the eligibility checks further down in
        // this bind.
        mWritePrescriptionTextView.setVisibility(View.GONE);
        // These fields are overwritten on every bind; is_prescription is read again below within
        // the same bind to pick the button text.
        is_prescription = item.is_prescription;
        is_notice_ih_receive = item.is_notice_ih_receive;
        mWritePrescriptionTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the list is empty, the shared position field keeps whatever value it had
                // before.
                if (mDataList != null && mDataList.size() > 0) {
                    // The row index is captured here and carried with the request to the handler.
                    position = mDataList.indexOf(item);
                }
                // AsyncTask parameters are all Strings, so the row index travels as text and is
                // parsed back in doInBackground; row 3 becomes "3" and then 3 again.
                String[] no = new String[]{item.consultation_no, String.valueOf(position)};  //订单id

                //接诊+写病历
                new checkOrderStatusTask().execute(no);

                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable e) {
                }
            }
        });

        mPatientNameTextView = holder.itemView.findViewById(R.id.conversation_title);
        mPatientSexTextView = holder.itemView.findViewById(R.id.tv_patient_sex);
        mPatientAgeTexView = holder.itemView.findViewById(R.id.tv_patient_age);
        mConsultTimeTexView = holder.itemView.findViewById(R.id.conversation_time);
        mPatientInfoLayout = holder.itemView.findViewById(R.id.ll_patient_info);
        mPatientInfoEmptyTextView = holder.itemView.findViewById(R.id.tv_patient_empty);
        mConsultContentTextView = holder.itemView.findViewById(R.id.conversation_last_msg);
        mConsultContentTextView.setText("主诉：" + item.content);  //问诊内容
        mUnreadCountTextView = holder.itemView.findViewById(R.id.conversation_unread);
        mUnreadCountTextView.setVisibility(View.GONE);

        //患者姓名
        String patientName = item.patient_name;
        // A row with no patient name shows the empty-info placeholder, and it also never shows the
        // write button.
        if (TextUtils.isEmpty(patientName)) {
            mPatientInfoLayout.setVisibility(View.GONE);
            mPatientInfoEmptyTextView.setVisibility(View.VISIBLE);

        } else {
            mPatientInfoLayout.setVisibility(View.VISIBLE);
            mPatientInfoEmptyTextView.setVisibility(View.GONE);
            mPatientNameTextView.setText(item.patient_name);
            //患者年龄
            mPatientAgeTexView.setText(item.patient_age + "");
        }

        //问诊时间
        mConsultTimeTexView.setText(item.order_time);
        //问诊类型
        Map<String, Map<String, String>> basicConfigMap = TUIConfig.getBasicConfigMap();
        // The basic config must already contain this key, or get returns null and the next lookup
        // throws a NullPointerException.
        Map<String, String> businessTypeMap = basicConfigMap.get(APPConst.CODE_BUSINESS_TYPE);
        String business_type = item.business_type;
        String consult_type = businessTypeMap.get(business_type);
        //判断订单状态 是否可以写处方
        String status = item.status;
        // The button is visible only when all of these hold: the type label is 线上复诊, status is
        // "04" or "05", and a patient name is present; its text is 查看病历 if a prescription exists
        // and 写病历 if not.
        if ("线上复诊".equals(consult_type)) {
            if ("04".equals(status) || "05".equals(status)) {
                if (TextUtils.isEmpty(patientName)) {
                    mWritePrescriptionTextView.setVisibility(View.GONE);
                } else {
                    mWritePrescriptionTextView.setVisibility(View.VISIBLE);
                    if (is_prescription) {
                        mWritePrescriptionTextView.setText("查看病历");
                    } else {
                        mWritePrescriptionTextView.setText("写病历");
                    }
                }

            } else {
                mWritePrescriptionTextView.setVisibility(View.GONE);
            }
        } else {
            mWritePrescriptionTextView.setVisibility(View.GONE);
        }
        mConsultTypeTexView = holder.itemView.findViewById(R.id.tv_consult_type);
        mConsultTypeTexView.setText(consult_type);
        //患者性别
        Map<String, Map<String, String>> configMap = TUIConfig.getBasicConfigMap();
        Map<String, String> sexTypeMap = configMap.get(APPConst.CODE_SEX);
        // The sex code is turned into a string key, so a patient_sex of 1 is looked up as "1"; a
        // missing mapping is shown as 未知.
        String patSex = sexTypeMap.get(item.patient_sex + "");
        if (TextUtils.isEmpty(patSex)) {
            patSex = "未知";
        }
        mPatientSexTextView.setText(patSex);

        //问诊状态
        mConsultStatusTexView = holder.itemView.findViewById(R.id.tv_consult_status);
        Map<String, Map<String, String>> consultStatusMap = TUIConfig.getBasicConfigMap();
        Map<String, String> consultStatusTypeMap = consultStatusMap.get(APPConst.CODE_ORDER_STATUS);
        // An unmapped status code gives null, so the status text is left empty.
        String statusType = consultStatusTypeMap.get(item.status);
        mConsultStatusTexView.setText(statusType);
    }

    /**
     * IH 接诊 专门封装了http请求方法
     */
    public void noticeIHReceiveSchedule(OrderDetailBean orderDetailBean) {
        // The row position is copied into a final local because the shared field can change before
        // the asynchronous response arrives.
        final int rowPosition = position;
        String httpUrl;
        // The debug flag decides whether the request goes to the test server or the production
        // server.
        if (APPConst.isDebug) {
            httpUrl = APPConst.URL_TEST_SEVER + APPConst.URL_IH_SCHEDULE_RECEIVE;

        } else {
            httpUrl = APPConst.URL_PRODUCT_SEVER + APPConst.URL_IH_SCHEDULE_RECEIVE;
        }
        //拦截器处理 token
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        // The signature header is computed from the full URL and the method name, which here is
        // "post".
        String sign = SignUtil.signHeader(httpUrl, "post");
        String token = SignUtil.getToken();
        JSONObject jsonObject = null;
        // Exceptions while building the body are swallowed, so any fields added before the failure
        // are still sent.
        try {
            jsonObject = new JSONObject();
            jsonObject.put("org_code", APPConst.ORG_CODE);  //机构代码
            jsonObject.put("consultation_id", orderDetailBean.data._id);  //咨询id
            jsonObject.put("visit_id", orderDetailBean.data.visit_id);  //接诊id
            jsonObject.put("doctor_id", orderDetailBean.data.doctor_id);  //doctor_id
            jsonObject.put("schedule_id", orderDetailBean.data.schedule_id);  //schedule_id
        } catch (Exception e) {
        }
        String params = jsonObject.toString();
        // MediaType  设置Content-Type 标头中包含的媒体类型值
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, params);
        Request request = new Request.Builder()
                .url(httpUrl)
                .post(body)
                .addHeader("sign", sign)
                .addHeader("token", token)
                .build();
        // The request runs asynchronously; a connection failure is only logged, so no screen opens
        // and no message is shown.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {  //建立连接失败
                Log.e("lzh", "IH 接诊失败==" + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The HTTP status is not checked here; the handler decides success from the code
                // field inside the JSON.
                String responseData = response.body().string();
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                message.setData(bundle);
                message.what = CODE_IH_RECEIVE_SUCCESS;
                // The row position goes with the response so the handler can pass it on as the
                // write-case position.
                message.arg1 = rowPosition;
                // OkHttp callbacks run on its worker threads, so the result is passed to mHandler,
                // and the Toast and startActivity calls happen on the handler's thread.
                mHandler.sendMessage(message);
                Log.e("lzh", "IH 接诊成功==" + responseData);
            }
        });
    }

    private void startChatActivity(ConversationBean.DataBean.ResultBean conversation) {
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", 2); // V2TIMConversation.V2TIM_GROUP
        bundle.putString("chatId", conversation.consultation_no);
        // The completed flag is set globally before the chat screen is launched.
        TUIConfig.setIsCompleted(true); //完整病历Activity
        // The chat screen is told to load its data from the server.
        bundle.putBoolean(APPConst.IM_IS_DATA_FROM_SERVER, true);
        bundle.putString("chatName", conversation.patient_name);
        TUICore.startActivity("TUIGroupChatActivity", bundle);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.conversation_adapter;
    }

    /**
     * These two message codes tell the order-detail response apart from the IH receive response.
     */
    private final int CODE_GET_ORDER_DETAIL_SUCCESS = 8001;
    private final int CODE_IH_RECEIVE_SUCCESS = 8002;
    /**
     * A Handler built with no arguments is bound to the looper of the thread that constructs the
     * adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == CODE_GET_ORDER_DETAIL_SUCCESS) {
                String responseData = msg.getData().getString("responseData");
                Gson gson = new Gson();
                try {
                    OrderDetailBean orderDetailBean = gson.fromJson(responseData, OrderDetailBean.class);
                    // The parsed order detail is stored globally so that the screens opened below
                    // can read it.
                    TUIChatService.setOrderDetailBean(orderDetailBean);
                    // This call blocks the handler's thread for 200 ms before the next screen is
                    // chosen.
                    SystemClock.sleep(200);
                    Intent intent = null;
                    // If a prescription already exists, the detail screen opens; otherwise the IH
                    // receive state decides what happens next.
                    if (orderDetailBean.data.is_prescription) {  //已写处方
                        Map<String, Object> prescriptionMap = new HashMap<>();
                        prescriptionMap.put("$title", "我的诊室");
                        prescriptionMap.put("$url_path", "com.galvovex.doctor.activity.ConsultActivity");
                        prescriptionMap.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescribeDetailActivity");
                        prescriptionMap.put("module", "已完结");
                        prescriptionMap.put("$element_name", "查看病历");
                        prescriptionMap.put("$element_id", orderDetailBean.data.consultation_no);
                        prescriptionMap.put("$element_content", "查看病历");
                        prescriptionMap.put("rank", 2);
                        AnalysysAgent.track(mContext, "btn_click", prescriptionMap);

                        TUIChatService.setIsOnlyWriteCase(true);
                        //查看处方详情
                        intent = new Intent(mContext, PrescribeDetailActivity.class);
                    } else {
                        Map<String, Object> prescriptionMap = new HashMap<>();
                        prescriptionMap.put("$title", "我的诊室");
                        prescriptionMap.put("$url_path", "com.galvovex.doctor.activity.ConsultActivity");
                        prescriptionMap.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescribeDetailActivity");
                        prescriptionMap.put("module", "已完结");
                        prescriptionMap.put("$element_name", "写病历");
                        prescriptionMap.put("$element_id", orderDetailBean.data.consultation_no);
                        prescriptionMap.put("$element_desc", "写病历");
                        prescriptionMap.put("rank", 3);
                        AnalysysAgent.track(mContext, "btn_click", prescriptionMap);

                        //判断 ih 接诊情况
                        if (orderDetailBean.data.is_notice_ih_receive) {   //已接诊
                            //去写处方
                            TUIChatService.setWriteCasePosition(msg.arg1);
                            intent = new Intent(mContext, PrescriptionActivity.class);
                            TUIChatService.setIsOnlyWriteCase(true);
                        } else {
                            //更新IH
                            position = msg.arg1;
                            noticeIHReceiveSchedule(orderDetailBean);
                        }
                    }
                    // intent stays null on the IH-notice path; that screen is opened later, when
                    // the IH response arrives.
                    if (intent != null) {
                        mContext.startActivity(intent);
                    }

                } catch (Exception e) {
                    Log.e("lzh", "订单详情error--" + e.toString());
                }
            } else if (msg.what == CODE_IH_RECEIVE_SUCCESS) {  //IH接诊成功回调
                try {
                    String responseData = msg.getData().getString("responseData");
                    ResponseData ihResponseData = new Gson().fromJson(responseData, ResponseData.class);
                    int code = ihResponseData.code;
                    // Any code other than 200 shows the server message through the application
                    // context, and nothing opens.
                    if (code != 200) {
                        Toast.makeText(TUIChatService.getAppContext(), ihResponseData.msg, Toast.LENGTH_SHORT).show();
                    } else {
                        //IH接诊了去写处方
                        TUIChatService.setIsOnlyWriteCase(true);
                        // This uses the row position carried with this request.
                        TUIChatService.setWriteCasePosition(msg.arg1);
                        Intent intent = new Intent(mContext, PrescriptionActivity.class);
                        mContext.startActivity(intent);
                    }
                } catch (Exception e) {
                    Log.e("lzh", "IH接诊数据解析异常==" + e.toString());
                }
            }
        }
    };


    /**
     * doInBackground only enqueues the request and returns at once; the result reaches mHandler
     * through the OkHttp callback, not through onPostExecute.
     */
    private class checkOrderStatusTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            String httpUrl;
            if (APPConst.isDebug) {
                httpUrl = APPConst.URL_TEST_SEVER + APPConst.URL_GET_ORDER_DETAIL;

            } else {
                httpUrl = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_ORDER_DETAIL;
            }
            //拦截器处理 token
            OkHttpClient client = TUICore.getInterceptOkHttpClient();
            // The signature header for this request is computed with the method name "get".
            String sign = SignUtil.signHeader(httpUrl, "get");
            String token = SignUtil.getToken();
            MediaType.parse("application/json; charset=utf-8");

            // The consultation number is added to the URL as a query parameter.
            String url = httpUrl + "?consultation_no=" + strings[0];
            // This is the row position that was passed in as text when the write button was
            // clicked.
            final int rowPosition = Integer.parseInt(strings[1]);
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("sign", sign)
                    .addHeader("token", token)
                    .build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {  //建立连接失败
                    Log.e("lzh", "测试查询订单详情失败==" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseData = response.body().string();
                    Log.e("lzh", "测试查询订单详情成功111==" + responseData);
                    //发消息处理
                    Message message = new Message();
                    // arg1 carries the row position into the handler, which may use it for
                    // setWriteCasePosition or for noticeIHReceiveSchedule.
                    message.what = CODE_GET_ORDER_DETAIL_SUCCESS;
                    message.arg1 = rowPosition;
                    Bundle bundle = new Bundle();
                    bundle.putString("responseData", responseData);
                    message.setData(bundle);
                    mHandler.sendMessage(message);
                }
            });


            // This return value is not used: the request has only been queued by this point.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Nothing is done here, because the work finishes in the OkHttp callback and the
            // handler.
            super.onPostExecute(aVoid);
        }
    }
}
