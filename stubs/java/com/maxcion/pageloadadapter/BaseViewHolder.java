// Stand-in for the page-load adapter library (com.maxcion.pageloadadapter), which no registry
// serves: the row holder of PageLoadRecyclerVewAdapter, with a view lookup cached per id.
package com.maxcion.pageloadadapter;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int id) {
        View v = mViews.get(id);
        if (v == null) {
            v = itemView.findViewById(id);
            mViews.put(id, v);
        }
        return (V) v;
    }

    public BaseViewHolder setGone(int id, boolean gone) {
        View v = getView(id);
        if (v != null) v.setVisibility(gone ? View.GONE : View.VISIBLE);
        return this;
    }
}
