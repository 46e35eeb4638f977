/*
 * A menu screen with three entries: back finishes it, the referral entry opens ZZApplyActivity and
 * the history entry opens ZZAppointmentHistoryActivity. Each click is then reported to the
 * tracking helper.
 */
package com.galvovex.doctor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;

public class ZZMainActivity extends BaseActivity implements View.OnClickListener
{
    private LinearLayout mBackLayout;
    private LinearLayout mRequestReferralLayout;
    private LinearLayout mGetHistoryLayout;
    @Override
    protected int initLayout()
    {
        return R.layout.activity_zz_main;
    }

    @Override
    protected void initView()
    {
        mBackLayout = findViewById(R.id.ll_back);
        mRequestReferralLayout = findViewById(R.id.ll_request_referral);
        mGetHistoryLayout = findViewById(R.id.ll_get_referral_history);
        mBackLayout.setOnClickListener(this);
        mRequestReferralLayout.setOnClickListener(this);
        mGetHistoryLayout.setOnClickListener(this);
    }

    @Override
    protected void initData()
    {

    }

    /**
     * All three layouts share this listener, and the view id picks the action. The tracking call
     * sits in a catch of Throwable, so its failures never affect navigation.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.ll_back:
                finish();
                break;
            case R.id.ll_request_referral:
                Intent intent = new Intent(this, ZZApplyActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_get_referral_history:
                Intent intent2 = new Intent(this, ZZAppointmentHistoryActivity.class);
                startActivity(intent2);
                break;
        }
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v,false);
        } catch (Throwable throwable) {
        }
    }
}
