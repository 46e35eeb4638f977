/*
 * Plain Activity rather than BaseActivity, so it sets its own content view. When the button is
 * tapped, it reads the entered code from VerifyCodeView.getEditContent, writes it to the log and
 * reports the click.
 */
package com.galvovex.doctor.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.galvovex.doctor.R;
import com.galvovex.doctor.view.VerifyCodeView;

public class VerfiyCodeActivity extends Activity {

    private Button mVerifyCodeButton;

    private VerifyCodeView codeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_code);
        mVerifyCodeButton = findViewById(R.id.btn_verifyCode);
        codeView = (VerifyCodeView) findViewById(R.id.verify_code_view);
        mVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code goes only to the log; nothing is checked or sent.
                String code = codeView.getEditContent();
                Log.e("lzh", "code=="+code);
                try {
                    // Tracking failures are swallowed so they cannot crash the click.
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable throwable) {
                }
            }
        });
    }
}
