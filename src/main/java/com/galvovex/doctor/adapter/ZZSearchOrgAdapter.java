/*
 * Binds each organisation's orgName into an item_text row and hands the tapped item to an optional
 * ItemClickListener.
 */
package com.galvovex.doctor.adapter;

import android.view.View;
import android.widget.TextView;

import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.ZZOrgBean;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;

import java.util.List;

/**
 * Plain text list of organisation names that reports the tapped item to the listener.
 */
public class ZZSearchOrgAdapter extends PageLoadRecyclerVewAdapter<ZZOrgBean.DataBean> {
    public interface ItemClickListener {
        void onItemClick(ZZOrgBean.DataBean item);
    }

    private ItemClickListener mItemClickListener;

    public ZZSearchOrgAdapter(List<ZZOrgBean.DataBean> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder holder, final ZZOrgBean.DataBean item) {
        TextView textView = holder.itemView.findViewById(R.id.tv_text);
        textView.setText(item.orgName);
        // The listener is read at bind time, so setOnItemClickListener must be called before rows
        // are bound. Rows bound earlier get no click handler until they are rebound, and a null
        // listener leaves rows without one.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item captured at this bind is passed, not a position.
                    mItemClickListener.onItemClick(item);
                }
            });
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_text;
    }
}
