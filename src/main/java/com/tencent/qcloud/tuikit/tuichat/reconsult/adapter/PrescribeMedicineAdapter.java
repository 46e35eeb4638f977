/*
 * Binds medicine rows in one of two modes, chosen by the color resource passed in. With
 * R.color.white a row shows name, count, price, dosage, route and days without any status; with
 * any other color it adds prescription and pay status labels. Before either branch, each row's
 * route code is looked up in the shared common data from TUIConfig, and the matching name is
 * written onto the bean. In the status mode, voided rows stay hidden until showAllList(true) is
 * called. Refunded rows get a gray background and a description, and unsubmitted or unknown rows
 * get the new-drug badge. PrescribeAdapter sets the clickable flag, and isClickAble() returns it.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuicore.CommonDataBean;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.searchlist.MedicineDetailBean;

import java.util.ArrayList;
import java.util.List;

public class PrescribeMedicineAdapter extends BaseAdapter {

    private Context mContext;
    private List<MedicineDetailBean.DataBean.ResultBean> mMedicineList = new ArrayList<>();
    /**
     * Color resource id used for two things: the background of each row, and, when it equals
     * R.color.white, the switch to the binding without status.
     */
    private int colorId;
    private int prescribe_position;
    /**
     * While false, rows with prescription status 4 are collapsed; showAllList changes it and
     * rebinds.
     */
    public boolean isShowAll = false;

    public PrescribeMedicineAdapter(int colorId, Context context, List<MedicineDetailBean.DataBean.ResultBean> list, int prescribe_position) {
        this.mMedicineList = list;
        this.mContext = context;
        this.colorId = colorId;
        this.prescribe_position = prescribe_position;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fz_prescribe_medicine_list, null);
            // The background is set at inflation and reset to the adapter color on every bind.
            convertView.setBackgroundColor(mContext.getResources().getColor(colorId));

            viewHolder.mMedicineNameTextView = convertView.findViewById(R.id.tv_medicine_name);
            viewHolder.mCountPriceTextView = convertView.findViewById(R.id.tv_medicine_count_price);
            viewHolder.mTakeDescriptionTextView = convertView.findViewById(R.id.tv_take_description);
            viewHolder.mDoctorAdviceTextView = convertView.findViewById(R.id.tv_doctor_advice);
            viewHolder.mUserWayTextView = convertView.findViewById(R.id.tv_use_way);
            viewHolder.mDayTextView = convertView.findViewById(R.id.tv_day);
            viewHolder.mPrescribeStatusTextView = convertView.findViewById(R.id.tv_prescribe_status);
            viewHolder.mPayStatusTextView = convertView.findViewById(R.id.tv_pay_status);
            viewHolder.mDesTextView = convertView.findViewById(R.id.tv_des);
            viewHolder.mNewDrugTextView = convertView.findViewById(R.id.tv_new_drugs);
            viewHolder.mRootLayout = convertView.findViewById(R.id.rl_root);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        convertView.setBackgroundColor(mContext.getResources().getColor(colorId));
        convertView.setVisibility(View.VISIBLE);
        MedicineDetailBean.DataBean.ResultBean medicineBean = mMedicineList.get(position);
        // The route name comes from the first group of the shared common data. The last entry
        // whose code equals the bean's route code overwrites medicine_channel_name on the bean
        // itself, so the new name stays in the list. With no match, or no common data, the bean
        // keeps its own name.
        CommonDataBean mCommonDataBean = TUIConfig.getCommonDataBean();
        if (mCommonDataBean != null) {
            int size = mCommonDataBean.data.get(0).data.size();
            for (int x = 0; x < size; x++) {
                if (mCommonDataBean.data.get(0).data.get(x).code.equals(
                        medicineBean.medicine_channel_code)) {
                    medicineBean.medicine_channel_name = mCommonDataBean.data.get(0).data.get(x).name;
                }
            }
        }
        // This mode returns early, so none of the status, refund or hiding logic below applies to
        // these rows.
        if (colorId == R.color.white) {
            isClickAble();
            viewHolder.mMedicineNameTextView.setText(medicineBean.medicine_name);
            viewHolder.mCountPriceTextView.setText(medicineBean.specification + " " + medicineBean.mMedicineCount +
                    medicineBean.total_unit_name + " 单价:" + medicineBean.price + "元");
            viewHolder.mTakeDescriptionTextView.setText("用量： 一次" + medicineBean.unit_amount + medicineBean.unit_name);
            viewHolder.mDoctorAdviceTextView.setText("用法：" + medicineBean.frequency_name);
            viewHolder.mUserWayTextView.setText("途径：" + medicineBean.medicine_channel_name);
            viewHolder.mDayTextView.setVisibility(View.VISIBLE);
            // This branch appends 天 to the day count, while the status branch prints the stored
            // value as it is.
            viewHolder.mDayTextView.setText("用药天数：" + medicineBean.use_medicine_day + "天");
            // All three status views are hidden here; this branch leaves the new-drug badge as it
            // is.
            viewHolder.mPayStatusTextView.setVisibility(View.GONE);
            viewHolder.mPrescribeStatusTextView.setVisibility(View.GONE);
            viewHolder.mDesTextView.setVisibility(View.GONE);
            return convertView;
        }

        // The badge and the description start hidden on each bind so that a recycled row does not
        // keep them. They are shown again below only for unsubmitted or refunded rows.
        viewHolder.mNewDrugTextView.setVisibility(View.GONE);
        viewHolder.mDesTextView.setVisibility(View.GONE);
        viewHolder.mMedicineNameTextView.setText(medicineBean.medicine_name);
        viewHolder.mCountPriceTextView.setText(medicineBean.specification + " " + medicineBean.mMedicineCount +
                medicineBean.total_unit_name + " 单价:" + medicineBean.price + "元");
        viewHolder.mTakeDescriptionTextView.setText("用量： 一次" + medicineBean.unit_amount + medicineBean.unit_name);
        viewHolder.mDoctorAdviceTextView.setText("用法：" + medicineBean.frequency_name);
        viewHolder.mUserWayTextView.setText("途径：" + medicineBean.medicine_channel_name);
        viewHolder.mDayTextView.setVisibility(View.VISIBLE);
        viewHolder.mDayTextView.setText("用药天数：" + medicineBean.use_medicine_day);

        String prescription_status = medicineBean.prescription_status;

        // An empty or null status is treated like an unknown code: the row is labelled 未提交 and
        // shows the new-drug badge.
        if (!TextUtils.isEmpty(prescription_status)) {
            int prescriptionStatusRes = Integer.parseInt(prescription_status);
            if ("0".equals(prescription_status)) {
                prescription_status = "已保存";
            } else if ("1".equals(prescription_status)) {
                prescription_status = "已提交";
            } else if ("2".equals(prescription_status)) {
                prescription_status = "已签署";
            } else if ("3".equals(prescription_status)) {
                prescription_status = "已发药";
            } else if ("4".equals(prescription_status)) {
                // Voided (status 4) rows are hidden unless show-all is on; when hidden the status
                // text stays the raw "4". Recycled rows are made visible again before binding.
                if (isShowAll) {
                    convertView.setVisibility(View.VISIBLE);
                    prescription_status = "医生作废";
                } else {
                    convertView.setVisibility(View.GONE);
                }
            } else if ("5".equals(prescription_status)) {
                prescription_status = "过期";
            } else {
                viewHolder.mNewDrugTextView.setVisibility(View.VISIBLE);
                prescription_status = "未提交";
            }
        } else {
            viewHolder.mNewDrugTextView.setVisibility(View.VISIBLE);
            prescription_status = "未提交";
        }
        viewHolder.mPrescribeStatusTextView.setVisibility(View.VISIBLE);
        viewHolder.mPrescribeStatusTextView.setText(prescription_status);

        String payStatusStr = medicineBean.pay_status;
        // Pay codes other than 0, 1 and 2 show their raw text, and an empty or null pay status
        // leaves the label blank.
        if (!TextUtils.isEmpty(payStatusStr)) {
            if ("0".equals(payStatusStr)) {
                payStatusStr = "未交费";
            } else if ("1".equals(payStatusStr)) {
                payStatusStr = "已交费";
            } else if ("2".equals(payStatusStr)) {
                // A refund grays the row and shows the description view.
                payStatusStr = "已退款";
                convertView.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray2));
                viewHolder.mDesTextView.setVisibility(View.VISIBLE);
            }
        }
        viewHolder.mPayStatusTextView.setVisibility(View.VISIBLE);
        viewHolder.mPayStatusTextView.setText(payStatusStr);

        return convertView;
    }

    /**
     * Rebinds every row so that voided entries either appear with the 医生作废 label or collapse
     * again.
     */
    public void showAllList(boolean isShow) {
        this.isShowAll = isShow;
        notifyDataSetChanged();
    }

    public boolean getShowAllFlag() {
        return isShowAll;
    }

    /**
     * Removes without notifying, so the list view shows the change only after the caller calls
     * notifyDataSetChanged. The position must be in range.
     */
    public void remove(int position) {
        if (mMedicineList != null && mMedicineList.size() > 0) {
            mMedicineList.remove(position);
        }
    }

    /**
     * 修改对象
     *
     * @param position 要修改的对象的position
     * @param bean     新的对象
     */
    public void updateItem(int position, MedicineDetailBean.DataBean.ResultBean bean) {
        // Replacing and rebinding runs the route name lookup again on the new bean.
        mMedicineList.set(position, bean);
        notifyDataSetChanged();
    }

    public void setIsClickAble(boolean clickAble) {
        this.isClickAble = clickAble;
    }

    /**
     * Defaults to false until PrescribeAdapter sets it from the order's pay and prescription
     * status.
     */
    private boolean isClickAble = false;

    public boolean isClickAble() {
        return isClickAble;
    }

    private class ViewHolder {
        TextView mMedicineNameTextView;
        TextView mCountPriceTextView;
        TextView mTakeDescriptionTextView;
        TextView mDoctorAdviceTextView;
        TextView mUserWayTextView;
        TextView mDayTextView;
        TextView mPrescribeStatusTextView;
        TextView mPayStatusTextView;
        TextView mDesTextView;
        TextView mNewDrugTextView;
        RelativeLayout mRootLayout;
    }
}
