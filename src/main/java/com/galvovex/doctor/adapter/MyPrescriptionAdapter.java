/*
 * Fills an item_my_prescription row from a MyPrescriptionBean, prefixing most fields with a
 * Chinese label, and makes the whole row open MyPrescriptionDetailActivity.
 */
package com.galvovex.doctor.adapter;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galvovex.doctor.R;
import com.galvovex.doctor.activity.MyPrescriptionDetailActivity;
import com.galvovex.doctor.bean.MyPrescriptionBean;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;

import java.util.List;

/**
 * Prescriptions to review; a tap opens the review screen.
 */
public class MyPrescriptionAdapter extends PageLoadRecyclerVewAdapter<MyPrescriptionBean> {

    public MyPrescriptionAdapter(List<MyPrescriptionBean> data) {
        super(data);
    }

    @Override
    protected void convert(BaseViewHolder holder, MyPrescriptionBean item) {
        // holder.itemView is the inflated item_my_prescription layout, so every field is looked up
        // inside it on each bind.
        View view = holder.itemView;
        ((TextView) view.findViewById(R.id.tv_patient_des)).setText(item.mPatientDes);
        ((TextView) view.findViewById(R.id.tv_prescription_no)).setText("处方编号：" + item.mPrescriptionNo);
        ((TextView) view.findViewById(R.id.tv_prescription_status)).setText(item.mPrescriptionStatus);
        ((TextView) view.findViewById(R.id.tv_diagnose)).setText("诊断：" + item.mDiagnose);
        ((TextView) view.findViewById(R.id.tv_department)).setText("科室：" + item.mDepartment);
        ((TextView) view.findViewById(R.id.tv_drugs_detail)).setText("药品：" + item.mDrugsDetail);
        ((TextView) view.findViewById(R.id.tv_suggestion)).setText("审核意见：" + item.mSuggestion);
        ((TextView) view.findViewById(R.id.tv_prescription_time)).setText(item.mPrescriptionTime);
        // A new listener is set on each bind, replacing the one a recycled row held for its
        // previous item.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is started from the row view's own context, so the adapter needs no
                // Context field.
                v.getContext().startActivity(new Intent(v.getContext(), MyPrescriptionDetailActivity.class));
            }
        });
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_my_prescription;
    }
}
