/*
 * Renders a chat message whose custom payload carries an inpatient card, and can fetch
 * consultation details over HTTP. layoutViews stores the message and position, then parses the
 * payload's JSON. Only when businessID matches the inpatient-card type does drawCustomHelloMessage
 * inflate the card. It swaps the card into msgContentFrame through addMessageContentView, fills it
 * from CustomInPatientCardMessage, and wires click and long-click handlers. getApplyInfo posts a
 * signed request whose callbacks hand the response text to mHandler. mHandler closes the shared
 * progress dialog and, on a 200 result, sets TUIChatService's connection flag from a comparison of
 * the logged-in user with the consultation's IM user.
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
import com.tencent.qcloud.tuikit.tuichat.bean.CustomInPatientCardMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyInfoDetailBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.InpatientCardActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.ICustomMessageViewGroup;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class MessageInPatientCardHolder extends MessageContentHolder implements ICustomMessageViewGroup {

    public static final String TAG = "MessageInPatientCardHolder";
    private TextView msgBodyText;
    private boolean isShowMutiSelect = false;
    /**
     * Last message passed to layoutViews; addMessageContentView reuses it with mPosition to call
     * the base layout again.
     */
    private MessageInfo mMessageInfo;
    private int mPosition;
    /**
     * Card currently placed in msgContentFrame, kept so a newly inflated card replaces it instead
     * of piling up when the holder is rebound.
     */
    private View mCardView;

    /**
     * Static, so one dialog slot is shared by every holder instance; getApplyInfo fills it and
     * mHandler dismisses it.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * Values for Message.what, sent by the HTTP callbacks and switched on in mHandler.
     */
    private final int MSG_CODE_GET_APPLY_INFO_FAIL = 1001;
    private final int MSG_CODE_GET_APPLY_INFO_SUCCESS = 1002;

    public void setShowMutiSelect(boolean showMutiSelect) {
        this.isShowMutiSelect = showMutiSelect;
    }

    public MessageInPatientCardHolder(View itemView) {
        super(itemView);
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
     * Left empty; the card is built in layoutViews instead.
     */
    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {

    }

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        // Stored before the null check and before super so addMessageContentView has them even for
        // a null message.
        mMessageInfo = msg;
        mPosition = position;
        super.layoutViews(msg, position);
        if (msg == null) {
            return;
        }

        // 处理自定义消息
        String jsonCustom = new String(msg.getCustomElemData());
        // The payload bytes are decoded with the platform default charset and parsed into a raw
        // map; malformed JSON is only logged, leaving the map null and businessID null.
        Gson gsonCustom = new Gson();
        HashMap jsonMapCustom = null;

        try {
            jsonMapCustom = gsonCustom.fromJson(jsonCustom, HashMap.class);
        } catch (JsonSyntaxException e) {
            TUIChatLog.e("MessageCustomHolder", " getCustomJsonMap error ");
        }
        String businessID = null;
        if (jsonMapCustom != null) {
            Object Obj = jsonMapCustom.get("businessID");
            // A non-string businessID, such as a number that Gson turns into a Double, is ignored.
            if (Obj instanceof String) {
                businessID = (String) Obj;
            }
        }
        // Any other or missing businessID leaves only the base layout drawn.
        if (TextUtils.equals(businessID, TUIChatService.CUSTOM_TYPE_INPATIENT_CARD)) {
            drawCustomHelloMessage(msg, position);
        }

    }

    /**
     * 隐藏所有子视图
     */
    private void hideAll() {
        // Casts rootView to RelativeLayout on each pass; a different root type would throw
        // ClassCastException.
        for (int i = 0; i < ((RelativeLayout) rootView).getChildCount(); i++) {
            View view = ((RelativeLayout) rootView).getChildAt(i);
            view.setVisibility(View.GONE);
        }
    }

    /**
     * 添加box的内容
     */
    @Override
    public void addMessageItemView(View view) {
        hideAll();
        // Removing first means a view already inside rootView is moved to the end instead of
        // causing addView to throw for having a parent.
        if (view != null) {
            ((RelativeLayout) rootView).removeView(view);
            ((RelativeLayout) rootView).addView(view);
        }
    }

    /**
     * 添加box的内容
     */
    @Override
    public void addMessageContentView(View view) {
        hideAll();
        super.layoutViews(mMessageInfo, mPosition);
        if (view != null) {
            // Hides every current child of the content frame, so only the new view stays visible.
            for (int i = 0; i < msgContentFrame.getChildCount(); i++) {
                View childView = msgContentFrame.getChildAt(i);
                childView.setVisibility(View.GONE);
            }
            // A different previous card is detached completely; hiding it alone would leave it in
            // the frame on each rebind.
            if (mCardView != null && mCardView != view) {
                msgContentFrame.removeView(mCardView);
            }
            mCardView = view;
            // Remove-then-add lets the same view be passed again without addView rejecting it for
            // already having a parent.
            msgContentFrame.removeView(view);
            msgContentFrame.addView(view);
        }
    }

    private void drawCustomHelloMessage(MessageInfo msg, int position) {
        // Assumes msgContentFrame sits in a LinearLayout; width is set to wrap content so the
        // frame sizes to the card.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) msgContentFrame.getLayoutParams();
        lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        msgContentFrame.setLayoutParams(lp);

        LayoutInflater inflater = LayoutInflater.from(TUIChatService.getAppContext());
        // Inflated with no parent, so the layout's root layout params are not applied here.
        View view = inflater.inflate(R.layout.message_adapter_content_inpatient_card, null, false);
        addMessageContentView(view);
        TextView tv_patient_name = view.findViewById(R.id.tv_patient_name);//患者姓名
        TextView tv_title = view.findViewById(R.id.tv_title);//就诊类型
        TextView tv_apply_time = view.findViewById(R.id.tv_apply_time);//申请时间
        TextView tv_pid = view.findViewById(R.id.tv_pid);
        // Any parse or view exception is logged, leaving the card with its empty inflated
        // fields and, if it failed early, no click handlers.
        try {
            String json = new String(msg.getCustomElemData());
            Gson gson = new Gson();
            CustomInPatientCardMessage mInpatientCardBean = gson.fromJson(json, CustomInPatientCardMessage.class);
            if (mInpatientCardBean != null) {
                tv_patient_name.setText(mInpatientCardBean.patient_name);
                tv_title.setText(mInpatientCardBean.business_name);
                // length() > 9 means at least 10 characters, so substring(0, 10) never overruns. A
                // 19-character timestamp shows its first 10 characters; shorter or empty values
                // are shown unchanged.
                if (!TextUtils.isEmpty(mInpatientCardBean.apply_time) && mInpatientCardBean.apply_time.length() > 9) {
                    tv_apply_time.setText((mInpatientCardBean.apply_time).substring(0, 10));
                } else {
                    tv_apply_time.setText(mInpatientCardBean.apply_time);
                }

                tv_pid.setText(mInpatientCardBean.pid);
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens InpatientCardActivity with the card's pid and patient name, plus a
                    // flag marking that it came from a message card.
                    Intent intent = new Intent(getContext(), InpatientCardActivity.class);
                    intent.putExtra("pid", mInpatientCardBean.pid);
                    intent.putExtra("isFromMessageCard", true);
                    intent.putExtra("patient_name", mInpatientCardBean.patient_name);
                    getContext().startActivity(intent);
                    try {
                        // The tracking call is wrapped so any Throwable it raises cannot break the
                        // click.
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable e) {
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener comes from the base holder; without one, false reports the long
                    // press as unhandled.
                    if (onItemLongClickListener != null) {
                        onItemLongClickListener.onMessageLongClick(v, position, msg);
                        // Returning true consumes the event so the click does not also fire
                        // after the long-click listener has run.
                        return true;
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
            TUIChatLog.e(TAG, "drawCustomHelloMessage error " + ex);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the holder. OkHttp
     * callbacks run on background threads and post here, so dialog and broadcast work happens on
     * that thread. Overriding dispatchMessage handles every message directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Runs for both outcomes, so the dialog closes whether the request failed or
            // succeeded.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            switch (msg.what) {
                // Failure carries the exception text but does nothing beyond closing the dialog.
                case MSG_CODE_GET_APPLY_INFO_FAIL:
                    break;
                case MSG_CODE_GET_APPLY_INFO_SUCCESS:
                    Gson mGson = new Gson();
                    String data = msg.getData().getString("responseData");
                    HZApplyInfoDetailBean mApplyInfoDetailBean = null;
                    try {
                        mApplyInfoDetailBean = mGson.fromJson(data, HZApplyInfoDetailBean.class);

                        // Only a body code of 200 proceeds. A missing data or result object throws
                        // here and is swallowed by the empty catch, so the flag is left unchanged.
                        if (mApplyInfoDetailBean != null && mApplyInfoDetailBean.code == 200) {
                            String conUserIM = mApplyInfoDetailBean.data.result.conUserIm;
                            // 当前登录用户与会诊用户一致时开启连接并通知刷新会话界面
                            if (V2TIMManager.getInstance().getLoginUser().equals(conUserIM)) {
                                TUIChatService.setIsConn(true);
                                Intent intent = new Intent();
                                intent.putExtra("isHZ", true);
                                intent.setAction("update_chatview_ui");
                                // Action string and isHZ extra are what a receiver must match to
                                // refresh the chat screen.
                                getContext().sendBroadcast(intent);
                            } else {
                                TUIChatService.setIsConn(false);
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
            }

        }
    };

    /**
     * 获取申请信息
     *
     * @param applyId /
     */
    private void getApplyInfo(String applyId) {
        // Assigned to the static field so mHandler can dismiss it when a callback arrives.
        mProgressDialog = ProgressDialog.show(getContext(), "", "加载中");
        String finalUrl = "";
        // The debug flag picks the test host or the production host; both use the same
        // consult-detail path.
        if (APPConst.isDebug) {
            finalUrl = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_GET_CONSULT_DETAIL;
        } else {
            finalUrl = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_GET_CONSULT_DETAIL;
        }
        // The same timestamp, nonce and parameter string fed to getSign are sent next to the
        // signature in the body.
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        JSONObject paramJson = null;
        try {
            paramJson = new JSONObject();
            paramJson.put("appLid", applyId);
        } catch (Exception e) {
        }
        // paramJson is created before the put, so toString here does not see null unless the
        // constructor itself failed.
        String paramJsonStr = paramJson.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        JSONObject postJson = null;
        try {
            postJson = new JSONObject();
            postJson.put("paramJsonStr", paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp)
                    .put("nonce", nonce)
                    .put("sign", sign);

        } catch (Exception e) {
        }
        // Token comes from shared preferences; when none is stored, the header becomes just
        // "Bearer ".
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String json = postJson.toString();
        Log.e("lzh", "get apply info 入参==" + json);
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The body is the JSON envelope carrying the parameter string, client id, timestamp, nonce
        // and signature.
        RequestBody requestBody = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(finalUrl)//请求的url
                .post(requestBody)
                .build();
        //创建Call
        Call call = client.newCall(request);
        //加入队列 异步操作
        call.enqueue(new Callback() {
            //请求错误回调方法
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on an OkHttp thread for network-level failures such as timeouts; the error
                // text is posted to mHandler.
                String fail = e.toString();
                Log.e("lzh", "get apply infofail==" + fail);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("responseData", fail);
                msg.what = MSG_CODE_GET_APPLY_INFO_FAIL;
                msg.setData(data);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status reaches this path, since success is decided later by the code
                // field inside the JSON. The body can be read only once, so it is kept in re.
                String re = response.body().string();
                Log.e("lzh", "get apply info success==" + re);
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putString("responseData", re);
                msg.what = MSG_CODE_GET_APPLY_INFO_SUCCESS;
                msg.setData(data);
                // The response travels in the Bundle under responseData, the key mHandler reads.
                mHandler.sendMessage(msg);

            }
        });
    }
}
