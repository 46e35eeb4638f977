/*
 * Shows the title and the content passed in the starting Intent, with a back button that closes
 * the screen; BaseActivity calls the three overrides in order.
 */
package com.galvovex.doctor.activity;

import android.widget.TextView;

import androidx.core.text.HtmlCompat;

import com.galvovex.doctor.R;

/** Shows an agreement or rule text: extras "title" and "content" (HTML or plain text). */
public class AgreementActivity extends BaseActivity {

    @Override
    protected int initLayout() {
        return R.layout.activity_agreement;
    }

    @Override
    protected void initView() {
        findViewById(R.id.ll_back).setOnClickListener(v -> finish());
    }

    @Override
    protected void initData() {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        // A missing content extra becomes an empty string, so fromHtml never receives null.
        String content = getIntent().getStringExtra("content");
        ((TextView) findViewById(R.id.tv_content))
                .setText(HtmlCompat.fromHtml(content == null ? "" : content, HtmlCompat.FROM_HTML_MODE_LEGACY));
    }
}
