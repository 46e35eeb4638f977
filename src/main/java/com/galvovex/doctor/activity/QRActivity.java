/*
 * Scanner screen built on BaseScanActivity. On each decoded code it vibrates, returns the text to
 * the caller as the "qrText" extra with RESULT_OK, passes the text to BJCASDK.qrDispose with the
 * client id read in onCreate, and then finishes. The canDispose flag lets only one qrDispose call
 * run at a time per instance; the SDK callback shows its result in a reused toast and reopens the
 * flag.
 */
package com.galvovex.doctor.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import cn.org.bjca.sdk.core.kit.BJCASDK;
import cn.org.bjca.sdk.core.kit.YWXListener;

import com.galvovex.doctor.application.DemoApplication;
import com.galvovex.doctor.fragment.MyFragment;
import com.google.zxing.Result;
import com.zf.myzxing.BaseScanActivity;

public class QRActivity extends BaseScanActivity {


    public static final String CHARSET = "UTF-8";
    private static final long VIBRATE_DURATION = 200L;
    /**
     * Filled in onCreate from DemoApplication.sp under MyFragment.YWX_CLIENTID, or "" when nothing
     * was stored.
     */
    String mClientId = "";
    Toast mToast;
    private boolean canDispose = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClientId = DemoApplication.sp.getString(MyFragment.YWX_CLIENTID, "");
        Log.e("lzh", "mClientId==" + mClientId);
    }

    @Override
    public Handler getHandler() {
        return handler;
    }

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
        inactivityTimer.onActivity();
        playBeepSoundAndVibrate();
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("qrText", rawResult.getText());
        resultIntent.putExtras(bundle);
        // The result is set before finish(), so the caller receives the scanned text.
        this.setResult(RESULT_OK, resultIntent);
        String qrText = rawResult.getText();
        // The flag is cleared before the call and set again only in the callback, so a second
        // decode arriving in between skips qrDispose.
        if (canDispose) {
            canDispose = false;
            BJCASDK.getInstance().qrDispose(this, mClientId, qrText, new YWXListener() {
                @Override
                public void callback(String result) {
                    showMessage(result);
                    canDispose = true;
                }
            });
        }
        finish();
    }

    /**
     * Synchronized, and reuses one toast: the first call creates it, and later calls only swap the
     * text and show it again, so quick messages replace each other instead of queuing.
     */
    protected synchronized void showMessage(String msg) {
        if (mToast == null) {
            mToast = new Toast(this);
            mToast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
            mToast.setDuration(Toast.LENGTH_LONG);
        }
        mToast.setText(msg);
        mToast.show();
    }

    /**
     * 振动提示
     */
    private void playBeepSoundAndVibrate() {
        Vibrator vibrator = (Vibrator) this.getSystemService
                (Service.VIBRATOR_SERVICE);
        // Vibrates for VIBRATE_DURATION, 200 ms.
        vibrator.vibrate(VIBRATE_DURATION);
    }
}
