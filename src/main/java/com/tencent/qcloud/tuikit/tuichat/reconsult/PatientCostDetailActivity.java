/*
 * Lists a patient's unpaid charges (待缴费明细) for the consultation's window and, when opened from
 * the chat's "通知缴费" action, lets the doctor send a payment-reminder card into the chat. The card
 * (CustomPatientPaymentMessage, businessID CUSTOM_TYPE_PATIENT_PAYMENT) is handed to the chat page
 * by broadcast, as the inpatient card is. Opened from such a card, the screen only shows the charges.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.CustomPatientPaymentMessage;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;
import com.tencent.qcloud.tuikit.tuichat.reconsult.adapter.MedicineCostAdapter;
import com.tencent.qcloud.tuikit.tuichat.searchlist.MedicineCostBean;
import com.tencent.qcloud.tuikit.tuichat.util.TimeUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shows the charges and builds the reminder card from the answer to one request. initData writes
 * to views found in initView, so initView has to have run first. Results come back on an OkHttp
 * thread and reach the views only through mHandler on the main thread.
 */
public class PatientCostDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The what codes of messages posted to mHandler: MSG_GET_DATA_SUCCESS carries the response
     * body, and MSG_GET_DATA_FAIL carries the exception text.
     */
    private static final int MSG_GET_DATA_SUCCESS = 5001;
    private static final int MSG_GET_DATA_FAIL = 5002;

    private LinearLayout mBackLayout;
    private TextView mPatientInfoTextView, mDateTextView, mTotalTextView, mEmptyTextView;
    private ListView mCostListView;
    private Button mSendButton;

    /**
     * The adapter's backing list. showCost refills this same object in place and then notifies, so
     * the adapter never needs a new list.
     */
    private final List<MedicineCostBean.DataBean> mCostList = new ArrayList<>();
    private MedicineCostAdapter mCostAdapter;

    /**
     * Set only by the launch extra. When it is true the send button stays hidden even when charges
     * are found.
     */
    private boolean isFromMessageCard;
    private String mPid, mPatientName, mStartDate, mEndDate;
    /**
     * Built in showCost from the first charge and null until a successful, non-empty answer
     * arrives. The send button becomes visible in the same main-thread call, so a click on it
     * always finds the card set.
     */
    private CustomPatientPaymentMessage mPaymentMessage;

    @Override
    protected int initLayout() {
        return R.layout.activity_patient_cost_detail;
    }

    @Override
    protected void initView() {
        mBackLayout = findViewById(R.id.image_back);
        mPatientInfoTextView = findViewById(R.id.tv_patient_info);
        mDateTextView = findViewById(R.id.tv_date);
        mCostListView = findViewById(R.id.lv_cost);
        mTotalTextView = findViewById(R.id.tv_total);
        mEmptyTextView = findViewById(R.id.tv_empty);
        mSendButton = findViewById(R.id.btn_send_to_patient);
        mBackLayout.setOnClickListener(this);
        mSendButton.setOnClickListener(this);
        // The send button and the empty text both stay hidden until the answer decides which of
        // them appears.
        mSendButton.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.GONE);
        mCostAdapter = new MedicineCostAdapter(this, mCostList);
        mCostListView.setAdapter(mCostAdapter);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        isFromMessageCard = intent.getBooleanExtra("isFromMessageCard", false);
        mPid = intent.getStringExtra("pid");
        mPatientName = intent.getStringExtra("patient_name");
        mStartDate = intent.getStringExtra("start_date");
        mEndDate = intent.getStringExtra("end_date");
        // From the chat action no window is passed: like the card, it runs from the day the order
        // was created to TimeUtils.getNext7Day of that day.
        if (TextUtils.isEmpty(mStartDate) || TextUtils.isEmpty(mEndDate)) {
            // Needs TUIChatService's cached order, whose createdAt holds epoch milliseconds as a
            // string. The chat's ChatView caches that order when it loads it.
            Date created = new Date(Long.parseLong(TUIChatService.getOrderDetailBean().data.createdAt));
            // The start day is formatted as yyyy-MM-dd, and the window is sent to the server in
            // that form.
            mStartDate = new SimpleDateFormat("yyyy-MM-dd").format(created);
            mEndDate = TimeUtils.getNext7Day(created);
        }
        mPatientInfoTextView.setText(mPatientName + " " + mPid);
        mDateTextView.setText(mStartDate + " 至 " + mEndDate);
        getPatientCost();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.image_back) {
            finish();
        } else if (view.getId() == R.id.btn_send_to_patient) {
            showSendDialog();
        }
        // The tracking call is wrapped in a catch of any Throwable, so a failure there cannot
        // break the back or send click that already ran.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(view, false);
        } catch (Throwable e) {
        }
    }

    private void getPatientCost() {
        // APPConst.isDebug chooses between the test server and the production server. The endpoint
        // path is the same on both.
        String url = (APPConst.isDebug ? APPConst.URL_TEST_SEVER : APPConst.URL_PRODUCT_SEVER) + APPConst.URL_GET_PATIENT_UNPAID_COST;
        OkHttpClient client = TUICore.getInterceptOkHttpClient();
        // Signed over the URL before the query is appended.
        String sign = SignUtil.signHeader(url, "get");
        // The query is appended only after signing, so the sign covers the bare endpoint URL, as
        // in ChatView's order request.
        url = url + "?pid=" + mPid + "&start_date=" + mStartDate + "&end_date=" + mEndDate;
        Request request = new Request.Builder().url(url).get()
                .addHeader("sign", sign).addHeader("token", SignUtil.getToken())
                .addHeader("org_code", APPConst.ORG_CODE).build();
        // The request is enqueued, so both callbacks run on an OkHttp worker thread. They never
        // touch views and only post through sendResult.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendResult(MSG_GET_DATA_FAIL, e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read even for a non-2xx status and passed on as a success. The
                // JSON code field then decides what is shown.
                String body = response.body().string();
                Log.e("PatientCost", "getPatientCost==" + body);
                sendResult(MSG_GET_DATA_SUCCESS, body);
            }
        });
    }

    /**
     * Wraps the text in a Bundle under "responseData", the key that handleMessage reads back.
     */
    private void sendResult(int what, String data) {
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putString("responseData", data);
        msg.what = what;
        msg.setData(bundle);
        mHandler.sendMessage(msg);
    }

    /**
     * Created along with the activity on the main thread, so handleMessage runs there and may
     * change views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String data = msg.getData().getString("responseData");
            if (msg.what == MSG_GET_DATA_FAIL) {
                Toast.makeText(PatientCostDetailActivity.this, data, Toast.LENGTH_SHORT).show();
                showEmpty("查询失败，请稍后重试");
                return;
            }
            MedicineCostBean bean;
            try {
                bean = new Gson().fromJson(data, MedicineCostBean.class);
            } catch (Exception e) {
                bean = null;
            }
            // A body that fails to parse, has no code, or has a code other than 200 shows the
            // server's msg. For example, {"code":500,"msg":"x"} shows "x". When parsing failed,
            // the generic retry text is shown instead.
            if (bean == null || bean.code == null || bean.code != 200) {
                showEmpty(bean == null ? "查询失败，请稍后重试" : bean.msg);
            } else if (bean.data == null || bean.data.isEmpty()) {
                // Code 200 with a null or empty data list counts as no charges, not as an error.
                showEmpty("该患者暂无待缴费项目");
            } else {
                showCost(bean.data);
            }
        }
    };

    /**
     * Hides the list, the total and the send button together, so no reminder can be sent from a
     * screen without charges.
     */
    private void showEmpty(String text) {
        mCostAdapter.clearData();
        mCostListView.setVisibility(View.GONE);
        mTotalTextView.setVisibility(View.GONE);
        mSendButton.setVisibility(View.GONE);
        mEmptyTextView.setVisibility(View.VISIBLE);
        mEmptyTextView.setText(text);
    }

    private void showCost(List<MedicineCostBean.DataBean> list) {
        mCostList.clear();
        mCostList.addAll(list);
        mCostAdapter.notifyDataSetChanged();
        // Sums price times amount over every row. For example, "12.5"×"2" plus "3"×"1" gives 28.0,
        // shown as "合计：28.00元".
        double total = 0;
        for (MedicineCostBean.DataBean item : list) {
            try {
                total += Double.parseDouble(item.charge_price) * Double.parseDouble(item.charge_amount);
            } catch (Exception e) {
                // a charge without a readable price or amount adds nothing, as its row shows no total
            }
        }
        mEmptyTextView.setVisibility(View.GONE);
        mCostListView.setVisibility(View.VISIBLE);
        mTotalTextView.setVisibility(View.VISIBLE);
        mTotalTextView.setText("合计：" + new DecimalFormat("0.00").format(total) + "元");
        // The button appears only when the screen was opened from the chat's action, never from a
        // card.
        mSendButton.setVisibility(isFromMessageCard ? View.GONE : View.VISIBLE);

        // The list is non-empty here because the handler sends empty lists to showEmpty. The first
        // charge supplies the department name, visit date and visit number.
        MedicineCostBean.DataBean first = list.get(0);
        mPaymentMessage = new CustomPatientPaymentMessage();
        mPaymentMessage.businessID = TUIChatService.CUSTOM_TYPE_PATIENT_PAYMENT;
        mPaymentMessage.business_name = "待缴费提醒";
        mPaymentMessage.patient_name = mPatientName;
        mPaymentMessage.pid = mPid;
        mPaymentMessage.dept_name = first.dept_name;
        // The department code comes from TUIChatService, not from the charge rows.
        mPaymentMessage.dept_code = TUIChatService.getDepartment();
        mPaymentMessage.visit_date = first.visit_date;
        mPaymentMessage.visit_times = first.visits_number;
        mPaymentMessage.start_date = mStartDate;
        mPaymentMessage.end_date = mEndDate;
    }

    private void showSendDialog() {
        // Not cancelable, so the dialog closes only through its two buttons.
        Dialog dialog = new BaseDialog(this, R.layout.dialog_fz_common);
        dialog.setCancelable(false);
        dialog.show();
        TextView contentTextView = dialog.findViewById(R.id.tv_content);
        TextView cancelTextView = dialog.findViewById(R.id.tv_cancel);
        TextView okTextView = dialog.findViewById(R.id.tv_ok);
        // Reuses the total text already on screen, for example "是否提醒…缴费（合计：28.00元）？".
        contentTextView.setText("是否提醒" + mPatientName + "缴费（" + mTotalTextView.getText() + "）？");
        okTextView.setText("发送");
        cancelTextView.setText("取消");
        okTextView.setOnClickListener(v -> {
            dialog.dismiss();
            sendPaymentCard();
        });
        cancelTextView.setOnClickListener(v -> dialog.dismiss());
    }

    /** Hands the reminder card to the chat page, which sends it to the patient, and closes. */
    private void sendPaymentCard() {
        Intent intent = new Intent(APPConst.RECEIVER_SEND_PATIENT_PAYMENT);
        // Limited to this app's package. ChatView listens for this action with a non-exported
        // receiver only while it is attached, so the chat page must still be alive to send the
        // card.
        intent.setPackage(getPackageName());
        intent.putExtra("patient_payment", mPaymentMessage);
        sendBroadcast(intent);
        // Closes right after broadcasting. The send result is reported by the chat page, not here.
        finish();
    }
}
