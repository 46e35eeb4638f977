/*
 * Shows a horizontal strip of schedule dates, each with a weekday label, a month-day and an
 * availability text. Selection is kept in stateItem, keyed by list position. Tapping a row clears
 * stateItem, marks that position, notifies the listener and redraws every row, and convert then
 * paints the marked row with the selected background. setInitPosition marks position 0 the same
 * way without calling the listener.
 */
package com.galvovex.doctor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.ZZScheduleDateBean;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;

import java.util.HashMap;
import java.util.List;

public class ZZScheduleDateAdapterNew extends PageLoadRecyclerVewAdapter<ZZScheduleDateBean> {
    public interface ItemClickListener {
        void onItemClick(ZZScheduleDateBean dateBean);
    }
    LinearLayout mDateLayout;
    TextView mTodayTextView;
    TextView mDateTextView;
    TextView mIsHasNumTextView;
    public ItemClickListener mItemClickListener;
    private Context mContext;
    /**
     * Holds at most one key after any click or setInitPosition; a row counts as selected when its
     * position is present as a key.
     */
    HashMap<Integer,Boolean> stateItem=new HashMap<Integer,Boolean>();
    /**
     * Kept from the constructor but not read; convert looks positions up in the base class's
     * mDataList.
     */
    private List<ZZScheduleDateBean> mDateList;

    public ZZScheduleDateAdapterNew(Context context, List<ZZScheduleDateBean> dateList) {
        super(dateList);
        mContext=context;
        mDateList=dateList;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ZZScheduleDateBean item) {
        //当前条目的位置
        int position = 0;
        // Position stays 0 for a null or empty list, and indexOf gives -1 when the item is not in
        // the list.
        if(mDataList != null && mDataList.size() >0){
            position=(mDataList.indexOf(item));
        }
        mDateLayout = (LinearLayout) holder.itemView.findViewById(R.id.ll_date);
        mTodayTextView = (TextView) holder.itemView.findViewById(R.id.tv_today);
        mDateTextView = (TextView) holder.itemView.findViewById(R.id.tv_date);
        mIsHasNumTextView = (TextView) holder.itemView.findViewById(R.id.tv_is_has_number);

        mTodayTextView.setText(item.mWeek);
        // substring(5) drops the first five characters, so a yyyy-MM-dd day becomes MM-dd; a
        // string shorter than five characters would throw.
        mDateTextView.setText(item.mDay.substring(5));//mm-dd
        mIsHasNumTextView.setText(item.isHasNumber);
        // This default background is replaced below by the selected or unselected drawable.
        mDateLayout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_grag_corner_12));
        //給每个view设置监听事件
                if (mItemClickListener != null) {
                    final int finalPosition = position;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            stateItem.clear();
                            stateItem.put(finalPosition,true);
                            mItemClickListener.onItemClick(item);
                            notifyDataSetChanged();//一定要调用这个方法，否则不会更新
                        }
                    });
                }
                if (stateItem.get(position)!=null){//如果条目被选中就改变颜色
                    mDateLayout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_zz_date_grag_corner_12));
                }else{//如果条目没被选中就恢复正常的背景色;这一步必须要做，否则不选中的会有很多条目也被选中。
                    mDateLayout.setBackground(mContext.getResources().getDrawable(R.drawable.bg_grag_corner_12));

                }

    }
    /**
     * Selects the first date and redraws the rows without calling the listener, for a starting
     * selection.
     */
    public void setInitPosition(){
        stateItem.clear();
        stateItem.put(0,true);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(final ZZScheduleDateAdapterNew.ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_zz_schedule_date;
    }
}
