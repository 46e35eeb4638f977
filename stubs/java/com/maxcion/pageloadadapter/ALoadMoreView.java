// Stand-in for the page-load adapter library (com.maxcion.pageloadadapter), which no registry
// serves: the load-more footer of PageLoadRecyclerVewAdapter. A subclass names the footer layout
// and its three state views (loading, end, fail); the footer shows the one for the current state.
package com.maxcion.pageloadadapter;

import android.view.View;

public abstract class ALoadMoreView {
    public static final int STATUS_DEFAULT = 1;   // more may come; binding the footer asks for it
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_FAIL = 3;
    public static final int STATUS_END = 4;

    private int mStatus = STATUS_DEFAULT;

    public abstract int getLayoutId();

    protected abstract int getLoadingViewId();

    protected abstract int getLoadingEndViewId();

    protected abstract int getLoadingFailViewId();

    public int getLoadMoreStatus() {
        return mStatus;
    }

    public void setLoadMoreStatus(int status) {
        mStatus = status;
    }

    public void convert(BaseViewHolder holder) {
        boolean end = mStatus == STATUS_END, fail = mStatus == STATUS_FAIL;
        holder.setGone(getLoadingViewId(), end || fail);
        holder.setGone(getLoadingEndViewId(), !end);
        holder.setGone(getLoadingFailViewId(), !fail);
    }

    /** The view a tap on which retries after a failed load. */
    View getFailView(BaseViewHolder holder) {
        return holder.getView(getLoadingFailViewId());
    }
}
