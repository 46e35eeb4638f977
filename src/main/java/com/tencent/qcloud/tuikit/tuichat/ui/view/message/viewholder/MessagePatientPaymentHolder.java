/*
 * Renders a chat message whose custom JSON payload carries the patient-payment business ID as a
 * card with patient name, business name, visit date and department. layoutViews reads businessID
 * from the payload, and on a match drawCustomHelloMessage inflates a fresh card, swaps it into
 * msgContentFrame through addMessageContentView, then binds its text and click handlers. A tap
 * opens PatientCostDetailActivity with a date range that starts on the day the order held by
 * TUIChatService was created. getApplyInfo posts a signed request and hands the response body to
 * mHandler. When the response code is 200, mHandler sets TUIChatService's connection flag by
 * comparing conUserIm with the logged-in IM user.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomPatientPaymentMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyInfoDetailBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PatientCostDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.ICustomMessageViewGroup;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TimeUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 患者待缴费卡片
 */
public class MessagePatientPaymentHolder extends MessageContentHolder implements ICustomMessageViewGroup {
    public static final String TAG = "MessagePatientPaymentHolder";
    private TextView msgBodyText;
    private MessageInfo mMessageInfo;
    private int mPosition;
    private View mCardView;
    private boolean isShowMutiSelect = false;

    /**
     * What codes mHandler receives: onFailure sends the fail code and onResponse sends the success
     * code. Only the success code has a case, so a failure just closes the dialog.
     */
    private final int MSG_CODE_GET_APPLY_INFO_FAIL = 1001;
    private final int MSG_CODE_GET_APPLY_INFO_SUCCESS = 1002;
    /**
     * Static, so one dialog reference is shared by every holder instance. getApplyInfo sets it,
     * and mHandler dismisses it on any message.
     */
    private static ProgressDialog mProgressDialog = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the holder. The OkHttp
     * callbacks run on other threads and pass their results through this handler.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Dismissing before the switch means the dialog closes on failure and on success
            // alike.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            switch (msg.what) {
                case MSG_CODE_GET_APPLY_INFO_SUCCESS:
                    Gson gson = new Gson();
                    Bundle responseData = msg.getData();
                    String data = responseData.getString("responseData");
                    try {
                        HZApplyInfoDetailBean hzApplyInfoDetailBean = gson.fromJson(data, HZApplyInfoDetailBean.class);
                        // A missing data or result object throws a NullPointerException, which the
                        // catch below absorbs. The connection flag is then left unchanged.
                        if (null != hzApplyInfoDetailBean && hzApplyInfoDetailBean.code.intValue() == 200) {
                            String userIm = hzApplyInfoDetailBean.data.result.conUserIm;
                            //请求成功后
                            boolean loginUser = V2TIMManager.getInstance().getLoginUser().equals(userIm);
                            if (!loginUser) {
                                TUIChatService.setIsConn(false);
                            } else {
                                TUIChatService.setIsConn(true);
                                // The broadcast carries isHZ=true under the action
                                // "update_chatview_ui". Receivers registered for that action pick
                                // it up.
                                Intent intent = new Intent();
                                intent.putExtra("isHZ", true);
                                intent.setAction("update_chatview_ui");
                                getContext().sendBroadcast(intent);
                            }
                        }
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };

    public MessagePatientPaymentHolder(View itemView) {
        super(itemView);
    }

    public void setShowMutiSelect(boolean bool) {
        isShowMutiSelect = bool;
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_text;
    }

    @Override
    public void initVariableViews() {
        msgBodyText = rootView.findViewById(R.id.msg_body_tv);
    }

    /**
     * mMessageInfo and mPosition are stored before anything else because addMessageContentView
     * re-runs super.layoutViews with them.
     */
    @Override
    public void layoutViews(MessageInfo msg, int position) {
        mMessageInfo = msg;
        mPosition = position;
        super.layoutViews(msg, position);
        // The base layout has already run, so a null message still gets the standard row, just
        // with no card.
        if (msg == null) return;

        // The payload bytes are decoded with the platform default charset. Gson then turns the
        // JSON object into a map to read its businessID.
        String data = new String(mMessageInfo.getCustomElemData());
        Gson gson = new Gson();
        HashMap customData = null;

        try {
            customData = gson.fromJson(data, HashMap.class);
        } catch (JsonSyntaxException e) {
            TUIChatLog.e("MessageCustomHolder", " getCustomJsonMap error ");
        }

        Object businessID = null;
        if (customData != null) {
            businessID = customData.get("businessID");
        }

        // A missing key, a non-string value or a different ID leaves the row without a card.
        if (businessID instanceof String) {
            if (TextUtils.equals((String) businessID, TUIChatService.CUSTOM_TYPE_PATIENT_PAYMENT)) {
                drawCustomHelloMessage(msg, position);
            }
        }
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {

    }

    /**
     * Hides every direct child of rootView, which must be a RelativeLayout or the cast throws.
     */
    private void hideAll() {
        for (int i = 0; i < ((RelativeLayout) rootView).getChildCount(); i++) {
            ((RelativeLayout) rootView).getChildAt(i).setVisibility(View.GONE);
        }
    }

    /**
     * Removing first keeps a view that is already attached from being added to this parent a
     * second time. Instead it moves to the end.
     */
    @Override
    public void addMessageItemView(View view) {
        hideAll();
        if (view == null) {
            return;
        }
        ((RelativeLayout) rootView).removeView(view);
        ((RelativeLayout) rootView).addView(view);
    }

    @Override
    public void addMessageContentView(View view) {
        hideAll();
        // Because drawCustomHelloMessage is called from layoutViews, super.layoutViews runs twice
        // per bind. The second run follows hideAll on the same stored message.
        super.layoutViews(mMessageInfo, mPosition);
        if (view == null) {
            return;
        }
        for (int i = 0; i < msgContentFrame.getChildCount(); i++) {
            msgContentFrame.getChildAt(i).setVisibility(View.GONE);
        }
        // A recycled holder still holds the card from an earlier bind. Detaching it stops old
        // cards from piling up in the frame.
        if (mCardView != null && mCardView != view) {
            msgContentFrame.removeView(mCardView);
        }
        mCardView = view;
        msgContentFrame.removeView(view);
        msgContentFrame.addView(view);
    }

    private void drawCustomHelloMessage(MessageInfo msg, final int position) {
        // Assumes the frame sits in a LinearLayout, and sets it to wrap the card's width.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) msgContentFrame.getLayoutParams();
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        msgContentFrame.setLayoutParams(params);

        // Inflated with the app context and a null parent, so each bind makes a new card. The XML
        // root's layout params apply only once the card is added.
        final View view = LayoutInflater.from(TUIChatService.getAppContext()).inflate(R.layout.message_adapter_content_patient_unpaid, null, false);
        addMessageContentView(view);

        TextView tvPatientName = view.findViewById(R.id.tv_patient_name);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        TextView tvTime = view.findViewById(R.id.tv_time);
        TextView tvClinic = view.findViewById(R.id.tv_clinic);

        // Any failure while parsing or binding is logged, and the card then shows its layout
        // defaults and gets no click handlers.
        try {
            String data = new String(msg.getCustomElemData());

            Gson gson = new Gson();
            CustomPatientPaymentMessage mPatientUnpaidBean = gson.fromJson(data, CustomPatientPaymentMessage.class);

            // When Gson yields null (for example on an empty payload), the text views keep their
            // layout defaults. The listeners below are still attached.
            if (null != mPatientUnpaidBean) {
                tvPatientName.setText(mPatientUnpaidBean.patient_name);
                tvTitle.setText(mPatientUnpaidBean.business_name);
                tvTime.setText(mPatientUnpaidBean.visit_date);
                tvClinic.setText(mPatientUnpaidBean.dept_name);
            }
            //点击跳转
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // createdAt is read as epoch milliseconds and formatted as yyyy-MM-dd in the
                    // device time zone. This runs on tap, outside the surrounding try, so a parse
                    // error is not caught there.
                    Long createTimeMile = Long.parseLong(TUIChatService.getOrderDetailBean().data.createdAt);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date createTime = new Date(createTimeMile);
                    String createTimeStr = sdf.format(createTime);

                    // end_date is whatever TimeUtils.getNext7Day returns for the same creation
                    // time.
                    String next7day = TimeUtils.getNext7Day(createTime);

                    Intent intent = new Intent(getContext(), PatientCostDetailActivity.class);
                    intent.putExtra("isFromMessageCard",true);
                    intent.putExtra("patient_name", mPatientUnpaidBean.patient_name);
                    intent.putExtra("start_date", createTimeStr);
                    intent.putExtra("end_date",next7day);
                    intent.putExtra("pid", mPatientUnpaidBean.pid);
                    getContext().startActivity(intent);
                    try {
                        // Analytics click tracking. Any throwable is swallowed so tracking cannot
                        // stop the navigation that already happened.
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable throwable) {
                    }
                }
            });
            //长按
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onMessageLongClick(v, position, msg);
                    }
                    // Returning true consumes the long-press so the click does not also fire
                    // after the message menu callback.
                    return true;
                }
            });
        } catch (Exception e) {
            TUIChatLog.e(TAG, "drawCustomHelloMessage error " + e);
        }
    }

    /**
     * The signature covers the timestamp, the nonce and the exact paramJsonStr text, so that
     * string must be sent as built. The token comes from shared preferences and defaults to empty,
     * which gives a bare "Bearer " header.
     */
    private void getApplyInfo(String appLid) {
        mProgressDialog = ProgressDialog.show(getContext(), "", "加载中");
        String submitUrl = "";
        if (APPConst.isDebug) {
            submitUrl = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_GET_CONSULT_DETAIL;
        } else {
            submitUrl = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_GET_CONSULT_DETAIL;
        }
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        JSONObject jsonObject = null;
        JSONObject submitContentBody = null;
        try {
            submitContentBody = new JSONObject();
            submitContentBody.put("appLid", appLid);
        } catch (Exception e) {

        }

        // Never null here, since the JSONObject is built before the put that could throw.
        String paramStr = submitContentBody.toString();

        String getSignString = SignUtil.getSign(timestamp, nonce, paramStr);

        OkHttpClient client = TUICore.getInterceptOkHttpClient();

        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp)
                    .put("nonce", nonce)
                    .put("sign", getSignString);
        } catch (Exception e) {

        }

        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");

        String json = jsonObject.toString();

        Log.e("xyz", "get apply info 入参==" + json);

        RequestBody postBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);

        client.newCall(new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(submitUrl)
                .post(postBody)
                .build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String error = e.toString();
                Log.e("xyz", "get apply infofail==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", error);
                message.what = MSG_CODE_GET_APPLY_INFO_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads and closes the whole body. Non-2xx responses also arrive here, so
                // the handler's code check is what filters them.
                String responseData = response.body().string();
                Log.e("xyz", "get apply info success==" + responseData);
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                message.what = MSG_CODE_GET_APPLY_INFO_SUCCESS;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }
}
