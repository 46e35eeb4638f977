/*
 * Sets up the chat screen for one consultation order and runs the network calls behind its "more"
 * input actions. customizeChatLayout styles the message list and reads the order detail cached in
 * TUIChatService. It starts a background refresh of that detail and adds actions chosen by the HZ
 * flag, by the order's business type (looked up in the basic config map), by the prescribe flag
 * and by the org code. Each request is an OkHttp call with a token and a sign header. Because
 * callbacks arrive on OkHttp threads, each result is put in a Bundle under "responseData" and sent
 * to one of two Handlers, which show dialogs or toasts or open activities. The inpatient-card
 * reply fills mCustomInPatientCardMessage and apply_time, which the confirm dialog and
 * sendInpatientCard read later.
 */
package com.tencent.qcloud.tuikit.tuichat.setting;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.analysys.AnalysysAgent;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomInPatientCardMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.InpatientCardBean;
import com.tencent.qcloud.tuikit.tuichat.bean.InputMoreActionUnit;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.ResponseData;
import com.tencent.qcloud.tuikit.tuichat.bean.SyncIHPrescriptionBean;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.kjhf.QuickReplyActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZAddGroupMemberActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZAdviceActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.OpenInpatientCardActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PatientCostDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescribeDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.page.TUIHZGroupChatActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;
import com.tencent.qcloud.tuikit.tuichat.util.TimeUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * One instance serves one chat screen. It keeps the context, the input view it adds actions to,
 * and the state that the refund and inpatient-card flows carry between a request and its dialog.
 * customizeChatLayout must run before initHZConnView or any handler branch that touches inputView,
 * because inputView is only assigned there.
 */
public class ChatLayoutSetting {

    private static final String TAG = ChatLayoutSetting.class.getSimpleName();

    /**
     * Codes that the network callbacks put in Message.what for mHandler. updateHZStatus sends the
     * pause pair, but mHandler's switch has no case for them, so those messages only dismiss the
     * progress dialog.
     */
    private static final int MSG_CODE_PAUSE_SUCCESS = 1001;
    private static final int MSG_CODE_PAUSE_FAIL = 1002;
    /**
     * Inpatient-card query results. On success the Bundle also carries the start_date and end_date
     * that were actually sent, so the card can report the range that was queried.
     */
    private static final int MSG_GET_INPATIENT_DATA_SUCCESS = 4001;
    private static final int MSG_GET_INPATIENT_DATA_FAIL = 4002;
    /**
     * Prescription-sync results. The failure code shares a branch with the inpatient failure code,
     * and that branch shows the stored text as a toast.
     */
    private static final int MSG_SYNC_PRESCRIPTION_DATA_SUCCESS = 4003;
    private static final int MSG_SYNC_PRESCRIPTION_DATA_FAIL = 4004;

    private Activity mActivity;
    private Context  mContext;
    /**
     * Null until customizeChatLayout assigns it. Every action, and the refund handler that
     * disables input, goes through this reference.
     */
    private InputView inputView = null;
    /**
     * Consultation number taken from the cached order detail. It is the id in every analytics
     * event and the query value for the order-detail refresh. It stays empty when no order detail
     * was cached at setup.
     */
    private String group_id = "";
    private String groupId;

    /**
     * Set by getInpatientCard and syncPrescriptionFromIH. mHandler dismisses it first on every
     * message it receives, so the spinner closes on success, on failure and on codes with no case.
     */
    private ProgressDialog progressDialog;

    /**
     * Built only when an inpatient query returns code 200 with at least one record.
     * sendInpatientCard attaches it to its broadcast if it is non-null.
     */
    private CustomInPatientCardMessage mCustomInPatientCardMessage;

    /**
     * Handler made with the no-argument constructor, so it is bound to the Looper of the thread
     * that builds this object. It overrides dispatchMessage instead of handleMessage, so this
     * switch runs for every message sent to it.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            if(progressDialog != null) progressDialog.dismiss();
            switch (msg.what){
                case MSG_SYNC_PRESCRIPTION_DATA_SUCCESS:
                    // The sync reply is parsed as SyncIHPrescriptionBean. Code 200 leads to the
                    // result dialog, and any other code shows the reply's msg as a long toast.
                    String synPrescription = msg.getData().getString("responseData");
                    try {
                        SyncIHPrescriptionBean synIhPrescriptionBean = new Gson().fromJson(synPrescription, SyncIHPrescriptionBean.class);
                        if (synIhPrescriptionBean.code == 200) {
                            // A 200 reply with an empty error_msg counts as a successful sync. A
                            // non-empty error_msg is shown in the same dialog instead of the
                            // success text.
                            if(TextUtils.isEmpty(synIhPrescriptionBean.data.error_msg)){
                                showSyncDataDialog("处方同步成功");
                            }else{
                                showSyncDataDialog(synIhPrescriptionBean.data.error_msg);
                            }
                        } else {
                            Toast.makeText(mContext, synIhPrescriptionBean.msg, Toast.LENGTH_LONG).show();
                        }
                    }catch (Exception e){
                        Log.e("lzh","处方同步数据解析异常=="+e.toString());
                        Toast.makeText(mContext, "处方同步失败", Toast.LENGTH_LONG).show();
                    }
                    break;
                case MSG_GET_INPATIENT_DATA_SUCCESS:
                    try {
                        String inpatient_card = msg.getData().getString("responseData");
                        // Parsed as InpatientCardBean. Only code 200 with a non-empty data list
                        // builds a card, and only the first record in the list is used.
                        InpatientCardBean inpatientCardBean = new Gson().fromJson(inpatient_card, InpatientCardBean.class);
                        if (inpatientCardBean.code == 200) {
                            String doctor_code = TUIChatService.getDoctorCode();
                            if(inpatientCardBean.data != null && inpatientCardBean.data.size() > 0){
                                // These dates come back from the request callback, so they hold
                                // the defaults that getInpatientCard filled in when the caller
                                // passed empty values.
                                String start_date = msg.getData().getString("start_date");
                                String end_date = msg.getData().getString("end_date");
                                // The card is built before apply_time is checked. It is therefore
                                // stored even when the record's apply_time is empty and the dialog
                                // offers only a close button.
                                mCustomInPatientCardMessage = new CustomInPatientCardMessage();
                                mCustomInPatientCardMessage.businessID = TUIChatService.CUSTOM_TYPE_INPATIENT_CARD;
                                mCustomInPatientCardMessage.business_name = "住院申请单";
                                mCustomInPatientCardMessage.doctor_code = inpatientCardBean.data.get(0).visit_doctor_code;
                                mCustomInPatientCardMessage.cancel_status = "N";
                                // Patient name and pid come from the cached order detail. If that
                                // detail is null, the exception goes to the outer catch, which
                                // clears apply_time and shows no dialog.
                                OrderDetailBean orderDetailBean = TUIChatService.getOrderDetailBean();
                                mCustomInPatientCardMessage.patient_name = orderDetailBean.data.patient_info.name;
                                mCustomInPatientCardMessage.pid = orderDetailBean.data.patient_info.pid;
                                mCustomInPatientCardMessage.status = "N";
                                mCustomInPatientCardMessage.apply_time = inpatientCardBean.data.get(0).apply_time;
                                mCustomInPatientCardMessage.end_date = end_date;
                                mCustomInPatientCardMessage.start_date = start_date;
                                // apply_time and clinic are stored in fields because
                                // showInpatientCommitDialog reads apply_time to choose between a
                                // close-only dialog and a confirm dialog.
                                apply_time = inpatientCardBean.data.get(0).apply_time;
                                clinic = inpatientCardBean.data.get(0).dept_name;
                                String content = "";
                                // An empty apply_time on the first record is reported with the
                                // same "no valid application" text as an empty list. apply_time
                                // stays empty, so the dialog has no confirm button.
                                if(TextUtils.isEmpty(apply_time)){
                                    content = "已查询IIH，未查询到该患者的有效住院申请";
                                    showInpatientCommitDialog(content);
                                }else{
                                    // Keeps only the text before the first space. A value like
                                    // "day time" becomes "day", while a value with no space stays
                                    // whole. The shortened value also replaces the field.
                                    String[] apply_time_arr = apply_time.split(" ");
                                    if(apply_time_arr != null){
                                        apply_time = apply_time_arr[0];
                                    }
                                    // The prompt names the shortened apply time and the record's
                                    // dept_name, then asks whether to send the card to the
                                    // patient.
                                    content = "已查询IIH，该患者住院证（" + apply_time + "/" + clinic + "）已开好，是否发给患者？";
                                    showInpatientCommitDialog(content);
                                }
                            }else{
                                // In this branch apply_time keeps whatever value it already had,
                                // and the dialog reads that value to decide its buttons.
                                String content = "已查询IIH，未查询到该患者的有效住院申请";
                                showInpatientCommitDialog(content);
                            }
                        }else{
                            // A non-200 code clears apply_time first, so the dialog that follows
                            // shows only the close button.
                            apply_time = "";
                            String content = "已查询IIH，未查询到该患者的有效住院申请";
                            showInpatientCommitDialog(content);
                        }
                    }catch (Exception e){
                        // After an exception no dialog appears; the progress dialog was already
                        // dismissed above.
                        apply_time = "";
                        Log.e("lzh","住院Exception=="+e.toString());
                    }
                    break;
                case MSG_SYNC_PRESCRIPTION_DATA_FAIL:
                case MSG_GET_INPATIENT_DATA_FAIL:
                    // For failures this holds the IOException text from onFailure, which the user
                    // sees directly as a short toast.
                    String json_fail = msg.getData().getString("responseData");
                    Toast.makeText(mContext, json_fail, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Refund reason prefix set by the radio buttons. showRefundDialog resets it each time it
     * opens, and confirming appends the free text to it.
     */
    private String reason_content = "";

    /**
     * These refund fields are filled from the order detail each time showRefundDialog runs with a
     * non-null order. They keep their earlier values when the order is null.
     */
    private String org_code = "";
    private String id_apt = "";
    private String patient_name = "";
    private String doctor_name = "";
    private double refund_amount = 0.0;
    private String refund_time = "";
    /**
     * Set from the inpatient reply. Null or empty means no valid application was found, and
     * showInpatientCommitDialog uses that to hide the confirm button.
     */
    private String apply_time;
    private String clinic;

    private void showInpatientCommitDialog(String content) {
        // Non-cancelable dialog, so only its buttons close it. Its buttons depend on apply_time at
        // the moment it is shown.
        final Dialog mSaveTemplateDialog = new BaseDialog(mContext, R.layout.dialog_fz_common);
        mSaveTemplateDialog.setCancelable(false);
        mSaveTemplateDialog.show();
        TextView tv_content = mSaveTemplateDialog.findViewById(R.id.tv_content);
        tv_content.setText(content);
        TextView tv_cancel = mSaveTemplateDialog.findViewById(R.id.tv_cancel);
        TextView tv_ok = mSaveTemplateDialog.findViewById(R.id.tv_ok);
        // With no apply time, the confirm button is hidden and cancel reads "close". Otherwise
        // confirm is shown, labelled "confirm", and cancel reads "think again".
        if(TextUtils.isEmpty(apply_time)){
            tv_ok.setVisibility(View.GONE);
            tv_cancel.setText("关闭");
        }else{
            tv_ok.setVisibility(View.VISIBLE);
            tv_ok.setText("确认通过");
            tv_cancel.setText("再想想");
            tv_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The broadcast goes out before the dialog is dismissed. It carries the card
                    // that the same reply just built.
                    sendInpatientCard();
                    mSaveTemplateDialog.dismiss();
                    // Click tracking is wrapped in a Throwable catch so that a tracker failure
                    // cannot break the click after the real work has run.
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable e) {
                    }

                }
            });
        }
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveTemplateDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
    }

    private void showSyncDataDialog(String content) {
        // One-button dialog with a transparent window background, so only the layout's own drawing
        // shows. It is non-cancelable, and OK is the only way to close it.
        final Dialog serviceDesDialog = new BaseDialog(mContext, R.layout.dialog_fz_common_content);
        serviceDesDialog.setCancelable(false);
        serviceDesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        serviceDesDialog.show();
        serviceDesDialog.show();
        TextView tv_content = serviceDesDialog.findViewById(R.id.tv_content);
        tv_content.setText(content);
        View tv_ok = serviceDesDialog.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceDesDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
    }


    /**
     * Shows a spinner, then sends a GET to the inpatient-card endpoint on the debug or product
     * server, chosen by APPConst.isDebug. The reply or the IOException text comes back through
     * mHandler, which builds the card and shows the confirm dialog.
     */
    private void getInpatientCard(String pId, String start_date,String end_date) {
        progressDialog = ProgressDialog.show(mContext,"", "查询中");
        String url_inpatient;
        if(APPConst.isDebug){
            url_inpatient = APPConst.URL_TEST_SEVER + APPConst.URL_GET_INPATIENT_CARD;
        }else{
            url_inpatient = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_INPATIENT_CARD;
        }

        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        // The sign is computed over the base URL before the query string is appended, so the query
        // parameters are not part of the signed string.
        String sign = SignUtil.signHeader(url_inpatient, "get");

        // An empty or null start_date or end_date is replaced by a value from a TimeUtils helper.
        // The final values are echoed back in the success Bundle.
        if(TextUtils.isEmpty(start_date)){
            start_date = TimeUtils.getBeforeSixMonth();
        }

        if(TextUtils.isEmpty(end_date)){
            end_date = TimeUtils.getNext7Day();
        }

        // Query values are concatenated as they are, with no URL encoding. The visit doctor code
        // comes from TUIChatService, and cancel_status is fixed to N.
        url_inpatient = url_inpatient + "?pid=" + pId + "&cancel_status=N" + "&start_date=" + start_date + "&end_date=" + end_date + "&visit_doctor_code=" + TUIChatService.getDoctorCode();
        String token = SignUtil.getToken();
        // Copies into effectively final locals so the anonymous callback can capture the dates
        // after the defaults were applied.
        String finalStart_date = start_date;
        String finalEnd_date = end_date;
        Request request = new Request.Builder()
                .url(url_inpatient)
                .get()
                .addHeader("token", token)
                .addHeader("sign", sign)
                .addHeader("org_code", APPConst.ORG_CODE)
                .build();
        // Both callbacks run on an OkHttp thread. They only package data into a Message, and the
        // UI work happens in mHandler.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String json = e.toString();
                Log.e("lzh","getInpatientCard fail=="+json);
                Message msg = new Message();
                Bundle bd = new Bundle();
                bd.putString("responseData", json);
                msg.what = MSG_GET_INPATIENT_DATA_FAIL;
                msg.setData(bd);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status reaches this branch as a success message; only the code inside
                // the JSON decides the outcome. An IOException thrown while reading the body
                // leaves this method instead of reaching mHandler.
                String json = response.body().string();
                Log.e("lzh","getInpatientCard-success=="+json);
                Message msg = new Message();
                Bundle bd = new Bundle();
                bd.putString("responseData", json);
                bd.putString("start_date",finalStart_date);
                bd.putString("end_date",finalEnd_date);
                msg.what = MSG_GET_INPATIENT_DATA_SUCCESS;
                msg.setData(bd);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Shows a spinner and POSTs org_code and consultation_id as JSON to the IH prescription-sync
     * endpoint. mHandler turns the reply into a result dialog or a toast.
     */
    private void syncPrescriptionFromIH(String org_code, String consultation_id) {
        progressDialog = ProgressDialog.show(mContext,"", "同步中");
        String url_sync_prescription_from_ih;
        if(APPConst.isDebug){
            url_sync_prescription_from_ih = APPConst.URL_TEST_SEVER + APPConst.URL_SYNC_PRESCRIPTION_FROM_IH;
        }else{
            url_sync_prescription_from_ih = APPConst.URL_PRODUCT_SEVER + APPConst.URL_SYNC_PRESCRIPTION_FROM_IH;
        }

        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url_sync_prescription_from_ih, "post");

        // JSONObject.put can throw JSONException, which the empty catch swallows. The object is
        // created before the puts, so toString still works and may simply lack a field.
        JSONObject jsonObject = null;

        try {
            jsonObject = new JSONObject();
            jsonObject.put("org_code", org_code).put("consultation_id", consultation_id);
        }catch (Exception e){

        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                jsonStr);

        String token = SignUtil.getToken();
        // Unlike the inpatient GET, this call sends no org_code header; the org code travels in
        // the JSON body.
        okHttpClient.newCall(new Request.Builder().url(url_sync_prescription_from_ih).post(body).addHeader("token", token)
                .addHeader("sign", sign).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String json = e.toString();
                Log.e("lzh","syncPrescriptionFromIH fail=="+json);
                Message msg = new Message();
                Bundle bd = new Bundle();
                bd.putString("responseData", json);
                msg.what = MSG_SYNC_PRESCRIPTION_DATA_FAIL;
                msg.setData(bd);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An IOException while reading the body is sent to onFailure. The spinner is then
                // dismissed through the failure code instead of the callback ending silently.
                String json;
                try {
                    json = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                Log.e("lzh","syncPrescriptionFromIH-success=="+json);
                Message msg = new Message();
                Bundle bd = new Bundle();
                bd.putString("responseData", json);
                msg.what = MSG_SYNC_PRESCRIPTION_DATA_SUCCESS;
                msg.setData(bd);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * The context is cast to Activity, so passing any other Context type throws ClassCastException
     * here.
     */
    public ChatLayoutSetting(Context context) {
        mContext = context;
        mActivity = (Activity) context;
    }

    /**
     * Stores the id in groupId. The methods here use group_id and the service's group info
     * instead.
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Hook for styling the message list; it currently changes nothing.
     */
    public void customizeMessageLayout(MessageRecyclerView messageLayout) {
    }

    /**
     * Styles the message list, disables the file and video-record input actions, and adds feature
     * actions. Its decisions use the order detail cached when it is called, while most click
     * handlers read the service's order detail again at click time.
     */
    public void customizeChatLayout(ChatView chatLayout) {
        MessageRecyclerView messageLayout = chatLayout.getMessageLayout();
        // ARGB values: the list background has alpha 0 and is fully transparent. The right bubble
        // and both font colors are opaque.
        messageLayout.setBackground(new ColorDrawable(0x00FFFFFF));
        messageLayout.setRightBubble(new ColorDrawable(0xFF003CBF));
        messageLayout.setRightChatContentFontColor(0xFFFFFFff);
        messageLayout.setLeftChatContentFontColor(0xFF000000);
        inputView = chatLayout.getInputLayout();
        inputView.disableSendFileAction(true);
        inputView.disableVideoRecordAction(true);

        // If no order detail is cached yet, there is no refresh, consult_type and org_code stay
        // "", and only the actions that do not depend on them are added.
        OrderDetailBean mOrderDetailBean = TUIChatService.getOrderDetailBean();
        if(mOrderDetailBean != null){
            group_id = mOrderDetailBean.data.consultation_no;
            // The refresh runs in checkOrderStatusTask. Its result replaces the service's order
            // bean some time after this method returns, so it does not change which actions are
            // added now.
            checkOrderStatusTask mTask = new checkOrderStatusTask();
            String[] groupIdArray = new String[]{group_id};
            mTask.execute(groupIdArray);
        }

        boolean isUsePrescribe = TUIChatService.getIsUsePrescribe();
        // Outside HZ mode, quick reply and refund are always offered. Every action added in this
        // class uses action id 3 and priority 10.
        if(!TUIConfig.getHZ()) {
            InputMoreActionUnit action = new InputMoreActionUnit() {
            };
            action.setIconResId(R.drawable.icon_kjhf);
            action.setTitleId(R.string.reply);
            action.setActionId(3);
            action.setPriority(10);
            action.setOnClickListener(action.new OnActionClickListener() {
                @Override
                public void onClick() {
                    // Each action click first sends a btn_click analytics event built the same
                    // way. Only the element name, content, target and rank differ; ranks run from
                    // 6 here to 12 for the inpatient card.
                    Map<String, Object> data = new HashMap<>();
                    data.put("$title", "咨询详情");
                    data.put("$url_path", "com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity");
                    data.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.kjhf.QuickReplyActivity");
                    data.put("module", "当前对话");
                    data.put("$element_name", "快捷回复");
                    data.put("$element_id", group_id);
                    data.put("$element_content", "快捷回复");
                    data.put("rank", 6);
                    AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", data);
                    Intent intent = new Intent(mContext, QuickReplyActivity.class);
                    mContext.startActivity(intent);
                }
            });
            inputView.addAction(action);

            InputMoreActionUnit action5 = new InputMoreActionUnit() {
            };
            action5.setIconResId(R.drawable.icon_refund);
            action5.setTitleId(R.string.test_fqtk_action);
            action5.setActionId(3);
            action5.setPriority(10);
            action5.setOnClickListener(action5.new OnActionClickListener() {
                @Override
                public void onClick() {
                    Map<String, Object> data = new HashMap<>();
                    data.put("$title", "咨询详情");
                    data.put("$url_path", "com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity");
                    data.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.kjhf.TUIGroupChatActivity");
                    data.put("module", "当前对话");
                    data.put("$element_name", "发起退款");
                    data.put("$element_id", group_id);
                    data.put("$element_content", "发起退款");
                    data.put("rank", 7);
                    AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", data);
                    // Opens the refund dialog. The actual refund request is sent only when the
                    // dialog's confirm button is pressed.
                    showRefundDialog(chatLayout, inputView);
                }
            });
            inputView.addAction(action5);
        }

        String consult_type = "";
        String org_code = "";
        if(mOrderDetailBean != null){
            // Maps the order's business_type code to a display name through the config map stored
            // under CODE_BUSINESS_TYPE. A missing map or code leaves consult_type null, so none of
            // the type checks below match.
            Map businessType = (Map) TUIConfig.getBasicConfigMap().get(APPConst.CODE_BUSINESS_TYPE);
            consult_type = (String) businessType.get(mOrderDetailBean.data.business_type);
            Log.e("lzh","consult_type==="+consult_type);
        }

        if(mOrderDetailBean != null){
            // An empty or null org_code on the order falls back to APPConst.ORG_CODE, so the
            // ZB_ORG_CODE checks below compare against that default.
            if(TextUtils.isEmpty(mOrderDetailBean.data.org_code)){
                org_code = APPConst.ORG_CODE;
            }else{
                org_code = mOrderDetailBean.data.org_code;
            }
        }

        // IH prescription sync is offered only outside HZ mode and only for the online follow-up
        // consult type.
        if(!TUIConfig.getHZ() && "线上复诊".equals(consult_type)){
            InputMoreActionUnit action8 = new InputMoreActionUnit() {
            };
            action8.setIconResId(R.drawable.icon_sync_ih);
            action8.setTitleId(R.string.sync_from_ih_action);
            action8.setActionId(3);
            action8.setPriority(10);
            // The click handler captures the org code computed here and reads the consultation id
            // from mOrderDetailBean as it was at setup, not from a later refresh.
            String finalOrg_code = org_code;
            action8.setOnClickListener(action8.new OnActionClickListener() {
                @Override
                public void onClick() {
                    Map<String, Object> data = new HashMap<>();
                    data.put("$title", "咨询详情");
                    data.put("$url_path", "com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity");
                    data.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.kjhf.TUIGroupChatActivity");
                    data.put("module", "当前对话");
                    data.put("$element_name", "IH处方同步");
                    data.put("$element_id", group_id);
                    data.put("$element_content", "IH处方同步");
                    data.put("rank", 8);
                    AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", data);
                    String consultation_id = mOrderDetailBean.data._id;
                    syncPrescriptionFromIH(finalOrg_code, consultation_id);
                }
            });
            inputView.addAction(action8);
        }

        // Prescription actions need non-HZ mode, the service's prescribe flag and the online
        // follow-up type. Within that, issuing a prescription is further skipped for ZB_ORG_CODE,
        // while history is still added.
        if(!TUIConfig.getHZ() && isUsePrescribe && "线上复诊".equals(consult_type)) {
            if(!APPConst.ZB_ORG_CODE.equals(org_code)){
                InputMoreActionUnit action2 = new InputMoreActionUnit() {
                };
                action2.setIconResId(R.drawable.icon_prescription);
                action2.setTitleId(R.string.test_kjcf_action);
                action2.setActionId(3);
                action2.setPriority(10);
                action2.setOnClickListener(action2.new OnActionClickListener() {
                    @Override
                    public void onClick() {
                        Map<String, Object> data = new HashMap<>();
                        data.put("$title", "咨询详情");
                        data.put("$url_path", "com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity");
                        data.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity");
                        data.put("module", "当前对话");
                        data.put("$element_name", "开具处方");
                        data.put("$element_id", group_id);
                        data.put("$element_content", "开具处方");
                        data.put("rank", 9);
                        AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", data);
                        // The click re-reads the order detail from the service, so a refresh that
                        // finished after setup is taken into account here.
                        OrderDetailBean orderDetailBean = TUIChatService.getOrderDetailBean();
                        boolean is_prescription = orderDetailBean.data.is_prescription;
                        boolean is_notice_ih_receive = orderDetailBean.data.is_notice_ih_receive;
                        String status = orderDetailBean.data.status;
                        // Status "04" is required. Already prescribed opens the detail page. Not
                        // prescribed and IH not yet notified calls noticeIHReceiveSchedule, whose
                        // 200 reply later opens PrescriptionActivity. Not prescribed and already
                        // notified opens PrescriptionActivity directly.
                        if ("04".equals(status)) {
                            if(is_prescription){
                                //已经开过处方
                                TUIChatService.setIsOnlyWriteCase(false);
                                Intent intent = new Intent(mContext, PrescribeDetailActivity.class);
                                mContext.startActivity(intent);
                            }else{
                                //还没开过处方
                                if(!is_notice_ih_receive){
                                    //未通知过ih需要先通知一下
                                    noticeIHReceiveSchedule(orderDetailBean);
                                }else{
                                    //已通知ih，可以开处方
                                    TUIChatService.setIsOnlyWriteCase(false);
                                    Intent intent = new Intent(mContext, PrescriptionActivity.class);
                                    mContext.startActivity(intent);
                                }
                            }
                        } else {
                            // Any status other than "04" only shows a toast asking the doctor to
                            // reply to the patient first.
                            Toast.makeText(mContext, "此订单是待执行状态，请先回复患者后再开处方。", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                inputView.addAction(action2);
            }

            InputMoreActionUnit action4 = new InputMoreActionUnit() {
            };
            action4.setIconResId(R.drawable.icon_prescription_history);
            action4.setTitleId(R.string.test_prescribe_history_action);
            action4.setActionId(3);
            action4.setPriority(10);
            action4.setOnClickListener(action4.new OnActionClickListener() {
                @Override
                public void onClick() {
                    Map<String, Object> data = new HashMap<>();
                    data.put("$title", "咨询详情");
                    data.put("$url_path", "com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity");
                    data.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PrescribeDetailActivity");
                    data.put("module", "当前对话");
                    data.put("$element_name", "历史处方");
                    data.put("$element_id", group_id);
                    data.put("$element_content", "历史处方");
                    data.put("rank", 10);
                    AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", data);
                    OrderDetailBean orderDetailBean = TUIChatService.getOrderDetailBean();
                    String status = orderDetailBean.data.status;
                    // History opens the same detail page as an issued prescription, but with
                    // isFromHistory set to true, and only for status "04".
                    if ("04".equals(status)) {
                        TUIChatService.setIsOnlyWriteCase(false);
                        Intent intent = new Intent(mContext, PrescribeDetailActivity.class);
                        intent.putExtra("isFromHistory", true);
                        mContext.startActivity(intent);
                    } else {
                        Toast.makeText(mContext, "此订单是待执行状态，暂无处方历史。", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            inputView.addAction(action4);
        }

        // Payment reminder and inpatient card need a non-ZB org code, non-HZ mode, and either the
        // online follow-up or the text consultation type.
        if (!APPConst.ZB_ORG_CODE.equals(org_code) && !TUIConfig.getHZ() && ("线上复诊".equals(consult_type) || "图文咨询".equals(consult_type))){
            InputMoreActionUnit action10 = new InputMoreActionUnit() {
            };
            action10.setIconResId(R.drawable.icon_unpaid);
            action10.setTitleId(R.string.prescribe_pay_remind);
            action10.setActionId(3);
            action10.setPriority(10);
            action10.setOnClickListener(action10.new OnActionClickListener() {
                @Override
                public void onClick() {
                    Map<String, Object> data = new HashMap<>();
                    data.put("$title", "咨询详情");
                    data.put("$url_path", "com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity");
                    data.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.PatientCostDetailActivity");
                    data.put("module", "当前对话");
                    data.put("$element_name", "通知缴费");
                    data.put("$element_id", group_id);
                    data.put("$element_content", "通知缴费");
                    data.put("rank", 11);
                    AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", data);
                    OrderDetailBean orderDetailBean = TUIChatService.getOrderDetailBean();
                    // Opened with isFromMessageCard false, plus the patient's pid and name from
                    // the order detail read at click time.
                    Intent intent = new Intent(mContext, PatientCostDetailActivity.class);
                    intent.putExtra("isFromMessageCard", false);
                    intent.putExtra("pid", orderDetailBean.data.patient_info.pid);
                    intent.putExtra("patient_name", orderDetailBean.data.patient_info.name);
                    mContext.startActivity(intent);
                }
            });
            inputView.addAction(action10);

            InputMoreActionUnit action11 = new InputMoreActionUnit() {
            };
            action11.setIconResId(R.drawable.icon_inpatient_card);
            action11.setTitleId(R.string.inpatient_card);
            action11.setActionId(3);
            action11.setPriority(10);
            action11.setOnClickListener(action11.new OnActionClickListener() {
                @Override
                public void onClick() {
                    Map<String, Object> data = new HashMap<>();
                    data.put("$title", "咨询详情");
                    data.put("$url_path", "com.tencent.qcloud.tuikit.tuichat.ui.page.TUIGroupChatActivity");
                    data.put("$element_target_url", "com.tencent.qcloud.tuikit.tuichat.reconsult.OpenInpatientCardActivity");
                    data.put("module", "当前对话");
                    data.put("$element_name", "开住院证");
                    data.put("$element_id", group_id);
                    data.put("$element_content", "开住院证");
                    data.put("rank", 12);
                    AnalysysAgent.track(TUIChatService.getAppContext(), "btn_click", data);
                    // This action only opens OpenInpatientCardActivity. The inpatient query and
                    // the card broadcast in this class are separate paths.
                    Intent intent = new Intent(mContext, OpenInpatientCardActivity.class);
                    mContext.startActivity(intent);
                }
            });
            inputView.addAction(action11);
        }

        // In HZ mode only the invite action is added, plus the pause and advice actions when
        // TUIChatService reports a connection.
        if(TUIConfig.getHZ()){
            InputMoreActionUnit action_invite = new InputMoreActionUnit() {
            };
            action_invite.setIconResId(R.drawable.icon_hz_invite);
            action_invite.setTitleId(R.string.test_yqhz_action);
            action_invite.setActionId(3);
            action_invite.setPriority(10);
            action_invite.setOnClickListener(action_invite.new OnActionClickListener() {
                @Override
                public void onClick() {
                    // The invite screen receives the appLid and the HZ group id from
                    // TUIChatService at click time.
                    Intent intent = new Intent(mContext,  HZAddGroupMemberActivity.class);
                    String appLid =  TUIChatService.getHZAppLid();
                    String hz_groupId =  TUIChatService.getHZGroupId();
                    intent.putExtra("appLid",appLid);
                    intent.putExtra("hz_groupId",hz_groupId);
                    mContext.startActivity(intent);
                    Log.e("lzh","====邀请会诊===");
                }
            });
            inputView.addAction(action_invite);
            if(TUIChatService.getIsConn()){
                initHZConnView();
            }
        }
    }

    /**
     * Adds the pause and advice actions. It is public so it can also be called after setup, but it
     * needs inputView, which customizeChatLayout sets.
     */
    public void initHZConnView(){
        InputMoreActionUnit action1 = new InputMoreActionUnit() {
        };
        action1.setIconResId(R.drawable.icon_hz_pause);
        action1.setTitleId(R.string.test_zhhz_action);
        action1.setActionId(3);
        action1.setPriority(10);
        action1.setOnClickListener(action1.new OnActionClickListener() {
            @Override
            public void onClick() {
                Log.e("lzh","====暂缓会诊===");
                // Pausing is delegated to a static dialog method on TUIHZGroupChatActivity; this
                // class sends no request for it here.
                TUIHZGroupChatActivity.showPauseHZDialog();
            }
        });
        inputView.addAction(action1);

        InputMoreActionUnit action_yjhz = new InputMoreActionUnit() {
        };
        action_yjhz.setIconResId(R.drawable.icon_prescription);
        action_yjhz.setTitleId(R.string.test_hz_advice_action);
        action_yjhz.setActionId(3);
        action_yjhz.setPriority(10);
        action_yjhz.setOnClickListener(action_yjhz.new OnActionClickListener() {
            @Override
            public void onClick() {
                Log.e("lzh","====写会诊意见===");
                // The advice screen gets only the appLid, read from TUIChatService at click time.
                Intent intent = new Intent(mContext,  HZAdviceActivity.class);
                String appLid =  TUIChatService.getHZAppLid();
                intent.putExtra("appLid",appLid);
                mContext.startActivity(intent);
            }
        });
        inputView.addAction(action_yjhz);
    }

    /**
     * 发住院证
     */
    public void sendInpatientCard() {
        // Broadcasts RECEIVER_SEND_INPATIENT_CARD. When no card has been built yet, the intent
        // carries no inpatient_card extra, so a receiver must allow for it being absent.
        Intent intent = new Intent();
        intent.setAction(APPConst.RECEIVER_SEND_INPATIENT_CARD);
        if(mCustomInPatientCardMessage != null){
            Log.e("lzh","mCustomInPatientCardMessage=="+mCustomInPatientCardMessage.toString());
            intent.putExtra("inpatient_card",mCustomInPatientCardMessage);
        }
        mContext.sendBroadcast(intent);
    }

    /**
     * POSTs an HZ app status update to the HZ server. paramJson holds appLid and appStatus and is
     * signed with a millisecond timestamp and a random nonce. It is then wrapped with clientId,
     * timestamp, nonce and sign, and the reply goes to mHandler under the pause codes.
     */
    private void updateHZStatus(String appLid,String appStatus){
        String url;
        if(APPConst.isDebug){
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_UPDATE_RAPID_APP_STATUS;
        }else{
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_UPDATE_RAPID_APP_STATUS;
        }
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        String sceneId = UUID.randomUUID().toString().replaceAll("-", "");
        JSONObject jsonObject = null;
        String paramJson = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("appLid",appLid).put("appStatus",appStatus);
        } catch (Exception e) {

        }
        // paramJson is built once and reused both for the sign and as paramJsonStr. The signed
        // string and the sent string therefore match character for character.
        paramJson = jsonObject.toString();

        String sign = SignUtil.getSign(timestamp,nonce,paramJson);
        OkHttpClient interceptOkHttpClient = TUICore.getInterceptOkHttpClient();

        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr",paramJson).put("clientId", SignUtil.hz_clientId)
                    .put("timestamp",timestamp).put("nonce",nonce).put("sign",sign);
        } catch (Exception e) {

        }
        // The bearer token comes from shared preferences; when it is absent, the header becomes
        // "Bearer " with an empty token.
        String hz_token = TUIConfig.sp.getString(APPConst.HZ_TOKEN,"");
        String jsonStr = jsonObject.toString();
        Log.e("lzh","开始接诊入参=="+jsonStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        interceptOkHttpClient.newCall(new Request.Builder().addHeader("Authorization", "Bearer " + hz_token)
                .addHeader("Content-Type", "application/json")
                .url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String json = e.toString();
                Log.e("lzh","开始接诊fail=="+json);
                Message msg = new Message();
                Bundle bd = new Bundle();
                bd.putString("responseData", json);
                msg.what = MSG_CODE_PAUSE_FAIL;
                msg.setData(bd);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Log.e("lzh","开始接诊success=="+json);
                Message msg = new Message();
                Bundle bd = new Bundle();
                bd.putString("responseData", json);
                msg.what = MSG_CODE_PAUSE_SUCCESS;
                msg.setData(bd);
                mHandler.sendMessage(msg);
            }
        });
    }

    public static void showServiceDesDialog(Context mContext) {
        // Static, so it only needs a context. It shows a non-cancelable service description with
        // one button that dismisses it.
        final Dialog serviceDesDialog = new BaseDialog(mContext,R.layout.dialog_service_des);
        serviceDesDialog.setCancelable(false);
        serviceDesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        serviceDesDialog.show();
        serviceDesDialog.show();
        View tv_iknow = serviceDesDialog.findViewById(R.id.tv_iknow);
        tv_iknow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceDesDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
    }

    public void showRefundDialog(ChatView chatLayout, InputView inputLayout) {
        // Shows the refund dialog with the order fee, three reason radio buttons and a free-text
        // field. Confirming joins the reason and the text and sends them through doctorWithdrawal.
        final Dialog mTuikuanDialog = new BaseDialog(mContext, R.layout.dialog_refund);
        mTuikuanDialog.setCancelable(false);
        mTuikuanDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mTuikuanDialog.show();
        // Clearing the reason on each open stops a choice from an earlier dialog from being sent
        // when no radio button is picked this time.
        reason_content = "";
        String refundStr;
        OrderDetailBean orderDetailBean = TUIChatService.getOrderDetailBean();
        if(orderDetailBean != null && orderDetailBean.data !=null){
            refund_amount = orderDetailBean.data.fee;
            // The fee is a double concatenated as is, so a fee of 30 shows as "退款金额：￥ 30.0". With
            // no order the text is a fixed zero amount.
            refundStr = "退款金额：￥ " + refund_amount;
            org_code = orderDetailBean.data.org_code;
            id_apt = orderDetailBean.data.apt_id;
            patient_name = orderDetailBean.data.patient_info.name;
            doctor_name = orderDetailBean.data.doctor_info.name;
        }else{
            refundStr = "退款金额：￥0 ";
        }

        LinearLayout ll_group = mTuikuanDialog.findViewById(R.id.ll_group);
        RadioGroup group = mTuikuanDialog.findViewById(R.id.rg_group);
        RadioButton mRB1 = mTuikuanDialog.findViewById(R.id.rb_1);
        RadioButton mRB2 = mTuikuanDialog.findViewById(R.id.rb_2);
        RadioButton mRB3 = mTuikuanDialog.findViewById(R.id.rb_3);

        TextView tv_tuikuan_pay = mTuikuanDialog.findViewById(R.id.tv_tuikuan_pay);
        tv_tuikuan_pay.setText(refundStr);
        EditText mEditText = mTuikuanDialog.findViewById(R.id.et_detail_reason);
        //获取单选按钮的选中项
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Each branch sets all three buttons and replaces reason_content, so only the last
            // choice counts. An id matching none of the buttons leaves the reason as it was.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //根据选中的id设置退款原因
                if (R.id.rb_1 == checkedId) {
                    mRB1.setChecked(true);
                    mRB2.setChecked(false);
                    mRB3.setChecked(false);
                    reason_content = "订单已执行，患者不满意，要求退款";
                } else if (R.id.rb_2 == checkedId) {
                    mRB1.setChecked(false);
                    mRB2.setChecked(true);
                    mRB3.setChecked(false);
                    reason_content = "与医生专业不符，医生要求退款";
                } else if (R.id.rb_3 == checkedId) {
                    mRB1.setChecked(false);
                    mRB2.setChecked(false);
                    mRB3.setChecked(true);
                    reason_content = "其他原因";
                }
                try {
                    ASMProbeHelp.getInstance().trackRadioGroup(group, checkedId, false);
                }catch (Throwable e){

                }
            }
        });

        mTuikuanDialog.findViewById(R.id.tv_tuikuan_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTuikuanDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
        mTuikuanDialog.findViewById(R.id.tv_tuikuan_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTuikuanDialog.dismiss();
                // The dialog is dismissed before the request is sent. The refund time is kept in
                // refund_time, but only the reason and the consultation number go into the
                // request.
                Date date = new Date(System.currentTimeMillis());
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM月dd日 HH:mm");
                String time = simpleDateFormat.format(date);
                simpleDateFormat = new SimpleDateFormat("YYYY-MM-dd HH:mm:ss");
                refund_time = simpleDateFormat.format(date);
                // The reason prefix and the free text are joined with no separator: choosing
                // "其他原因" and typing "x" sends "其他原因x". With no radio choice, only the typed text
                // is sent.
                reason_content = reason_content + mEditText.getText().toString();
                // The consultation number sent is the current chat group's id from TUIChatService,
                // not group_id from the order.
                doctorWithdrawal(reason_content, TUIChatService.getGroupInfo().getId());
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
    }

    /**
     * Sends the refund request. A network failure is logged and shown as a toast. Any HTTP response goes to
     * mChatHandler, which disables input only when the JSON code is 200.
     */
    public void doctorWithdrawal(String reason, String consultation_no) {
        // The server base is chosen by APPConst.isDebug, like the other requests here. The sign is
        // computed over the URL for a POST.
        String url_doctor_withdrawal;
        if(APPConst.isDebug){
            url_doctor_withdrawal = APPConst.URL_TEST_SEVER + APPConst.URL_DOCTOR_WITHDRAWAL;
        }else{
            url_doctor_withdrawal = APPConst.URL_PRODUCT_SEVER + APPConst.URL_DOCTOR_WITHDRAWAL;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url_doctor_withdrawal, "post");
        String token = SignUtil.getToken();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("consultation_no", consultation_no);
            jsonObject.put("refund_reason", reason);
        } catch (Exception e) {

        }
        // If a put threw, the empty catch leaves the object with only the fields put so far, and
        // it is sent that way.
        String jsonStr = jsonObject.toString();
        Log.e("lzh","jsonStr=="+jsonStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        okHttpClient.newCall(new Request.Builder().url(url_doctor_withdrawal).post(body).addHeader("sign", sign)
                .addHeader("token", token).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("lzh","医生退诊失败=="+e.toString());
                // onFailure runs off the main thread, so the toast is posted to mChatHandler.
                mChatHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TUIChatService.getAppContext(), "退款申请失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status is forwarded as CODE_REFUND_SUCCESS. The JSON code is checked
                // later in mChatHandler, as the method comment above says.
                String json = response.body().string();
                Message msg = new Message();
                Bundle bd = new Bundle();
                bd.putString("responseData", json);
                msg.setData(bd);
                msg.what = CODE_REFUND_SUCCESS;
                mChatHandler.sendMessage(msg);
                Log.e("lzh","医生退诊成功=="+json);
            }
        });
    }

    /**
     * Notifies IH that the doctor received the schedule, so a prescription can be written. On a
     * 200 reply, mChatHandler opens PrescriptionActivity; network failures show a toast.
     */
    public void noticeIHReceiveSchedule(OrderDetailBean detailBean) {
        String url_doctor_withdrawal;
        if(APPConst.isDebug){
            url_doctor_withdrawal = APPConst.URL_TEST_SEVER + APPConst.URL_IH_SCHEDULE_RECEIVE;
        }else{
            url_doctor_withdrawal = APPConst.URL_PRODUCT_SEVER + APPConst.URL_IH_SCHEDULE_RECEIVE;
        }
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        String sign = SignUtil.signHeader(url_doctor_withdrawal, "post");
        String token = SignUtil.getToken();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // org_code is always APPConst.ORG_CODE here, not the order's own org_code. The four
            // ids come from the order detail passed in.
            jsonObject.put("org_code", APPConst.ORG_CODE);
            jsonObject.put("consultation_id", detailBean.data._id);
            jsonObject.put("visit_id", detailBean.data.visit_id);
            jsonObject.put("doctor_id", detailBean.data.doctor_id);
            jsonObject.put("schedule_id", detailBean.data.schedule_id);
        } catch (Exception e) {

        }
        String jsonStr = jsonObject.toString();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonStr);
        okHttpClient.newCall(new Request.Builder().url(url_doctor_withdrawal).post(body).addHeader("sign", sign)
                .addHeader("token", token).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("lzh","IH 接诊失败=="+e.toString());
                // Posted to mChatHandler so the toast runs on its Looper rather than on the OkHttp
                // thread.
                mChatHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TUIChatService.getAppContext(), "IH接诊失败，请检查网络", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                Message msg = new Message();
                Bundle bd = new Bundle();
                bd.putString("responseData", json);
                msg.setData(bd);
                // Every readable response becomes CODE_IH_RECEIVE_SUCCESS; mChatHandler then
                // checks the JSON code.
                msg.what = CODE_IH_RECEIVE_SUCCESS;
                mChatHandler.sendMessage(msg);
                Log.e("lzh","IH 接诊成功=="+json);
            }
        });
    }

    /**
     * Codes for mChatHandler. They are instance finals with constant initializers, so they still
     * count as constants in the switch case labels.
     */
    private final int CODE_REFUND_SUCCESS = 10011;
    private final int CODE_IH_RECEIVE_SUCCESS = 10012;

    /**
     * Handles the refund and IH-receive replies. It overrides handleMessage, so Runnables posted
     * by the failure callbacks still run normally.
     */
    private Handler mChatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_REFUND_SUCCESS:
                    try {
                        String returnData = msg.getData().getString("responseData");
                        Log.e("lzh", "退款成功==" + returnData);
                        ResponseData responseData = new Gson().fromJson(returnData, ResponseData.class);
                        // Code 200 disables the input view, so no more messages can be typed after
                        // a refund. Any other code shows the server's msg.
                        if (responseData.code == 200) {
                            inputView.disableInputView(true);
                        } else {
                            Toast.makeText(TUIChatService.getAppContext(), responseData.msg, Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        Log.e("lzh","退款数据解析异常=="+e.toString());
                    }
                    break;
                case CODE_IH_RECEIVE_SUCCESS:
                    try {
                        String returnData = msg.getData().getString("responseData");
                        ResponseData responseData = new Gson().fromJson(returnData, ResponseData.class);
                        // Only code 200 opens PrescriptionActivity, with the write-case-only flag
                        // cleared the same way as the direct path in the prescribe action.
                        if (responseData.code == 200) {
                            TUIChatService.setIsOnlyWriteCase(false);
                            Intent intent = new Intent(mContext, PrescriptionActivity.class);
                            mContext.startActivity(intent);
                        } else {
                            Toast.makeText(TUIChatService.getAppContext(), responseData.msg, Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        // A parse failure shows the raw response text in the toast, so the user
                        // still sees what the server returned.
                        String returnData = msg.getData().getString("responseData");
                        Toast.makeText(TUIChatService.getAppContext(), "IH接诊失败="+returnData, Toast.LENGTH_SHORT).show();
                        Log.e("lzh","IH接诊数据解析异常=="+e.toString());
                    }
                    break;
               default:
                   break;
            }
        }
    };

    /**
     * Refreshes the service's order detail for the consultation number passed in params[0].
     * doInBackground only enqueues the call and returns, so onPostExecute does not wait for the
     * response.
     */
    private class checkOrderStatusTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            String url_order_detail;
            if (APPConst.isDebug) {
                url_order_detail = APPConst.URL_TEST_SEVER + APPConst.URL_GET_ORDER_DETAIL;
            } else {
                url_order_detail = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_ORDER_DETAIL;
            }
            OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
            String sign = SignUtil.signHeader(url_order_detail, "get");
            String token = SignUtil.getToken();
            MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
            // The consultation number is appended unencoded after the sign was computed over the
            // base URL.
            url_order_detail = url_order_detail + "?consultation_no=" + params[0];

            okHttpClient.newCall(new Request.Builder().url(url_order_detail).get().addHeader("sign", sign)
                    .addHeader("token",token).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failure is only logged, and the service keeps its earlier order bean.
                    Log.e("lzh","测试查询订单详情失败=="+e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String json = response.body().string();
                    Gson gson = new Gson();
                    try {
                        // On success the service's order bean is replaced. Click handlers that
                        // re-read it at click time see the new data.
                        TUIChatService.setOrderDetailBean(gson.fromJson(json, OrderDetailBean.class));
                    }catch (Exception e){
                        Log.e("lzh","订单详情error--"+e.toString());
                        // Fallback when Gson fails: if patient_info.sex is present but empty, it
                        // is set to "0" and parsing is retried; for example "" becomes "0". If sex
                        // is not empty, the bean is left unchanged.
                        try{
                            JSONObject dataObject = new JSONObject(json);
                            // getJSONObject and getString throw when a key is missing, and the
                            // inner catch only logs, so the bean stays unchanged.
                            String sex = dataObject.getJSONObject("data").getJSONObject("patient_info").getString("sex");
                            if(TextUtils.isEmpty(sex)){
                                dataObject.getJSONObject("data").getJSONObject("patient_info").put("sex","0");
                                TUIChatService.setOrderDetailBean(gson.fromJson(dataObject.toString(), OrderDetailBean.class));
                            }
                        }catch (Exception e2){
                            Log.e("lzh","订单详情error22--"+e.toString());
                        }
                    }
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }
    }

    public static void showReportDialog(Context mContext) {
        // Static report dialog. OK dismisses it and shows a "report succeeded" toast, and this
        // method sends no request. Cancel only dismisses.
        final Dialog serviceDesDialog = new BaseDialog(mContext,R.layout.dialog_report);
        serviceDesDialog.setCancelable(false);
        serviceDesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        serviceDesDialog.show();
        serviceDesDialog.show();
        View tv_ok = serviceDesDialog.findViewById(R.id.tv_ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceDesDialog.dismiss();
                Toast.makeText(mContext, "举报成功", Toast.LENGTH_SHORT).show();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });

        View tv_cancel = serviceDesDialog.findViewById(R.id.tv_cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                serviceDesDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
    }

}
