/*
 * Binds each choice of an AI message to a radio button row. A row is checked when its slot value
 * appears in the choice value read from TUIChatService when the adapter is built.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.text.TextUtils;
import android.widget.RadioButton;

import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageAIBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 选项列表的Adapter
 */
public class ChoiceAdapter extends PageLoadRecyclerVewAdapter<MessageAIBean.ContentBean.ChoiceDataBean> {
    private List<MessageAIBean.ContentBean.ChoiceDataBean> serverDataList = new ArrayList<>();//记录数据
    private RadioButton mRadioButton;
    private String choice_value;

    public ChoiceAdapter(List<MessageAIBean.ContentBean.ChoiceDataBean> serverDataList) {//构造函数，将数据传进来
        super(serverDataList);
        this.serverDataList = serverDataList;
        // Read only here, so a later change to the stored choice value is not seen until a new
        // adapter is built.
        choice_value = TUIChatService.getChoiceValue();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_content_choice;
    }


    @Override
    protected void convert(BaseViewHolder holder, final MessageAIBean.ContentBean.ChoiceDataBean item) {
        mRadioButton = holder.itemView.findViewById(R.id.rb_choice);
        mRadioButton.setText(item.choice);
        // With no stored value the row is shown unchecked.
        if (!TextUtils.isEmpty(choice_value)) {//不为空
            // The test is a substring match on the slot value's text: with a stored value of "12",
            // rows with slot values 1, 2 and 12 are all checked.
            if (choice_value.contains(item.slot_value + "")) {
                mRadioButton.setChecked(true);
            } else {
                mRadioButton.setChecked(false);
            }
        } else {
            mRadioButton.setChecked(false);
        }
    }
}
