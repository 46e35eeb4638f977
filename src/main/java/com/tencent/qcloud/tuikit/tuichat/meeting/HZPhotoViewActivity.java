/*
 * Shows a full-screen, zoomable image decoded from base64 text that TUIChatService holds, with a
 * back area that closes the screen.
 */
package com.tencent.qcloud.tuikit.tuichat.meeting;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.tencent.qcloud.tuikit.tuichat.R;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.meeting.HZBase64PicBean;
import com.tencent.qcloud.tuikit.tuichat.component.photoview.view.PhotoView;

public class HZPhotoViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏顶部标题部分
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS); //由窗口绘制系统栏背景
        setContentView(R.layout.activity_hz_photo_view);
        PhotoView photoView = (PhotoView) findViewById(R.id.image_big_pic);
        LinearLayout mLayoutLayout = (LinearLayout) findViewById(R.id.ll_back);
        mLayoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable th) {
                }
            }
        });

        // With no bean stored, the string stays empty, so nothing is decoded into the view.
        HZBase64PicBean base64PicBean = TUIChatService.getHZBase64PicBean();
        String base64String ="";
        if (base64PicBean !=null){
            base64String = base64PicBean.mPicBase64;
        }

        // Invalid base64 makes Base64.decode throw IllegalArgumentException. Bytes that are not an
        // image make decodeByteArray return null. Either way the PhotoView shows no picture.
        try {
        byte[] bitmapArray = Base64.decode(base64String, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        photoView.setImageBitmap(bitmap);
        } catch (Exception e){
        }
    }
}
