/*
 * Base for framework fragments whose view comes from a subclass layout. onAttach stores the
 * context, then onCreateView inflates initLayout(), calls initView on the new root, and calls
 * initData with that stored context. The visibility and lifecycle callbacks each call the
 * superclass first, then pass the same event to the ASMProbeHelp singleton, discarding any
 * Throwable it raises.
 */
package com.tencent.qcloud.tuikit.tuichat.reconsult.fragment;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.analysys.allgro.plugin.ASMProbeHelp;

public abstract class BaseFragment extends Fragment {
    /**
     * Uses the runtime class, so each subclass gets its own simple name rather than this base
     * class name.
     */
    protected final String TAG = getClass().getSimpleName();
    /**
     * Set in onAttach, so it is null until the fragment is attached; initData receives this value.
     */
    public Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        View view = inflater.inflate(initLayout(), container, false);
        // initView runs before initData so subclasses can fill views they have already looked up;
        // both run again whenever the view is recreated.
        initView(view);
        initData(context);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * fragment的view的id
     *
     * @return Id
     */
    protected abstract int initLayout();

    /**
     * 初始化fragment中的view
     *
     * @param view 布局的根view
     */
    protected abstract void initView(View view);

    /**
     * 初始化信息
     *
     * @param context 上下文
     */
    protected abstract void initData(Context context);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Failures inside the hook are swallowed so they never interrupt the lifecycle callback;
        // the same pattern is used in each override below.
        try {
            ASMProbeHelp.getInstance().onFragmentViewCreated(this, view, savedInstanceState, false);
        } catch (Throwable e) {
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            ASMProbeHelp.getInstance().trackOnHiddenChanged(this, hidden, false);
        } catch (Throwable e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            ASMProbeHelp.getInstance().trackFragmentResume(this, false);
        } catch (Throwable e) {
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            ASMProbeHelp.getInstance().trackFragmentPause(this, false);
        } catch (Throwable e) {
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        try {
            ASMProbeHelp.getInstance().trackFragmentSetUserVisibleHint(this, isVisibleToUser, false);
        } catch (Throwable e) {
        }

    }
}
