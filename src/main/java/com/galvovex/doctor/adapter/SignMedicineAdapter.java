/*
 * A ListView adapter that renders each medicine row of a prescription from the list given at
 * construction. getView inflates item_sign_medicine only when it has no view to recycle and caches
 * the five text views in a ViewHolder kept as the view's tag.
 */
package com.galvovex.doctor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.CASignBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Medicines of a prescription waiting for the CA signature.
 */
public class SignMedicineAdapter extends BaseAdapter {

    private Context mContext;
    private List<CASignBean.DataBeanX.ResultBean.OriginDataBean.PrescriptionDetailBean> mMedicineList;

    public SignMedicineAdapter(Context context, List<CASignBean.DataBeanX.ResultBean.OriginDataBean.PrescriptionDetailBean> list) {
        this.mContext = context;
        // A null list becomes an empty one, so getCount returns 0 instead of failing.
        this.mMedicineList = list != null ? list : new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mMedicineList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMedicineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable id, so the position serves as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // convertView is null only when the ListView has no row to recycle; otherwise the holder
        // stored in its tag is reused, which saves the findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sign_medicine, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.mMedicineNameTextView = convertView.findViewById(R.id.tv_medicine_name);
            viewHolder.mCountTextView = convertView.findViewById(R.id.tv_medicine_count);
            viewHolder.mTakeDescriptionTextView = convertView.findViewById(R.id.tv_take_description);
            viewHolder.mUseWayTextView = convertView.findViewById(R.id.tv_use_way);
            viewHolder.mDayTextView = convertView.findViewById(R.id.tv_day);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CASignBean.DataBeanX.ResultBean.OriginDataBean.PrescriptionDetailBean medicine = mMedicineList.get(position);
        viewHolder.mMedicineNameTextView.setText(medicine.medicine_name);
        // Specification, a space, then amount and unit with no space between. For example,
        // specification 0.25g, amount 2 and unit 盒 give "0.25g 2盒".
        viewHolder.mCountTextView.setText(medicine.medicine_specification + " " + medicine.medicine_amount + medicine.total_unit_name);
        // The dose and its unit follow "一次", so dose 1 and unit 片 give "用量： 一次1片".
        viewHolder.mTakeDescriptionTextView.setText("用量： 一次" + medicine.dose + medicine.dose_unit_name);
        viewHolder.mUseWayTextView.setText("用法：" + medicine.frequency_name + "  途径：" + medicine.medicine_channel_name);
        viewHolder.mDayTextView.setText("用药天数：" + medicine.use_medicine_day + "天");
        return convertView;
    }

    /**
     * Static, so it holds no reference to the adapter.
     */
    private static class ViewHolder {
        TextView mMedicineNameTextView;
        TextView mCountTextView;
        TextView mTakeDescriptionTextView;
        TextView mUseWayTextView;
        TextView mDayTextView;
    }
}
