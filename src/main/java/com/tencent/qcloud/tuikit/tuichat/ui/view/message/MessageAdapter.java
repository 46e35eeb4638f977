/*
 * Maps each chat message to a row holder and binds the message into it. getItemViewType picks a
 * view type: image messages get the image type, custom messages are matched by the "businessID"
 * string in their payload, and anything else gets the text type. onCreateViewHolder builds the
 * matching holder on one of two row layouts and hands it this adapter and the long-click listener.
 * Holders read neighbouring messages and the list's bubble colours back through getItem and
 * getRecyclerView. Each change of the data jumps the list to its last message.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvovex.doctor.utils.Const;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.MessageInfo;
import com.tencent.qcloud.tuikit.tuichat.ui.interfaces.OnItemLongClickListener;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageAIChoiceHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageEmptyHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageImageHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageInPatientCardHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageOrderHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessagePatientPaymentHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessagePrescriptionHolderNew;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageRapidConsultationHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageRefundHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageSystemHolder;
import com.tencent.qcloud.tuikit.tuichat.ui.view.message.viewholder.MessageTextHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses a holder for each message by the "businessID" of its custom payload; image messages get
 * the image holder, text messages and custom messages of no known kind the text holder.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageEmptyHolder> {
    /**
     * View-type keys for RecyclerView; holders are recycled only between rows of the same key, so
     * each value must be distinct and each must have a case in onCreateViewHolder.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_ORDER = 1;
    private static final int TYPE_PRESCRIPTION = 2;
    private static final int TYPE_INPATIENT_CARD = 3;
    private static final int TYPE_PATIENT_PAYMENT = 4;
    private static final int TYPE_RAPID_CONSULTATION = 5;
    private static final int TYPE_REFUND = 6;
    private static final int TYPE_SYSTEM = 7;
    private static final int TYPE_AI_CHOICE = 8;
    private static final int TYPE_IMAGE = 9;

    private final MessageRecyclerView recyclerView;
    /**
     * The caller's list itself is stored, not a copy; changes made to it later show only after
     * onDataChanged is called.
     */
    private List<MessageInfo> dataSource = new ArrayList<>();
    private OnItemLongClickListener onItemLongClickListener;

    public MessageAdapter(MessageRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setDataSource(List<MessageInfo> dataSource) {
        // Any time the data is replaced, the list is redrawn and scrolled to its last message.
        this.dataSource = dataSource;
        onDataChanged();
    }

    public void onDataChanged() {
        // The whole list is redrawn instead of single rows, and scrollToEnd then moves to the last
        // item, so a refresh always lands on the newest message.
        notifyDataSetChanged();
        recyclerView.scrollToEnd();
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        // Only holders created after this call get the listener, since it is passed to a holder
        // when the holder is built; set it before the list first lays out rows.
        onItemLongClickListener = listener;
    }

    public MessageRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public MessageInfo getItem(int position) {
        // Returns null instead of throwing when the position is outside the list. Holders rely on
        // this: the first row asks for position -1, gets null, and so always shows its time.
        return position >= 0 && position < dataSource.size() ? dataSource.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return dataSource.size();
    }

    @Override
    public int getItemViewType(int position) {
        MessageInfo msg = dataSource.get(position);
        // Image messages are checked first, before any payload is read.
        if (msg.getMsgType() == MessageInfo.MSG_TYPE_IMAGE) {
            return TYPE_IMAGE;
        }
        // Only custom messages have a businessID; for any other type it is null, which falls to
        // the text type.
        String businessID = msg.getMsgType() == MessageInfo.MSG_TYPE_CUSTOM ? msg.getCustomString("businessID") : null;
        if (businessID == null) {
            return TYPE_TEXT;
        } else if (businessID.equals(TUIChatService.CUSTOM_TYPE_CONSULTATION_ORDER)) {
            return TYPE_ORDER;
        } else if (businessID.equals(TUIChatService.CUSTOM_TYPE_PRESCRIBE) || businessID.equals(TUIChatService.CUSTOM_TYPE_CASE_HISTORY)) {
            return TYPE_PRESCRIPTION;
        } else if (businessID.equals(TUIChatService.CUSTOM_TYPE_INPATIENT_CARD)) {
            return TYPE_INPATIENT_CARD;
        } else if (businessID.equals(TUIChatService.CUSTOM_TYPE_PATIENT_PAYMENT)) {
            return TYPE_PATIENT_PAYMENT;
        } else if (businessID.equals(TUIChatService.CUSTOM_TYPE_HZ)) {
            return TYPE_RAPID_CONSULTATION;
        } else if (businessID.equals(Const.CUSTOM_TYPE_TUIKUAN)) {
            return TYPE_REFUND;
        } else if (businessID.equals(Const.CUSTOM_TYPE_DOCTOR_STATUS)) {
            return TYPE_SYSTEM;
        } else if (businessID.equals(TUIChatService.CUSTOM_TYPE_AI_SINGLE_CHOICE) || businessID.equals(TUIChatService.CUSTOM_TYPE_AI_MULTI_CHOICE)) {
            return TYPE_AI_CHOICE;
        }
        // A custom message whose businessID matches none of the known ids is shown by the text
        // holder.
        return TYPE_TEXT;
    }

    @Override
    public MessageEmptyHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The refund and doctor-status rows are built on the empty item layout; all other types
        // are built on the content layout.
        boolean tip = viewType == TYPE_REFUND || viewType == TYPE_SYSTEM;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(tip ? R.layout.chat_message_item_empty : R.layout.chat_message_item_content, parent, false);
        MessageEmptyHolder holder;
        // The holder constructor inflates its own content layout into the row before this switch
        // returns, so the holder's views already exist here.
        switch (viewType) {
            case TYPE_ORDER:
                holder = new MessageOrderHolder(view);
                break;
            case TYPE_PRESCRIPTION:
                holder = new MessagePrescriptionHolderNew(view);
                break;
            case TYPE_INPATIENT_CARD:
                holder = new MessageInPatientCardHolder(view);
                break;
            case TYPE_PATIENT_PAYMENT:
                holder = new MessagePatientPaymentHolder(view);
                break;
            case TYPE_RAPID_CONSULTATION:
                holder = new MessageRapidConsultationHolder(view);
                break;
            case TYPE_REFUND:
                holder = new MessageRefundHolder(view);
                break;
            case TYPE_SYSTEM:
                // A tap on the doctor-status tip opens the AI pre-consultation summary.
                holder = new MessageSystemHolder(view);
                ((MessageSystemHolder) holder).clickLayout();
                break;
            case TYPE_AI_CHOICE:
                holder = new MessageAIChoiceHolder(view);
                break;
            case TYPE_IMAGE:
                holder = new MessageImageHolder(view);
                break;
            default:
                holder = new MessageTextHolder(view);
        }
        // The adapter is given to the holder while it is built, before any bind; the image and
        // text holders use it during binding.
        holder.setAdapter(this);
        holder.setOnItemLongClickListener(onItemLongClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(MessageEmptyHolder holder, int position) {
        MessageInfo msg = dataSource.get(position);
        // layoutViews runs first, so the status text set below replaces anything the holder put in
        // that view.
        holder.layoutViews(msg, position);
        if (holder instanceof MessageSystemHolder) {
            // The doctor-status tip shows the payload's text ("咨询开始" / "咨询关闭").
            String text = msg.getCustomString("text");
            ((MessageSystemHolder) holder).mMessageStatus.setText(TextUtils.isEmpty(text) ? msg.getCustomString("content") : text);
        }
    }
}
