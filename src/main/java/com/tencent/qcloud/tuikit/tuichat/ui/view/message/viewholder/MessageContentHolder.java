package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A message in a bubble row: the time (when five minutes passed since the message before), the
 * sender's avatar and name, and the content frame. Own messages sit on the right.
 */
public abstract class MessageContentHolder extends MessageEmptyHolder {
    private static final long TIME_GAP_SECONDS = 5 * 60;

    protected TextView chatTimeText;
    protected TextView usernameText;
    protected ImageView leftUserIcon;
    protected ImageView rightUserIcon;
    protected LinearLayout msgContentLinear;

    public MessageContentHolder(View itemView) {
        super(itemView);
        chatTimeText = itemView.findViewById(R.id.chat_time_tv);
        usernameText = itemView.findViewById(R.id.chat_user_name_tv);
        leftUserIcon = itemView.findViewById(R.id.chat_left_user_icon);
        rightUserIcon = itemView.findViewById(R.id.chat_right_user_icon);
        msgContentLinear = itemView.findViewById(R.id.chat_msg_content_ll);
    }

    public abstract void layoutVariableViews(MessageInfo msg, int position);

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        super.layoutViews(msg, position);
        // Card holders hide every child of the row before they add their card, then call this
        // again, so the row's own views are shown here each time.
        for (int i = 0; i < ((ViewGroup) rootView).getChildCount(); i++) {
            ((ViewGroup) rootView).getChildAt(i).setVisibility(View.VISIBLE);
        }
        MessageInfo previous = mAdapter == null ? null : mAdapter.getItem(position - 1);
        if (previous == null || msg.getMsgTime() - previous.getMsgTime() >= TIME_GAP_SECONDS) {
            chatTimeText.setVisibility(View.VISIBLE);
            chatTimeText.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(msg.getMsgTime() * 1000)));
        } else {
            chatTimeText.setVisibility(View.GONE);
        }
        boolean self = msg.isSelf();
        ImageView icon = self ? rightUserIcon : leftUserIcon;
        leftUserIcon.setVisibility(self ? View.INVISIBLE : View.VISIBLE);
        rightUserIcon.setVisibility(self ? View.VISIBLE : View.INVISIBLE);
        if (!TextUtils.isEmpty(msg.getFaceUrl())) {
            Glide.with(getContext()).load(msg.getFaceUrl()).placeholder(R.drawable.default_user_icon).into(icon);
        } else {
            icon.setImageResource(R.drawable.default_user_icon);
        }
        msgContentLinear.setGravity(self ? Gravity.END : Gravity.START);
        usernameText.setVisibility(self ? View.GONE : View.VISIBLE);
        usernameText.setText(TextUtils.isEmpty(msg.getNickName()) ? msg.getFromUser() : msg.getNickName());
        layoutVariableViews(msg, position);
    }
}
