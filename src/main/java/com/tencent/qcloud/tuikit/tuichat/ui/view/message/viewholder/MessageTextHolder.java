/*
 * Shows a text message in a bubble whose colour and text colour come from the MessageRecyclerView,
 * right for own messages and left for others. A custom message with no extra text shows the "not
 * supported" string instead. The long-click is passed on to the adapter's listener.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageRecyclerView;

/**
 * A text message, or a custom message of no known kind (its description, else "not supported").
 */
public class MessageTextHolder extends MessageContentHolder {
    /**
     * Set during the super constructor; giving it an initializer would undo that.
     */
    private TextView msgBodyText;

    public MessageTextHolder(View itemView) {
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

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        String text = msg.getExtra();
        // Only custom messages get the fallback; an empty text message stays empty.
        if (msg.getMsgType() == MessageInfo.MSG_TYPE_CUSTOM && TextUtils.isEmpty(text)) {
            text = getContext().getString(R.string.no_support_msg);
        }
        msgBodyText.setText(text);
        MessageRecyclerView list = mAdapter.getRecyclerView();
        // getBubble returns a new copy for this view, so the bubbles of different rows do not
        // share one drawable.
        msgBodyText.setBackground(list.getBubble(msg.isSelf()));
        msgBodyText.setTextColor(list.getChatContentFontColor(msg.isSelf()));
        // 10 dp turned into pixels; at density 2.0 this is 20 px on each side.
        int padding = (int) (10 * getContext().getResources().getDisplayMetrics().density);
        // Padding is set after the background, since setting a background can replace the view's
        // padding.
        msgBodyText.setPadding(padding, padding, padding, padding);
        msgBodyText.setOnLongClickListener(v -> {
            if (onItemLongClickListener != null) {
                onItemLongClickListener.onMessageLongClick(v, position, msg);
            }
            return true;
        });
    }
}
