/*
 * Binds paged doctor rows, each showing a photo with a fallback image, the name, title, hospital
 * and department, specialty and waiting count. A tap on the request label opens the apply screen,
 * and a tap anywhere else on the row opens the detail screen. View references are looked up again
 * on every convert and kept in shared fields, so they point at the row bound last. remove deletes
 * one row and refreshes the rows after it.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.bumptech.glide.Glide;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZExpertListBean;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZApplyActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZDoctorDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class HZDoctorListAdapter extends PageLoadRecyclerVewAdapter<HZExpertListBean.DataBean.ResultBean.RowsBean> {

    private List<HZExpertListBean.DataBean.ResultBean.RowsBean> mDataList;

    private ImageView mDoctorImageView;
    private TextView mDoctorNameTextView;
    private TextView mDoctorDesTextView;
    private TextView mDoctorOrgTextView;
    private TextView mDoctorSpecialTextView;
    private TextView mDoctorWaitNumTextView;
    //问诊
    private TextView mRequestTextView;
    private Context mContext;

    private List<String> mGroupMemberIDList = new ArrayList<>();

    /**
     * mContext loads photos through Glide and starts both activities, and the Intents add no
     * new-task flag, so the context passed in should be an Activity.
     */
    public HZDoctorListAdapter(Context context,List<HZExpertListBean.DataBean.ResultBean.RowsBean> dataList) {
        super(dataList);
        mContext = context;
        mDataList  = dataList;
    }


    @Override
    protected int getItemLayoutId() {
        return R.layout.item_hz_doctor_list;
    }

    @Override
    protected void convert(BaseViewHolder holder, final HZExpertListBean.DataBean.ResultBean.RowsBean item) {
        int position = 0;
        if (mDataList != null && mDataList.size() > 0) {
            position = mDataList.indexOf(item);
        }
        mDoctorImageView = holder.itemView.findViewById(R.id.image_doctor);
        mDoctorNameTextView = holder.itemView.findViewById(R.id.tv_doctor_name);
        mDoctorDesTextView = holder.itemView.findViewById(R.id.tv_doctor_des);
        mDoctorOrgTextView = holder.itemView.findViewById(R.id.tv_org);
        mDoctorSpecialTextView = holder.itemView.findViewById(R.id.tv_good_at);
        mDoctorWaitNumTextView = holder.itemView.findViewById(R.id.tv_wait_num);
        mRequestTextView = holder.itemView.findViewById(R.id.tv_request);

        // Fall back to the default doctor picture when the photo fails to load
        String defaultImageUrl = APPConst.URL_IMAGE_BOY_DOCTOR_DEFAULT;

        Glide.with(mContext).load(item.userPhoto)
                .error(Glide.with(mContext).load(defaultImageUrl)).into(mDoctorImageView);
        mDoctorNameTextView.setText(item.userName);
        mDoctorDesTextView.setText(item.userTitlesText);
        // Java string concatenation writes a missing hospital or department as the text null, so a
        // row with hospitalName "A" and no deptName reads "A | null".
        mDoctorOrgTextView.setText(item.hospitalName + " | " + item.deptName);
        mDoctorSpecialTextView.setText(item.userDes);
        // A missing, empty or literal "null" waiting count shows as 0, so waitNum "3" shows 3 and
        // "null" shows 0.
        String waitNum = "0";
        if (!TextUtils.isEmpty(item.waitNum) && !"null".equals(item.waitNum)) {
            waitNum = item.waitNum;
        }
        mDoctorWaitNumTextView.setText(waitNum);

        mRequestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HZApplyActivity.class);
                // The tapped row is stored through TUIChatService before startActivity because the
                // Intent carries no extras for the next screen.
                TUIChatService.setHZDoctorBean(item);
                mContext.startActivity(intent);
                // Tracking runs after navigation has started, and any Throwable it raises is
                // dropped, so a tracking failure cannot undo or block the click.
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {}
            }
        });

        // The request label has its own listener, so taps on it go to the apply screen and only
        // taps on the rest of the row reach this handler.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, HZDoctorDetailActivity.class);
                TUIChatService.setHZDoctorBean(item);
                mContext.startActivity(intent);
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {}
            }
        });
    }

    /**
     * Removes the row at position, which must be within the list or List.remove throws, and
     * notifyItemRangeChanged then rebinds the rows from that position onward so they pick up their
     * shifted places.
     */
    public void remove(int position) {
        getDataList().remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    public List<String> getAddGroupMemberIdList() {
        return mGroupMemberIDList;
    }
}
