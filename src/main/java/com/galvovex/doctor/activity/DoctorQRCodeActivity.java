/*
 * Fetches a doctor QR code from the server for an organisation name and an event key passed in the
 * launching intent. initData reads both extras and hands them to getDoctorQRCode. That method
 * picks the test or production host, builds the query, signs it and sends it asynchronously
 * through the client returned by TUICore.
 */
package com.galvovex.doctor.activity;

import android.net.Uri;
import android.util.Log;

import com.galvovex.doctor.R;
import com.galvovex.doctor.utils.Const;
import com.galvovex.doctor.utils.DoctorSignUtil;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.util.APPConst;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DoctorQRCodeActivity extends BaseActivity{

    /**
     * Public keys for the two intent extras, for callers to use when starting this screen.
     */
    public static String ORG_NAME = "orgName";
    public static String EVENT_KEY = "eventKey";
    private String orgName = "";
    private String eventKey = "";

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        orgName = getIntent().getStringExtra(ORG_NAME);
        eventKey = getIntent().getStringExtra(EVENT_KEY);
        getDoctorQRCode(orgName,eventKey);
    }

    private void getDoctorQRCode(String orgName,String eventKey){
        OkHttpClient okHttpClient = TUICore.getInterceptOkHttpClient();;
        String baseUrl = "";
        if (APPConst.isDebug) {
            baseUrl = APPConst.URL_TEST_SEVER + Const.URL_DOCTOR_QRCODE ;
        } else {
            baseUrl = APPConst.URL_PRODUCT_SEVER + Const.URL_DOCTOR_QRCODE;
        }
        // Uri.encode escapes each value, so a name such as "A&B" goes out as "A%26B" and cannot
        // split the query.
        String Url = baseUrl + "?orgName="+Uri.encode(orgName)+"&eventKey="+Uri.encode(eventKey);
        //签名
        String signKey = DoctorSignUtil.signHeader(Url, "post");
        Log.e("lzh", "signKey====" + signKey);

        Request request = new Request.Builder().url(Url).addHeader("sign", signKey).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                response.close();
            }
        });
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_doctor_qrcode;
    }
}
