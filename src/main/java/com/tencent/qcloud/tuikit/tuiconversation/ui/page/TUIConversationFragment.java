/*
 * Shows the doctor's consultation groups as a paged list. Each load first posts to the backend for
 * the consultations, stores the returned group numbers in TUIChatService as one comma-joined
 * string, and then, on the main thread, asks HZConversationProvider for the first page. The shared
 * loading flag stops the scroll listener from asking for another page while a load is pending.
 * ListCallback either replaces or appends to the conversations list that the adapter reads. The
 * message listener is registered only between onResume and onPause, so arriving messages reload
 * the list only while the screen is in front.
 */
package com.tencent.qcloud.tuikit.tuiconversation.ui.page;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.imsdk.v2.V2TIMAdvancedMsgListener;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.timcommon.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuiconversation.R;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationInfo;
import com.tencent.qcloud.tuikit.tuiconversation.bean.ConversationMessageServerInfoNew;
import com.tencent.qcloud.tuikit.tuiconversation.model.HZConversationProvider;
import com.tencent.qcloud.tuikit.tuiconversation.util.TUIConversationLog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The doctor's consultation conversations (groups of the consultations in progress), newest first with pinned ones on
 * top, each with its last message and unread count. A tap opens the group chat; a long press pins
 * or deletes the conversation. The list refreshes on resume and when a message arrives.
 */
public class TUIConversationFragment extends Fragment {
    private static final String TAG = TUIConversationFragment.class.getSimpleName();
    /**
     * Page size of each provider request; the server request itself asks for up to 100
     * consultations in a single page.
     */
    private static final int PAGE_SIZE = 20;

    private final HZConversationProvider provider = new HZConversationProvider();
    private final List<ConversationInfo> conversations = new ArrayList<>();
    private final ConversationAdapter adapter = new ConversationAdapter();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private TextView emptyView;
    /**
     * Read from the fragment arguments and handed on to the chat screen when a row is opened.
     */
    private boolean isCompleted;
    /**
     * Set when a load starts and cleared by its callback or by a failed server request; the scroll
     * listener reads it to avoid overlapping page requests.
     */
    private boolean loading;

    private final V2TIMAdvancedMsgListener msgListener = new V2TIMAdvancedMsgListener() {
        @Override
        public void onRecvNewMessage(V2TIMMessage msg) {
            // Any new message reloads the whole list from the server, not just the affected row.
            loadConversations();
        }
    };

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversation_fragment, container, false);
        // Missing arguments and a missing key both mean not completed.
        isCompleted = getArguments() != null && getArguments().getBoolean(ConversationInfo.IS_COMPLETED, false);
        emptyView = view.findViewById(R.id.conversation_empty);
        RecyclerView listView = view.findViewById(R.id.conversation_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Asks for the next page once the last row is visible, unless a load is running or
                // the provider reports no more pages; with an empty list size - 1 is -1, so any
                // visible position passes the check.
                if (!loading && !provider.isLoadFinished() && layoutManager.findLastVisibleItemPosition() >= conversations.size() - 1) {
                    loading = true;
                    // false means this page is appended to the rows already shown.
                    provider.loadMoreConversation(PAGE_SIZE, new ListCallback(false));
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so the list reflects changes made while the screen was hidden.
        loadConversations();
        V2TIMManager.getMessageManager().addAdvancedMsgListener(msgListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the add in onResume, so each resume adds the listener only after the previous
        // pause removed it.
        V2TIMManager.getMessageManager().removeAdvancedMsgListener(msgListener);
    }

    /**
     * The groups of the doctor's consultations in progress (the server's list, status "1") go to
     * TUIChatService first: the provider shows only those conversations.
     */
    private void loadConversations() {
        loading = true;
        // The debug flag picks the test or the production server; the path is the same for both.
        String url = (APPConst.isDebug ? APPConst.URL_TEST_SEVER : APPConst.URL_PRODUCT_SEVER) + APPConst.URL_GET_CONVERSATION_LIST;
        // Status "1" selects consultations in progress; the doctor id comes from TUIChatService.
        String json = "{\"status\":\"1\",\"doctor_id\":\"" + TUIChatService.getDoctorID() + "\",\"pageCur\":1,\"pageSize\":100}";
        // The sign header is computed from the URL and the method, and the login token goes in its
        // own header.
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json))
                .addHeader("sign", SignUtil.signHeader(url, "post")).addHeader("token", SignUtil.getToken()).build();
        // OkHttp runs enqueued callbacks off the main thread, which is why the results are posted
        // to mainHandler before the provider or the views are touched.
        TUICore.getInterceptOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failed(e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                ConversationMessageServerInfoNew info;
                try {
                    // A body that does not parse into this shape makes Gson throw; the catch sends
                    // that case down the same failure path as a null result.
                    info = new Gson().fromJson(response.body().string(), ConversationMessageServerInfoNew.class);
                } catch (RuntimeException e) {
                    info = null;
                }
                // Anything other than code 200 with a result array is a failure, and the reply's
                // own message is logged.
                if (info == null || info.code == null || info.code != 200 || info.data == null || info.data.result == null) {
                    failed(info == null ? "unreadable reply" : info.msg);
                    return;
                }
                // Group numbers are joined with a trailing comma: rows A and B give "A,B,", and an
                // empty result gives an empty string.
                StringBuilder ids = new StringBuilder();
                for (ConversationMessageServerInfoNew.DataBean.ResultBean row : info.data.result) {
                    ids.append(row.conversation_no).append(',');
                }
                // Both steps run on the main thread in this order, so the group ids are stored
                // before the first page is requested.
                mainHandler.post(() -> {
                    TUIChatService.setGroupIDStrs(ids.toString());
                    // true marks the first page, so the old rows are cleared when it arrives; the
                    // first argument 0 restarts paging.
                    provider.loadConversation(0, PAGE_SIZE, new ListCallback(true));
                });
            }
        });
    }

    private void failed(String why) {
        // Only the flag is reset, on the main thread; rows already shown stay, and the failure
        // goes only to the log.
        mainHandler.post(() -> loading = false);
        TUIConversationLog.e(TAG, "consultations in progress failed: " + why);
    }

    /**
     * Result handler for one provider page; firstPage decides whether the rows replace or extend
     * the list.
     */
    private class ListCallback extends IUIKitCallback<List<ConversationInfo>> {
        private final boolean firstPage;

        ListCallback(boolean firstPage) {
            this.firstPage = firstPage;
        }

        @Override
        public void onSuccess(List<ConversationInfo> data) {
            loading = false;
            if (firstPage) {
                conversations.clear();
            }
            conversations.addAll(data);
            // A whole-list refresh, since a first page may replace every row.
            adapter.notifyDataSetChanged();
            if (emptyView != null) {
                // The empty view is updated only after a successful load; an error leaves it as it
                // was.
                emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onError(String module, int errCode, String errMsg) {
            loading = false;
            // Rows already shown stay as they were.
            TUIConversationLog.e(TAG, "load conversations failed, code = " + errCode + ", desc = " + errMsg);
        }
    }

    private void openChat(ConversationInfo info) {
        // The completed flag is set globally in TUIConfig before the screen starts, as well as
        // being passed in the bundle below.
        TUIConfig.setIsCompleted(isCompleted);
        Bundle bundle = new Bundle();
        // Always opened as a group chat, using the row's group id.
        bundle.putInt("chatType", V2TIMConversation.V2TIM_GROUP);
        bundle.putString("chatId", info.id);
        bundle.putString("chatName", info.title);
        bundle.putBoolean(APPConst.IM_IS_DATA_FROM_SERVER, isCompleted);
        TUICore.startActivity("TUIGroupChatActivity", bundle);
    }

    private void showMenu(ConversationInfo info) {
        // Only onSuccess is overridden: after a pin change or a deletion succeeds, the list is
        // fetched again from the server.
        IUIKitCallback<Void> reload = new IUIKitCallback<Void>() {
            @Override
            public void onSuccess(Void data) {
                loadConversations();
            }
        };
        new AlertDialog.Builder(getContext())
                .setItems(new String[]{info.isTop ? "取消置顶" : "置顶", "删除会话"}, (dialog, which) -> {
                    // The first item toggles pinning, and its label follows the row's current
                    // state; the second item deletes the conversation.
                    if (which == 0) {
                        provider.setConversationTop(info.conversationId, !info.isTop, reload);
                    } else {
                        provider.deleteConversation(info.conversationId, reload);
                    }
                }).show();
    }

    private class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An anonymous holder is enough because each bind looks its views up by id.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.conversation_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ConversationInfo info = conversations.get(position);
            View view = holder.itemView;
            // Pinned rows get a light tinted background; the others are white.
            view.setBackgroundColor(info.isTop ? 0xFFF0F4FF : 0xFFFFFFFF);
            ((TextView) view.findViewById(R.id.conversation_item_title)).setText(info.title);
            ((TextView) view.findViewById(R.id.conversation_item_msg)).setText(info.lastMessageText);
            String time = "";
            if (info.lastMessageTime > 0) {
                // lastMessageTime is in seconds, so multiplying by 1000 gives milliseconds:
                // 1700000000 becomes 1700000000000.
                Date date = new Date(info.lastMessageTime * 1000);
                // Compares calendar days in the device's time zone; a message from today shows
                // hours and minutes, and one from any earlier day shows month and day instead.
                boolean today = new SimpleDateFormat("yyyyMMdd").format(date).equals(new SimpleDateFormat("yyyyMMdd").format(new Date()));
                time = new SimpleDateFormat(today ? "HH:mm" : "MM-dd").format(date);
            }
            ((TextView) view.findViewById(R.id.conversation_item_time)).setText(time);
            TextView unread = view.findViewById(R.id.conversation_item_unread);
            unread.setVisibility(info.unRead > 0 ? View.VISIBLE : View.GONE);
            // The label is capped: 150 shows as "99+" and 7 shows as "7"; a count of zero hides
            // the badge.
            unread.setText(info.unRead > 99 ? "99+" : String.valueOf(info.unRead));
            // The listeners capture this row's info, so rebinding a recycled view replaces them
            // with the new row's.
            view.setOnClickListener(v -> openChat(info));
            view.setOnLongClickListener(v -> {
                showMenu(info);
                return true;
            });
        }

        @Override
        public int getItemCount() {
            return conversations.size();
        }
    }
}
