package com.garlavo.android.nlwidgetkit.customrecyclerview;

/**
 * A list that asks its OnPagingRequestedListener for the next page while paging is enabled, more
 * data exists and no page is loading.
 */
public interface Pageable {

    void setPagingEnabled(boolean enabled);

    void setOnPagingRequestedListener(OnPagingRequestedListener listener);

    void setMore(boolean hasMore);

    void setLoading(boolean loading);
}
