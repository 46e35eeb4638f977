/*
 * Opens a group chat screen from the ChatInfo passed to initChat: it rejects non-group types, then
 * builds a TUIGroupChatFragment with the info as its "chatInfo" argument and a new
 * GroupChatPresenter, and puts the fragment into the empty_view container. The presenter field is
 * shared with onDestroy, which clears its message list; it stays null when the type check fails,
 * hence the null check there.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.os.Bundle;

import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.util.ToastUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.presenter.GroupChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

public class TUIGroupChatActivityCompleted extends TUIBaseChatActivity {

    private static final String TAG = TUIC2CChatActivity.class.getSimpleName();
    private TUIGroupChatFragment chatFragment;
    private GroupChatPresenter presenter;

    @Override
    public void initChat(ChatInfo chatInfo) {
        // Runs before the type check, so the flag is set even when the chat is rejected.
        TUIConfig.setHZ(false);
        TUIChatLog.i(TAG, "inti chat " + chatInfo);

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

        // A failed type check above logs, shows a toast, finishes and returns, so only a group
        // chat reaches this cast.
        GroupInfo groupInfo = (GroupInfo) chatInfo;
        chatFragment = new TUIGroupChatFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("chatInfo", groupInfo);
        chatFragment.setArguments(bundle);
        presenter = new GroupChatPresenter();
        chatFragment.setPresenter(presenter);
        // commitAllowingStateLoss lets the replace run even after the activity state is saved,
        // where commit() would throw; the change can then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.empty_view, chatFragment).commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.clearMessageList();
        }
        super.onDestroy();
    }
}
