/*
 * Lists diagnoses with a switch on each row. The switch shows off when the bean's diagnosis_type
 * is "1" and on for any other value. Turning a switch off makes that diagnosis the only one of
 * type "1", sets all others to "0" and redraws the list. Turning it on sets only that one to "0".
 * The beans in the caller's list are edited in place, so the caller reads the choice from its own
 * list; remove also deletes from that list.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.DiagnoseDetailBean;

import java.util.List;

public class DiagnoseAdapter extends BaseAdapter {

    private List<DiagnoseDetailBean> mDiagnoseList;
    private Context mContext;

    public DiagnoseAdapter(Context context, List<DiagnoseDetailBean> diagnoseList) {
        mDiagnoseList = diagnoseList;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDiagnoseList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDiagnoseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new holder is built even for a recycled view, then replaced by the cached holder
        // stored in the view's tag.
        ViewHolder holder = new ViewHolder();
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_add_diagnose, null);
            holder.mDiagnoseTextView = (TextView) convertView.findViewById(R.id.tv_new_diagnose);
            holder.mDiagnoseSwitchView = (Switch) convertView.findViewById(R.id.switch_diagnose);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final DiagnoseDetailBean mDiagnoseDetailBean = mDiagnoseList.get(position);

        holder.mDiagnoseTextView.setText(mDiagnoseDetailBean.mDiagnoseName);
        holder.mDiagnoseSwitchView.setOnCheckedChangeListener(null);
        // Any value other than "1", including null, shows the switch as on.
        if ("1".equals(mDiagnoseDetailBean.diagnosis_type)) {
            holder.mDiagnoseSwitchView.setChecked(false);
        } else {
            holder.mDiagnoseSwitchView.setChecked(true);
        }
        holder.mDiagnoseSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // For example, with three rows and row 1 switched off, row 1 becomes "1" and rows
                // 0 and 2 become "0". After this step at most one row is "1".
                if (!isChecked) {
                    mDiagnoseDetailBean.diagnosis_type = "1";//选中诊断为非本次诊断，其他诊断均为本次诊断
                    for (int i=0;i<position;i++) {
                        mDiagnoseList.get(i).diagnosis_type="0";
                    }
                    for(int i=position + 1;i<mDiagnoseList.size();i++) {
                        mDiagnoseList.get(i).diagnosis_type = "0";
                    }
                    // The list is redrawn so that the other rows' switches show the "0" just
                    // written into their beans.
                    notifyDataSetChanged();
                } else {
                    // Only this row's bean changes here, so no redraw is triggered.
                    mDiagnoseDetailBean.diagnosis_type="0";//默认传值为本次诊断
                }

                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(buttonView, false);
                } catch (Throwable e) {}
            }
        });

        return convertView;
    }

    private class ViewHolder{
        TextView mDiagnoseTextView;
        Switch mDiagnoseSwitchView;
    }


    /**
     * Does nothing on a null or empty list. Otherwise the position must be in range, or
     * List.remove throws IndexOutOfBoundsException. The caller must call notifyDataSetChanged,
     * since this method does not.
     */
    public void remove(int position) {
        if (mDiagnoseList != null && mDiagnoseList.size() > 0) {
            mDiagnoseList.remove(position);
        }
    }

}
