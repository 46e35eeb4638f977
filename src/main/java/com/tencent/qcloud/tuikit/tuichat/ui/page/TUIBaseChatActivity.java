package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

/**
 * Base of the chat screens. Turns the launch extras ("chatType", "chatId", "chatName",
 * APPConst.IM_IS_DATA_FROM_SERVER) into a ChatInfo, a GroupInfo for a group, and hands it to
 * initChat, which puts the chat fragment into R.id.empty_view.
 */
public abstract class TUIBaseChatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity);
        initChat(getChatInfo(getIntent()));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        initChat(getChatInfo(intent));
    }

    private ChatInfo getChatInfo(Intent intent) {
        int chatType = intent.getIntExtra("chatType", 0);
        ChatInfo chatInfo = TUIChatUtils.isGroupChat(chatType) ? new GroupInfo() : new ChatInfo();
        chatInfo.setType(chatType);
        chatInfo.setId(intent.getStringExtra("chatId"));
        chatInfo.setChatName(intent.getStringExtra("chatName"));
        chatInfo.setFromServer(intent.getBooleanExtra(APPConst.IM_IS_DATA_FROM_SERVER, false));
        return chatInfo;
    }

    public abstract void initChat(ChatInfo chatInfo);
}
