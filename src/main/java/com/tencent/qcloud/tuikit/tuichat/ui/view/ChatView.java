/*
 * Ties one chat's views to its presenter. setPresenter must come before setChatInfo, which loads
 * the messages and then calls customize on success or failure. For a group chat, customize finds
 * the consultation number and starts loadOrderDetail. That request runs on an OkHttp thread and
 * posts applyChatLayoutSetting back to the main thread. The two flags, customized and
 * hzConnActionsShown, keep the layout setting and the HZ actions to one run each. The receiver is
 * registered while the view is attached and unregistered when it detaches.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomInPatientCardMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomPatientPaymentMessage;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.setting.ChatLayoutSetting;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemLongClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A chat screen's content: title bar, message list and input. setChatInfo loads the messages; a
 * consultation group chat then loads its order (named by the order card, else by the chat id; again
 * after the doctor's first reply) and adds the input actions of ChatLayoutSetting. While shown it
 * sends the inpatient cards and payment reminders broadcast with
 * APPConst.RECEIVER_SEND_INPATIENT_CARD / RECEIVER_SEND_PATIENT_PAYMENT,
 * and on "update_chatview_ui" adds the HZ actions of the consulting expert. A long press on a
 * message copies its text.
 */
public class ChatView extends LinearLayout {
    private static final String TAG = ChatView.class.getSimpleName();
    /**
     * Broadcast action that may add the HZ actions. It only matters when the intent also has isHZ
     * set to true.
     */
    private static final String ACTION_UPDATE_CHAT_VIEW = "update_chatview_ui";

    private final TitleBar titleBar;
    private final MessageRecyclerView messageLayout;
    private final InputView inputLayout;
    private final MessageAdapter adapter;
    /**
     * Brings the order callbacks back from OkHttp threads, because customizing the layout touches
     * views.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ChatPresenter presenter;
    private ChatInfo chatInfo;
    private ChatLayoutSetting chatLayoutSetting;
    /**
     * Becomes true once the layout settings have been applied and is never reset for this view.
     */
    private boolean customized;
    /**
     * Keeps the HZ connection actions from being added twice.
     */
    private boolean hzConnActionsShown;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (APPConst.RECEIVER_SEND_INPATIENT_CARD.equals(intent.getAction())) {
                CustomInPatientCardMessage card = (CustomInPatientCardMessage) intent.getSerializableExtra("inpatient_card");
                if (card != null) {
                    // The businessID is overwritten so that the card's JSON carries the right type
                    // whatever the sender set.
                    card.businessID = TUIChatService.CUSTOM_TYPE_INPATIENT_CARD;
                    sendCard(card, card.business_name);
                }
            } else if (APPConst.RECEIVER_SEND_PATIENT_PAYMENT.equals(intent.getAction())) {
                CustomPatientPaymentMessage card = (CustomPatientPaymentMessage) intent.getSerializableExtra("patient_payment");
                if (card != null) {
                    card.businessID = TUIChatService.CUSTOM_TYPE_PATIENT_PAYMENT;
                    sendCard(card, card.business_name);
                }
            } else if (intent.getBooleanExtra("isHZ", false) && customized && !hzConnActionsShown
                    && TUIConfig.getHZ() && TUIChatService.getIsConn()) {
                hzConnActionsShown = true;
                chatLayoutSetting.initHZConnView();
            }
        }
    };

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.chat_view, this, true);
        titleBar = new TitleBar(this);
        messageLayout = findViewById(R.id.chat_message_layout);
        inputLayout = findViewById(R.id.chat_input_layout);
        adapter = new MessageAdapter(messageLayout);
        messageLayout.setAdapter(adapter);
        // Text typed into the input is sent as a plain text message through the same path as the
        // cards.
        inputLayout.setMessageHandler(text -> sendMessage(V2TIMManager.getMessageManager().createTextMessage(text)));
        adapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onMessageLongClick(View view, int pos, MessageInfo messageInfo) {
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the message's extra text. The toast confirms the copy.
                clipboard.setPrimaryClip(ClipData.newPlainText("message", messageInfo.getExtra()));
                ToastUtil.toastShortMessage("已复制");
            }

            @Override
            public void onUserIconClick(View view, int pos, MessageInfo messageInfo) {
            }

            @Override
            public void onReEditRevokeMessage(View view, int pos, MessageInfo messageInfo) {
            }
        });
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    public MessageRecyclerView getMessageLayout() {
        return messageLayout;
    }

    public InputView getInputLayout() {
        return inputLayout;
    }

    public void setPresenter(ChatPresenter presenter) {
        this.presenter = presenter;
        presenter.setMessageAdapter(adapter);
    }

    public void setChatInfo(ChatInfo chatInfo) {
        this.chatInfo = chatInfo;
        titleBar.setTitle(chatInfo.getChatName());
        if (chatInfo instanceof GroupInfo) {
            // Publishes the group to TUIChatService for the other chat screens.
            TUIChatService.setGroupInfo((GroupInfo) chatInfo);
        }
        if (chatInfo.isFromServer()) {
            // Chats loaded from the server are shown read-only.
            inputLayout.disableInputView(true);
        }
        presenter.loadMessages(new IUIKitCallback<List<MessageInfo>>() {
            @Override
            public void onSuccess(List<MessageInfo> messages) {
                customize(messages);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastShortMessage("消息加载失败：" + errMsg);
                // Also customizes after a load error, with no messages, so the actions still
                // appear and the chat id serves as the consultation number.
                customize(null);
            }
        });
    }

    /** Once per chat, for group chats: the order first (except in HZ chats), then ChatLayoutSetting. */
    private void customize(List<MessageInfo> messages) {
        // chatLayoutSetting is set on the first call, so a second load result cannot start another
        // order request. One-to-one chats are never customized.
        if (customized || chatLayoutSetting != null || !(chatInfo instanceof GroupInfo)) {
            return;
        }
        chatLayoutSetting = new ChatLayoutSetting(activity());
        if (TUIConfig.getHZ()) {
            // HZ chats skip the order and apply the settings at once.
            applyChatLayoutSetting();
            return;
        }
        // Falls back to the chat id. The first order card in the list with a non-empty
        // consultation_no overrides it.
        String consultationNo = chatInfo.getId();
        if (messages != null) {
            for (MessageInfo msg : messages) {
                if (TUIChatService.CUSTOM_TYPE_CONSULTATION_ORDER.equals(msg.getCustomString("businessID"))
                        && !TextUtils.isEmpty(msg.getCustomString("consultation_no"))) {
                    consultationNo = msg.getCustomString("consultation_no");
                    break;
                }
            }
        }
        loadOrderDetail(consultationNo);
    }

    /** Caches this chat's order in TUIChatService (or none when it cannot be had), then customizes. */
    private void loadOrderDetail(String consultationNo) {
        // The sign covers the endpoint URL without the query string.
        String url = (APPConst.isDebug ? APPConst.URL_TEST_SEVER : APPConst.URL_PRODUCT_SEVER) + APPConst.URL_GET_ORDER_DETAIL;
        Request request = new Request.Builder().url(url + "?consultation_no=" + consultationNo).get()
                .addHeader("sign", SignUtil.signHeader(url, "get"))
                .addHeader("token", SignUtil.getToken())
                .build();
        TUICore.getInterceptOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(TAG, "order detail failed: " + e);
                // On failure the cached order is cleared, so none from an earlier chat lingers.
                // The actions are still applied.
                TUIChatService.setOrderDetailBean(null);
                mainHandler.post(ChatView.this::applyChatLayoutSetting);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = null;
                try {
                    json = response.body().string();
                } catch (IOException e) {
                    Log.e(TAG, "order detail unreadable: " + e);
                }
                OrderDetailBean bean = null;
                try {
                    // An unread body leaves json null, and Gson returns null for null input, so
                    // the cache is cleared just as for a reply without data.
                    bean = new Gson().fromJson(json, OrderDetailBean.class);
                } catch (RuntimeException e) {
                    Log.e(TAG, "order detail unreadable: " + e);
                }
                TUIChatService.setOrderDetailBean(bean != null && bean.data != null ? bean : null);
                // Runs on the main thread. After the first run, the customized guard turns a
                // second call into a cache refresh only.
                mainHandler.post(ChatView.this::applyChatLayoutSetting);
            }
        });
    }

    private void applyChatLayoutSetting() {
        if (customized) {
            return;
        }
        customized = true;
        // Marks the HZ actions as handled when customizing in HZ mode while connected, so the
        // broadcast does not add them again.
        hzConnActionsShown = TUIConfig.getHZ() && TUIChatService.getIsConn();
        chatLayoutSetting.customizeChatLayout(this);
    }

    private Activity activity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity is found, because ChatLayoutSetting
        // needs the hosting activity.
        while (!(context instanceof Activity) && context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private void sendMessage(V2TIMMessage message) {
        presenter.sendMessage(message, new IUIKitCallback<MessageInfo>() {
            @Override
            public void onSuccess(MessageInfo data) {
                // The doctor's first reply starts a waiting ("03") consultation: its order is read again.
                OrderDetailBean order = TUIChatService.getOrderDetailBean();
                // While the cached order is in status "03", each successful send reloads it. Once
                // the reloaded status changes, the reloads stop.
                if (order != null && "03".equals(order.data.status)) {
                    loadOrderDetail(order.data.consultation_no);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                ToastUtil.toastShortMessage("发送失败：" + errMsg);
            }
        });
    }

    /** Sends a card (its JSON carries its businessID) as a custom message. */
    private void sendCard(Object card, String description) {
        // The card is serialized to UTF-8 JSON, and its business name becomes the custom message's
        // description.
        byte[] data = new Gson().toJson(card).getBytes(StandardCharsets.UTF_8);
        sendMessage(V2TIMManager.getMessageManager().createCustomMessage(data, description));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(APPConst.RECEIVER_SEND_INPATIENT_CARD);
        filter.addAction(APPConst.RECEIVER_SEND_PATIENT_PAYMENT);
        filter.addAction(ACTION_UPDATE_CHAT_VIEW);
        // Not exported, so only broadcasts from inside the app reach this view.
        ContextCompat.registerReceiver(getContext(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Paired with the registration above. The presenter also stops listening once the view
        // leaves the window.
        getContext().unregisterReceiver(receiver);
        if (presenter != null) {
            presenter.stopListening();
        }
        super.onDetachedFromWindow();
    }

    /** The bar above the messages: a back button and the chat's name. */
    public static class TitleBar {
        private final TextView titleView;
        private final View backView;

        /**
         * Finds its views inside the already inflated chat_view layout.
         */
        TitleBar(ChatView chatView) {
            titleView = chatView.findViewById(R.id.chat_title_tv);
            backView = chatView.findViewById(R.id.chat_title_back);
        }

        public void setOnBackClickListener(View.OnClickListener listener) {
            backView.setOnClickListener(listener);
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setOnTitleClickListener(View.OnClickListener listener) {
            titleView.setOnClickListener(listener);
        }
    }

    /**
     * Asks the push service (JPush, not rebuilt: the backend stand-in's "/im/push") to notify
     * devices. Params: message text, title, group id, device registration id; an empty id means
     * the devices in TUIConfig.getLeftRegidList().
     */
    public static class sendHZJPushMsgTask extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
            try {
                JSONArray targets = new JSONArray();
                // params[3] names one device. Without it, every id in TUIConfig's list is
                // targeted. With neither, the array stays empty.
                if (!TextUtils.isEmpty(params[3])) {
                    targets.put(params[3]);
                } else if (TUIConfig.getLeftRegidList() != null) {
                    for (String regId : TUIConfig.getLeftRegidList()) {
                        targets.put(regId);
                    }
                }
                JSONObject body = new JSONObject().put("alert", params[0]).put("title", params[1])
                        .put("group_id", params[2]).put("registration_ids", targets);
                // The server base comes from the "doctor.server" system property.
                Request request = new Request.Builder().url(System.getProperty("doctor.server", "") + "/im/push")
                        .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
                // try-with-resources closes the response after its body is logged.
                try (Response response = TUICore.getInterceptOkHttpClient().newCall(request).execute()) {
                    Log.i(TAG, "push " + response.body().string());
                }
            } catch (Exception e) {
                // Any failure is only logged. The task always returns null, and the caller gets no
                // result.
                Log.e(TAG, "push failed: " + e);
            }
            return null;
        }
    }
}
