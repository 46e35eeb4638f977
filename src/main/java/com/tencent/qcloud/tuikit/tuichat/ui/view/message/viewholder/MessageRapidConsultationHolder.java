/*
 * Renders a custom chat message as a consultation card and can look up who holds that
 * consultation. layoutViews parses the message's custom JSON and draws the card only when
 * "businessID" equals TUIChatService.CUSTOM_TYPE_HZ, filling it from a CustomHelloMessage and
 * wiring click and long-press handlers. Each new card replaces the one the recycled holder showed
 * before, tracked in mCardView. getApplyInfo posts a signed JSON request on an OkHttp worker
 * thread and hands the body or the error to mHandler, which dismisses the shared progress dialog
 * and, on code 200, sets the connection flag and may broadcast "update_chatview_ui".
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
import com.tencent.qcloud.tuikit.tuichat.bean.CustomHelloMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyInfoDetailBean;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZConsultDetailActivity;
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

public class MessageRapidConsultationHolder extends MessageContentHolder implements ICustomMessageViewGroup {
    private boolean isShowMutiSelect = false;

    public MessageRapidConsultationHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        // Reuses the plain text message layout as the variable area; initVariableViews looks up
        // msg_body_tv inside it.
        return R.layout.message_adapter_content_text;
    }

    public void setShowMutiSelect(boolean showMutiSelect){
        this.isShowMutiSelect = showMutiSelect;
    }
    @Override
    public void initVariableViews() {
        msgBodyText = rootView.findViewById(R.id.msg_body_tv);
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {

    }

    private TextView msgBodyText;
    /**
     * mMessageInfo and mPosition cache the last bound message so addMessageContentView can run the
     * base layout again; mCardView is the card now attached to msgContentFrame, kept so a later
     * card can replace it.
     */
    private MessageInfo mMessageInfo;
    private int mPosition;
    private View mCardView;

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        // Stored before super.layoutViews because drawCustomHelloMessage reaches
        // addMessageContentView, which lays out the base row again from these two fields.
        mMessageInfo = msg;
        mPosition = position;
        super.layoutViews(msg, position);

        if (msg == null) {
            return;
        }

        // new String(byte[]) decodes the custom data with the platform default charset.
        String customJson = new String(msg.getCustomElemData());
        Gson gson = new Gson();
        HashMap customMap = null;
        // Malformed JSON is only logged, so customMap stays null, businessID stays null and no
        // card is drawn.
        try {
            customMap = gson.fromJson(customJson, HashMap.class);
        } catch (JsonSyntaxException e) {
            TUIChatLog.e("MessageCustomHolder", " getCustomJsonMap error ");
        }
        Object businessID = null;
        if (customMap != null) {
            businessID = customMap.get("businessID");
        }

        // A businessID that is not a String, such as a number Gson read as a Double, becomes null
        // and fails the match, leaving only the base layout.
        if (TextUtils.equals(businessID instanceof String ? (String) businessID : null, TUIChatService.CUSTOM_TYPE_HZ)) { // 定制消息 - 快速咨询
            drawCustomHelloMessage(msg, position);
        }
    }

    private void hideAll() {
        // Hides every direct child of rootView; the cast requires rootView to be a RelativeLayout,
        // or it throws ClassCastException.
        for (int i = 0; i < ((RelativeLayout) rootView).getChildCount(); ++i) {
            ((RelativeLayout) rootView).getChildAt(i).setVisibility(View.GONE);
        }
    }

    @Override
    public void addMessageItemView(View view) {
        hideAll();
        // A null view leaves every child hidden; otherwise the view is removed before it is added,
        // so passing a view that is already a child does not throw.
        if (view == null) {
            return;
        }
        ((RelativeLayout) rootView).removeView(view);
        ((RelativeLayout) rootView).addView(view);
    }

    @Override
    public void addMessageContentView(View view) {
        hideAll();
        // Lays out the base row again for the cached message and position after hideAll hid every
        // child.
        super.layoutViews(mMessageInfo, mPosition);
        if (view == null) {
            return;
        }
        // 隐藏所有自定义消息外层的布局
        for (int i = 0; i < msgContentFrame.getChildCount(); ++i) {
            msgContentFrame.getChildAt(i).setVisibility(View.GONE);
        }
        // The old card is dropped only when a different view arrives; the same view is removed and
        // added again below instead.
        if (mCardView != null && mCardView != view) {
            msgContentFrame.removeView(mCardView);
        }
        mCardView = view;
        // Removing first keeps the view from being added twice when it is already inside
        // msgContentFrame.
        msgContentFrame.removeView(view);
        msgContentFrame.addView(view);
    }

    /**
     * 定制消息 - 快速咨询
     */
    private void drawCustomHelloMessage(MessageInfo msg, final int position) {
        // The cast requires msgContentFrame's params to be LinearLayout.LayoutParams; WRAP_CONTENT
        // lets the frame shrink to the card's width.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) msgContentFrame.getLayoutParams();
        param.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        msgContentFrame.setLayoutParams(param);
        // Inflated with a null parent, so the card gets its layout params only when
        // addMessageContentView adds it to msgContentFrame.
        View customView = LayoutInflater.from(TUIChatService.getAppContext()).inflate(R.layout.message_adapter_content_rapid_consult, null, false);
        addMessageContentView(customView);
        final MessageInfo finalMsg = msg;
        String customJson = new String(msg.getCustomElemData());
        Gson gson = new Gson();
        // Parses the same custom data a second time, now into the typed bean that feeds the card's
        // text views.
        final CustomHelloMessage mHZBean = gson.fromJson(customJson, CustomHelloMessage.class);

        final TextView tvPurpose = customView.findViewById(R.id.tv_hz_purpose);
        final TextView tvSummary = customView.findViewById(R.id.tv_hz_summary);
        final TextView tvPatientName = customView.findViewById(R.id.tv_patient_name);
        final TextView tvPatienDes = customView.findViewById(R.id.tv_patient_des);

        if (mHZBean != null) {
            tvPurpose.setText(mHZBean.purpose);
            // A null or empty summary shows the placeholder "无" (none) instead of a blank line.
            if(TextUtils.isEmpty(mHZBean.summary)){
                tvSummary.setText("无");
            }else {
                tvSummary.setText(mHZBean.summary);
            }
            tvPatientName.setText(mHZBean.patient_name);
            // For sex "女" and age 30 the line reads "女 30岁".
            tvPatienDes.setText(mHZBean.sex+" "+mHZBean.age+"岁");

        }
        
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HZConsultDetailActivity.class);
                // mHZBean is read when the card is tapped, and the detail screen gets only the
                // consultation id, under the extra "appLid".
                intent.putExtra("appLid",mHZBean.appLid);
                getContext().startActivity(intent);
                try {
                    // The analytics call is wrapped so that any Throwable it throws cannot break
                    // the click.
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });

        //设置内容布局的点击长按点击事件
        customView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    // Reports the position and message captured when the card was bound, not the
                    // holder's current fields.
                    onItemLongClickListener.onMessageLongClick(v, position, finalMsg);
                }
                // Returning true consumes the long press, so the normal click listener does not
                // also fire.
                return true;
            }
        });
    }

    public static final String TAG = MessageRapidConsultationHolder.class.getSimpleName();
    /**
     * Static, so every holder shares one dialog; mHandler dismisses whichever dialog was shown
     * last.
     */
    private static ProgressDialog mProgressDialog;
    /**
     * 获取病例详情
     */
    private void getApplyInfo(String appLid) {
        // Shown before the request and dismissed by mHandler on success or failure.
        mProgressDialog = ProgressDialog.show(getContext(), "", "加载中");
        String interfaceUrl;
        // APPConst.isDebug chooses the test or the production host; the path is the same.
        if (APPConst.isDebug) {
            interfaceUrl = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_GET_CONSULT_DETAIL;
        } else {
            interfaceUrl = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_GET_CONSULT_DETAIL;
        }
        // The timestamp, the nonce and the parameter string are signed together by
        // SignUtil.getSign and sent beside the signature, so all of them must be exactly what goes
        // in the body.
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();

        JSONObject paramObj = null;
        try {
            paramObj = new JSONObject();
            paramObj.put("appLid", appLid);
        } catch (Exception e) {
        }
        // The parameters travel as a JSON string rather than a nested object, e.g.
        // {"paramJsonStr":"{\"appLid\":\"42\"}","clientId":...}.
        String paramJsonStr = paramObj.toString();
        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp)
                    .put("nonce", nonce)
                    .put("sign", sign);

        } catch (Exception e) {
        }
        // The bearer token is read from TUIConfig.sp on every call, so a token saved later is
        // picked up on the next request.
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");

        String paramsData = jsonObject.toString();
        Log.e("consult", "get apply info 入参==" + paramsData);
        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        //创建requestBody对象
        RequestBody body = RequestBody.create(mediaType, paramsData);
        //创建Request对象
        Request request = new Request.Builder()
                .addHeader("Authorization", "Bearer " + token)
                .addHeader("Content-Type", "application/json")
                .url(interfaceUrl)
                .post(body)
                .build();
        //创建call对象
        Call cl = okHttpClient.newCall(request);
        // Both callbacks run on an OkHttp worker thread, so results reach the UI only through
        // mHandler.
        cl.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorMsg = e.toString();
                Log.e("consult", "get apply infofail==" + e.toString());

                Message message = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("responseData", errorMsg);
                message.what = MSG_CODE_GET_APPLY_INFO_FAIL;
                message.setData(b);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Any HTTP status arrives here, so error bodies are also handed to the success
                // branch and judged there by their JSON code.
                String responseData = response.body().string();
                Log.e("consult", "get apply info success==" + responseData);

                Message message = new Message();
                Bundle b = new Bundle();// 存放数据
                b.putString("responseData", responseData);
                message.what = MSG_CODE_GET_APPLY_INFO_SUCCESS;
                message.setData(b);
                mHandler.sendMessage(message);
            }
        });
    }


    private final int MSG_CODE_GET_APPLY_INFO_FAIL = 1001;
    private final int MSG_CODE_GET_APPLY_INFO_SUCCESS = 1002;
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * holder; overriding dispatchMessage sees every message sent to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Dismissed for both outcomes, before the result is inspected.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (msg.what == MSG_CODE_GET_APPLY_INFO_SUCCESS) {
                Gson gson = new Gson();
                String reponseData = msg.getData().getString("responseData");
                try {
                    HZApplyInfoDetailBean mHzApplyInfoDetailBean = gson.fromJson(reponseData, HZApplyInfoDetailBean.class);
                    if (mHzApplyInfoDetailBean != null) {
                        // Compares the code field inside the JSON body, not the HTTP status.
                        if (mHzApplyInfoDetailBean.code == 200) {
                            //当前登陆者是被选医生，表明正在会话
                            String conUserIm = mHzApplyInfoDetailBean.data.result.conUserIm;
                            String loginUser = V2TIMManager.getInstance().getLoginUser();//当前登陆者 IM
                            // When the logged-in IM user holds the consultation, the flag is set
                            // and a broadcast with isHZ true asks receivers to refresh the chat
                            // view; otherwise the flag is only cleared.
                            if(loginUser.equals(conUserIm)){
                                TUIChatService.setIsConn(true);

                                //打开会话
                                Intent intent = new Intent();
                                intent.putExtra("isHZ",true);
                                intent.setAction("update_chatview_ui");
                                getContext().sendBroadcast(intent);
                            }else {
                                TUIChatService.setIsConn(false);
                            }
                        }
                    }
                }catch (Exception e){

                }
            }
        }
    };
}
