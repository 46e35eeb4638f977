/*
 * Shows a list of doctor search results, one name per row in the same single-text layout as the
 * clinic search. A tap on a row passes that row's record to the listener, and only rows bound
 * after the listener was set respond to taps.
 */
package com.galvovex.doctor.adapter;

import android.view.View;
import android.widget.TextView;

import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.ZZDoctorBean;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;

import java.util.List;

public class ZZSearchDoctorAdapter extends PageLoadRecyclerVewAdapter<ZZDoctorBean.DataBean> {
    public interface ItemClickListener {
        void onItemClick(ZZDoctorBean.DataBean departmentBean);
    }
    TextView mTextView;
    private ItemClickListener mItemClickListener;

    public ZZSearchDoctorAdapter(List<ZZDoctorBean.DataBean> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder holder, final ZZDoctorBean.DataBean item) {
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
    public void setOnItemClickListener(final ZZSearchDoctorAdapter.ItemClickListener listener) {
        mItemClickListener = listener;
    }
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_text;
    }
}
