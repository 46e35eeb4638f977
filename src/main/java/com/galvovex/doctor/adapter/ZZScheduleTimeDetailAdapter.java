/*
 * Lists the numbered time slots of one schedule and highlights the slot picked last. Selection
 * lives in stateItem keyed by list position. Tapping a row clears it, marks that position,
 * notifies the listener and redraws all rows, and convert then styles the marked row. Every row
 * must be set to either the selected or the normal style on each bind, because recycled views keep
 * their old look.
 */
package com.galvovex.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.ZZScheduleDetailBean;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;

import java.util.HashMap;
import java.util.List;

public class ZZScheduleTimeDetailAdapter  extends PageLoadRecyclerVewAdapter<ZZScheduleDetailBean.DataBean> {
    public interface ItemClickListener {
        void onItemClick(ZZScheduleDetailBean.DataBean dateBean);
    }
    private TextView mTimeTextView;
    private ItemClickListener mItemClickListener;
    /**
     * The same list object passed to the base class; positions are found in it with indexOf, so
     * equal records share a position.
     */
    private List<ZZScheduleDetailBean.DataBean> dataList;
    private Context mContext;
    HashMap<Integer,Boolean> stateItem= new HashMap<Integer,Boolean>();

    public ZZScheduleTimeDetailAdapter(Context context, List<ZZScheduleDetailBean.DataBean> data) {
        super(data);
        mContext=context;
        dataList =data;
    }

    @Override
    protected void convert(BaseViewHolder holder,  final ZZScheduleDetailBean.DataBean item) {
        mTimeTextView = (TextView) holder.itemView.findViewById(R.id.tv_num_time);
        int position=(dataList.indexOf(item));

        // The row text has the slot number, the "号" suffix, then the start and end times joined by
        // a dash.
        mTimeTextView.setText(item.parttimeno+"号  "+item.starttime+"-"+item.endtime);
        //給每个view设置监听事件
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    stateItem.clear();
                    stateItem.put(position,true);
                    mItemClickListener.onItemClick(item);
                    notifyDataSetChanged();//一定要调用这个方法，否则不会更新
                }
            });
        }
        // The selected row gets white text on a blue outlined background, and every other row gets
        // dark text on a white outlined background.
        if (stateItem.get(position)!=null){//如果条目被选中就改变颜色
            mTimeTextView.setTextColor(mContext.getResources().getColor(R.color.white));
            holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_blue_corner_stroke));

        }else{//如果条目没被选中就恢复正常的背景色;这一步必须要做，否则不选中的会有很多条目也被选中。
            mTimeTextView.setTextColor(mContext.getResources().getColor(R.color.text_black2));
            holder.itemView.setBackground(mContext.getResources().getDrawable(R.drawable.bg_white_corner_stroke));
        }

    }
    /**
     * Only rows bound after this call become selectable, because convert attaches click handlers
     * only when a listener exists.
     */
    public void setOnItemClickListener(final ZZScheduleTimeDetailAdapter.ItemClickListener listener) {
        mItemClickListener = listener;
    }
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_zz_schedule_detail_time;
    }
}
