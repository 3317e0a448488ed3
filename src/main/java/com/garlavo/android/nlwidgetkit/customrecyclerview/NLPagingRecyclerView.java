/*
 * Adds paging to the header-aware list: when scrolling nears the end, it asks a listener for the
 * next page. The caller's adapter is wrapped in PagingAdapter, which appends an indicator row
 * while hasMore is true, and the result goes to the header layer, which may wrap it again. The
 * internal scroll listener checks the distance to the end after every scroll and then forwards
 * events to the caller's listener. The caller drives the cycle with setMore and setLoading,
 * because each request sets loading and blocks further requests until loading is cleared.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nlwidgetkit.R;

/**
 * A RecyclerView which implements Pageable and is suitable for automatic paging.
 * Also has built-in support for grid columns, as well as headers.
 */
public class NLPagingRecyclerView extends NLHeaderRecyclerView implements Pageable {
    private RecyclerView.Adapter userAdapter;
    private RecyclerView.OnScrollListener userScrollListener;
    private RecyclerView.LayoutManager layoutManager;

    private View indicatorView;
    private int indicatorLayoutRes;

    private boolean pagingEnabled;
    private int pagingTrigger;
    /**
     * hasMore decides whether the indicator row exists and whether requests fire; loading blocks
     * requests from the moment one is made until setLoading(false) is called.
     */
    private boolean hasMore;
    private boolean loading;
    private OnPagingRequestedListener pagingListener;

    /**
     * Pixel width of each grid column, from android:columnWidth; it is -1 when the attribute is
     * absent, which turns automatic span counting off.
     */
    private int columnWidth;

    public NLPagingRecyclerView(Context context) {
        super(context);
        init(context, null);
    }

    public NLPagingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NLPagingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        readAttributes(context, attrs);
        // The internal listener is installed through super, because this class's
        // setOnScrollListener only stores the caller's listener. Field initializers run before
        // this constructor body, so internalScrollListener is already set here.
        super.setOnScrollListener(internalScrollListener);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            int[] attrsArray = {
                    android.R.attr.columnWidth,
            };

            TypedArray a = context.obtainStyledAttributes(attrs, attrsArray);
            columnWidth = a.getDimensionPixelSize(0, -1);
            a.recycle();

            a = context.obtainStyledAttributes(attrs, R.styleable.NLPagingRecyclerView, 0, 0);
            // The current field values serve as defaults, so missing attributes leave paging off,
            // the trigger at 0 and no indicator.
            setPagingEnabled(a.getBoolean(R.styleable.NLPagingRecyclerView_pagingEnabled, pagingEnabled));
            setTrigger(a.getInteger(R.styleable.NLPagingRecyclerView_pagingTrigger, pagingTrigger));
            setIndicator(a.getResourceId(R.styleable.NLPagingRecyclerView_pagingIndicator, 0));
            a.recycle();
        }
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        userAdapter = adapter;
        rebuildAdapter(true);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);

        // Kept for onMeasure, which adjusts the span count only when this is a GridLayoutManager.
        layoutManager = layout;

        // inflate the pending indicator layout now that a layout manager is set
        if (indicatorView == null) {
            setIndicator(indicatorLayoutRes);
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);

        if (columnWidth > 0 && layoutManager instanceof GridLayoutManager) {
            // The span count is the whole number of columns that fit, at least 1: width 1080 with
            // columnWidth 300 gives 3, and width 200 gives 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            ((GridLayoutManager) layoutManager).setSpanCount(spanCount);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Only stored; internalScrollListener forwards both callbacks to it, so the paging checks
        // keep running whatever listener the caller installs.
        this.userScrollListener = l;
    }

    public void setPagingEnabled(boolean enabled) {
        if (pagingEnabled != enabled) {
            pagingEnabled = enabled;
            // Rebuilding adds or removes the PagingAdapter wrapper without forcing a reset.
            rebuildAdapter(false);
        }
    }

    public void setTrigger(int trigger) {
        pagingTrigger = Math.max(trigger, 0);
    }

    public int getTrigger() {
        return pagingTrigger;
    }

    public void setIndicator(int layoutResId) {
        // Negative ids clamp to 0, and 0 means no indicator resource; without a layout manager the
        // id is only remembered, and setLayoutManager inflates it later.
        layoutResId = Math.max(layoutResId, 0);
        this.indicatorLayoutRes = layoutResId;

        if (layoutResId != 0 && getLayoutManager() != null) {
            // Inflated against this view without attaching it, so its layout params are generated
            // by this view and setIndicator(View) can adapt them.
            View view = LayoutInflater.from(getContext()).inflate(layoutResId, NLPagingRecyclerView.this, false);
            setIndicator(view);
        }
    }

    public void setIndicator(View view) {
        // A view given directly replaces any pending resource, so a later setLayoutManager will
        // not inflate over it.
        indicatorLayoutRes = 0;

        if (indicatorView != view) {
            if (indicatorView != null) {
                indicatorView.setOnClickListener(null);
            }

            indicatorView = view;
            if (view != null) {
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                if (layoutParams != null) {
                    if (!checkLayoutParams(layoutParams)) {
                        view.setLayoutParams(generateLayoutParams(layoutParams));
                    }
                } else {
                    view.setLayoutParams(generateDefaultLayoutParams());
                }

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the indicator forces a request, which skips the distance check
                        // but still requires paging on, more data and no load in progress.
                        requestPageIfNeeded(true);
                    }
                });
            }

            rebuildAdapter(false);
        }
    }

    public View getIndicator() {
        return indicatorView;
    }

    public void setOnPagingRequestedListener(OnPagingRequestedListener listener) {
        pagingListener = listener;
    }

    public void setMore(boolean hasMore) {
        if (this.hasMore != hasMore) {
            this.hasMore = hasMore;
            // Only a PagingAdapter's item count depends on hasMore, so only then is the list told
            // to refresh and show or drop the indicator row.
            RecyclerView.Adapter adapter = getAdapter();
            if (adapter instanceof PagingAdapter) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    private void rebuildAdapter(boolean force) {
        RecyclerView.Adapter adapter = userAdapter;
        // Wrapping needs paging enabled, an indicator view and a caller adapter; otherwise the
        // caller's adapter, possibly null, is installed as it is.
        if (pagingEnabled && indicatorView != null && adapter != null) {
            adapter = new PagingAdapter(adapter, indicatorView);
        }
        // A new PagingAdapter is built on each call, so when wrapping applies this comparison
        // never skips; super.setAdapter is the header layer's, which may wrap the result again.
        if (force || adapter != getAdapter()) {
            super.setAdapter(adapter);
        }
    }

    private void requestPageIfNeeded(boolean force) {
        // Every request needs paging enabled, more data and no load in progress; force only skips
        // the distance check.
        if (pagingEnabled && hasMore && !loading) {

            if (!force && userAdapter != null) {
                int itemCount = userAdapter.getItemCount();
                int childCount = getChildCount();

                if (itemCount != 0 && childCount != 0) {
                    View lastChild = getChildAt(childCount - 1);
                    int lastPos = getChildAdapterPosition(lastChild);
                    // Distance from the last laid-out child to the end of the caller's items: with
                    // 50 items, the last child at position 47 and trigger 5, diff is 3 and a page
                    // is requested. The last real item gives diff 1, and the indicator row gives
                    // diff 0.
                    int diff = itemCount - lastPos;
                    if (diff <= pagingTrigger) {
                        force = true;
                    }
                }
            }

            if (force) {
                // Set before the listener is notified, so scrolls during the callback cannot
                // request the same page again.
                loading = true;
                if (pagingListener != null) {
                    pagingListener.onPagingRequested();
                }
            }
        }
    }

    /**
     * Appends one indicator row after the caller's items while hasMore is true, reusing a single
     * holder for it; real items keep their positions, so binding and ids pass straight through.
     */
    private class PagingAdapter extends RecyclerView.Adapter implements NLRecyclerViewFastScroller.SectionTitleProvider {
        private final RecyclerView.Adapter wrappedAdapter;
        private final IndicatorViewHolder indicatorHolder;

        public PagingAdapter(RecyclerView.Adapter wrapped, View indicatorView) {
            wrappedAdapter = wrapped;
            indicatorHolder = new IndicatorViewHolder(indicatorView);
        }

        @Override
        public int getItemCount() {
            return hasMore ? wrappedAdapter.getItemCount() + 1 : wrappedAdapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            if (position < wrappedAdapter.getItemCount()) {
                // Real types are shifted up by 1 and Integer.MIN_VALUE marks the indicator;
                // onCreateViewHolder undoes the shift, so wrapped type 0 travels as 1.
                type = wrappedAdapter.getItemViewType(position) + 1;
            } else {
                type = Integer.MIN_VALUE;
            }
            return type;
        }

        @Override
        public long getItemId(int position) {
            long id = -1;
            if (position < wrappedAdapter.getItemCount()) {
                id = wrappedAdapter.getItemId(position);
            }
            return id;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType != Integer.MIN_VALUE
                    ? wrappedAdapter.onCreateViewHolder(parent, viewType - 1)
                    : indicatorHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder != indicatorHolder) {
                wrappedAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            super.setHasStableIds(hasStableIds);
            if (wrappedAdapter != null) {
                wrappedAdapter.setHasStableIds(hasStableIds);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            if (wrappedAdapter != null) {
                wrappedAdapter.onAttachedToRecyclerView(recyclerView);
            }
        }

        @Override
        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
            if (wrappedAdapter != null) {
                wrappedAdapter.onDetachedFromRecyclerView(recyclerView);
            }
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            if (wrappedAdapter != null && holder != indicatorHolder) {
                wrappedAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            if (wrappedAdapter != null && holder != indicatorHolder) {
                wrappedAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (wrappedAdapter != null && holder != indicatorHolder) {
                wrappedAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.registerAdapterDataObserver(observer);
            if (wrappedAdapter != null) {
                wrappedAdapter.registerAdapterDataObserver(observer);
            }
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
            if (wrappedAdapter != null) {
                wrappedAdapter.unregisterAdapterDataObserver(observer);
            }
        }


        @Override
        public String getSectionName(int pos) {
            // Section names come from the caller's adapter when it provides them, otherwise null.
            if (wrappedAdapter != null && wrappedAdapter instanceof NLRecyclerViewFastScroller.SectionTitleProvider) {
                return ((NLRecyclerViewFastScroller.SectionTitleProvider) wrappedAdapter).getSectionName(pos);
            }
            return null;
        }
    }

    private final RecyclerView.OnScrollListener internalScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (userScrollListener != null) {
                userScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dX, int dY) {
            requestPageIfNeeded(false);

            if (userScrollListener != null) {
                userScrollListener.onScrolled(recyclerView, dX, dY);
            }
        }
    };

    private static class IndicatorViewHolder extends RecyclerView.ViewHolder {
        public IndicatorViewHolder(View indicator) {
            super(indicator);
        }
    }
}
