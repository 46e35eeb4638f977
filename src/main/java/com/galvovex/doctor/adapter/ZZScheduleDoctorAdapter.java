/*
 * Lists doctors with name, title, organisation and clinic, specialty and a booking status worked
 * out from admit_num and admit_amount. A tap on a row hands that row's record to the listener set
 * through setOnItemClickListener.
 */
package com.galvovex.doctor.adapter;

import android.view.View;
import android.widget.TextView;

import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.ZZDoctorScheduleBean;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;

import java.util.List;

public class ZZScheduleDoctorAdapter extends PageLoadRecyclerVewAdapter<ZZDoctorScheduleBean.DataBean> {
    public interface ItemClickListener {
        void onItemClick(ZZDoctorScheduleBean.DataBean dataBean);
    }

    private TextView mDoctorNameTextView;
    private TextView mDoctorStatusTextView;
    private TextView mDoctorDesTextView;
    private TextView mDoctorOrgClinicTextView;
    private TextView mDoctorGoodAtTextView;

    private ItemClickListener mItemClickListener;
    public ZZScheduleDoctorAdapter(List<ZZDoctorScheduleBean.DataBean> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder holder, final ZZDoctorScheduleBean.DataBean item) {
        mDoctorNameTextView = (TextView) holder.itemView.findViewById(R.id.tv_doctor_name);
        mDoctorStatusTextView = (TextView) holder.itemView.findViewById(R.id.tv_doctor_status);
        mDoctorDesTextView = (TextView) holder.itemView.findViewById(R.id.tv_doctor_des);
        mDoctorOrgClinicTextView = (TextView) holder.itemView.findViewById(R.id.tv_org_clinic);
        mDoctorGoodAtTextView = (TextView) holder.itemView.findViewById(R.id.tv_good_at);
        mDoctorNameTextView.setText(item.doctor_name);
        // Example: 3 of 5 admitted shows the bookable label, 5 of 5 shows fully booked, and a
        // count above the amount leaves the status text empty.
        int admitNum = item.admit_num;
        int admitAmount = item.admit_amount;
        String status="";
        if(admitNum < admitAmount){
            status="可预约";
        }else if(admitNum==admitAmount){
            status="已约满";
        }
        mDoctorStatusTextView.setText(status);
        mDoctorDesTextView.setText(item.position);
        // The organisation and clinic names share one view, separated by a space.
        mDoctorOrgClinicTextView.setText(item.org_name+" "+item.clinic_name);
        mDoctorGoodAtTextView.setText(item.specialty);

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
    public void setOnItemClickListener(final ZZScheduleDoctorAdapter.ItemClickListener listener) {
        mItemClickListener = listener;
    }
    @Override
    protected int getItemLayoutId() {
        return R.layout.item_zz_schedule_doctor;
    }
}
