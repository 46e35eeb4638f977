/*
 * Shows a list of clinic search results, one name per row in the shared single-text layout. A tap
 * on a row passes that row's record to the listener, and only rows bound after the listener was
 * set respond to taps.
 */
package com.galvovex.doctor.adapter;

import android.view.View;
import android.widget.TextView;

import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.ZZClinicBean;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;

import java.util.List;

public class ZZSearchClinicAdapter extends PageLoadRecyclerVewAdapter<ZZClinicBean.DataBean> {
    public interface ItemClickListener {
        void onItemClick(ZZClinicBean.DataBean departmentBean);
    }
    TextView mTextView;
    private ItemClickListener mItemClickListener;

    public ZZSearchClinicAdapter(List<ZZClinicBean.DataBean> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder holder, final ZZClinicBean.DataBean item) {
        // The view is found again on every bind, so the field refers only to the row bound last.
        mTextView = (TextView) holder.itemView.findViewById(R.id.tv_text);
        mTextView.setText(item.name);
        //給每个view设置监听事件
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onItemClick(item);
                }
            });
        }
    }
    public void setOnItemClickListener(final ZZSearchClinicAdapter.ItemClickListener listener) {
        mItemClickListener = listener;
    }
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_text;
    }
}
