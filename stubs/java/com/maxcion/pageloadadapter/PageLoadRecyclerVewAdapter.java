// Stand-in for the page-load adapter library (com.maxcion.pageloadadapter), which no registry
// serves: a RecyclerView adapter over a live list with a load-more footer. Subclasses give the
// row layout and bind a row in convert. The footer row is there while a load-more view and a
// listener are set and the list is not empty; when it is bound while more may come, the listener
// is asked (posted, so never inside a layout pass) for the next page. loadMoreComplete, loadMoreEnd
// and loadMoreFail set the footer's state; their flag posts the footer refresh instead of doing it
// at once.
package com.maxcion.pageloadadapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class PageLoadRecyclerVewAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int TYPE_LOAD_MORE = 0x10000111;

    protected Context mContext;
    protected List<T> mDataList;
    private ALoadMoreView mLoadMoreView;
    private IOnLoadMoreListener mLoadMoreListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public PageLoadRecyclerVewAdapter(List<T> data) {
        mDataList = data == null ? new ArrayList<T>() : data;
    }

    protected abstract void convert(BaseViewHolder holder, T item);

    protected abstract int getItemLayoutId();

    public List<T> getDataList() {
        return mDataList;
    }

    public int getDataSize() {
        return mDataList.size();
    }

    public T getItem(int position) {
        return position >= 0 && position < mDataList.size() ? mDataList.get(position) : null;
    }

    /** Replaces the contents (the list itself becomes the live list) and allows loading again. */
    public void setNewData(List<T> data) {
        mDataList = data == null ? new ArrayList<T>() : data;
        if (mLoadMoreView != null) mLoadMoreView.setLoadMoreStatus(ALoadMoreView.STATUS_DEFAULT);
        notifyDataSetChanged();
    }

    public void addDataList(List<T> data) {
        if (data == null || data.isEmpty()) return;
        int start = mDataList.size();
        mDataList.addAll(data);
        if (start == 0) notifyDataSetChanged(); // the footer appears along with the first rows
        else notifyItemRangeInserted(start, data.size());
    }

    public void setLoadMoreView(ALoadMoreView loadMoreView) {
        mLoadMoreView = loadMoreView;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
        boolean had = hasLoadMoreRow();
        mLoadMoreListener = listener;
        if (had != hasLoadMoreRow()) notifyDataSetChanged();
    }

    /** A page arrived and more may come. */
    public void loadMoreComplete(boolean post) {
        setStatus(ALoadMoreView.STATUS_DEFAULT, post);
    }

    /** Everything is loaded: the footer shows its end view. */
    public void loadMoreEnd(boolean post) {
        setStatus(ALoadMoreView.STATUS_END, post);
    }

    /** The page failed: the footer shows its fail view; tapping it asks again. */
    public void loadMoreFail(boolean post) {
        setStatus(ALoadMoreView.STATUS_FAIL, post);
    }

    private void setStatus(int status, boolean post) {
        if (mLoadMoreView == null) return;
        mLoadMoreView.setLoadMoreStatus(status);
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                if (hasLoadMoreRow()) notifyItemChanged(mDataList.size());
            }
        };
        if (post) mMainHandler.post(refresh);
        else refresh.run();
    }

    private boolean hasLoadMoreRow() {
        return mLoadMoreView != null && mLoadMoreListener != null && !mDataList.isEmpty();
    }

    @Override
    public int getItemCount() {
        return mDataList.size() + (hasLoadMoreRow() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasLoadMoreRow() && position == mDataList.size() ? TYPE_LOAD_MORE : 0;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        boolean footer = viewType == TYPE_LOAD_MORE;
        View view = LayoutInflater.from(mContext)
                .inflate(footer ? mLoadMoreView.getLayoutId() : getItemLayoutId(), parent, false);
        final BaseViewHolder holder = new BaseViewHolder(view);
        if (footer) {
            mLoadMoreView.getFailView(holder).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoadMoreView.getLoadMoreStatus() == ALoadMoreView.STATUS_FAIL) {
                        setStatus(ALoadMoreView.STATUS_DEFAULT, false);
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder.getItemViewType() != TYPE_LOAD_MORE) {
            convert(holder, mDataList.get(position));
            return;
        }
        mLoadMoreView.convert(holder);
        if (mLoadMoreView.getLoadMoreStatus() == ALoadMoreView.STATUS_DEFAULT) {
            mLoadMoreView.setLoadMoreStatus(ALoadMoreView.STATUS_LOADING);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLoadMoreListener != null) mLoadMoreListener.onLoadMoreRequested();
                }
            });
        }
    }
}
