/*
 * Shows a doctor-status tip row: initVariableViews finds the row layout and status text,
 * layoutViews only runs the base binding, and clickLayout makes the row open AISummaryActivity.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.kjhf.AISummaryActivity;

public class MessageSystemHolder extends MessageEmptyHolder {
    public TextView mMessageStatus;
    public RelativeLayout mSystemLayout;
    public TextView mAISummaryTextView;

    public MessageSystemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public int getVariableLayout() {
        return R.layout.item_tip_doctor_status;
    }

    @Override
    public void initVariableViews() {
        mSystemLayout = itemView.findViewById(R.id.rl_doctor_status);
        mMessageStatus = itemView.findViewById(R.id.tv_doctor_status);
    }

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        super.layoutViews(msg, position);

    }

    public void clickLayout(){
        // mSystemLayout must already be found by initVariableViews, or this throws a
        // NullPointerException; calling it again replaces the previous listener.
        mSystemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), AISummaryActivity.class);
                getContext().startActivity(intent);
                try {
                    // The analytics call is wrapped so that any Throwable it throws cannot break
                    // the click.
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable e) {
                }
            }
        });
    }
}
