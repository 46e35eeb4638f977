/*
 * Lists past consultation orders, binding each order's fee, type, content, status, doctor, time
 * and patient name into a row. Type and status codes are turned into display text through maps
 * held in TUIConfig's basic config, keyed by APPConst codes. Tapping a row's evaluate label first
 * sends a button-click analytics event. It then opens the completed group chat for that order,
 * passing the consultation number as the chat id and the patient name as the chat name.
 */
package com.tencent.qcloud.tuikit.tuichat.ui.view.message;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.analysys.AnalysysAgent;
import com.analysys.allgro.plugin.ASMProbeHelp;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.bean.ServerListBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务记录的Adapter
 */
public class ServiceHistoryAdapter extends PageLoadRecyclerVewAdapter<ServerListBean.DataBean.ResultBean> {
    private List<ServerListBean.DataBean.ResultBean> serverDataList = new ArrayList<>();//记录数据
    /**
     * These view fields are reassigned in every convert call, so outside convert they point at the
     * views of the most recently bound row.
     */
    public TextView mConsulteFeeTextView;
    public TextView mConsulteTypeTextView;
    public TextView mConsultContentTextView;
    public TextView mStatusTextView;
    public TextView mDoctorNameTextView;
    public TextView mDoctorDesTextView;
    public TextView mConsultTimeTextView;
    public TextView mPatientNameTextView;//患者姓名
    public TextView mShowEvaluateTextView;//查看评价

    public ServiceHistoryAdapter(List<ServerListBean.DataBean.ResultBean> serverDataList) {//构造函数，将数据传进来
        super(serverDataList);
        this.serverDataList = serverDataList;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_layout_service_list;
    }


    @Override
    protected void convert(BaseViewHolder holder, final ServerListBean.DataBean.ResultBean item) {
        //咨询费用
        mConsulteFeeTextView = holder.itemView.findViewById(R.id.tv_fee);
        // Appending an empty string turns the fee into text, so setText receives a CharSequence
        // whatever the fee's type.
        mConsulteFeeTextView.setText(item.fee + "");

        //咨询类型
        mConsulteTypeTextView = holder.itemView.findViewById(R.id.tv_consult_type);
        // The config maps are read on every bind. A code missing from a map yields null from get,
        // and the label then shows empty text.
        Map<String, String> business_type = (Map<String, String>) TUIConfig.getBasicConfigMap().get(APPConst.CODE_BUSINESS_TYPE);
        String s1 = business_type.get(item.business_type);
        mConsulteTypeTextView.setText(s1);

        //咨询内容
        mConsultContentTextView = holder.itemView.findViewById(R.id.tv_consult_content);
        mConsultContentTextView.setText(item.content);

        //咨询状态
        mStatusTextView = holder.itemView.findViewById(R.id.tv_status);
        Map<String, String> hashMap = (Map<String, String>) TUIConfig.getBasicConfigMap().get(APPConst.CODE_ORDER_STATUS);
        String s = hashMap.get(item.status);
        mStatusTextView.setText(s);

        //医生信息
        mDoctorNameTextView = holder.itemView.findViewById(R.id.tv_doctor_name);
        mDoctorNameTextView.setText(item.doctor_name);
        mDoctorDesTextView = holder.itemView.findViewById(R.id.tv_doctor_des);
        // Clinic and title are joined with a bar, for example clinic "A" and title "B" give "A|B".
        mDoctorDesTextView.setText(item.clinic_name + "|" + item.doctor_title);

        //服务时间
        mConsultTimeTextView = holder.itemView.findViewById(R.id.tv_service_time);
        mConsultTimeTextView.setText(item.create_time);

        //查看评价
        mShowEvaluateTextView = holder.itemView.findViewById(R.id.tv_show_evaluate);
        mShowEvaluateTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Event properties are built fresh on each click; rank is always 1 and the element
                // id is the order's consultation number.
                Map<String, Object> pros = new HashMap<>();//埋点
                pros.put("$title", "咨询详情");//页面标题名称
                pros.put("$url_path", "com.tencent.qcloud.tuikit.tuichat.ui.page.TUIHZGroupChatActivity");//页面路径
                String uri = "com.tencent.qcloud.tuikit.tuichat.ui.page.TUIHZGroupChatActivity";
                pros.put("$element_target_url", uri);//控件打开目标路径
                pros.put("module", "服务记录");//模块名
                pros.put("$element_name", "沟通记录");//控件名称
                pros.put("$element_id", item.consultation_no);//控件ID
                pros.put("$element_content", "沟通记录");//文本内容
                pros.put("rank", 1);//列表中的排名
                AnalysysAgent.track(mContext, "btn_click", pros);
                String consultationNo = item.consultation_no;
                String patientName = item.patient_name;
                // The consultation number becomes the chat id and the patient name the chat name.
                startChatActivity(consultationNo, patientName);
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });

        //患者姓名
        mPatientNameTextView = holder.itemView.findViewById(R.id.tv_patient_name);
        mPatientNameTextView.setText(item.patient_name);
    }

    //跳转到聊天界面
    private void startChatActivity(String chatId, String chatName) {
        // chatType is fixed at 2, and IM_IS_DATA_FROM_SERVER is set to true for the opened chat.
        // TUIConfig.setIsCompleted(true) sets a global flag before the activity registered as
        // "TUIGroupChatActivityCompleted" starts, and it stays set for whatever reads it
        // afterwards.
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", 2);
        bundle.putString("chatId", chatId);
        TUIConfig.setIsCompleted(true);
        bundle.putBoolean(APPConst.IM_IS_DATA_FROM_SERVER, true);//标识数据来自服务器
        bundle.putString("chatName", chatName);
        TUICore.startActivity("TUIGroupChatActivityCompleted", bundle);
    }


}
