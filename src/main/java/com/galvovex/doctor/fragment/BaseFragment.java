package com.galvovex.doctor.fragment;

/**
 * Base of the app's tab fragments: the same as the chat kit's base fragment (initLayout, then
 * initView, then initData with the context); hosted with MainActivity's getFragmentManager().
 */
public abstract class BaseFragment extends com.tencent.qcloud.tuikit.tuichat.reconsult.fragment.BaseFragment {
}
