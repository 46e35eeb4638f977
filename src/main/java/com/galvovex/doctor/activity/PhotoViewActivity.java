/*
 * Full-screen image viewer: it hides the status bar and sets the window fullscreen flag, loads the
 * path passed under Const.IMAGE_FULL_PATH into one ImageView with Glide, and closes when the back
 * area is tapped.
 */
package com.galvovex.doctor.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.bumptech.glide.Glide;
import com.galvovex.doctor.R;
import com.galvovex.doctor.utils.Const;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;

/**
 * @description 图片显示
 */
public class PhotoViewActivity extends BaseActivity {
    private LinearLayout mBackLayout;
    private ImageView mFullImageView;

    @Override
    protected void initView() {
        // Both steps are needed: the base-class switch hides the status bar, and FLAG_FULLSCREEN
        // makes the window itself fullscreen.
        setShowStatusBar(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mFullImageView = findViewById(R.id.full_image);
        mBackLayout = findViewById(R.id.image_back);
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                try {
                    ASMProbeHelp.getInstance().trackViewOnClick(v, false);
                } catch (Throwable throwable) {
                }
            }
        });
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent, and the value goes to Glide
        // unchanged.
        String path = intent.getStringExtra(Const.IMAGE_FULL_PATH);
        Log.e("lzh", "查看图像path===" + path);
        // Glide is given the application context from TUIChatService rather than this activity, so
        // the request is not bound to this activity's lifecycle.
        Glide.with(TUIChatService.getAppContext()).load(path).into(mFullImageView);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_photoview;
    }
}
