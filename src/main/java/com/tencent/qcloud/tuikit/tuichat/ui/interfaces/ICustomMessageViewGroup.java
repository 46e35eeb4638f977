package com.tencent.qcloud.tuikit.tuichat.ui.interfaces;

import android.view.View;

/**
 * A message holder that can show a card of its own: in place of the whole row, or inside the
 * message bubble.
 */
public interface ICustomMessageViewGroup {
    void addMessageItemView(View view);

    void addMessageContentView(View view);
}
