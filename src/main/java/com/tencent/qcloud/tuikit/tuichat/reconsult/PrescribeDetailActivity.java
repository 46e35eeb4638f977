/*
 * Shows a consultation's prescription and case-record details in two tabs backed by fragments.
 * initData reads the launch extras and calls getPrescribeDetail. That method fetches the detail
 * for the current order over OkHttp with signed headers. The reply body is kept raw in
 * mPrescribeDetailData and is only checked here by parsing it into PrescribeDetailBean. Back on
 * the UI thread the reply then picks the starting tab, or shows a toast and closes the screen when
 * there is no data. switchFragment hands the raw JSON and the history flag to each fragment on its
 * first add, and the tab clicks do nothing until that JSON has arrived.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.google.gson.Gson;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;
import com.tencent.qcloud.tuicore.util.SignUtil;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.OrderDetailBean;
import com.tencent.qcloud.tuikit.tuichat.bean.PrescribeDetailBean;
import com.tencent.qcloud.tuikit.tuichat.reconsult.fragment.CaseDetailFragment;
import com.tencent.qcloud.tuikit.tuichat.reconsult.fragment.PrescribeDetailFragment;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PrescribeDetailActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mBackLayout;
    private TextView mPrescribeTextView,mCaseTextView;
    private View mPrescribeView,mCaseView;
    /**
     * Both fragments are built once per activity; switchFragment adds each at most once, tagged
     * with its class name, and afterwards only hides or shows it.
     */
    private CaseDetailFragment mCaseDetailFragment = new CaseDetailFragment();
    private PrescribeDetailFragment mPrescribeDetailFragment = new PrescribeDetailFragment();

    /**
     * Read from the launch intent, defaulting to false when the extra is absent, and passed to
     * whichever fragment is added.
     */
    private boolean isFromHistory = false;
    /**
     * Overwritten in initData by getStringExtra, which yields null when the extra is missing; null
     * fails the 病历 match below, so the prescription tab becomes the default.
     */
    private String business_name = "";

    @Override
    protected int initLayout() {
        return R.layout.activity_fz_prescription_detail;
    }

    @Override
    protected void initView() {
        mBackLayout = findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(this);

        mPrescribeTextView = findViewById(R.id.tv_chufang);
        mCaseTextView = findViewById(R.id.tv_case);
        mCaseView = findViewById(R.id.view_bl);
        mPrescribeView = findViewById(R.id.view_cf);

        mPrescribeTextView.setOnClickListener(this);
        mCaseTextView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        isFromHistory = getIntent().getBooleanExtra("isFromHistory",false);

        business_name = getIntent().getStringExtra("business_name");
        getPrescribeDetail();


    }

    /**
     * Tracks the visible fragment so the next switch can hide it; it starts as a plain Fragment
     * that was never added to the manager.
     */
    private Fragment currentFragment = new Fragment();

    /**
     * switch fragment
     */
    private FragmentTransaction switchFragment(Fragment fragment) {
        // The transaction is returned uncommitted so each caller chooses between commit and
        // commitAllowingStateLoss.
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (fragment != null) {
            //判断当前fragment是否已经被加入到FragmentTransaction中了。如果没有被添加
            //那就add添加到buffer里面。
            if (!fragment.isAdded()) {
                if (currentFragment != null) {
                    transaction.hide(currentFragment);
                }
                // Arguments are set only here, before the first add, so a fragment sees the detail
                // JSON and history flag as they were at that moment.
                Bundle bundle = new Bundle();
                bundle.putString("prescribe_detail",mPrescribeDetailData);
                bundle.putBoolean("isFromHistory",isFromHistory);
                fragment.setArguments(bundle);
                transaction.add(R.id.fl_fragment, fragment, fragment.getClass().getName());
            } else {
                //如果已经被添加了。那就调出来用而不是创建新的。节省资源
                transaction.hide(currentFragment).show(fragment);
            }
        }
        currentFragment = fragment;
        return transaction;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back) {
            finish();
        }else if (v.getId() == R.id.tv_chufang && !TextUtils.isEmpty(mPrescribeDetailData)){
            mPrescribeView.setBackgroundColor(getResources().getColor(R.color.text_blue));
            mPrescribeTextView.setTextColor(getResources().getColor(R.color.text_blue));
            mCaseView.setBackgroundColor(getResources().getColor(R.color.bg_gray_7));
            mCaseTextView.setTextColor(getResources().getColor(R.color.bg_gray_7));

            // Each tap once the detail has come (a fragment takes it at its first add) builds and
            // commits a new transaction; tapping the tab that is already shown hides and shows the
            // same fragment.
            switchFragment(mPrescribeDetailFragment).commit();

        }else if (v.getId() == R.id.tv_case && !TextUtils.isEmpty(mPrescribeDetailData)){
            mCaseView.setBackgroundColor(getResources().getColor(R.color.text_blue));
            mCaseTextView.setTextColor(getResources().getColor(R.color.text_blue));
            mPrescribeView.setBackgroundColor(getResources().getColor(R.color.bg_gray_7));
            mPrescribeTextView.setTextColor(getResources().getColor(R.color.bg_gray_7));

            switchFragment(mCaseDetailFragment).commit();
        }
        // Click tracking runs for every click, including ignored tab taps, and any Throwable it
        // raises is swallowed so the click handling above is unaffected.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable e) {}
    }
    /**
     * Raw JSON of the response, empty until a reply arrives; it is written on the OkHttp callback
     * thread and read on the UI thread by onClick and switchFragment.
     */
    private String mPrescribeDetailData = "";
    //获取处方详情
    private void getPrescribeDetail(){
        OrderDetailBean orderDetailBean = TUIChatService.getOrderDetailBean();
        // Without an order bean no request is made, so the detail string stays empty and both tabs
        // stay inert.
        if (orderDetailBean != null){
            String prescription_detail_url;
            if (APPConst.isDebug){
                prescription_detail_url = APPConst.URL_TEST_SEVER + APPConst.URL_GET_PRESCRIPTION_DETAIL;
            }else {
                prescription_detail_url = APPConst.URL_PRODUCT_SEVER + APPConst.URL_GET_PRESCRIPTION_DETAIL;
            }
            OkHttpClient client = TUICore.getInterceptOkHttpClient();
            // The signature is computed over the base URL without the query string, with method
            // get; the token and the signature go out as request headers.
            String mSign = SignUtil.signHeader(prescription_detail_url,"get");
            String token = SignUtil.getToken();
            // Example: with org code ABC and consultation id 42, the request goes to the chosen
            // base URL plus path, followed by ?org_code=ABC&consultation_id=42.
            String detailUrl = prescription_detail_url + "?" + "org_code=" + APPConst.ORG_CODE + "&consultation_id=" + orderDetailBean.data._id ;
            Log.e("lzh","prescription_detail_url=" + detailUrl);
            Request request = new Request.Builder()
                    .url(detailUrl)
                    .addHeader("token",token)
                    .addHeader("sign",mSign)
                    .build();

            // enqueue returns at once and runs the callback on an OkHttp worker thread, which is
            // why every view change below goes through runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A failed call is only logged, so the screen stays open with no fragment
                    // shown and inert tabs.
                    Log.e("lzh","处方detail失败==" + e.toString());
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The body is stored before parsing, so even a reply whose data is null leaves
                    // the string non-empty; string() consumes the body, which can be read only
                    // once.
                    mPrescribeDetailData = response.body().string();
                    try{
                        // Gson returns null for an empty body, so reading data then throws and
                        // lands in the catch below, as malformed JSON does.
                        PrescribeDetailBean prescribeDetailBean = new Gson().fromJson(mPrescribeDetailData,
                                PrescribeDetailBean.class);
                        if (prescribeDetailBean.data != null){
                            runOnUiThread(new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    // The case-only branch hides the prescription tab and its
                                    // underline so the user cannot switch to it, and the
                                    // prescription fragment is never added.
                                    Log.e("lzh","IsOnlyWriteCase==" + TUIChatService.getIsOnlyWriteCase());
                                    //病历
                                    if ("病历".equals(business_name) || TUIChatService.getIsOnlyWriteCase()){
                                        //如果是病历服务 默认选中病历
                                        mCaseView.setBackgroundColor(getResources().getColor(R.color.text_blue));
                                        mCaseTextView.setTextColor(getResources().getColor(R.color.text_blue));
                                        //不显示处方选项卡
                                        mPrescribeView.setVisibility(View.GONE);
                                        mPrescribeTextView.setVisibility(View.GONE);

                                        // commitAllowingStateLoss avoids the IllegalStateException
                                        // that commit throws when the reply lands after the
                                        // activity has saved its state.
                                        switchFragment(mCaseDetailFragment).commitAllowingStateLoss();
                                    }else {
                                        //如果是其他服务 默认选中处方
                                        mPrescribeView.setBackgroundColor(getResources().getColor(R.color.text_blue));
                                        mPrescribeTextView.setTextColor(getResources().getColor(R.color.text_blue));
                                        mCaseView.setBackgroundColor(getResources().getColor(R.color.bg_gray_7));
                                        mCaseTextView.setTextColor(getResources().getColor(R.color.bg_gray_7));

                                        switchFragment(mPrescribeDetailFragment).commitAllowingStateLoss();

                                    }

                                }
                            });

                        }else {

                            // A parsed reply without data shows a toast and closes the screen.
                            runOnUiThread(new Thread(){
                                @Override
                                public void run() {
                                    super.run();
                                    Toast.makeText(PrescribeDetailActivity.this, "暂无处方数据", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            });
                        }
                    }catch (Exception e){
                        // Parse failures get a different toast text from the missing-data case
                        // above, then also close the screen.
                        runOnUiThread(new Thread(){
                            @Override
                            public void run() {
                                super.run();
                                Toast.makeText(PrescribeDetailActivity.this, "暂无历史处方数据", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    }


                }
            });
        }
    }

}
