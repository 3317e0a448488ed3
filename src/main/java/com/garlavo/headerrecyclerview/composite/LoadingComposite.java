package com.garlavo.headerrecyclerview.composite;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adds loading, message and pull-to-refresh to a Composite. The NLLoadingLayout under the root
 * shows progress or a message in place of the content view; a pull on the SwipeRefreshLayout or a
 * tap on the message asks the callback to refresh.
 */
public class LoadingComposite implements Composite
{
    private final Composite composite;
    private final LoadingCompositeCallback callback;
    private final NLLoadingLayout loadingView;
    private final SwipeRefreshLayout swipeRefresh;
    private boolean loading;

    public LoadingComposite(Composite composite, LoadingCompositeCallback callback)
    {
        this.composite = composite;
        this.callback = callback;
        this.loadingView = findView(composite.getRootView(), NLLoadingLayout.class, null);
        this.swipeRefresh = findSwipeRefresh(composite);

        SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                refresh(true);
            }
        };
        if (loadingView != null) loadingView.setOnRefreshListener(refreshListener);
        if (swipeRefresh != null) swipeRefresh.setOnRefreshListener(refreshListener);
    }

    /**
     * The first SwipeRefreshLayout under the root other than the loading view, or null.
     */
    protected SwipeRefreshLayout findSwipeRefresh(Composite composite)
    {
        return findView(composite.getRootView(), SwipeRefreshLayout.class, NLLoadingLayout.class);
    }

    public NLLoadingLayout getLoadingView()
    {
        return loadingView;
    }

    @Override
    public View getRootView()
    {
        return composite.getRootView();
    }

    @Override
    public View getContentView()
    {
        return composite.getContentView();
    }

    /**
     * Asks the callback to load again.
     */
    public void refresh(boolean notifyUser)
    {
        if (callback != null) callback.onRefresh(notifyUser);
    }

    public boolean isLoading()
    {
        return loading;
    }

    /**
     * Sets the loading state and the pull-to-refresh spinner with it.
     */
    public void setLoading(boolean loading)
    {
        this.loading = loading;
        if (swipeRefresh != null) swipeRefresh.setRefreshing(loading);
    }

    /**
     * Shows or hides the loading view over the content, leaving the content as it is.
     */
    public void setLoadingShown(boolean shown)
    {
        if (loadingView != null) loadingView.setVisibility(shown ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows the content view and hides the loading view, or the other way round.
     */
    public void setContentShown(boolean shown)
    {
        View contentView = getContentView();
        if (contentView != null) contentView.setVisibility(shown ? View.VISIBLE : View.GONE);
        setLoadingShown(!shown);
    }

    public void hideMessage()
    {
        if (loadingView != null) loadingView.setMessageShown(false);
    }

    public void setRefreshEnabled(boolean enabled)
    {
        if (swipeRefresh != null) swipeRefresh.setEnabled(enabled);
    }

    /**
     * Depth-first search from view for the first instance of type that is not an instance of
     * skipped.
     */
    private static <T extends View> T findView(View view, Class<T> type, Class<?> skipped)
    {
        if (view == null) return null;
        if (type.isInstance(view) && (skipped == null || !skipped.isInstance(view))) return type.cast(view);
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                T found = findView(group.getChildAt(i), type, skipped);
                if (found != null) return found;
            }
        }
        return null;
    }
}
