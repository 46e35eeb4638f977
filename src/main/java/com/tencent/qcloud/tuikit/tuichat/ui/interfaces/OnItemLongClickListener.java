/*
 * Three callbacks, each given the view, position and MessageInfo: message long press, user icon
 * click, and re-editing a revoked message.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.interfaces;

import android.view.View;

import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;

public interface OnItemLongClickListener {

    void onMessageLongClick(View view, int pos, MessageInfo messageInfo);

    void onUserIconClick(View view, int pos, MessageInfo messageInfo);

    void onReEditRevokeMessage(View view, int pos, MessageInfo messageInfo);


}
