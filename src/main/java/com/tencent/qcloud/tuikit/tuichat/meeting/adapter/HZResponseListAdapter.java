/*
 * Binds each consultation row of a paged list to a list item, showing department, hospital,
 * patient name, times, wait minutes, an emergency icon and the buttons that fit the row's status.
 * Clicks on the row or its buttons copy the row's lid, group id, status and list position into
 * static setters on TUIChatService, then open a detail screen, an advice screen or a group chat.
 * When a status must change first, startHZConsult posts a signed JSON request with OkHttp. The
 * callback hands the reply to mHandler as a Message, which parses it with Gson, broadcasts the new
 * status and, for the consulting status, opens the chat.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuicore.TUIConfig;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZApplyDeleteBean;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZResponseListBean;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZAdviceActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZConsultDetailActivity;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The base adapter calls convert once per bound row and getItemLayoutId for the item layout, and
 * exposes the backing list as mDataList, which is used here to find a row's position.
 */
public class HZResponseListAdapter extends PageLoadRecyclerVewAdapter<HZResponseListBean.DataBean.ResultBean.RowsBean> {

    /**
     * These view fields are reassigned on every convert call, so they always point at the views of
     * the row bound most recently; the click listeners work from the captured item and position
     * instead.
     */
    private LinearLayout mCompleteLayout;
    private TextView mWaitTimeTextView; //等待时间
    private TextView mDetailTextView; //详情
    private TextView mDepartmentTextView; //科室
    private TextView mHospitalTextView; //医院
    private TextView mPatientInfoTextView; //患者描述
    private ImageView mEmergencyImageView; //紧急状态
    private TextView mConsultTimeTextView; //预约按时间
    private TextView mGetAdviceTextView; //会诊意见
    private TextView mIntoConsultTextView; //进入会诊

    private Context mContext;
    /**
     * Written by the click handlers just before startHZConsult, which copies it into a local so
     * each request keeps its own group id.
     */
    private String mAPPGroupId;

    /**
     * Values for Message.what that let mHandler tell a server reply apart from a transport
     * failure.
     */
    private final int MSG_CODE_START_SUCCESS = 1000;
    private final int MSG_CODE_START_FAIL = 1001;

    public HZResponseListAdapter(Context context, List<HZResponseListBean.DataBean.ResultBean.RowsBean> datas) {
        super(datas);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, HZResponseListBean.DataBean.ResultBean.RowsBean item) {

        // Views are looked up on every bind, because the same item view can be reused for a
        // different row.
        mCompleteLayout = holder.itemView.findViewById(R.id.ll_complete);
        mWaitTimeTextView = holder.itemView.findViewById(R.id.tv_wait_time);
        mDetailTextView = holder.itemView.findViewById(R.id.tv_hz_detail);
        mDepartmentTextView = holder.itemView.findViewById(R.id.tv_doctor_department);
        mHospitalTextView = holder.itemView.findViewById(R.id.tv_hospital);
        mPatientInfoTextView = holder.itemView.findViewById(R.id.tv_patient_des);
        mEmergencyImageView = holder.itemView.findViewById(R.id.image_emergency);
        mConsultTimeTextView = holder.itemView.findViewById(R.id.tv_consult_time);
        mGetAdviceTextView = holder.itemView.findViewById(R.id.tv_hz_advice);
        mIntoConsultTextView = holder.itemView.findViewById(R.id.btn_hz_into_consult);
        mDepartmentTextView.setText(item.appDeptName);
        mHospitalTextView.setText(item.appHospitalName);
        String patientSex = "";
        if ("1".equals(item.patientSex)) {
            patientSex = "男";
        } else if ("2".equals(item.patientSex)) {
            patientSex = "女";
        }

        mPatientInfoTextView.setText(item.patientName);
        mConsultTimeTextView.setText(item.appTime);
        mWaitTimeTextView.setText(item.waitTime + "分钟");
        // The literal comes first in each equals, so a null level falls through to the else
        // branch: "1" shows the normal icon, "2" shows the emergency icon, and anything else hides
        // the icon.
        if ("1".equals(item.emergencyLevel)) {
            mEmergencyImageView.setVisibility(View.VISIBLE);
            mEmergencyImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_normal));
        } else if ("2".equals(item.emergencyLevel)) {
            mEmergencyImageView.setVisibility(View.VISIBLE);
            mEmergencyImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_emergency));
        } else {
            mEmergencyImageView.setVisibility(View.GONE);
        }

        // The color is reset to blue before the status branches because the consulting branch
        // switches it to another color, and a reused view would otherwise keep that color for a
        // row with a different status.
        mIntoConsultTextView.setTextColor(mContext.getResources().getColor(R.color.text_blue));
        // A status that matches none of these branches leaves the three views as the previous
        // binding set them, and the first branch does not change mDetailTextView.
        if (APPConst.HZ_START.equals(item.appStatus)) { //生成会诊单
            mIntoConsultTextView.setVisibility(View.GONE);
            mGetAdviceTextView.setVisibility(View.GONE);
            mCompleteLayout.setVisibility(View.GONE);
        } else if (APPConst.HZ_WAIT.equals(item.appStatus)) { //等待接诊
            mCompleteLayout.setVisibility(View.GONE);
            mIntoConsultTextView.setText("开始接诊");
            mIntoConsultTextView.setVisibility(View.VISIBLE);
            mGetAdviceTextView.setVisibility(View.GONE);
            mDetailTextView.setVisibility(View.GONE);
        } else if (APPConst.HZ_CONSULTING.equals(item.appStatus)) { //会诊中
            mCompleteLayout.setVisibility(View.GONE);
            mIntoConsultTextView.setVisibility(View.VISIBLE);
            mIntoConsultTextView.setText("进入会诊");
            mIntoConsultTextView.setTextColor(mContext.getResources().getColor(R.color.read_dot_bg));
            mGetAdviceTextView.setVisibility(View.GONE);
            mDetailTextView.setVisibility(View.GONE);
        } else if (APPConst.HZ_PAUSE_CONSULT.equals(item.appStatus)) {//暂停会诊
            mCompleteLayout.setVisibility(View.GONE);
            mIntoConsultTextView.setText("开始接诊");
            mIntoConsultTextView.setTextColor(mContext.getResources().getColor(R.color.text_blue));
            mIntoConsultTextView.setVisibility(View.VISIBLE);
            mGetAdviceTextView.setVisibility(View.GONE);
            mDetailTextView.setVisibility(View.GONE);
        } else if (APPConst.HZ_REPORT.equals(item.appStatus)) { //填写报告
            mCompleteLayout.setVisibility(View.VISIBLE);
            mIntoConsultTextView.setVisibility(View.GONE);
            mGetAdviceTextView.setVisibility(View.VISIBLE);
            mGetAdviceTextView.setText("填写会诊意见");
            mDetailTextView.setVisibility(View.VISIBLE);

        } else if (APPConst.HZ_COMPLETE.equals(item.appStatus)) { //已完成
            mCompleteLayout.setVisibility(View.VISIBLE);
            mIntoConsultTextView.setVisibility(View.GONE);
            mGetAdviceTextView.setText("查看会诊意见");
            mGetAdviceTextView.setVisibility(View.VISIBLE);
            mDetailTextView.setVisibility(View.VISIBLE);
        }

        // The position comes from indexOf, which uses RowsBean.equals and returns the first match,
        // or -1 if the item is not in the list; an empty or null list leaves 0. For example, the
        // third row in the list gives 2.
        int finalPosition = 0;
        if (mDataList != null && mDataList.size() > 0) {
            finalPosition = mDataList.indexOf(item);
        }
        final int position = finalPosition;

        mIntoConsultTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no group id, only the position is stored and the status is moved to
                // HZ_REPORT on the server; no chat opens, because the handler opens a chat only
                // for the consulting status.
                mAPPGroupId = item.groupId;
                if (TextUtils.isEmpty(mAPPGroupId)) { //没有群组id
                    TUIChatService.setHZModifyPosition(position);
                    startHZConsult(item.appLid, APPConst.HZ_REPORT); //填写会诊意见状态
                } else {
                    //接诊跟检查状态就要修改当前的接诊状态
                    TUIChatService.setHZAppStatus(item.appStatus);
                    // These static values are what the chat and detail screens read later, so they
                    // must be set before either screen starts; appUserIm is stored in TUIConfig as
                    // the left-side user.
                    TUIChatService.setHZAppLid(item.appLid);
                    TUIChatService.setHZGroupId(item.groupId);
                    TUIChatService.setHZModifyPosition(position);
                    TUIChatService.setHZResponseListBean(item);
                    TUIConfig.setLeftUserIm(item.appUserIm);
                    // A row already in consultation opens the chat straight away without a
                    // request. Any other status asks the server for HZ_CONSULTING, and the chat
                    // opens only after the handler sees a successful reply.
                    if (APPConst.HZ_CONSULTING.equals(item.appStatus)) { //会诊中状态直接进去
                        String groupId = item.groupId;
                        TUIConfig.setHZ(true);
                        String doctorName = TUIChatService.getDoctorName();
                        startChatActivity(groupId, doctorName, item.appLid);
                    } else {
                        startHZConsult(item.appLid, APPConst.HZ_CONSULTING); //会诊中状态
                    }
                }
                // The click-tracking call is wrapped in a catch of Throwable, so a failure there
                // can never undo or interrupt the navigation above.
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });

        mDetailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the same shared values as the consult button except the status and the left
                // user, then opens the detail screen with appLid as an extra.
                mAPPGroupId = item.groupId;
                TUIChatService.setHZAppLid(item.appLid);
                TUIChatService.setHZGroupId(item.groupId);
                TUIChatService.setHZModifyPosition(position);
                TUIChatService.setHZResponseListBean(item);
                Intent intent = new Intent(mContext, HZConsultDetailActivity.class);
                intent.putExtra("appLid", item.appLid);
                mContext.startActivity(intent);
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });
        mGetAdviceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { //查看意见跟填写意见
                // The advice screen is started with no extras, so it depends on these three
                // setters having run first; the status stored here is what tells it which case of
                // the row it came from.
                TUIChatService.setHZModifyPosition(position);
                TUIChatService.setHZAppLid(item.appLid);
                TUIChatService.setHZAppStatus(item.appStatus);
                Intent intent = new Intent(mContext, HZAdviceActivity.class);
                mContext.startActivity(intent);
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole-row click opens the same detail screen as the detail button but sets
                // none of the shared service values.
                Intent intent = new Intent(mContext, HZConsultDetailActivity.class);
                intent.putExtra("appLid", item.appLid);
                mContext.startActivity(intent);
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable e) {
                }
            }
        });

    }

    //开始会诊界面
    private void startChatActivity(String chatId, String chatName, String appLid) {
        // Builds the Bundle that the TUICore router hands to the screen registered as
        // TUIHZGroupChatActivity; chatType is a fixed value and the doctor name is passed as
        // chatName.
        Bundle bundle = new Bundle();
        bundle.putInt("chatType", 2);
        bundle.putString("chatId", chatId);
        // The consultation is marked as not completed, and the data-from-server flag is set to
        // false, before the chat screen opens.
        TUIConfig.setIsCompleted(false);
        bundle.putBoolean(APPConst.IM_IS_DATA_FROM_SERVER, false);
        bundle.putString("chatName", chatName);
        bundle.putString("appLid", appLid);

        TUICore.startActivity("TUIHZGroupChatActivity", bundle);
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_hz_response_list;
    }

    private void startHZConsult(String appLid, String appStatus) {
        String url = "";
        // The debug flag chooses between the test host and the production host; both use the same
        // status-update path.
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_UPDATE_RAPID_APP_STATUS;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_UPDATE_RAPID_APP_STATUS;
        }
        // The timestamp, nonce and inner JSON string are the inputs to SignUtil.getSign, and the
        // same timestamp and nonce travel in the outer envelope next to the signature and
        // clientId.
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        String requestId = UUID.randomUUID().toString().replaceAll("-", "");
        //传入请求参数
        JSONObject jsonParam = null;
        try {
            jsonParam = new JSONObject();
            jsonParam.put("appLid", appLid).put("appStatus", appStatus);

        } catch (Exception e) {
        }
        // The inner JSON is turned into text once and embedded as a string value rather than a
        // nested object, so the envelope carries the exact text that was signed.
        String paramJsonStr = jsonParam.toString();

        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);

        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        //封装请求参数
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr).put("clientId", SignUtil.hz_clientId).put("timestamp", timestamp).put("nonce", nonce).put("sign", sign);
        } catch (Exception e) {
        }
        // The token comes from shared preferences with an empty default, in which case the header
        // is just "Bearer ".
        String hz_token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String requestJsonStr = jsonObject.toString();
        Log.e("HZResponseList", "开始接诊入参==" + requestJsonStr);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), requestJsonStr);
        final okhttp3.Request request = new okhttp3.Request.Builder().addHeader("Authorization", "Bearer " + hz_token).addHeader("Content-Type", "application/json").url(url).post(body).build();
        // Copied at call time because another click can overwrite mAPPGroupId before this reply
        // arrives.
        final String groupId = mAPPGroupId;
        // OkHttp runs enqueue callbacks on a background thread, so both callbacks only pack data
        // into a Message and leave the toasts, broadcast and navigation to mHandler.
        client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String responseData = e.toString();
                Log.e("HZResponseList", "开始接诊fail==" + e.toString());
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                msg.what = MSG_CODE_START_FAIL;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Any HTTP response, including an error status, takes this path; success is
                // decided later from the code fields in the parsed body.
                String responseData = response.body().string();
                Log.e("HZResponseList", "开始接诊success==" + responseData);
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                // The request's own lid, group id and requested status ride along in the Bundle,
                // so the handler acts on the values of this call and not on later clicks.
                bundle.putString("appLid", appLid);
                bundle.putString("groupId", groupId);
                bundle.putString("appStatus", appStatus);
                msg.what = MSG_CODE_START_SUCCESS;
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Built with the no-argument constructor, so it delivers on the looper of the thread that
     * creates the adapter; overriding dispatchMessage means every message reaches this switch
     * directly.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_START_SUCCESS:
                    try {
                        Gson gson = new Gson();
                        String responseData = msg.getData().getString("responseData");
                        String appLid = msg.getData().getString("appLid");
                        String groupId = msg.getData().getString("groupId");
                        String appStatus = msg.getData().getString("appStatus");
                        // Chat entry is decided by the status that was requested, not by anything
                        // in the reply.
                        boolean consulting = APPConst.HZ_CONSULTING.equals(appStatus);
                        HZApplyDeleteBean hzApplyDeleteBean = gson.fromJson(responseData, HZApplyDeleteBean.class);
                        // Success needs both code 200 and data.result.resCode "0". For example, a
                        // HZ_REPORT request answered with 200 and "0" sends the broadcast and
                        // stores the status but opens no chat, while the same reply to a
                        // HZ_CONSULTING request also sets the HZ flag and the connected flag and
                        // then opens the chat.
                        if (hzApplyDeleteBean.code == 200) {
                            if ("0".equals(hzApplyDeleteBean.data.result.resCode)) {//请求成功咯
                                if (consulting) {
                                    TUIConfig.setHZ(true);
                                    TUIChatService.setIsConn(true);
                                }

                                //更新状态并且发送广播
                                Intent intent = new Intent();
                                intent.setAction(APPConst.RECEIVER_UPDATE_RESPONSE_LIST);
                                // The broadcast carries the new status so the list screen can
                                // refresh the row; the shared service status is set to the
                                // requested status before the chat opens.
                                intent.putExtra("appStatus", appStatus);
                                TUIChatService.setHZAppStatus(appStatus);
                                mContext.sendBroadcast(intent);

                                if (consulting) {
                                    String doctorName = TUIChatService.getDoctorName();
                                    // Uses the group id carried in the message for the request
                                    // that produced this reply.
                                    startChatActivity(groupId, doctorName, appLid);
                                }
                            } else {
                                // The server accepted the call but refused the change, so its own
                                // result message is shown.
                                Toast.makeText(mContext, hzApplyDeleteBean.data.result.resMsg, Toast.LENGTH_SHORT).show();

                            }
                        } else {
                            Toast.makeText(mContext, hzApplyDeleteBean.message, Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        // A parse failure or a missing nested field ends up here and is shown as a
                        // toast instead of crashing the UI thread.
                        Toast.makeText(mContext, e.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                case MSG_CODE_START_FAIL:
                    // On a transport failure the Bundle holds only the IOException text, which is
                    // shown as is.
                    String responseData = msg.getData().getString("responseData");
                    Toast.makeText(mContext, responseData, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };



}
