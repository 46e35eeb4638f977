/*
 * Shows one row per appointment record in a paged recycler list and lets a booked appointment be
 * cancelled from its row. convert copies the record's fields into the row's text views and wires
 * the cancel button. cancelAppointment posts the referral id and user name as JSON on a background
 * call and turns the outcome into a Message. mHandler then closes the progress dialog, removes the
 * cancelled entry from mDataList on a success status and tells the history activity to show its
 * empty layout once the list is empty.
 */
package com.galvovex.doctor.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.galvovex.doctor.R;
import com.galvovex.doctor.activity.ZZAppointmentHistoryActivity;
import com.galvovex.doctor.bean.ZZAppointmentListBean;
import com.maxcion.pageloadadapter.BaseViewHolder;
import com.maxcion.pageloadadapter.PageLoadRecyclerVewAdapter;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class ZZAppointmentListAdapter  extends PageLoadRecyclerVewAdapter<ZZAppointmentListBean.DataBean> {
    /**
     * Receives the bound record when a whole row is tapped; registered through
     * setOnItemClickListener.
     */
    public interface ItemClickListener {
        void onItemClick(ZZAppointmentListBean.DataBean departmentBean);
    }
    /**
     * These view fields are reassigned on every convert call, so between calls they refer only to
     * the views of the row bound last.
     */
    private TextView mAppointStatusTextView;
    private TextView mPatientNameTextView;
    private TextView mOrgNameTextView;
    private TextView mClinicNameTextView;
    private TextView mDoctorNameTextView;
    private TextView mTimeTextView;
    private TextView mOperatorTextView;
    private TextView mOperateTimeTextView;
    private TextView mCancelAppointTextView;
    private ItemClickListener mItemClickListener;
    /**
     * Shown by cancelAppointment and dismissed by mHandler on either message; a second cancel
     * started before the first finishes replaces the reference.
     */
    private ProgressDialog mProgressDialog;
    private Context mContext;

    /**
     * The context is kept for the progress dialog and the toasts.
     */
    public ZZAppointmentListAdapter(Context context, List<ZZAppointmentListBean.DataBean> data) {
        super(data);
        mContext=context;
    }

    @Override
    protected void convert(BaseViewHolder holder, final ZZAppointmentListBean.DataBean item) {
        mPatientNameTextView = (TextView) holder.itemView.findViewById(R.id.tv_patient_name);
        mAppointStatusTextView = (TextView) holder.itemView.findViewById(R.id.tv_appointment_status);
        mOrgNameTextView = (TextView) holder.itemView.findViewById(R.id.tv_org);
        mClinicNameTextView = (TextView) holder.itemView.findViewById(R.id.tv_clinic);
        mDoctorNameTextView = (TextView) holder.itemView.findViewById(R.id.tv_doctor_name);
        mTimeTextView = (TextView) holder.itemView.findViewById(R.id.tv_time);
        mOperatorTextView = (TextView) holder.itemView.findViewById(R.id.tv_operator);
        mOperateTimeTextView = (TextView) holder.itemView.findViewById(R.id.tv_operate_time);
        mCancelAppointTextView = (TextView) holder.itemView.findViewById(R.id.tv_cancel_appointment);

        mPatientNameTextView.setText(item.patientName);
        mAppointStatusTextView.setText(item.statusName);
        mOrgNameTextView.setText(item.acceptOrgName);
        mClinicNameTextView.setText(item.referralDepartment);
        mDoctorNameTextView.setText(item.doctorName);
        // Both the time view and the operate-time view show applyTime.
        mTimeTextView.setText(item.applyTime);
        mOperatorTextView.setText(item.applyUserName);
        mOperateTimeTextView.setText(item.applyTime);
        // The cancel button shows only when statusName equals the booked label; any other status,
        // null included, hides it, because equals is called on the literal.
        if("已预约".equals(item.statusName)){
            mCancelAppointTextView.setVisibility(View.VISIBLE);
        }else {
            mCancelAppointTextView.setVisibility(View.GONE);
        }
        // The listener is set whatever the visibility, but a GONE view takes no clicks, so only
        // booked rows can start a cancel.
        mCancelAppointTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The row index is taken at click time with indexOf, so it is -1 if the record is
                // no longer in the list; mHandler checks it again before use.
                int position = mDataList.indexOf(item);
                String applyUserName = item.applyUserName;
                String referralId = item.referralId;
                cancelAppointment(applyUserName,referralId,position);
            }
        });

        // The row click is wired only if a listener was set before this row was bound; rows bound
        // earlier keep no click handler.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mItemClickListener.onItemClick(item);
                }
            });
        }
    }

    /**
     * Starts an asynchronous cancel request and returns at once; the result arrives later through
     * mHandler, which also closes the dialog opened here.
     */
    private void cancelAppointment(String applyUserName, String referralId, int position) {
        mProgressDialog = ProgressDialog.show(mContext, "", "取消中");
        String url ;
        // Debug and release builds post to the same cancel path on different base addresses.
        if (APPConst.isDebug) {
            url = APPConst.URL_TEST_ZZ_8083 + APPConst.URL_ZZ_CANCEL_REGISTER;
        } else {
            url = APPConst.URL_PRODUCT_ZZ_8083 + APPConst.URL_ZZ_CANCEL_REGISTER;
        }
        Log.e("lzh", "url_cancel_register==" + url);

        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = null;
        try {
            // The request body has two keys, referralId and userName, and userName carries the
            // record's applyUserName.
            jsonObject = new JSONObject()
                    .put("referralId", referralId)
                    .put("userName", applyUserName)
                    ;
        } catch (Exception e) {

        }
        String params = jsonObject.toString();
        Log.e("lzh", "url_cancel_register入参=" + params);

        RequestBody body = RequestBody.create(JSON, params);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // OkHttp runs these callbacks off the main thread, so they only pack data into a Message
        // and hand it to mHandler instead of touching views or the list.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure sends only the exception text, which the handler shows as a
                // toast.
                String errorData = e.toString();
                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errorData", errorData);
                msg.setData(bundle);
                msg.what = MSG_CANCEL_APPOINTMENT_FAIL;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every HTTP response, whatever its code, is passed on as a success message; the
                // handler decides the outcome from the JSON status field.
                String responseData = response.body().string();
                Log.e("lzh", "url_cancel_register==success==" + responseData);

                Message msg = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("responseData", responseData);
                // The row index computed at click time goes along with the referralId, so the
                // handler can find the entry to remove.
                bundle.putInt("position",position);
                bundle.putString("referralId", referralId);
                msg.setData(bundle);
                msg.what = MSG_CANCEL_APPOINTMENT_SUCCESS;
                mHandler.sendMessage(msg);
            }
        });
    }
    /**
     * Message codes that tell mHandler whether the request completed or failed.
     */
    private static final int MSG_CANCEL_APPOINTMENT_SUCCESS = 1000;
    private static final int MSG_CANCEL_APPOINTMENT_FAIL = 1001;
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void dispatchMessage(@NonNull Message msg) {
            super.dispatchMessage(msg);
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            switch (msg.what) {
                case MSG_CANCEL_APPOINTMENT_SUCCESS:
                    String responseData = msg.getData().getString("responseData");
                    try {
                        JSONObject jsonObject = new JSONObject(responseData);
                        // getInt throws when status is missing or not numeric, and the catch below
                        // then shows the exception text.
                        int status = jsonObject.getInt("status");
                        // Status 1 counts as a successful cancel; any other value shows the
                        // server's message field instead.
                        if (1 == status) {
                            int position = msg.getData().getInt("position");
                            String referralId = msg.getData().getString("referralId");
                            // The stored index is used only if it still points at the same
                            // referral; otherwise the row is looked up again by referralId.
                            if (position < 0 || position >= mDataList.size()
                                    || !TextUtils.equals(referralId, mDataList.get(position).referralId)) {
                                // Example: if position 3 was saved but the list has shrunk to 3
                                // entries, the index is out of range and the list is scanned for
                                // the same referralId.
                                position = -1;
                                for (int i = 0; i < mDataList.size(); i++) {
                                    if (TextUtils.equals(referralId, mDataList.get(i).referralId)) {
                                        position = i;
                                        break;
                                    }
                                }
                            }
                            // If no entry matches, nothing is removed, but the list is still
                            // redrawn and the success toast still shows.
                            if (position >= 0) {
                                mDataList.remove(position);
                            }
                            notifyDataSetChanged();
                            // Once the last entry is gone, the history screen switches to its
                            // empty layout through a static call on the activity.
                            if (mDataList == null || mDataList.size() == 0) {
                                ZZAppointmentHistoryActivity.setEmptyLayout();
                            }
                            Toast.makeText(mContext, "取消预约成功", Toast.LENGTH_SHORT).show();
                        } else {
                            String message = (String) jsonObject.get("message");
                            Toast.makeText(mContext, "" + message, Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        Log.e("lzh","取消Exception=="+e.toString());
                        Toast.makeText(mContext, ""+e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    break;
                // The failure path shows the raw exception text from onFailure.
                case MSG_CANCEL_APPOINTMENT_FAIL:
                    String errorData = msg.getData().getString("errorData");
                    Toast.makeText(mContext, ""+errorData, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    /**
     * Only rows bound after this call get a click handler, so it should be called before the list
     * is shown.
     */
    public void setOnItemClickListener(final ZZAppointmentListAdapter.ItemClickListener listener) {
        mItemClickListener = listener;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.item_zz_appointment;
    }
}
