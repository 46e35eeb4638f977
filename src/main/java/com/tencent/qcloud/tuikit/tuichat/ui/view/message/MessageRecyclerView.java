package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The message list of a chat, oldest at the top. It keeps the bubble and text colours that the
 * text messages use: right for the logged-in user, left for the others.
 */
public class MessageRecyclerView extends RecyclerView {
    private Drawable rightBubble = new ColorDrawable(0xFF9FD3FF);
    private final Drawable leftBubble = new ColorDrawable(0xFFFFFFFF);
    private int rightChatContentFontColor = 0xFF000000;
    private int leftChatContentFontColor = 0xFF000000;

    public MessageRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setStackFromEnd(true);
        setLayoutManager(layoutManager);
    }

    public void setRightBubble(Drawable rightBubble) {
        this.rightBubble = rightBubble;
    }

    /** A new copy for each view that shows it. */
    public Drawable getBubble(boolean right) {
        Drawable bubble = right ? rightBubble : leftBubble;
        return bubble.getConstantState() == null ? bubble : bubble.getConstantState().newDrawable().mutate();
    }

    public void setRightChatContentFontColor(int color) {
        rightChatContentFontColor = color;
    }

    public void setLeftChatContentFontColor(int color) {
        leftChatContentFontColor = color;
    }

    public int getChatContentFontColor(boolean right) {
        return right ? rightChatContentFontColor : leftChatContentFontColor;
    }

    public void scrollToEnd() {
        if (getAdapter() != null && getAdapter().getItemCount() > 0) {
            scrollToPosition(getAdapter().getItemCount() - 1);
        }
    }
}
