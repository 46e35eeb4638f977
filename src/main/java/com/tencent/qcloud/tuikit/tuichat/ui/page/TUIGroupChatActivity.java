/*
 * Opens a consultation group chat. initChat clears the HZ flag, refuses a non-group ChatInfo,
 * records the group as TUIChatService's current group, and gives a new GroupChatPresenter to a
 * TUIGroupChatFragment before committing it. onResume and onPause set and clear the current group
 * id, so it names this group only while the screen is in front.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.os.Bundle;

import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

/**
 * The consultation chat with a patient (started as "TUIGroupChatActivity" through TUICore). While
 * shown, its group is TUIChatService's current group.
 */
public class TUIGroupChatActivity extends TUIBaseChatActivity {
    private static final String TAG = TUIGroupChatActivity.class.getSimpleName();

    private GroupChatPresenter presenter;
    /**
     * Starts empty, so onResume before any successful initChat publishes no group.
     */
    private String groupID = "";

    @Override
    public void initChat(ChatInfo chatInfo) {
        // Clears the HZ flag before the chat is built, so ChatView loads the consultation order
        // instead of taking its HZ path.
        TUIConfig.setHZ(false);
        TUIChatLog.i(TAG, "init chat " + chatInfo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        getWindow().setStatusBarColor(getResources().getColor(R.color.text_blue));
        if (!TUIChatUtils.isGroupChat(chatInfo.getType())) {
            TUIChatLog.e(TAG, "init group chat failed , chatInfo = " + chatInfo);
            ToastUtil.toastShortMessage("init group chat failed.");
            finish();
            return;
        }
        groupID = chatInfo.getId();
        TUIChatService.setCurGroupId(groupID);
        TUIGroupChatFragment chatFragment = new TUIGroupChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("chatInfo", chatInfo);
        chatFragment.setArguments(bundle);
        if (presenter != null) {
            // On a repeated initChat, the earlier presenter's message list is cleared before that
            // presenter is replaced.
            presenter.clearMessageList();
        }
        presenter = new GroupChatPresenter();
        // The presenter has to reach the fragment before the commit, because the fragment wires
        // its views only if it already has one.
        chatFragment.setPresenter(presenter);
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_view, chatFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TUIChatService.setCurGroupId(groupID);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Emptied while the screen is in the background and restored by onResume.
        TUIChatService.setCurGroupId("");
    }
}
