/*
 * Shows a paged list of hospital names and reports the tapped row's bean through
 * ItemClickListener. The click handler is attached in convert only when a listener is already set,
 * so setOnItemClickListener has to be called before rows are bound. Rows bound while no listener
 * is set get no handler of their own until they are bound again.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZHospitalBean;

import java.util.List;

public class HZHospitalListAdapter extends PageLoadRecyclerVewAdapter<HZHospitalBean.DataBean.ResultBean> {

    private List<HZHospitalBean.DataBean.ResultBean> mDataList;
    private Context mContext;
    //医院名称
    private TextView mHospitalNameTextView;

    public HZHospitalListAdapter(Context context,List<HZHospitalBean.DataBean.ResultBean> dataList) {
        super(dataList);
        mContext = context;
        mDataList  = dataList;
    }

    /**
     * The callback receives the whole bean of the tapped row rather than its position.
     */
    public interface ItemClickListener {
        void onItemClick(HZHospitalBean.DataBean.ResultBean data);
    }

    private HZHospitalListAdapter.ItemClickListener mItemClickListener;
    public void setOnItemClickListener(HZHospitalListAdapter.ItemClickListener listener) {
        this.mItemClickListener = listener;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_hz_hospital_name;
    }

    @Override
    protected void convert(BaseViewHolder holder, final HZHospitalBean.DataBean.ResultBean item) {
        int position = 0;
        if (mDataList != null && mDataList.size() > 0) {
            position = mDataList.indexOf(item);
        }
        mHospitalNameTextView = holder.itemView.findViewById(R.id.tv_hospital_name);
        mHospitalNameTextView.setText(item.hospitalName);

        if (null != mItemClickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mItemClickListener.onItemClick(item);
                    // Tracking runs after the callback, and any Throwable it raises is dropped so
                    // it cannot disturb the caller's handling.
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable e) {}
                }
            });
        }
    }

    /**
     * Removes one row, and position must be in range or List.remove throws, while the range
     * notification rebinds the later rows so they show their shifted positions.
     */
    public void remove(int position) {
        getDataList().remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }
}
