/*
 * Full-screen launch screen that waits one second on a background thread, then opens LoginActivity
 * or MainActivity depending on the Const.isLogin flag in DemoApplication.sp. It passes "is_update"
 * true to either screen and finishes itself.
 */
package com.galvovex.doctor.activity;

import android.content.Context;
import android.content.Intent;
import android.view.WindowManager;

import com.galvovex.doctor.R;
import com.galvovex.doctor.application.DemoApplication;
import com.galvovex.doctor.utils.Const;

/**
 * @description 启动页
 */
public class SplashActivity extends BaseActivity {
    private Context mContext;

    @Override
    protected void initView() {
        setShowStatusBar(false);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    protected void initData() {
        mContext = this;
        // The sleep runs on a plain thread so the UI thread stays free, which means startLogin
        // runs off the main thread. If the thread is interrupted, navigation is skipped and the
        // splash stays on screen.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    Thread.sleep(1000);
                    //等待结束后，进入登录或主界面
                    startLogin();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();

    }

    public void startLogin() {
        // A missing flag reads as false, which sends the user to login.
        boolean isLogin = DemoApplication.sp.getBoolean(Const.isLogin, false);
        if (!isLogin) {
            //进入登录页面
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("is_update", true);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("is_update", true);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_splash;
    }
}
