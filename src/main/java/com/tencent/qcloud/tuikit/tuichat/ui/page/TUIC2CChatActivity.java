/*
 * Opens a one-to-one chat. initChat refuses a ChatInfo of group type; otherwise it wraps the
 * ChatInfo under "chatInfo" in a fresh ChatFragment placed into R.id.empty_view. The fragment owns
 * its own ChatPresenter and, once its views exist, hands the presenter and then the chat to the
 * ChatView.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

/**
 * A one-to-one chat (started as "TUIC2CChatActivity" through TUICore).
 */
public class TUIC2CChatActivity extends TUIBaseChatActivity {
    private static final String TAG = TUIC2CChatActivity.class.getSimpleName();

    @Override
    public void initChat(ChatInfo chatInfo) {
        TUIChatLog.i(TAG, "init chat " + chatInfo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        // A group-type ChatInfo belongs in the group screen. This one shows a toast and closes.
        if (TUIChatUtils.isGroupChat(chatInfo.getType())) {
            TUIChatLog.e(TAG, "init C2C chat failed , chatInfo = " + chatInfo);
            ToastUtil.toastShortMessage("init C2C chat failed.");
            finish();
            return;
        }
        ChatFragment fragment = new ChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("chatInfo", chatInfo);
        fragment.setArguments(bundle);
        // replace drops any fragment from an earlier initChat, for example one reached through
        // onNewIntent. commitAllowingStateLoss lets that run even after the state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_view, fragment).commitAllowingStateLoss();
    }

    public static class ChatFragment extends TUIBaseChatFragment {
        /**
         * Each fragment makes its own presenter, so a new intent starts with a fresh message list.
         */
        private final ChatPresenter presenter = new ChatPresenter();
        private ChatInfo chatInfo;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            baseView = super.onCreateView(inflater, container, savedInstanceState);
            // Without arguments nothing is wired, and the chat view stays empty.
            chatInfo = getArguments() == null ? null : (ChatInfo) getArguments().getSerializable("chatInfo");
            if (chatInfo != null) {
                initView();
            }
            return baseView;
        }

        @Override
        protected void initView() {
            super.initView();
            // The presenter must be set first, because ChatView.setChatInfo loads messages through
            // it.
            chatView.setPresenter(presenter);
            presenter.setChatInfo(chatInfo);
            chatView.setChatInfo(chatInfo);
        }

        @Override
        public ChatPresenter getPresenter() {
            return presenter;
        }

        @Override
        public ChatInfo getChatInfo() {
            return chatInfo;
        }
    }
}
