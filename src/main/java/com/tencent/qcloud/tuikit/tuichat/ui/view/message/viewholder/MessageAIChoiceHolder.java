/*
 * Shows one question of the AI pre-consultation: the payload's question text and a list of its
 * options. On each bind the payload bytes are read as UTF-8 JSON into a MessageAIBean; the chosen
 * value is stored in TUIChatService and a new ChoiceAdapter is built over the options.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageAIBean;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.ChoiceAdapter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * A question of the patient's AI pre-consultation (single or multiple choice): the question and
 * its options, the ones the patient chose (the payload's choice_value) checked.
 */
public class MessageAIChoiceHolder extends MessageContentHolder {
    /**
     * Set in initVariableViews, which runs inside the super constructor; an initializer on these
     * fields would run after it and wipe the views it found.
     */
    private TextView questionText;
    private RecyclerView choiceList;

    public MessageAIChoiceHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_ai_choice;
    }

    @Override
    public void initVariableViews() {
        questionText = itemView.findViewById(R.id.tv_ai_question);
        choiceList = itemView.findViewById(R.id.rv_ai_choice);
        choiceList.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {
        // The whole custom payload is parsed again on each bind; nothing from the last bind is
        // kept.
        MessageAIBean bean = new Gson().fromJson(new String(msg.getCustomElemData(), StandardCharsets.UTF_8), MessageAIBean.class);
        MessageAIBean.ContentBean content = bean.obj_content;
        // Without obj_content the message's extra text stands in for the question.
        questionText.setText(content == null ? msg.getExtra() : content.content_data);
        // ChoiceAdapter reads the chosen value from TUIChatService when it is built.
        TUIChatService.setChoiceValue(bean.choice_value);
        // The chosen value is stored in a shared static slot, so the adapter must be built right
        // after it is set, before another row overwrites it. Without content or choice_data the
        // list is given an empty list and shows no options.
        choiceList.setAdapter(new ChoiceAdapter(content == null || content.choice_data == null ? new ArrayList<>() : content.choice_data));
    }
}
