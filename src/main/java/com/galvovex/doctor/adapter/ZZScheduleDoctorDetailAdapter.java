/*
 * Lists a doctor's schedule slots, each with its date and period, registration fee and the number
 * of places left. A tap on a row passes that slot's record to the listener.
 */
package com.galvovex.doctor.adapter;

import android.view.View;
import android.widget.TextView;

import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.ZZDoctorScheduleBean;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ZZScheduleDoctorDetailAdapter  extends PageLoadRecyclerVewAdapter<ZZDoctorScheduleBean.DataBean> {
    public interface ItemClickListener {
        void onItemClick(ZZDoctorScheduleBean.DataBean dataBean);
    }
    private TextView mTimeTextView;
    private TextView mFeeTextView;
    private TextView mRemainNumTextView;
    private ItemClickListener mItemClickListener;

    public ZZScheduleDoctorDetailAdapter(List<ZZDoctorScheduleBean.DataBean> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder holder,  final ZZDoctorScheduleBean.DataBean item) {
        mTimeTextView = (TextView) holder.itemView.findViewById(R.id.tv_time);
        mFeeTextView = (TextView) holder.itemView.findViewById(R.id.tv_fee);
        mRemainNumTextView = (TextView)holder.itemView.findViewById(R.id.tv_remain_num);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // work_date is read as milliseconds since the epoch and formatted as yyyy-MM-dd in the
        // device's default time zone.
        Date date = new Date(item.work_date);

        mTimeTextView.setText(sdf.format(date)+" "+item.periods);
        // The fee is shown with the yuan unit appended.
        mFeeTextView.setText(item.register_fee+"元");
        // Remaining places are admit_amount minus admit_num; for example 5 and 3 give "余号 2", and
        // overbooking would show a negative number.
        int remainNum = item.admit_amount-item.admit_num;
        mRemainNumTextView.setText("余号 "+remainNum);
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
    public void setOnItemClickListener(final ZZScheduleDoctorDetailAdapter.ItemClickListener listener) {
        mItemClickListener = listener;
    }
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_zz_doctor_schedule_detail;
    }
}
