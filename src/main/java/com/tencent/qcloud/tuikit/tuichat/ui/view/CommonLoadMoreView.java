package com.tencent.qcloud.tuikit.tuichat.ui.view;

import com.maxcion.pageloadadapter.ALoadMoreView;
import com.tencent.qcloud.tuikit.tuichat.R;

/**
 * The load-more footer of the paged lists: "加载中..." while a page is asked for, "没有更多了" at
 * the end, "加载失败" (tap to retry) after a failed page.
 */
public class CommonLoadMoreView extends ALoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadingEndViewId() {
        return R.id.load_more_load_end_view;
    }

    @Override
    protected int getLoadingFailViewId() {
        return R.id.load_more_load_fail_view;
    }
}
