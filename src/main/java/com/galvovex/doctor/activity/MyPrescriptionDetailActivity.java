/*
 * Shows a prescription detail screen with back, agree and disagree actions, each agree or disagree
 * tap opening a fresh BaseDialog built from its own layout. Agreeing offers only cancel and OK,
 * and both just dismiss. Disagreeing shows a radio list of refusal reasons; the chosen reason
 * string is kept in a one-element array that the listeners share. Confirming the rb_5 reason
 * chains to a third dialog for free text, which stays open until non-blank text is typed or the
 * user cancels.
 */
package com.galvovex.doctor.activity;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.tencent.qcloud.tuikit.tuichat.dialog.BaseDialog;

/**
 * @description 我的处方
 */
public class MyPrescriptionDetailActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mBackLayout;
    private TextView mDisagreeTextView, mAgreeTextView;

    /**
     * Binds the back row and the two text buttons, and routes all three to this activity's
     * onClick, which tells them apart by view id.
     */
    @Override
    protected void initView() {
        mBackLayout = findViewById(R.id.ll_back);
        mBackLayout.setOnClickListener(this);
        mDisagreeTextView = findViewById(R.id.tv_disagree);
        mAgreeTextView = findViewById(R.id.tv_agree);

        mDisagreeTextView.setOnClickListener(this);
        mAgreeTextView.setOnClickListener(this);
    }

    /**
     * Left empty because this screen loads no data of its own.
     */
    @Override
    protected void initData() {
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_fz_drugs_detail;
    }

    @Override
    public void onClick(View v) {
        // Any id not listed falls through with no action but is still tracked below.
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.tv_agree:
                showAgreeDialog();
                break;
            case R.id.tv_disagree:
                showDisagreeDialog();
                break;
        }
        // Tracking runs after the action for every click, and any Throwable from it is swallowed,
        // so analytics can neither crash the screen nor undo the action.
        try {
            ASMProbeHelp.getInstance().trackViewOnClick(v, false);
        } catch (Throwable throwable) {
        }
    }

    private void showAgreeDialog(){
        Dialog mAgreeDialog = new BaseDialog(this, R.layout.dialog_fz_agree_review);
        // Not cancelable, so back press and outside touches do nothing; the two buttons are the
        // only way to close it.
        mAgreeDialog.setCancelable(false);
        mAgreeDialog.show();

        TextView cancelView = mAgreeDialog.findViewById(R.id.tv_cancel);
        TextView okView = mAgreeDialog.findViewById(R.id.tv_ok);

        // Cancel and OK behave the same here: each only dismisses and tracks the click.
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgreeDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable throwable) {
                }
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAgreeDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable throwable) {
                }
            }
        });
    }

    private void showDisagreeDialog(){
        Dialog mDisagreeDialog = new BaseDialog(this, R.layout.dialog_fz_drugs_refuse_reason);
        mDisagreeDialog.setCancelable(false);
        mDisagreeDialog.show();

        TextView cancelView = mDisagreeDialog.findViewById(R.id.tv_cancel);
        TextView okView = mDisagreeDialog.findViewById(R.id.tv_ok);
        RadioGroup reasonGroup = mDisagreeDialog.findViewById(R.id.rg_group);

        // Preselects the first reason so the group never shows with nothing checked.
        reasonGroup.check(R.id.rb_1);
        // A one-element array lets the anonymous listeners write a value that the OK handler later
        // reads, since a captured local must be effectively final. For example, choosing rb_3
        // stores the third reason string in slot 0.
        final String[] mRefuseReason = {""};

        reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps each radio id to its reason text; an unknown id leaves the previous value
                // in place.
                switch (checkedId){
                    case R.id.rb_1:
                        mRefuseReason[0] = "用法、用量不适宜";
                        break;
                    case R.id.rb_2:
                        mRefuseReason[0] = "联合用药不适宜";
                        break;
                    case R.id.rb_3:
                        mRefuseReason[0] = "遴选的药品不适宜";
                        break;
                    case R.id.rb_4:
                        mRefuseReason[0] = "用药途径不适宜";
                        break;
                    case R.id.rb_5:
                        mRefuseReason[0] = "其他原因";
                        break;
                    default:
                        break;
                }
                try {
                    ASMProbeHelp.getInstance().trackRadioGroup(group, checkedId, false);
                } catch (Throwable throwable) {
                }
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDisagreeDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable throwable) {
                }
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the string stored for rb_5 leads to the free-text dialog; any other reason
                // just closes this one.
                if (mRefuseReason[0].equals("其他原因")){
                    showOtherReasonDialog();
                }
                // This dialog is dismissed in both cases, so the free-text dialog replaces it
                // rather than sitting on top of it.
                mDisagreeDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable throwable) {
                }
            }
        });

    }

    private void showOtherReasonDialog(){
        // A separate dialog, despite sharing its local name with the one in showDisagreeDialog.
        Dialog mDisagreeDialog = new BaseDialog(this, R.layout.dialog_fz_refuse_reason);
        mDisagreeDialog.setCancelable(false);
        mDisagreeDialog.show();

        TextView cancelView = mDisagreeDialog.findViewById(R.id.tv_cancel);
        TextView okView = mDisagreeDialog.findViewById(R.id.tv_ok);
        EditText mOtherReasonEd = mDisagreeDialog.findViewById(R.id.et_refuse_reason);

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDisagreeDialog.dismiss();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable throwable) {
                }
            }
        });
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so input of only spaces counts as empty: it shows the toast and
                // leaves the dialog open.
                String mOtherReason = mOtherReasonEd.getText().toString().trim();
                if (TextUtils.isEmpty(mOtherReason)){
                    Toast.makeText(MyPrescriptionDetailActivity.this,"请填写拒绝原因",Toast.LENGTH_SHORT).show();
                }else {
                    mDisagreeDialog.dismiss();
                }
                // Tracked whether or not the input was accepted.
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable throwable) {
                }
            }
        });
    }
}
