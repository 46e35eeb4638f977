/*
 * Shows ward search results in a paged recycler list. Each row, inflated from
 * item_fz_diagnose_result, shows the item's name in tv_diagnose. A tap on the row passes that
 * row's DataBean to the listener set through setOnItemClickListener.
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

public class SearchInpatientWardAdapter extends PageLoadRecyclerVewAdapter<InpatientWardBeanNew.DataBean> {
    private ItemClickListener mItemClickListener;
    /**
     * Holds only the TextView of the row bound most recently, because each convert call overwrites
     * it.
     */
    TextView mDiagnoseTextView;

    public SearchInpatientWardAdapter(List<InpatientWardBeanNew.DataBean> dataList) {
        super(dataList);
    }

    @Override
    protected void convert(BaseViewHolder holder, InpatientWardBeanNew.DataBean item) {
        mDiagnoseTextView = holder.itemView.findViewById(R.id.tv_diagnose);
        mDiagnoseTextView.setText(item.name);
        // The listener is read at bind time, so it must be set before rows are bound for taps on
        // them to be forwarded.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(item);
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable e) {
                    }
                }
            });
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_fz_diagnose_result;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    //接口
    public interface ItemClickListener {
        void onItemClick(InpatientWardBeanNew.DataBean dataBean);
    }
}
