package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;

public class MessageRefundHolder extends MessageEmptyHolder {
    private TextView mRefundContentTextView;
    private TextView mRefundRemarkTextView;
    private TextView mRefundTimeTextView;
    private TextView mRefundSuccessTimeTextView;

    public MessageRefundHolder(View itemView) {
        super(itemView);
        mRefundContentTextView = itemView.findViewById(R.id.tv1);
        mRefundRemarkTextView = itemView.findViewById(R.id.tv_tuikuan_des);
        mRefundTimeTextView = itemView.findViewById(R.id.tv_tuikuan_time);
        mRefundSuccessTimeTextView = itemView.findViewById(R.id.tv_tuikuan_success_time);

        // Refund texts come from shared config once at construction, not from the bound message,
        // so a recycled holder keeps the values read when it was created.
        String operation_time = TUIConfig.getoperation_time();
        String refund_time = TUIConfig.getrefund_time();
        String remarks = TUIConfig.getremarks();
        String refund_content = TUIConfig.getrefund_content();

        mRefundContentTextView.setText(refund_content);
        mRefundTimeTextView.setText(operation_time);
        mRefundSuccessTimeTextView.setText(refund_time);
        mRefundRemarkTextView.setText(remarks);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.item_tuikuan;
    }

    /**
     * Adds nothing beyond the base layout; the refund fields are not refreshed per message.
     */
    @Override
    public void layoutViews(MessageInfo msg, int position) {
        super.layoutViews(msg, position);
    }

    @Override
    public void initVariableViews() {

    }
}
