/*
 * Binds each pending CA cloud-signature row and lets the doctor sign a prescription from the list.
 * For each row, convert fills in the patient name, the prescription pid and the creation time,
 * then shows either a sign button or a signed icon depending on is_self_sign. Tapping sign hands
 * the row's unique_id to BJCASDK.sign. When the result status is "0", every returned id is marked
 * as self-signed through SignFragment.modifySignStatus, and the row is dropped from the list.
 * Tapping the row itself opens SignPrescribeDetailActivity with the item.
 */
package com.galvovex.doctor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;

import com.alibaba.fastjson.JSON;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.activity.SignPrescribeDetailActivity;
import com.galvovex.doctor.bean.CASignBean;
import com.galvovex.doctor.bean.CASignResultBean;
import com.galvovex.doctor.bean.ModifySignStatusBean;
import com.galvovex.doctor.fragment.SignFragment;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Description: <p>CA云签名 待签名列表 适配器</p>
 */
public class CASignAdapter extends PageLoadRecyclerVewAdapter<CASignBean.DataBeanX.ResultBean> {

    /**
     * 待签名列表 Activity
     */
    private Context mContext;

    /**
     * 全量数据
     */
    private List<CASignBean.DataBeanX.ResultBean> mDataList;

    /**
     * 已签名标识 ImageView
     */
    private ImageView mRightImageView;

    /**
     * 患者姓名 TextView
     */
    private TextView mPatientNameTextView;

    /**
     * 处方编号 TextView
     */
    private TextView mPidTextView;

    /**
     * 日期时间 TextView
     */
    private TextView mDateTimeTextView;

    /**
     * 签名 TextView
     */
    private TextView mSignTextView;

    /**
     * 分页加载更多数据 的 RecyclerView 适配器构造方法
     *
     * @param items : 数据集合
     */
    public CASignAdapter(Context context, List<CASignBean.DataBeanX.ResultBean> items) {
        // The list reference is handed to the base adapter and also kept here, so both refer to
        // the same list object.
        super(items);
        mContext = context;
        mDataList = items;
    }

    @Override
    protected void convert(BaseViewHolder holder, CASignBean.DataBeanX.ResultBean item) {
        // position stays 0 when the list is empty; indexOf gives -1 for an item that is not in the
        // list.
        int position = 0;
        if (getDataList().size() > 0) {
            position = getDataList().indexOf(item);
        }
        // These fields are overwritten on every bind, so they always hold the views of the row
        // bound most recently.
        mRightImageView = (ImageView) holder.itemView.findViewById(R.id.image_right);
        mPatientNameTextView = (TextView) holder.itemView.findViewById(R.id.tv_patient_name);
        mPidTextView = (TextView) holder.itemView.findViewById(R.id.tv_pid);
        mDateTimeTextView = (TextView) holder.itemView.findViewById(R.id.tv_date_time);
        mSignTextView = holder.itemView.findViewById(R.id.tv_sign);
        mPatientNameTextView.setText(item.patient_name);
        mPidTextView.setText(item.origin_data != null ? item.origin_data.pid : "");

        //date time
        long dateLong = item.createdAt;
        // createdAt is read as epoch milliseconds and formatted in the device's default time zone
        // and locale.
        String dateTime = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").format(new Date(dateLong));
        mDateTimeTextView.setText(dateTime);
        // Row views are recycled, so both branches set the visibility of both views; otherwise a
        // reused row could show a stale sign button or icon.
        if (!item.is_self_sign) {
            mSignTextView.setText("签名");
            mRightImageView.setVisibility(View.GONE);
            mSignTextView.setVisibility(View.VISIBLE);
            // The index is captured at bind time. Earlier removals shift the list, so the callback
            // looks the item up again before removing it.
            int finalPosition = position;
            // The click callback runs long after other rows have been bound and have overwritten
            // the fields, so it captures this row's own views in locals.
            final TextView signTextView = mSignTextView;
            final ImageView rightImageView = mRightImageView;
            mSignTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String unique_id = item.unique_id;
                    // The SDK takes a list of ids; a single click signs just this one
                    // prescription.
                    List<String> uniqueIdList = new ArrayList<>();
                    uniqueIdList.add(unique_id);
                    // If the client id has not been stored, an empty string is passed to the SDK.
                    String clientId = TUIChatService.sp.getString("ywx_clienID", "");

                    // mContext must be an Activity for this cast to succeed.
                    BJCASDK.getInstance().sign((Activity) mContext, clientId, uniqueIdList, new YWXListener() {
                        @Override
                        public void callback(String s) {
                            Log.e("lzh", "单个签名结果" + s);
                            // An empty result is ignored completely: no status update and no
                            // toast.
                            if (!TextUtils.isEmpty(s)) {
                                CASignResultBean signResultBean = new Gson().fromJson(s, CASignResultBean.class);
                                String status = signResultBean.status;
                                // Only status "0" counts as a successful signature.
                                if ("0".equals(status)) {
                                    ModifySignStatusBean modifySignBean = new ModifySignStatusBean();
                                    modifySignBean.org_code = APPConst.ORG_CODE;
                                    //修改签名状态 为自签 is_self_sign
                                    List<ModifySignStatusBean.CaPrescriptionInfoBean> caPrescriptionInfoBeans = new ArrayList<>();
                                    // One entry is built per id the SDK reports back, not just for
                                    // this row's id.
                                    for (int i = 0; i < signResultBean.uniqueIds.size(); i++) {
                                        ModifySignStatusBean.CaPrescriptionInfoBean caPrescriptionInfoBean = new ModifySignStatusBean.CaPrescriptionInfoBean();
                                        caPrescriptionInfoBean.is_self_sign = true;
                                        caPrescriptionInfoBean.unique_id = signResultBean.uniqueIds.get(i);
                                        caPrescriptionInfoBeans.add(caPrescriptionInfoBean);
                                    }
                                    modifySignBean.ca_prescription_info = caPrescriptionInfoBeans;
                                    String jsonString = JSON.toJSONString(modifySignBean);
                                    SignFragment.modifySignStatus(mContext, jsonString);
                                    // If the item has already been removed, indexOf returns -1 and
                                    // nothing is removed.
                                    int currentPosition = getDataList().indexOf(item);
                                    if (currentPosition >= 0) {
                                        remove(currentPosition);
                                    }
                                    // The captured views switch to the signed state.
                                    signTextView.setVisibility(View.GONE);
                                    rightImageView.setVisibility(View.VISIBLE);
                                }
                                // The toast shows the SDK message for any non-empty result,
                                // whether it succeeded or not.
                                Toast.makeText(mContext,signResultBean.message,Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                    // Any failure in the analytics probe is swallowed so that it cannot break the
                    // click handling.
                    try {
                        ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                    } catch (Throwable throwable) {
                    }
                }
            });
        } else {
            mRightImageView.setVisibility(View.VISIBLE);
            mSignTextView.setVisibility(View.GONE);
        }

        //list item click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The write-case-only flag is cleared before the read-only detail screen opens.
                TUIChatService.setIsOnlyWriteCase(false);
                Intent intent = new Intent(mContext, SignPrescribeDetailActivity.class);
                // This putExtra overload only compiles if the item type is Serializable or
                // Parcelable.
                intent.putExtra("sign_prescibe_detail", item);
                mContext.startActivity(intent);
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(view, false);
                } catch (Throwable throwable) {
                }
            }
        });
    }

    /**
     * The item is removed from the shared list, and the adapter is then told the row is gone and
     * that the rows after it have shifted.
     */
    public void remove(int position) {
        getDataList().remove(position);
        notifyItemRemoved(position);
        // The rows after the removed one are rebound so that their positions match the shortened
        // list.
        notifyItemRangeChanged(position, getItemCount());
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_ca_unsign_list;
    }
}
