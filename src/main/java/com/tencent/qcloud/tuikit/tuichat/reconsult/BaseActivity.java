/*
 * Provides the shared setup for this package's activities. onCreate sets the status bar color,
 * makes the window resize for the soft keyboard and fixes the orientation, then calls the subclass
 * hooks in order: initLayout for the content view, initView, then initData. getResources pins the
 * font scale to 1.0 for every lookup. One static Toast is shared by all instances and reused, and
 * two click-listener bases add a one-second debounce or plain pass-through, each reporting the
 * click to the analytics probe.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.analysys.allgro.plugin.ASMProbeHelp;
import com.tencent.qcloud.tuikit.tuichat.R;

public abstract class BaseActivity extends Activity {
    
    /**
     * Resolves to the concrete subclass name, so each screen logs under its own tag.
     */
    protected final String TAG = getClass().getSimpleName();
    public Context context;
    private boolean isShowTitle = true;              
    private boolean isShowStatusBar = true;          
    private boolean isAllowScreenRoate = false;        
    /**
     * Static, so every subclass instance shares one Toast; a second message replaces the text of
     * the first instead of queueing another toast.
     */
    private static Toast toast;          
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.context = this;
        // setStatusBarColor only takes effect while the window draws the system bar backgrounds,
        // so this flag must be added first.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(getResources().getColor(R.color.text_blue5));

        // 键盘弹出时调整页面大小
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // The layout is set before initView runs, so subclasses can find their views there.
        setContentView(initLayout());

        // The flag is read before any subclass code runs and defaults to false, so the screen is
        // portrait unless setAllowScreenRoate(true) comes before onCreate.
        if (isAllowScreenRoate) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // initView binds views and initData fills them; reversing the order would make subclasses
        // write to fields that are still null.
        initView();
        initData();
    }

    protected abstract int initLayout();
    protected abstract void initView();
    protected abstract void initData();


    /**
     * 设置是否显示标题
     *
     * @param showTitle 是否显示
     */
    public void setShowTitle(boolean showTitle) {
        isShowTitle = showTitle;
    }

    /**
     * 设置是否--沉浸式状态栏
     */
    public void setShowStatusBar(boolean showStatusBar) {
        isShowStatusBar = showStatusBar;
    }


    @Override
    public Resources getResources() {
        // Undoes the system font-size setting. For example, a fontScale of 1.3 is reset to 1.0 and
        // pushed back with updateConfiguration; later calls see 1.0 and skip the update.
        Resources resources = super.getResources();
        if (resources != null && resources.getConfiguration().fontScale != 1.0f) {
            Configuration configuration = resources.getConfiguration();
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }

        return resources;
    }

    /**
     * 允许屏幕横屏
     *
     * @param allow 是否允许横屏
     */
    public void setAllowScreenRoate(boolean allow) {
        isAllowScreenRoate = allow;
    }

    /**
     * 弹出 Toast
     *
     * @param text 文本
     */
    public void showToast(String text) {

        // The toast is built from the application context of the context field, which is only set
        // in onCreate; a call before that fails.
        try {
            // The first call creates the toast; later calls reuse it and only swap the text.
            if (toast == null) {
                toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
            } else {
                toast.setText(text);
            }

            runOnUiThread(() -> toast.show()); // 解决:Toast只能在有Looper的线程
        } catch (Exception e) {

            // catch --> 主要解决在子线程弹出toast的异常
            e.printStackTrace();
            // Fallback for a thread with no Looper: the toast is built and shown on the UI thread,
            // so this method still returns on this path.
            runOnUiThread(() -> Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show());
        }

    }




    /**
     * 隐藏输入框
     */
    public void hideSoftInput() {
        // Does nothing when no view has focus, because the window token comes from the focused
        // view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getCurrentFocus() != null && imm != null) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * 显示输入框
     */
    public void showSoftInput() {
        // Needs a focused view to target; without one the keyboard is not shown.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if(getCurrentFocus() != null && imm != null) {
            imm.showSoftInput(getCurrentFocus(), 0);
        }
    }

    /**
     * View 单击事件（防抖动 | 防止多次点击）
     */
    public abstract class OnSingleClickListener implements View.OnClickListener{

        /** 最小点击间隔时间 | 防抖动 */
        private static final int MIN_CLICK_DELAY_TIME = 1000;

        /** 上次点击的时间 */
        private long lastClickTime;

        public abstract void onSingleClick(View v);

        @Override
        public void onClick(View v) {

            // lastClickTime starts at 0, so the first click always passes. Clicks at 0 ms and 600
            // ms fire only once; one at 1000 ms fires again. The timer is per listener instance.
            long currentTime = System.currentTimeMillis();
            // 防抖动
            if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
                lastClickTime = currentTime;
                onSingleClick(v);
            }
            // Tracking runs for every tap, including ones the debounce dropped, and any Throwable
            // is swallowed so analytics cannot break the click.
            try { ASMProbeHelp.getInstance().trackViewOnClick(v,false);  } catch (Throwable e) {}

        }
    };


    /**
     * Passes every tap straight through with no debounce, for views where repeated taps are
     * wanted.
     */
    public abstract class OnMultiClickListener implements View.OnClickListener{

        public abstract void onMultiClick(View v);

        @Override
        public void onClick(View v) {

            // 非防抖动
            this.onMultiClick(v);

            try { ASMProbeHelp.getInstance().trackViewOnClick(v,false);  } catch (Throwable e) {}

        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
