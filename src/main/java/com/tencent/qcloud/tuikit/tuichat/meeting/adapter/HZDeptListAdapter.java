/*
 * Shows department names in a paged list and reports a tapped department to the registered
 * ItemClickListener. convert sets the name and attaches the click handler, and remove drops a row
 * and notifies the adapter.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZDeptLidBean;

import java.util.List;

/**
 * 会诊界面--选择会诊科室列表适配器
 */
public class HZDeptListAdapter extends PageLoadRecyclerVewAdapter<HZDeptLidBean.DataBean.ResultBean> {

    private TextView mDepartmentNameTextView;
    private Context mContext;
    /**
     * Holds the same list passed to the constructor and given to the parent.
     */
    private List<HZDeptLidBean.DataBean.ResultBean> mDataList;
    private ItemClickListener mItemClickListener;

    public HZDeptListAdapter(Context context, List<HZDeptLidBean.DataBean.ResultBean> dataList) {
        super(dataList);

        mContext = context;
        mDataList = dataList;
    }

    @Override
    protected void convert(BaseViewHolder holder, final HZDeptLidBean.DataBean.ResultBean item) {
        int poision = 0;
        if (mDataList != null && mDataList.size() > 0) {
            poision = mDataList.indexOf(item);
        }

        mDepartmentNameTextView = holder.itemView.findViewById(R.id.tv_department_name);
        mDepartmentNameTextView.setText(item.deptName);

        // A listener set after rows are bound reaches those rows only when they are bound again.
        // With no listener set, taps on a row do nothing.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(item);
                }
            });
        }
    }

    public interface ItemClickListener {
        void onItemClick(HZDeptLidBean.DataBean.ResultBean dataBean);
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_hz_department_name;
    }

    /**
     * Notifying the range from position onward rebinds the later rows. position must lie within
     * the list, or remove throws.
     */
    public void remove(int position) {
        getDataList().remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }
}
