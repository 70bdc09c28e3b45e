package com.norvevex.Utils;

/**
 * Called by RaiseDisputeSummaryAdapter when the list is scrolled near its end.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
