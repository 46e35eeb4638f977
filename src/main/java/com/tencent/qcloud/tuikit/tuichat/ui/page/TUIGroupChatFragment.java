/*
 * A group chat fragment whose presenter is injected by the hosting activity rather than created
 * here. setPresenter has to be called before the views are created. If it is not, onCreateView
 * skips initView and the chat never loads.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter;

/**
 * A consultation group chat; the GroupInfo comes in the arguments under "chatInfo".
 */
public class TUIGroupChatFragment extends TUIBaseChatFragment {
    private GroupChatPresenter presenter;
    private GroupInfo groupInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = super.onCreateView(inflater, container, savedInstanceState);
        Bundle bundle = getArguments();
        // The cast holds for chats started by TUIGroupChatActivity, which builds a GroupInfo for
        // group types and refuses all other types.
        groupInfo = bundle == null ? null : (GroupInfo) bundle.getSerializable("chatInfo");
        // Both the chat and the presenter are needed; if either is missing, the view is returned
        // unwired.
        if (groupInfo != null && presenter != null) {
            initView();
        }
        return baseView;
    }

    @Override
    protected void initView() {
        super.initView();
        chatView.setPresenter(presenter);
        // The presenter gets the chat before the ChatView does, because ChatView.setChatInfo
        // starts loading through that presenter.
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
}
