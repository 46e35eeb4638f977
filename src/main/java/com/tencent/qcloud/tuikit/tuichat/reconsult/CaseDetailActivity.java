/*
 * Shows the name of a template passed as a serialized TemplateBean under the "template_detail"
 * extra, with a back control that closes the screen.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.searchlist.TemplateBean;

public class CaseDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTemplateNameTextView;
    private LinearLayout mBackLayout;

    @Override
    protected int initLayout() {
        return R.layout.activity_fz_case;
    }

    @Override
    protected void initView() {
        mTemplateNameTextView = (TextView)findViewById(R.id.tv_template_name);
        mBackLayout = (LinearLayout)findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(this);

    }

    @Override
    protected void initData() {

        Intent intent = getIntent();
        // When the extra is missing or null, the name view keeps whatever the layout gives it.
        TemplateBean bean = (TemplateBean) intent.getSerializableExtra("template_detail");
        if(null != bean){
            mTemplateNameTextView.setText(bean.mTemplateName);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back layout is registered with this listener, so this id check is the only
        // branch that acts.
        if(v.getId() == R.id.image_back){
            finish();
        }

        try { ASMProbeHelp.getInstance().trackViewOnClick(v,false);  } catch (Throwable e) {}
    }
}
