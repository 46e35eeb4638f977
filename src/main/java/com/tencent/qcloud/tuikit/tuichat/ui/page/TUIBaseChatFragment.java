package com.tencent.qcloud.tuikit.tuichat.ui.page;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.presenter.ChatPresenter;
import com.tencent.qcloud.tuikit.tuichat.ui.view.ChatView;

/**
 * Base of the chat fragments. onCreateView only builds the views; a subclass reads its chat from
 * the arguments and then calls initView, which it extends to hand the presenter and the chat to
 * chatView.
 */
public abstract class TUIBaseChatFragment extends Fragment {
    protected View baseView;
    protected ChatView chatView;
    protected ChatView.TitleBar titleBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        baseView = inflater.inflate(R.layout.chat_fragment, container, false);
        chatView = baseView.findViewById(R.id.chat_layout);
        titleBar = chatView.getTitleBar();
        return baseView;
    }

    /** Back in the title bar acts as the back key; subclasses then set the presenter and the chat. */
    protected void initView() {
        titleBar.setOnBackClickListener(v -> getActivity().onBackPressed());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (chatView != null) {
            // A quick reply picked in the kjhf screens comes back through TUIChatService.
            chatView.getInputLayout().loadTemplateContent();
        }
    }

    public abstract ChatPresenter getPresenter();

    public abstract ChatInfo getChatInfo();
}
