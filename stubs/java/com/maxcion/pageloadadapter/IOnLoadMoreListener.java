// Stand-in for the page-load adapter library (com.maxcion.pageloadadapter), which no registry
// serves: the callback a PageLoadRecyclerVewAdapter makes when its load-more footer comes into view.
package com.maxcion.pageloadadapter;

public interface IOnLoadMoreListener {
    void onLoadMoreRequested();
}
