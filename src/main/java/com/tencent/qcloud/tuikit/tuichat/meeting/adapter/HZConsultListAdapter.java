/*
 * Binds each remote-consultation request row to a list item and wires its buttons to the actions
 * open to that request. convert fills in the texts and the emergency icon, then shows or hides the
 * status-dependent controls. Taps open the detail, modify or advice screens, start the group chat
 * after storing the row's ids in TUIChatService and TUIConfig, or call deleteApply or recallApply.
 * Those two post a signed JSON request through OkHttp and pass the outcome to mHandler. The
 * handler dismisses the shared progressDialog and then removes or updates the row at the position
 * captured when it was bound.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZConsultListBean;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZAdviceActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZApplyActivity;
import com.tencent.qcloud.tuikit.tuichat.meeting.HZConsultDetailActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 远程会诊列表adapter
 */
public class HZConsultListAdapter extends PageLoadRecyclerVewAdapter<HZConsultListBean.DataBean.ResultBean.RowsBean> {

    /**
     * These view references are reassigned on every convert call, so between calls they point at
     * the most recently bound row. Each listener uses only the item and position captured for its
     * own row, never these fields.
     */
    private TextView mDoctorNameTextView;
    private TextView mDepartmentTextView;
    private TextView mHospitalTextView;
    private TextView mPatientInfoTextView;
    private TextView mConsultTimeTextView;
    private TextView mGetAdviceTextView;
    private TextView mIntoConsultTextView;
    private TextView mRevokeConsultTextView;

    private TextView mStatusTextView;
    private ImageView mEmergencyImageView;

    /**
     * Used to start activities, load drawables, and show the toasts and the progress dialog.
     */
    private Context mContext;
    private  TextView mDeleteTextView;
    private TextView mModifyTextView;

    /**
     * Shared by both requests: deleteApply and recallApply assign it, and every mHandler branch
     * dismisses it if it is set.
     */
    private ProgressDialog progressDialog;
    public HZConsultListAdapter(Context context, List<HZConsultListBean.DataBean.ResultBean.RowsBean> dataList) {
        super(dataList);
        mContext = context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final HZConsultListBean.DataBean.ResultBean.RowsBean item) {
        // convert receives no position, so the index is found by searching the list for this item.
        // indexOf gives the first equal entry, and the value stays 0 when the list is null or
        // empty.
        int position = 0;
        if (mDataList != null && mDataList.size() > 0) {
            position = mDataList.indexOf(item);
        }

        // Every view is looked up again on each bind because the row view may be recycled from
        // another item.
        mStatusTextView = holder.itemView.findViewById(R.id.tv_status);

        mDoctorNameTextView = holder.itemView.findViewById(R.id.tv_doctor_name);
        mDepartmentTextView = holder.itemView.findViewById(R.id.tv_doctor_department);
        mHospitalTextView = holder.itemView.findViewById(R.id.tv_hospital);
        mPatientInfoTextView = holder.itemView.findViewById(R.id.tv_patient_des);
        mEmergencyImageView = holder.itemView.findViewById(R.id.image_emergency);
        mConsultTimeTextView = holder.itemView.findViewById(R.id.tv_consult_time);
        mGetAdviceTextView = holder.itemView.findViewById(R.id.btn_hz_advice);
        mRevokeConsultTextView = holder.itemView.findViewById(R.id.btn_hz_revoke);
        mIntoConsultTextView = holder.itemView.findViewById(R.id.btn_hz_into_consult);
        mDeleteTextView = holder.itemView.findViewById(R.id.btn_delete_consult);
        mModifyTextView = holder.itemView.findViewById(R.id.btn_modify_consult);
        mApplyingLayout = holder.itemView.findViewById(R.id.ll_applying);
        mDoctorNameTextView.setText(item.conUserName);
        mDepartmentTextView.setText(item.conDeptName);
        mHospitalTextView.setText(item.conHospitalName);
        // Maps the sex code: "1" gives 男, "2" gives 女, and anything else, null included, gives 不定.
        // The patient line then reads name, sex and age separated by single spaces.
        String sex = "1".equals(item.patientSex) ? "男" : "2".equals(item.patientSex) ? "女" : "不定";



        mPatientInfoTextView.setText(item.patientName + " " + sex + " " + item.patientAge);
        mConsultTimeTextView.setText(item.appTime);
        /**
         * 紧急程度：1普通、2急诊，其他值不显示图标
         */
        if ("1".equals(item.emergencyLevel)) {
            mEmergencyImageView.setVisibility(View.VISIBLE);
            mEmergencyImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_normal));
        } else if ("2".equals(item.emergencyLevel)) {
            mEmergencyImageView.setVisibility(View.VISIBLE);
            mEmergencyImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.icon_emergency));
        } else {
            mEmergencyImageView.setVisibility(View.GONE);
        }

        /**
         * 根据远程会诊单状态切换状态文字和按钮的显示
         */
        mStatusTextView.setText(item.appStatusName);
        if (APPConst.HZ_START.equals(item.appStatus)) {
            //申请中
            mStatusTextView.setText("申请中");
            // While the request is being applied for, only the applying layout is shown and the
            // three action buttons are hidden.
            mApplyingLayout.setVisibility(View.VISIBLE);
            mRevokeConsultTextView.setVisibility(View.GONE);
            mIntoConsultTextView.setVisibility(View.GONE);
            mGetAdviceTextView.setVisibility(View.GONE);
        } else if (APPConst.HZ_WAIT.equals(item.appStatus)) {
            //待接诊
            mStatusTextView.setText("待接诊");
            mApplyingLayout.setVisibility(View.GONE);
            mRevokeConsultTextView.setVisibility(View.VISIBLE);
            mIntoConsultTextView.setVisibility(View.VISIBLE);
            mGetAdviceTextView.setVisibility(View.GONE);
        } else if (APPConst.HZ_CONSULTING.equals(item.appStatus)) {
            //接诊中
            mStatusTextView.setText("接诊中");
            mApplyingLayout.setVisibility(View.GONE);
            mRevokeConsultTextView.setVisibility(View.GONE);
            mIntoConsultTextView.setVisibility(View.VISIBLE);
            mGetAdviceTextView.setVisibility(View.GONE);
        } else if (APPConst.HZ_PAUSE_CONSULT.equals(item.appStatus)) {
            //暂缓接诊
            mStatusTextView.setText("暂缓接诊");
            mApplyingLayout.setVisibility(View.GONE);
            mRevokeConsultTextView.setVisibility(View.GONE);
            mIntoConsultTextView.setVisibility(View.VISIBLE);
            mGetAdviceTextView.setVisibility(View.GONE);
        } else if (APPConst.HZ_REPORT.equals(item.appStatus)) {
            //待报告
            mStatusTextView.setText("待报告");
            mApplyingLayout.setVisibility(View.GONE);
            mRevokeConsultTextView.setVisibility(View.GONE);
            mIntoConsultTextView.setVisibility(View.GONE);
            mGetAdviceTextView.setVisibility(View.VISIBLE);
        } else if (APPConst.HZ_COMPLETE.equals(item.appStatus)) {
            //已完成
            mStatusTextView.setText("已完成");
            mApplyingLayout.setVisibility(View.GONE);
            mRevokeConsultTextView.setVisibility(View.GONE);
            mIntoConsultTextView.setVisibility(View.GONE);
            mGetAdviceTextView.setVisibility(View.VISIBLE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到详情页面
                Intent intent = new Intent(mContext, HZConsultDetailActivity.class);
                intent.putExtra("appLid", item.appLid);
                intent.putExtra("isFromList", true);
                intent.putExtra("hospital_name", item.conHospitalName);
                mContext.startActivity(intent);
            }
        });



        // Final copy of the bind-time index for the inner listeners. It is refreshed only when the
        // row is bound again, as happens after notifyItemRangeChanged in the delete path.
        final int finalPosition = position;
        mRevokeConsultTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //撤回申请
                recallApply(item.appLid, finalPosition);
            }
        });


        mIntoConsultTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the peer, the request status, its ids and this row's position in the
                // shared TUIConfig and TUIChatService state, all before startChatActivity runs.
                // The chat is named by TUIChatService.getDoctorName(), not by a field of this row.
                TUIConfig.setLeftUserIm(item.conUserIm);
                TUIChatService.setIsConn(false);
                TUIChatService.setHZConsultListBean(item);

                String GroupId = item.groupId;

                TUIConfig.setHZ(true);
                TUIChatService.setHZAppStatus(item.appStatus);
                TUIChatService.setHZAppLid(item.appLid);
                TUIChatService.setHZGroupId(item.groupId);
                TUIChatService.setHZModifyPosition(finalPosition);
                startChatActivity(GroupId, TUIChatService.getDoctorName(), item.appLid);

            }
        });

        mGetAdviceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The advice screen receives the request id only through TUIChatService, not
                // through the Intent.
                TUIChatService.setHZAppLid(item.appLid);

                Intent intent = new Intent(mContext, HZAdviceActivity.class);
                mContext.startActivity(intent);
            }
        });

        mDeleteTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                deleteApply(item.appLid, finalPosition);
            }
        });


        mModifyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the apply screen in modify mode, passing this request's id together with
                // its hospital, department and doctor ids. The row position is stored in
                // TUIChatService before the screen starts.
                Intent intent = new Intent(mContext, HZApplyActivity.class);
                intent.putExtra("appLid", item.appLid);
                intent.putExtra("isModify", true);
                intent.putExtra("hospital_name", item.conHospitalName);
                intent.putExtra("hospitalLid", item.conHospitalLid);
                intent.putExtra("deptLid", item.conDeptLid);
                intent.putExtra("userLid", item.conUserLid);

                TUIChatService.setHZModifyPosition(finalPosition);
                mContext.startActivity(intent);
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转到详情页面
                Intent intent = new Intent(mContext, HZConsultDetailActivity.class);
                intent.putExtra("appLid", item.appLid);
                mContext.startActivity(intent);
            }
        });

    }

    /**
     * Launches the registered TUIHZGroupChatActivity through TUICore with chatType 2, the group id
     * as chatId, the given name and appLid. TUIConfig's completed flag is cleared first, and the
     * server-data flag is passed as false.
     */
    private void startChatActivity(String chatId, String name, String appLid) {

        Bundle param = new Bundle();
        param.putInt("chatType", 2);
        param.putString("chatId", chatId);
        TUIConfig.setIsCompleted(false);
        param.putBoolean(APPConst.IM_IS_DATA_FROM_SERVER, false);
        param.putString("chatName", name);
        param.putString("appLid", appLid);
        TUICore.startActivity("TUIHZGroupChatActivity", param);
    }




    @Override
    protected int getItemLayoutId() {
        return R.layout.item_hz_consult_list;
    }

    /**
     * The four message codes tell mHandler which request finished and whether its HTTP call
     * succeeded.
     */
    private final int MSG_CODE_DELETE_SUCCESS = 1000;
    private final int MSG_CODE_DELETE_FAIL = 1001;


    private final int MSG_CODE_RECALL_FAIL = 1002;
    private final int MSG_CODE_RECALL_SUCCESS = 1003;

    private LinearLayout mApplyingLayout;

    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created the adapter. OkHttp callbacks run on other threads and hand their results here, so
     * list and toast updates happen on that thread. Any exception inside a branch is swallowed
     * after the dialog has been dismissed.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_CODE_DELETE_SUCCESS:
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    try {
                        Gson gson = new Gson();
                        // Only a successful HTTP status arrives as a success message, and the
                        // toast shows the message field the server sent. The row stays unless
                        // the reply's code is 200.
                        HZApplyDeleteBean bean = gson.fromJson(msg.getData().getString("responseData"), HZApplyDeleteBean.class);
                        if (bean.code == null || bean.code != 200) {
                            Toast.makeText(mContext, bean.message, Toast.LENGTH_SHORT).show();
                            break;
                        }
                        // Example: with rows 0, 1 and 2 and a delete of row 1, the list shrinks to
                        // two entries. Row 1 is reported removed, and rows from index 1 onward are
                        // rebound, so their listeners pick up the shifted positions.
                        int position = msg.getData().getInt("position");
                        getDataList().remove(position);
                        notifyItemRemoved(position);
                        notifyItemRangeChanged(position, getItemCount());
                        Toast.makeText(mContext, bean.message, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                    break;
                // The text shown is either the IOException text or the raw body of a non-2xx
                // response, displayed as is.
                case MSG_CODE_DELETE_FAIL:
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    try {
                        String msgEntity = msg.getData().getString("responseData");

                        Toast.makeText(mContext, msgEntity, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                    break;

                case MSG_CODE_RECALL_FAIL:
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    try {
                        String msgEntity = msg.getData().getString("responseData");

                        Toast.makeText(mContext, msgEntity, Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {

                    }
                    break;
                case MSG_CODE_RECALL_SUCCESS:
                    if(progressDialog != null){
                        progressDialog.dismiss();
                    }
                    try {
                        Gson gson = new Gson();
                        HZApplyDeleteBean bean = gson.fromJson(msg.getData().getString("responseData"), HZApplyDeleteBean.class);
                        // Unlike the delete branch, the server message is shown before the code
                        // check, so it appears whether or not the recall was accepted.
                        Toast.makeText(mContext, bean.message, Toast.LENGTH_SHORT).show();
                        if (bean.code == null || bean.code != 200) {
                            break;
                        }

                        // On code 200 the row stays in the list. Its status is set to STA001 in
                        // place, and rebinding reapplies the status branch in convert for that
                        // value.
                        int position = msg.getData().getInt("position");
                        HZConsultListBean.DataBean.ResultBean.RowsBean bean1 = getItem(position);
                        bean1.appStatus = "STA001";//注意这里隐藏3个button的时机
                        mDataList.set(position, bean1);
                        notifyItemChanged(position);
                        // notifyDataSetChanged after notifyItemChanged rebinds every row, not only
                        // the changed one.
                        notifyDataSetChanged();
                    } catch (Exception e) {

                    }
                    break;
            }
        }
    };

    /**
     * Deletes request appLid on the server asynchronously. The result reaches mHandler together
     * with position, so the row can be removed there on the main thread.
     */
    private void deleteApply(String appLid, final int position) {
        progressDialog = ProgressDialog.show(mContext, "", "删除中");
        String url;
        // isDebug picks the test or the production host; the path appended is the same.
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_DELETE_APPLY;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_DELETE_APPLY;
        }

        // The timestamp, nonce and parameter string are signed together, and the envelope below
        // carries those same three values beside the signature.
        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String oriTime = simpleDateFormat.format(date);
        String oriReportStartTime = null;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -30);  //日期往前逛一个月
        oriReportStartTime = simpleDateFormat.format(cal.getTime());
        JSONObject paramJson = null;
        try {
            paramJson = new JSONObject();
            paramJson.put("appLid", appLid);
        } catch (Exception e) {

        }
        // paramJsonStr travels as a string field of the outer object, not as a nested object. For
        // appLid X it reads {"appLid":"X"}.
        String paramJsonStr = paramJson.toString();


        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);


        // The client comes from TUICore, so any interceptors it carries apply to this call.
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp)
                    .put("nonce", nonce)
                    .put("sign", sign)
            ;
        } catch (Exception e) {

        }

        // The bearer token is read from shared preferences. If none is stored, the header is
        // "Bearer " with nothing after it.
        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String content = jsonObject.toString();
        Log.e("HZConsult", "删除会诊申请入参==" + content);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        Request request = new Request.Builder().addHeader("Authorization", "Bearer " + token).addHeader("Content-Type", "application/json").url(url).post(body).build();

        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure carries only the exception text and no position.
                String errorMsg = e.toString();
                Log.e("HZConsult", "删除会诊申请fail==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", errorMsg);
                message.what = MSG_CODE_DELETE_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once. An error status is handed on as a failure.
                String responseData = response.body().string();
                Log.e("HZConsult", "删除会诊申请success==" + responseData);

                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                bundle.putInt("position", position);
                // Any non-2xx status routes the body text to the failure branch instead of being
                // parsed.
                message.what = response.isSuccessful() ? MSG_CODE_DELETE_SUCCESS : MSG_CODE_DELETE_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }
        });
    }


    /**
     * Sends the same signed request as deleteApply, but to the recall endpoint. On success the
     * row's status is updated rather than the row being removed.
     */
    private void recallApply(String appLid, final int position) {
        progressDialog = ProgressDialog.show(mContext, "", "撤回申请中");
        String url;
        if (APPConst.isDebug) {
            url = APPConst.URL_HZ_TEST_SEVER + APPConst.URL_HZ_RECALL_APPLY;
        } else {
            url = APPConst.URL_HZ_SEVER + APPConst.URL_HZ_RECALL_APPLY;
        }

        String timestamp = SignUtil.createTimestampMilli();
        String nonce = SignUtil.getStringRandom();
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String oriTime = simpleDateFormat.format(date);
        String oriReportStartTime = null;
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, -30);  //日期往前逛一个月
        oriReportStartTime = simpleDateFormat.format(cal.getTime());
        JSONObject paramJson = null;
        try {
            paramJson = new JSONObject();
            paramJson.put("appLid", appLid);
        } catch (Exception e) {

        }
        String paramJsonStr = paramJson.toString();


        String sign = SignUtil.getSign(timestamp, nonce, paramJsonStr);


        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("paramJsonStr", paramJsonStr)
                    .put("clientId", SignUtil.hz_clientId)
                    .put("timestamp", timestamp)
                    .put("nonce", nonce)
                    .put("sign", sign)
            ;
        } catch (Exception e) {

        }

        String token = TUIConfig.sp.getString(APPConst.HZ_TOKEN, "");
        String content = jsonObject.toString();
        Log.e("HZConsult", "撤销会诊申请入参==" + content);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), content);
        Request request = new Request.Builder().addHeader("Authorization", "Bearer " + token).addHeader("Content-Type", "application/json").url(url).post(body).build();

        Call call = client.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                String errorMsg = e.toString();
                Log.e("HZConsult", "撤销会诊申请fail==" + e.toString());
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", errorMsg);
                message.what = MSG_CODE_RECALL_FAIL;
                message.setData(bundle);
                mHandler.sendMessage(message);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once here. A non-2xx status is sent to the recall failure
                // branch with the raw body as its text.
                String responseData = response.body().string();
                Log.e("HZConsult", "撤销会诊申请success==" + responseData);

                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                bundle.putInt("position", position);
                message.what = response.isSuccessful() ? MSG_CODE_RECALL_SUCCESS : MSG_CODE_RECALL_FAIL;
                message.setData(bundle);

                mHandler.sendMessage(message);
            }
        });
    }

}
