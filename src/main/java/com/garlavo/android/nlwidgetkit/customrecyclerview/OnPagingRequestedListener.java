package com.garlavo.android.nlwidgetkit.customrecyclerview;

/**
 * Called by a Pageable when it needs the next page.
 */
public interface OnPagingRequestedListener {

    void onPagingRequested();
}
