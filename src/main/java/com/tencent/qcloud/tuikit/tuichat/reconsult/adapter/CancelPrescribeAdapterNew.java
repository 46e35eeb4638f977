/*
 * Lists prescription orders with a checkbox so the user can pick the ones that can still be
 * cancelled. getView shows each order's code with its pay status and prescription status as text
 * labels. It enables the box only when pay_status is at most 0 and prescription_status is at most
 * 2. Checked rows are recorded in stateItem by position, and getData turns those positions into
 * the orders' _id values. The recorded positions assume mPrescribeList keeps its order and size
 * after boxes are checked.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.PrescribeDetailBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CancelPrescribeAdapterNew extends BaseAdapter {

    private List<PrescribeDetailBean.DataBean.PrescriptionOrderBean> mPrescribeList;
	private Context mContext;

    /**
     * Holds only checked positions, each mapped to true; a missing key means unchecked. Recycled
     * row views restore their box state from this map.
     */
    HashMap<Integer, Boolean> stateItem = new HashMap<>();


	public CancelPrescribeAdapterNew(Context context, List<PrescribeDetailBean.DataBean.PrescriptionOrderBean> prescribeList) {
        mPrescribeList = prescribeList;
        mContext = context;
	}

	@Override
	public int getCount() {
        return mPrescribeList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    final ViewHolder holder;
        if (convertView == null) {
	        holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fz_cancel_prescribe_multi_choice, null);
            holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.cb_check);
            holder.mPrescribeCodeTextView = (TextView) convertView.findViewById(R.id.tv_prescribe_code);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mCheckBox.setTag(position);  // 将position保存在CheckBox的Tag中

        String pay_status = mPrescribeList.get(position).pay_status;//缴费状态：0未缴费、1已缴费、2已退费
        String prescription_status = mPrescribeList.get(position).prescription_status ;//处方状态：0 已保存、1已提交、2已签名、3已发药、4医生作废 、5已过期

        // Both status strings must be integer text, or parseInt throws NumberFormatException.
        // These parses must run before the strings below are replaced by labels, which would no
        // longer parse. The enable rule uses these int values, not the labels.
        int prescrition_status = Integer.parseInt(prescription_status);//处方状态0 已保存、1已提交、2已签名
        int pay_stas = Integer.parseInt(pay_status);//0未缴费、1已缴费、2已退费

        // Codes outside 0–2 here, or outside 0–5 below, are shown as the raw text.
        if ("0".equals(pay_status)) {
            pay_status = "未交费";
        } else if ("1".equals(pay_status)) {
            pay_status = "已交费";
        } else if ("2".equals(pay_status)) {
            pay_status = "已退费";
        }

        if ("0".equals(prescription_status)) {
            prescription_status = "已保存";
        } else if ("1".equals(prescription_status)) {
            prescription_status = "已提交";
        } else if ("2".equals(prescription_status)) {
            prescription_status = "已签名";
        } else if ("3".equals(prescription_status)) {
            prescription_status = "已发药";
        } else if ("4".equals(prescription_status)) {
            prescription_status = "医生作废";
        } else if ("5".equals(prescription_status)) {
            prescription_status = "过期";
        }

        String prescribeCode = mPrescribeList.get(position).prescription_code;
        holder.mPrescribeCodeTextView.setText(prescribeCode + "(" + pay_status + "/" + prescription_status + ")");


	    //未缴费且处方状态不超过已签名时可选
        if (pay_stas <=0 && prescrition_status <=2) {
            holder.mCheckBox.setEnabled(true);
            holder.mCheckBox.setBackground(mContext.getResources().getDrawable(R.drawable.selector_checkbox));
        } else {
            holder.mCheckBox.setEnabled(false);
            holder.mCheckBox.setBackgroundColor(mContext.getResources().getColor(R.color.gray));
        }


        // The listener is attached before setChecked below. When a recycled row's state is
        // restored, it fires with this row's position and only rewrites the same map entry.
        holder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    stateItem.put(position, isChecked);
                } else {
                    stateItem.remove(position);
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(buttonView, false);
                } catch (Throwable e) {}
            }
        });

        // Any key present in stateItem counts as checked, whatever its value.
        boolean res = false;
        if (stateItem.get(position) == null) {
            res = false;
        } else {
            res = true;
        }

        holder.mCheckBox.setChecked(res);

		return convertView;
	}

    /**
     * Kept in the row view's tag so that findViewById runs only when a row is first inflated.
     */
    private class ViewHolder{
        CheckBox mCheckBox;
        TextView mPrescribeCodeTextView;
    }

	/**
	 * Looks up the _id of the order at each checked position. HashMap key order is not guaranteed,
	 * so the ids need not follow row order.
	 */
	public List<String> getData() {
	    List keyData = new ArrayList();
	    List valueData = new ArrayList();
        if (stateItem != null) {
            for (int keys : stateItem.keySet()) {  // 增强for取key
                keyData.add(mPrescribeList.get(keys).prescription_code);
                valueData.add(mPrescribeList.get(keys)._id);
            }
        }

        return valueData;
	}
}
