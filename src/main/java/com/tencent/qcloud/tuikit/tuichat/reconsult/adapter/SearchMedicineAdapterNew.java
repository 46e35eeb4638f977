/*
 * Shows paged medicine search results as rows of item_fz_search_western_medicine. Binding a row
 * first looks up its text views. It then attaches a tap handler that hands the row's ResultBean to
 * the listener from setOnItemClickListener, and fills in name, code, specification and price from
 * the item.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.searchlist.MedicineDetailBean;

import java.util.List;

public class SearchMedicineAdapterNew extends PageLoadRecyclerVewAdapter<MedicineDetailBean.DataBean.ResultBean> {
    private List<MedicineDetailBean.DataBean.ResultBean> dataList;
    private ItemClickListener mMedicineItemClickListener;
    /**
     * These fields keep only the views of the most recently bound row, because every convert call
     * replaces them.
     */
    private TextView mMedicineNameTextView;
    private TextView mMedicinePriceTextView;
    private TextView mMedicineTypeTextView;
    private TextView mMedicineUnitTextView;
    private TextView mMedicineCodeTextView;
    private TextView mMedicineDesTextView;

    public SearchMedicineAdapterNew(List<MedicineDetailBean.DataBean.ResultBean> dataList) {
        super(dataList);
        this.dataList = dataList;
    }

    @Override
    protected void convert(BaseViewHolder holder, MedicineDetailBean.DataBean.ResultBean item) {
        mMedicineNameTextView = holder.itemView.findViewById(R.id.tv_medicine_name);
        mMedicinePriceTextView = holder.itemView.findViewById(R.id.tv_medicine_price);
        mMedicineTypeTextView = holder.itemView.findViewById(R.id.tv_medicine_type);
        mMedicineUnitTextView = holder.itemView.findViewById(R.id.tv_medicine_unit);
        mMedicineCodeTextView = holder.itemView.findViewById(R.id.tv_medicine_code);
        mMedicineDesTextView = holder.itemView.findViewById(R.id.tv_medicine_des);
        // This is checked on each bind, so rows bound before setOnItemClickListener is called get
        // no tap handler until they are bound again.
        if (mMedicineItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMedicineItemClickListener.onItemClick(item);
                    try {
                        // A failure in click tracking is swallowed so that it never escapes
                        // onClick after the listener has run.
                        ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                    } catch (Throwable e) {
                    }
                }
            });
        }
        // A null item leaves the row's text as it was, which for a recycled view is the previous
        // item's values.
        if (item != null) {
            mMedicineNameTextView.setText(item.medicine_name);
            mMedicineCodeTextView.setText(item.medicine_code);
            mMedicineUnitTextView.setText(item.specification);
            // The price is shown with a 元 suffix by string concatenation, so a price of 12.5
            // becomes "12.5元".
            mMedicinePriceTextView.setText(item.price + "元");

            // The insurance class is read but not shown
            String temp2 = "";
            // The outpatient class takes precedence, and the inpatient class is used only when the
            // outpatient one is null or empty.
            if (!TextUtils.isEmpty(item.outpatient_insure_class)) {
                temp2 = item.outpatient_insure_class;
            } else if (!TextUtils.isEmpty(item.inpatient_insure_class)) {
                temp2 = item.inpatient_insure_class;
            }
        }
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_fz_search_western_medicine;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.mMedicineItemClickListener = listener;
    }

    //接口
    public interface ItemClickListener {
        void onItemClick(MedicineDetailBean.DataBean.ResultBean dataBean);
    }
}
