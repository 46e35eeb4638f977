/*
 * Lists doctors as checkable rows for picking new group members. The selection is kept in
 * mGroupMemberIDList as IM ids and returned by getAddGroupMemberIdList. Each check change adds or
 * removes the row's userIm and then uses a static call on the add-member screen to show its OK
 * button only while the selection is non-empty. Rows whose userIm is already in
 * TUIChatService.getGroupMemberList() are shown checked and disabled, and because that happens
 * before the listener is attached, they never enter the selection.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.tencent.qcloud.tuikit.tuichat.meeting.HZAddGroupMemberActivity;

import java.util.ArrayList;
import java.util.List;

public class HZGroupMemberAdapter extends PageLoadRecyclerVewAdapter<HZExpertListBean.DataBean.ResultBean.RowsBean> {

    private List<HZExpertListBean.DataBean.ResultBean.RowsBean> mDataList;

    private ImageView mDoctorImageView;
    private TextView mDoctorNameTextView;
    private TextView mDoctorDesTextView;
    private TextView mDoctorOrgTextView;
    private TextView mDoctorSpecialTextView;
    private CheckBox mCheckBox;

    private Context mContext;

    private List<String> mGroupMemberIDList = new ArrayList<>();

    public HZGroupMemberAdapter(Context context,List<HZExpertListBean.DataBean.ResultBean.RowsBean> dataList) {
        super(dataList);
        mContext = context;
        mDataList  = dataList;
    }


    @Override
    protected int getItemLayoutId() {
        return R.layout.item_hz_group_member;
    }

    @Override
    protected void convert(BaseViewHolder holder, final HZExpertListBean.DataBean.ResultBean.RowsBean item) {
        int position = 0;
        if (mDataList != null && mDataList.size() > 0) {
            position = mDataList.indexOf(item);
        }
        mDoctorOrgTextView = holder.itemView.findViewById(R.id.tv_org);
        mDoctorDesTextView = holder.itemView.findViewById(R.id.tv_doctor_des);
        mDoctorSpecialTextView = holder.itemView.findViewById(R.id.tv_good_at);
        mDoctorImageView = holder.itemView.findViewById(R.id.image_doctor);
        mDoctorNameTextView = holder.itemView.findViewById(R.id.tv_member_name);
        mCheckBox = holder.itemView.findViewById(R.id.cb_group_member);
        // The listener is cleared first because a recycled checkbox still carries the previous
        // row's listener, and setChecked below would otherwise add or remove that row's id.
        mCheckBox.setOnCheckedChangeListener(null);
        // This re-enables a view that may have been disabled for an existing member on an earlier
        // bind, and the checked state then comes from the current selection.
        mCheckBox.setEnabled(true);
        mCheckBox.setChecked(mGroupMemberIDList.contains(item.userIm));

        // Fall back to the default doctor picture when the photo fails to load
        String defaultImageUrl = APPConst.URL_IMAGE_BOY_DOCTOR_DEFAULT;

        Glide.with(mContext).load(item.userPhoto)
                .error(Glide.with(mContext).load(defaultImageUrl)).into(mDoctorImageView);
        mDoctorNameTextView.setText(item.userName);
        mDoctorDesTextView.setText(item.userTitlesText);
        mDoctorOrgTextView.setText(item.hospitalName + " | " + item.deptName);
        mDoctorSpecialTextView.setText(item.userDes);

        // Members already in the group are shown checked and cannot be toggled
        List<String> groupMemberList = TUIChatService.getGroupMemberList();
        // A null member list skips this step and leaves every row enabled, while each matching
        // entry checks and disables the box.
        if (groupMemberList != null) {
            for (int i = 0;i < groupMemberList.size();i++) {
                String groupMember = groupMemberList.get(i);
                if (!TextUtils.isEmpty(item.userIm) && item.userIm.equals(groupMember)) {
                    Log.e("hz_debug","adapter 已在群聊=="+item.userName + "===im===" + item.userIm);
                    mCheckBox.setChecked(true);
                    mCheckBox.setEnabled(false);
                }else {
                    mCheckBox.setClickable(true);
                }
            }
        }


        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // The id is added without a duplicate check, and the uncheck branch below
                    // removes every copy of it.
                    mGroupMemberIDList.add(item.userIm);
                }else {
                    // The loop walks backwards so that removing an entry does not shift the next
                    // one past the index, and with [a, b, a], unchecking a leaves [b].
                    for (int i = mGroupMemberIDList.size() - 1; i >= 0; i--) {
                        if (TextUtils.equals(mGroupMemberIDList.get(i), item.userIm)) {
                            mGroupMemberIDList.remove(i);
                        }
                    }
                }

                // For example, selecting two doctors gives size 2 and shows OK, and unchecking
                // both brings the size back to 0 and hides it.
                if (mGroupMemberIDList != null && mGroupMemberIDList.size() > 0) {
                    HZAddGroupMemberActivity.setOKButtonVisible(true);
                }else {
                    HZAddGroupMemberActivity.setOKButtonVisible(false);
                }
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(buttonView, false);
                } catch (Throwable e) {}
            }
        });

        mDoctorNameTextView.setText(item.userName);
    }

    /**
     * This returns the field itself, so the caller sees later check changes and any edit it makes
     * changes which boxes convert shows as checked.
     */
    public List<String> getAddGroupMemberIdList() {
        return mGroupMemberIDList;
    }
}
