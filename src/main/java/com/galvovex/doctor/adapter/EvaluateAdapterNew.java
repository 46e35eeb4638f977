/*
 * Binds each evaluation row and lets the doctor toggle it. A click updates the item and the shared
 * selectedMap, then calls MyEvaluateActivity.modifyOneEvaluate with the new state, the id and the
 * position.
 */
package com.galvovex.doctor.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvovex.doctor.R;
import com.galvovex.doctor.activity.MyEvaluateActivity;
import com.galvovex.doctor.bean.EvaluateBean;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;

import java.util.List;

/**
 * Patients' evaluations of the doctor. The check box shows or hides one evaluation on the server;
 * MyEvaluateActivity.selectedMap keeps each row's shown state by position.
 */
public class EvaluateAdapterNew extends PageLoadRecyclerVewAdapter<EvaluateBean.DataBean.ResultBean> {

    public EvaluateAdapterNew(List<EvaluateBean.DataBean.ResultBean> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder holder, final EvaluateBean.DataBean.ResultBean item) {
        // The position is looked up on each bind as the item's first index in mDataList, and the
        // same index keys selectedMap.
        final int position = mDataList.indexOf(item);
        ((TextView) holder.itemView.findViewById(R.id.tv_patient_name)).setText(item.patient_name);
        ((TextView) holder.itemView.findViewById(R.id.tv_evaluate_time)).setText(item.createdAt);
        ((TextView) holder.itemView.findViewById(R.id.tv_evaluate_score)).setText(item.score + "分");
        ((TextView) holder.itemView.findViewById(R.id.tv_evaluate_content)).setText(item.content);
        // Every bind writes the item's state into selectedMap, so the map follows the data
        // whenever rows are rebound.
        MyEvaluateActivity.selectedMap.put(position, item.is_show);
        final CheckBox showBox = holder.itemView.findViewById(R.id.cb_is_show);
        showBox.setChecked(item.is_show);
        showBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box has already toggled when the click arrives, so isChecked is the new
                // state. It is written to the item first, so a later rebind shows it.
                boolean isShow = showBox.isChecked();
                item.is_show = isShow;
                MyEvaluateActivity.selectedMap.put(position, isShow);
                MyEvaluateActivity.modifyOneEvaluate(isShow, item._id, position);
            }
        });
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_evaluate;
    }
}
