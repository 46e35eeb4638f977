/*
 * Shows InpatientWardBeanNew entries as a paged list, one name per row, using the diagnosis result
 * row layout. A tap on a row passes that entry to the registered listener.
 * PageLoadRecyclerVewAdapter does the paging and creates the holders; this class only binds each
 * item in convert and supplies the layout id.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult.adapter;

import android.view.View;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.searchlist.InpatientWardBeanNew;

import java.util.List;

public class SearchClinicAdapter extends PageLoadRecyclerVewAdapter<InpatientWardBeanNew.DataBean> {

    public SearchClinicAdapter(List<InpatientWardBeanNew.DataBean> datas) {
        super(datas);
    }

    /**
     * Reassigned on every bind, so it holds only the text view of the most recently bound row.
     */
    TextView mDiagnoseTextView;

    private ItemClickListener mItemClickListener;

    @Override
    protected void convert(BaseViewHolder holder, InpatientWardBeanNew.DataBean item) {
        mDiagnoseTextView = holder.itemView.findViewById(R.id.tv_diagnose);
        mDiagnoseTextView.setText(item.name);
        // The listener is read at bind time: rows bound before setOnItemClickListener get no click
        // handler until they are bound again.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before click tracking, so a tracking failure cannot stop
                    // it.
                    mItemClickListener.onItemClick(item);
                    // click tracking must never break the click itself
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                    } catch (Throwable e) {
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(InpatientWardBeanNew.DataBean dataBean);
    }

    @Override
    protected int getItemLayoutId() {
        // Shares the diagnosis result row layout, which is why convert looks up tv_diagnose.
        return R.layout.item_fz_diagnose_result;
    }
}
