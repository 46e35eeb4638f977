/*
 * Shows the chargeable medicines, one row per MedicineCostBean.DataBean. Each row has the name,
 * the specification, "price*amount", and a total in yuan. The total is computed from the two
 * string fields, and a parse failure hides it. The adapter uses the caller's list directly, and
 * clearData empties that list in place and refreshes the view.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.searchlist.MedicineCostBean;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 收费药品
 */
public class MedicineCostAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list, so the rows come from that
     * list.
     */
    private List<MedicineCostBean.DataBean> mCostMedicineList = new ArrayList<>();

    public MedicineCostAdapter(Context context, List<MedicineCostBean.DataBean> costMedicineList) {
        mContext = context;
        mCostMedicineList = costMedicineList;
    }

    @Override
    public int getCount() {
        return mCostMedicineList.size();
    }

    @Override
    public Object getItem(int position) {
        return mCostMedicineList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder is built each time, but a recycled view replaces it with the cached holder
        // from its tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fz_cost_medicine, null);

            holder.mMedicineNameTextView = (TextView) convertView.findViewById(R.id.tv_medicine_name);
            holder.mTotalPriceTextView = (TextView) convertView.findViewById(R.id.tv_medicine_total_price);
            holder.mCountPriceTextView = (TextView) convertView.findViewById(R.id.tv_medicine_count_price);
            holder.mMedicineUnitTextView = (TextView) convertView.findViewById(R.id.tv_medicine_unit);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mMedicineNameTextView.setText(mCostMedicineList.get(position).ticket_content);
        holder.mMedicineUnitTextView.setText(mCostMedicineList.get(position).specification);
        holder.mCountPriceTextView.setText(mCostMedicineList.get(position).charge_price + "*" + mCostMedicineList.get(position).charge_amount);

        try {
            holder.mTotalPriceTextView.setVisibility(View.VISIBLE);
            Double value = 0.0;
            // Both fields are parsed as decimals. Null or non-numeric text throws, and the catch
            // hides the total for that row.
            value = Double.parseDouble(mCostMedicineList.get(position).charge_amount) * Double.parseDouble(mCostMedicineList.get(position).charge_price);

            // When the product is 0 or less, the total is hidden for that row.
            if (value > 0) {
                // For example, 12.5 × 3 = 37.5 formats to "37.50", parses back to 37.5 and shows
                // "37.5元", because the Double drops the trailing zero. 0.5 × 1 formats to ".50"
                // and shows "0.5元".
                DecimalFormat df = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
                value = Double.parseDouble(df.format(value));
                holder.mTotalPriceTextView.setText(value + "元");
            } else {
                holder.mTotalPriceTextView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.mTotalPriceTextView.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView mMedicineNameTextView, mTotalPriceTextView, mCountPriceTextView, mMedicineUnitTextView;
    }

    /**
     * Clears the list passed to the constructor, so the caller's own list is emptied too.
     */
    public void clearData() {
        this.mCostMedicineList.clear();
        notifyDataSetChanged();
    }
}
