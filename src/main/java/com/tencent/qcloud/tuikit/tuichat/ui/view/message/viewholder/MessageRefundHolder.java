/*
 * Binds a refund notice: the constructor looks up four text views in the item, and layoutViews
 * fills them from the message's custom fields "content", "operation_time", "refund_time" and
 * "remarks".
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.view.View;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;

public class MessageRefundHolder extends MessageEmptyHolder {
    private TextView mRefundContentTextView;
    private TextView mRefundRemarkTextView;
    private TextView mRefundTimeTextView;
    private TextView mRefundSuccessTimeTextView;

    public MessageRefundHolder(View itemView) {
        super(itemView);
        // The views are found here from itemView rather than in initVariableViews, which is left
        // empty.
        mRefundContentTextView = itemView.findViewById(R.id.tv1);
        mRefundRemarkTextView = itemView.findViewById(R.id.tv_tuikuan_des);
        mRefundTimeTextView = itemView.findViewById(R.id.tv_tuikuan_time);
        mRefundSuccessTimeTextView = itemView.findViewById(R.id.tv_tuikuan_success_time);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.item_tuikuan;
    }

    /**
     * Shows the message's own refund texts, also when the holder is recycled for another one.
     */
    @Override
    public void layoutViews(MessageInfo msg, int position) {
        // Each call sets all four texts, so a recycled holder never keeps the previous message's
        // values.
        super.layoutViews(msg, position);
        mRefundContentTextView.setText(msg.getCustomString("content"));
        mRefundTimeTextView.setText(msg.getCustomString("operation_time"));
        mRefundSuccessTimeTextView.setText(msg.getCustomString("refund_time"));
        mRefundRemarkTextView.setText(msg.getCustomString("remarks"));
    }

    @Override
    public void initVariableViews() {

    }
}
