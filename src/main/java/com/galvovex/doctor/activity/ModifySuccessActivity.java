/*
 * Confirms a finished phone number change. It shows the new number passed in the intent and writes
 * it into the cached doctor profile so later screens see it. Both the finish button and the back
 * area reopen MyInfoDetailActivity and close this screen.
 */
package com.galvovex.doctor.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.bean.MyDoctorInfoBean;
import com.galvovex.doctor.utils.Constants;

//修改手机号码成功
public class ModifySuccessActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLayout;
    private TextView mPhoneNumTextView;
    private Button mFinishButton;

    private String new_phoneNum;

    @Override
    protected int initLayout() {
        return R.layout.activity_modify_phonenum_success;
    }

    @Override
    protected void initView() {
        mBackLayout = findViewById(R.id.image_back);
        mPhoneNumTextView = findViewById(R.id.tv_new_phonenum);
        mFinishButton = findViewById(R.id.btn_finish);

        mBackLayout.setOnClickListener(this);
        mFinishButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        String old_phoneNum = getIntent().getStringExtra("old_phoneNum");
        new_phoneNum = getIntent().getStringExtra("new_phoneNum");
        MyDoctorInfoBean myDoctorInfoBean = Constants.getDoctorInfoBean();
        // This changes the cached profile object and stores it back through Constants. It assumes
        // that profile and its data field are already loaded.
        myDoctorInfoBean.data.phone = new_phoneNum;
        Constants.setDoctorInfoBean(myDoctorInfoBean);
        Log.e("dbg", "new_phoneNum==" + new_phoneNum);
        mPhoneNumTextView.setText(new_phoneNum);
    }

    @Override
    public void onClick(View view) {

        // The two ids share one branch, so finishing and going back act the same.
        switch (view.getId()) {
            case R.id.btn_finish:
            case R.id.image_back:
                Intent intent = new Intent(this, MyInfoDetailActivity.class);
                startActivity(intent);
                finish();
                break;
        }
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(view, false);
        } catch (Throwable e) {
        }
    }
}
