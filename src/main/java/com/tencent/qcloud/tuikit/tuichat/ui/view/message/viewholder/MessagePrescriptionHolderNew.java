/*
 * Renders custom messages tagged as prescription or as case history with the same card, showing
 * business name, prescription code, patient name and joined diagnosis names. layoutViews reads
 * businessID from the payload, and drawCustomHelloMessage inflates a fresh card, swaps it into
 * msgContentFrame and binds it. A tap clears TUIChatService's only-write-case flag and opens
 * PrescribeDetailActivity with the business name. A long press goes to the shared message
 * long-click listener.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.MessagePrescribeBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescribeDetailActivity;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.ICustomMessageViewGroup;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;

import java.util.HashMap;

public class MessagePrescriptionHolderNew extends MessageContentHolder implements ICustomMessageViewGroup {
    public static final String TAG = "MessagePrescriptionHolderNew";

    private TextView msgBodyText;
    private MessageInfo mMessageInfo;
    private int mPosition;
    private View mCardView;
    private boolean isShowMutiSelect = false;

    public MessagePrescriptionHolderNew(View itemView) {
        super(itemView);
    }

    public void setShowMutiSelect(boolean bool) {
        isShowMutiSelect = bool;
    }

    @Override
    public int getVariableLayout() {
        return R.layout.message_adapter_content_text;
    }

    @Override
    public void initVariableViews() {
        msgBodyText = rootView.findViewById(R.id.msg_body_tv);
    }

    @Override
    public void layoutViews(MessageInfo msg, int position) {
        // These are stored first because addMessageContentView calls super.layoutViews again with
        // the same message and position.
        mMessageInfo = msg;
        mPosition = position;
        // The base row is laid out even for a null message, which then returns without a card.
        super.layoutViews(msg, position);
        if (msg == null) return;

        String data = new String(mMessageInfo.getCustomElemData());
        Gson gson = new Gson();
        HashMap customData = null;

        try {
            customData = gson.fromJson(data, HashMap.class);
        } catch (JsonSyntaxException e) {
            TUIChatLog.e("MessageCustomHolder", " getCustomJsonMap error ");
        }

        Object businessID = null;
        if (customData != null) {
            businessID = customData.get("businessID");
        }

        // Both accepted IDs draw the same card, and any other value, a missing key or a non-string
        // leaves the row without one.
        if (businessID instanceof String) {
            if (TextUtils.equals((String) businessID, TUIChatService.CUSTOM_TYPE_PRESCRIBE)) {
                drawCustomHelloMessage(msg, position);
            } else if (TextUtils.equals((String) businessID, TUIChatService.CUSTOM_TYPE_CASE_HISTORY)) {
                drawCustomHelloMessage(msg, position);
            }
        }
    }

    @Override
    public void layoutVariableViews(MessageInfo msg, int position) {

    }

    /**
     * Hides each direct child of rootView; the cast requires rootView to be a RelativeLayout.
     */
    private void hideAll() {
        for (int i = 0; i < ((RelativeLayout) rootView).getChildCount(); i++) {
            ((RelativeLayout) rootView).getChildAt(i).setVisibility(View.GONE);
        }
    }

    @Override
    public void addMessageItemView(View view) {
        hideAll();
        if (view == null) {
            return;
        }
        ((RelativeLayout) rootView).removeView(view);
        ((RelativeLayout) rootView).addView(view);
    }

    @Override
    public void addMessageContentView(View view) {
        hideAll();
        // Runs the base layout a second time in the same bind, after hideAll, using the fields set
        // in layoutViews.
        super.layoutViews(mMessageInfo, mPosition);
        if (view == null) {
            return;
        }
        for (int i = 0; i < msgContentFrame.getChildCount(); i++) {
            msgContentFrame.getChildAt(i).setVisibility(View.GONE);
        }
        // Detaches the card left from an earlier bind of this recycled holder so only the new card
        // remains.
        if (mCardView != null && mCardView != view) {
            msgContentFrame.removeView(mCardView);
        }
        mCardView = view;
        msgContentFrame.removeView(view);
        msgContentFrame.addView(view);
    }

    private void drawCustomHelloMessage(MessageInfo msg, final int position) {
        // Requires the frame's params to be LinearLayout params, and makes the frame wrap the
        // card's width.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) msgContentFrame.getLayoutParams();
        params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        msgContentFrame.setLayoutParams(params);
        final View view = LayoutInflater.from(TUIChatService.getAppContext()).inflate(R.layout.message_adapter_content_prescribe_new, null, false);
        addMessageContentView(view);

        MessagePrescribeBean mMessagePrescribeBean = null;
        String data = new String(msg.getCustomElemData());

        // On a parse failure the error is logged and the bean stays null. The card then keeps its
        // layout text and gets no tap handler, but still gets the long-press handler.
        try {
            Gson gson = new Gson();
            mMessagePrescribeBean = gson.fromJson(data, MessagePrescribeBean.class);
        } catch (Exception e) {
            Log.e("xyz", "处方病历Exception==" + e.toString());
        }


        TextView tvPrescribeTitleDes = view.findViewById(R.id.tv_prescribe_title_des);
        TextView tvPrescribeDes = view.findViewById(R.id.tv_prescribe_des);
        TextView tvPrescribeNo = view.findViewById(R.id.tv_prescribe_no);


        TextView tvPatientName = view.findViewById(R.id.tv_patient_name);

        TextView tvDiagnoseDetail = view.findViewById(R.id.tv_diagnose_detail);

        if (mMessagePrescribeBean != null) {
            tvPrescribeTitleDes.setText(mMessagePrescribeBean.business_name);
            tvPrescribeDes.setText(mMessagePrescribeBean.business_name + "已开具");
            tvPrescribeNo.setText(mMessagePrescribeBean.prescription_code);
            tvPatientName.setText(mMessagePrescribeBean.patient_name);
            String diseaseName = "";
            if (null != mMessagePrescribeBean && null != mMessagePrescribeBean.diagnosis_list) {
                // Names are joined with a trailing separator: names A and B give "A;B;", and an
                // empty or missing list gives an empty string.
                for (int i = 0; i < mMessagePrescribeBean.diagnosis_list.size(); i++) {
                    diseaseName = diseaseName + mMessagePrescribeBean.diagnosis_list.get(i).diagnosis_name + ";";
                }
            }
            tvDiagnoseDetail.setText(diseaseName);
            //跳转详情页面
            MessagePrescribeBean finalMMessagePrescribeBean = mMessagePrescribeBean;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the shared only-write-case flag before opening the detail screen.
                    // Only business_name and isFromHistory=false are passed along.
                    TUIChatService.setIsOnlyWriteCase(false);
                    Intent intent = new Intent(getContext(), PrescribeDetailActivity.class);
                    intent.putExtra("business_name", finalMMessagePrescribeBean.business_name);
                    intent.putExtra("isFromHistory", false);
                    getContext().startActivity(intent);
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable throwable) {
                    }
                }
            });
        }

        //长按
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (onItemLongClickListener != null) {
                    onItemLongClickListener.onMessageLongClick(v, position, msg);
                }
                // Returning true consumes the long-press after the message menu callback.
                return true;
            }
        });
    }
}
