/*
 * Renders each prescription order as a row with its code, a combined pay and prescription status,
 * the total cost and a nested list of its medicines. getView copies each order's detail lines into
 * medicine search beans and hands them to a new PrescribeMedicineAdapter in white mode. It enables
 * clicks on those medicines only for unpaid orders that are not yet dispensed. updateItem goes the
 * other way: it turns an edited medicine bean back into a detail line, replaces it inside the
 * order list and rebinds, which recomputes the total. The order list is the one passed to the
 * constructor, not a copy, and getDataList returns it, so the caller sees every edit.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.PrescribeDetailBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.PrescriptionActivity;
import com.tencent.qcloud.tuikit.tuichat.searchlist.MedicineDetailBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PrescribeAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Starts empty, but the constructor replaces it with the passed list, so the adapter reads and
     * changes the caller's list rather than a copy.
     */
    private List<PrescribeDetailBean.DataBean.PrescriptionOrderBean> mPrescribeList = new ArrayList<>();

    public PrescribeAdapter(Context context, List<PrescribeDetailBean.DataBean.PrescriptionOrderBean> list) {
        this.mContext = context;
        this.mPrescribeList = list;
    }

    /**
     * Returns the same list that getView binds and updateItem edits, not a copy.
     */
    public List<PrescribeDetailBean.DataBean.PrescriptionOrderBean> getDataList() {
        return this.mPrescribeList;
    }

    @Override
    public int getCount() {
        return mPrescribeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPrescribeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when orders are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // This new holder is used only when a row is inflated; a recycled row swaps it for the
        // holder stored in its tag.
        ViewHolder viewHolder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fz_fragment_prescribe_detail, null);

            viewHolder.mCostLayout = convertView.findViewById(R.id.rl_cost);
            viewHolder.mPrescribeLayout = convertView.findViewById(R.id.rl_prescribe_info);
            viewHolder.mPrescribeNoTextView = convertView.findViewById(R.id.tv_prescribe_no);
            viewHolder.mSumCostTextView = convertView.findViewById(R.id.tv_sum_cost);
            viewHolder.mMedicineListView = convertView.findViewById(R.id.lv_medicine);
            viewHolder.mPrescribeStatusTextView = convertView.findViewById(R.id.tv_prescribe_status);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PrescribeDetailBean.DataBean.PrescriptionOrderBean prescriptionOrderBean = mPrescribeList.get(position);
        // An order with no detail lines hides both the cost block and the prescription block and
        // returns at once. The recycled row keeps its old texts, but they are not visible. The
        // next bind of an order with lines makes both blocks visible again just below.
        if (prescriptionOrderBean.prescription_detail == null || prescriptionOrderBean.prescription_detail.size() <= 0) {
            viewHolder.mCostLayout.setVisibility(View.GONE);
            viewHolder.mPrescribeLayout.setVisibility(View.GONE);
            return convertView;
        }
        viewHolder.mCostLayout.setVisibility(View.VISIBLE);
        viewHolder.mPrescribeLayout.setVisibility(View.VISIBLE);

        // Both status codes are parsed to numbers for the color and click rules further down,
        // while the strings are swapped for display labels. A code outside the listed values keeps
        // its raw digits as the label.
        int payStatusRes = 0, prescriptionStatusRes = 0;
        String payStatusStr = prescriptionOrderBean.pay_status;
        payStatusRes = Integer.parseInt(payStatusStr);
        if ("0".equals(payStatusStr)) {
            payStatusStr = "未交费";

        } else if ("1".equals(payStatusStr)) {
            payStatusStr = "已交费";
        } else if ("2".equals(payStatusStr)) {
            payStatusStr = "已退费";
        }
        String prescriptionStatusStr = prescriptionOrderBean.prescription_status;
        prescriptionStatusRes = Integer.parseInt(prescriptionStatusStr);
        if ("0".equals(prescriptionStatusStr)) {
            prescriptionStatusStr = "已保存";
        } else if ("1".equals(prescriptionStatusStr)) {
            prescriptionStatusStr = "已提交";
        } else if ("2".equals(prescriptionStatusStr)) {
            prescriptionStatusStr = "已签名";
        } else if ("3".equals(prescriptionStatusStr)) {
            prescriptionStatusStr = "已发药";
        } else if ("4".equals(prescriptionStatusStr)) {
            prescriptionStatusStr = "医生作废";
        } else if ("5".equals(prescriptionStatusStr)) {
            prescriptionStatusStr = "过期";
        }
        // Only orders with prescription status 0 to 3 and pay status 0 or 1 get the blue
        // background. For example, pay status 2 (refunded) or prescription status 4 (voided) turns
        // the block gray.
        if (!(prescriptionStatusRes <= 3 && payStatusRes <= 1)) {
            viewHolder.mPrescribeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.bg_gray_5));
        } else {
            viewHolder.mPrescribeLayout.setBackgroundColor(mContext.getResources().getColor(R.color.text_blue4));
        }
        viewHolder.mPrescribeNoTextView.setText("处方编号：" + prescriptionOrderBean.prescription_code);
        // The pay label comes first, then the prescription label; codes 0 and 1 give 未交费/已提交.
        viewHolder.mPrescribeStatusTextView.setText("处方状态：" + payStatusStr + "/" + prescriptionStatusStr);
        // After the early return above, listSize is at least 1, so both size checks below pass.
        int listSize = prescriptionOrderBean.prescription_detail.size();
        if (listSize > 0) {
            // The total sums trade price times amount over all lines; for example, 2 × 3.5 + 1 ×
            // 4.25 = 11.25.
            Double sumCost = 0.0;
            for (int index = 0; index < prescriptionOrderBean.prescription_detail.size(); index++) {
                sumCost = sumCost + prescriptionOrderBean.prescription_detail.get(index).trade_price *
                        prescriptionOrderBean.prescription_detail.get(index).medicine_amount;
            }
            if (sumCost > 0) {
                // Locale.US keeps a dot as the decimal separator so Double.parseDouble can read
                // the formatted text back. The round trip rounds to two decimals: 3 × 1.333 =
                // 3.999 becomes "4.00", then 4.0, shown as ￥4.0.
                DecimalFormat myformat = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                Double sumNumDouble = Double.parseDouble(myformat.format(sumCost));

                viewHolder.mSumCostTextView.setText("￥" + sumNumDouble);
            } else {
                // A total of zero or less hides only the cost row; the VISIBLE reset at the top of
                // the next bind shows it again.
                viewHolder.mCostLayout.setVisibility(View.GONE);
            }

        }
        // Each detail line is copied field by field into a new medicine bean. Numeric fields
        // become strings through concatenation, and advice fills both advice fields.
        List<MedicineDetailBean.DataBean.ResultBean> medicineBeanList = new ArrayList<>();
        if (listSize > 0) {
            medicineBeanList.clear();
            for (int index = 0; index < listSize; index++) {
                MedicineDetailBean.DataBean.ResultBean medicineBean = new MedicineDetailBean.DataBean.ResultBean();
                PrescribeDetailBean.DataBean.PrescriptionOrderBean.PrescriptionDetailBean mPrescriptionDetailBean =
                        prescriptionOrderBean.prescription_detail.get(index);

                medicineBean.specification = mPrescriptionDetailBean.medicine_specification;
                medicineBean.price = mPrescriptionDetailBean.trade_price;
                medicineBean.medicine_name = mPrescriptionDetailBean.medicine_name;
                medicineBean.frequency_name = mPrescriptionDetailBean.frequency_name;
                medicineBean.frequency_code = mPrescriptionDetailBean.frequency_code;
                medicineBean.advice = mPrescriptionDetailBean.advice;
                medicineBean.medicine_channel_code = mPrescriptionDetailBean.medicine_channel_code;
                medicineBean.medicine_channel_name = mPrescriptionDetailBean.medicine_channel_name;
                medicineBean.use_medicine_day = "" + mPrescriptionDetailBean.use_medicine_day;
                medicineBean.total_unit_name = mPrescriptionDetailBean.total_unit_name;
                medicineBean.total_unit_code = mPrescriptionDetailBean.total_unit_code;
                medicineBean.unit_name = mPrescriptionDetailBean.unit_name;
                medicineBean.unit_amount = "" + mPrescriptionDetailBean.unit_amount;
                medicineBean.dose_unit_code = mPrescriptionDetailBean.dose_unit_code;
                medicineBean.dose_unit_name = mPrescriptionDetailBean.dose_unit_name;
                medicineBean.dose = "" + mPrescriptionDetailBean.dose;
                medicineBean.medicine_class = mPrescriptionDetailBean.medicine_class;
                medicineBean.medicine_code = mPrescriptionDetailBean.medicine_code;
                medicineBean.package_amount = "" + mPrescriptionDetailBean.package_amount;
                medicineBean.package_unit_name = mPrescriptionDetailBean.package_unit_name + "";
                medicineBean.package_unit_code = mPrescriptionDetailBean.package_unit_code + "";
                medicineBean.mDoctorAdvice = mPrescriptionDetailBean.advice;
                medicineBean.mMedicineCount = "" + mPrescriptionDetailBean.medicine_amount;
                // The take description joins amount, dose unit, frequency, route and days. For
                // example, amount 2, dose unit 片 and 3 days give 一次2片, then the frequency name, a
                // space, the route name, a space and 3天.
                medicineBean.mTakeDescription =
                        "一次" + mPrescriptionDetailBean.medicine_amount + mPrescriptionDetailBean.dose_unit_name +
                                mPrescriptionDetailBean.frequency_name + " " + mPrescriptionDetailBean.medicine_channel_name +
                                " " + mPrescriptionDetailBean.use_medicine_day + "天";
                medicineBeanList.add(medicineBean);
            }
            // R.color.white selects the child adapter's branch that shows no status, and the
            // order's position is passed along with the rows.
            PrescribeMedicineAdapter mMedicineAdapter = new PrescribeMedicineAdapter(
                    R.color.white, mContext, medicineBeanList, position);
            // Medicines are clickable only when the order is unpaid (pay status 0) and not yet
            // dispensed (prescription status 0 to 2). Prescription status 3 or any paid or
            // refunded state makes them read-only.
            if (payStatusRes < 1 && prescriptionStatusRes < 3) {
                mMedicineAdapter.setIsClickAble(true);
            } else {
                mMedicineAdapter.setIsClickAble(false);
            }
            viewHolder.mMedicineListView.setAdapter(mMedicineAdapter);
            PrescriptionActivity.setListViewHeightBasedOnChildren(viewHolder.mMedicineListView);
        }

        return convertView;
    }

    /**
     * Turns an edited medicine bean from a child list back into a detail line and puts it at
     * child_pos of order pos. The rebind then recomputes that order's total and rebuilds its
     * medicine list from the new line.
     */
    public void updateItem(int pos, int child_pos, MedicineDetailBean.DataBean.ResultBean resultBean) {
        PrescribeDetailBean.DataBean.PrescriptionOrderBean.PrescriptionDetailBean mPrescriptionDetailBean
                = new PrescribeDetailBean.DataBean.PrescriptionOrderBean.PrescriptionDetailBean();

        mPrescriptionDetailBean.medicine_specification = resultBean.specification;
        mPrescriptionDetailBean.trade_price = resultBean.price;
        mPrescriptionDetailBean.medicine_name = resultBean.medicine_name;
        mPrescriptionDetailBean.frequency_name = resultBean.frequency_name;
        mPrescriptionDetailBean.frequency_code = resultBean.frequency_code;
        mPrescriptionDetailBean.advice = resultBean.advice;
        mPrescriptionDetailBean.medicine_channel_name = resultBean.medicine_channel_name;
        mPrescriptionDetailBean.medicine_channel_code = resultBean.medicine_channel_code;
        mPrescriptionDetailBean.unit_name = resultBean.unit_name;
        mPrescriptionDetailBean.total_unit_name = resultBean.total_unit_name;
        // A field that does not parse, such as a decimal dose, keeps the original line unchanged.
        try {
            // Day counts may carry the 天 suffix: "3天" splits to "3" and parses as 3, and a plain
            // "3" parses the same way.
            mPrescriptionDetailBean.use_medicine_day = Integer.parseInt(resultBean.use_medicine_day.split("天")[0].toString());
            mPrescriptionDetailBean.dose_unit_code = resultBean.dose_unit_code;
            mPrescriptionDetailBean.dose_unit_name = resultBean.dose_unit_name;
            mPrescriptionDetailBean.dose = Integer.parseInt(resultBean.dose);
            mPrescriptionDetailBean.medicine_class = resultBean.medicine_class;
            mPrescriptionDetailBean.medicine_code = resultBean.medicine_code;
            mPrescriptionDetailBean.package_amount = Integer.parseInt(resultBean.package_amount);
            mPrescriptionDetailBean.package_unit_code = resultBean.package_unit_code + "";
            mPrescriptionDetailBean.package_unit_name = resultBean.package_unit_name + "";
            mPrescriptionDetailBean.total_unit_code = resultBean.total_unit_code;
            // medicine_amount drives the total cost.
            mPrescriptionDetailBean.medicine_amount = Integer.parseInt(resultBean.mMedicineCount);
            // unit_amount is the only field here parsed as a double, so a decimal value such as
            // "0.5" is accepted.
            mPrescriptionDetailBean.unit_amount = Double.parseDouble(resultBean.unit_amount);
        } catch (Exception e) {
            return;
        }

        PrescribeDetailBean.DataBean.PrescriptionOrderBean prescriptionOrderBean = new PrescribeDetailBean.DataBean.PrescriptionOrderBean();
        List<PrescribeDetailBean.DataBean.PrescriptionOrderBean.PrescriptionDetailBean> mPrescriptionDetailBeans = new ArrayList<>();

        // The new line replaces the old one in the order's own detail list, which the caller also
        // holds; child_pos must be a valid index in that list.
        mPrescribeList.get(pos).prescription_detail.set(child_pos, mPrescriptionDetailBean);
        notifyDataSetChanged();
    }

    /**
     * Caches the views found at inflation so that recycled rows skip findViewById.
     */
    private class ViewHolder {
        RelativeLayout mCostLayout;
        RelativeLayout mPrescribeLayout;
        TextView mPrescribeNoTextView;
        TextView mSumCostTextView;
        ListView mMedicineListView;
        TextView mPrescribeStatusTextView;
    }
}
