package com.galvovex.doctor.view;

/**
 * The app's name for the chat kit's load-more footer; same layout and states.
 */
public class CommonLoadMoreView extends com.tencent.qcloud.tuikit.tuichat.ui.view.CommonLoadMoreView {
}
