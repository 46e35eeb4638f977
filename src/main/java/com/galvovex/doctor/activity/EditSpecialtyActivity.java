/*
 * Lets a doctor edit one of two profile texts, the specialty or the introduction, chosen by the
 * "title" extra matched against constants of MyInfoDetailActivity. initView reads the title and
 * the current content from the intent, and initData uses them to set the heading, hint and
 * prefilled text, so initView has to run first. Back and save both open the same confirmation
 * dialog. Only the dialog's save button writes the text, with a modified flag, into
 * MainActivity.sp_main, and either dialog choice closes the screen.
 */
package com.galvovex.doctor.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;

/**
 * 修改擅长领域
 */
public class EditSpecialtyActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitleTextView, mSaveTextView;
    private LinearLayout mBackLayout;
    private EditText mSpecialtyEditText;
    private String title = "", content = "";
    private Context mContext;

    @Override
    protected void initView() {

        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        content = intent.getStringExtra("content");

        mTitleTextView = (TextView) findViewById(R.id.tv_title);
        mBackLayout = (LinearLayout) findViewById(R.id.ll_back);
        mSaveTextView = (TextView) findViewById(R.id.tv_save);
        mSpecialtyEditText = (EditText) findViewById(R.id.et_specialty);
    }

    @Override
    protected void initData() {
        mContext = this;
        // The constant is the receiver, so a missing (null) title just matches neither branch, and
        // the layout's default heading and hint stay.
        if (MyInfoDetailActivity.TITLE_SPECIALTY.equals(title)) {
            mTitleTextView.setText("擅长领域");
            mSpecialtyEditText.setHint("在此输入您的擅长领域");
        } else if (MyInfoDetailActivity.TITLE_INTRODUCE.equals(title)) {
            mTitleTextView.setText("医生简介");
            mSpecialtyEditText.setHint("介绍您的学术背景、从医经历等内容，让患者更了解您。（最多300字）");
        }
        mSpecialtyEditText.setText(content);

        mBackLayout.setOnClickListener(this);
        mSaveTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Back and save both go to the dialog, so leaving always asks whether to keep the edit.
        switch (v.getId()) {
            case R.id.ll_back:
                showSaveDialog();
                break;
            case R.id.tv_save:
                showSaveDialog();
                break;
        }
        // Click tracking is wrapped so that any failure in it cannot break the click.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        }catch (Throwable throwable){
        }
    }

    private void showSaveDialog() {
        Dialog mSaveDialog = new BaseDialog(mContext, R.layout.dialog_save_specialty);
        // Not cancelable: the back key or a touch outside cannot close it, so the user must pick
        // one of its two buttons.
        mSaveDialog.setCancelable(false);
        mSaveDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        mSaveDialog.show();
        mSaveDialog.findViewById(R.id.tv_unsave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveDialog.dismiss();
                finish();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                }catch (Throwable throwable){
                }
            }
        });
        mSaveDialog.findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSaveDialog.dismiss();
                // The text is read when the dialog's save is pressed, so edits up to that moment
                // are kept.
                String updateContent = mSpecialtyEditText.getText().toString();
                if (MyInfoDetailActivity.TITLE_SPECIALTY.equals(title)) {
                    // Each commit writes synchronously, and the text is committed before its
                    // modified flag, so a reader that sees the flag set finds the new text stored.
                    // If the title matched neither constant, nothing is written but the screen
                    // still closes.
                    MainActivity.sp_main.edit().putString(MainActivity.SP_DOCTOR_SPECIALTY,updateContent).commit();
                    MainActivity.sp_main.edit().putBoolean(MainActivity.SP_DOCTOR_SPECIALTY_MODIFY,true).commit();
                } else if (MyInfoDetailActivity.TITLE_INTRODUCE.equals(title)) {
                    MainActivity.sp_main.edit().putString(MainActivity.SP_DOCTOR_INTRODUCE,updateContent).commit();
                    MainActivity.sp_main.edit().putBoolean(MainActivity.SP_DOCTOR_INTRODUCE_MODIFY,true).commit();
                }
                finish();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                }catch (Throwable throwable){
                }
            }
        });

    }

    @Override
    protected int initLayout() {
        return R.layout.activity_edit_specialty;
    }
}
