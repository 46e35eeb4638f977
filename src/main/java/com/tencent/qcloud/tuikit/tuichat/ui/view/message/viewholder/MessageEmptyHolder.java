package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemLongClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.MessageAdapter;

/**
 * Base of every message holder. The row's root (a RelativeLayout) is rootView; the holder's own
 * layout, getVariableLayout(), is inflated into msgContentFrame while the holder is built, and
 * initVariableViews() then finds its views.
 */
public abstract class MessageEmptyHolder extends RecyclerView.ViewHolder {
    protected View rootView;
    protected FrameLayout msgContentFrame;
    protected MessageAdapter mAdapter;
    protected OnItemLongClickListener onItemLongClickListener;

    public MessageEmptyHolder(View itemView) {
        super(itemView);
        rootView = itemView;
        msgContentFrame = itemView.findViewById(R.id.chat_msg_content_fl);
        LayoutInflater.from(itemView.getContext()).inflate(getVariableLayout(), msgContentFrame, true);
        initVariableViews();
    }

    public abstract int getVariableLayout();

    public abstract void initVariableViews();

    public void setAdapter(MessageAdapter adapter) {
        mAdapter = adapter;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /** Shows the holder's frame; subclasses then fill it for msg. */
    public void layoutViews(MessageInfo msg, int position) {
        msgContentFrame.setVisibility(View.VISIBLE);
    }
}
