/*
 * Adds loading, message and content states on top of a recycler composite. The wrapped
 * RecyclerCompositeContract is handed to the LoadingComposite base and kept, and the recycler
 * calls getRecyclerView, setAdapter and attachHeader are forwarded to it unchanged. Swipe-refresh
 * lookup prefers the RecyclerView's direct parent when that parent is a SwipeRefreshLayout.
 * showMessage, showContent and showLoading combine base-class visibility calls into the three
 * screen states.
 */
package com.garlavo.headerrecyclerview.composite;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewParent;

public class LoadingRecyclerComposite extends LoadingComposite implements RecyclerCompositeContract {

    private final RecyclerCompositeContract recyclerComposite;

    public LoadingRecyclerComposite(View root, LoadingCompositeCallback callback) {
        // Builds a RecyclerComposite from the root, so the RecyclerView is found by its R.id.list
        // lookup.
        this(new RecyclerComposite(root), callback);
    }

    public LoadingRecyclerComposite(RecyclerCompositeContract composite, LoadingCompositeCallback callback) {
        super(composite, callback);
        this.recyclerComposite = composite;
    }

    @Override
    protected SwipeRefreshLayout findSwipeRefresh(Composite composite) {
        // The cast assumes the composite passed here implements RecyclerCompositeContract; any
        // other Composite would throw ClassCastException.
        RecyclerView recyclerView = ((RecyclerCompositeContract) composite).getRecyclerView();
        ViewParent viewParent = recyclerView != null ? recyclerView.getParent() : null;
        // For example, a RecyclerView nested directly in a SwipeRefreshLayout yields that layout.
        // A missing RecyclerView, or any other parent, falls back to the base lookup.
        return viewParent instanceof SwipeRefreshLayout ? (SwipeRefreshLayout) viewParent : super.findSwipeRefresh(composite);
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerComposite.getRecyclerView();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter)
    {
        recyclerComposite.setAdapter(adapter);
    }

    @Override
    public View attachHeader(View header) throws IllegalStateException
    {
        return recyclerComposite.attachHeader(header);
    }

    // An empty message shows the content; otherwise the message is shown instead.
    public void showMessage(String msg) {
        if (getLoadingView() != null) {
            getLoadingView().setMessage(msg);
        }
        // TextUtils.isEmpty treats null and "" alike, so both switch back to content and hide the
        // message.
        if (TextUtils.isEmpty(msg)) {
            setContentShown(true);
            if (getLoadingView() != null) {
                getLoadingView().setMessageShown(false);
            }
        } else {
            setContentShown(false);
            if (getLoadingView() != null) {
                getLoadingView().setMessageShown(true);
            }
        }
    }

    public void showContent() {
        // Loading is stopped and the message hidden before content is shown, so no loading or
        // message view stays visible over the list.
        setLoading(false);
        hideMessage();
        setContentShown(true);
    }

    public void showLoading() {
        setLoading(true);
        setLoadingShown(true);
    }
}
