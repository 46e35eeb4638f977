package com.galvovex.doctor.activity;

/**
 * Base of the app's screens: the same as the chat kit's base screen (initLayout, then initView,
 * then initData; status bar, toast and soft-input helpers).
 */
public abstract class BaseActivity extends com.tencent.qcloud.tuikit.tuichat.reconsult.BaseActivity {
}
