/*
 * Installs the given adapter directly, or wraps it in WrapperAdapter when header or footer holders
 * exist. WrapperAdapter lays out positions as headers, then the wrapped items, then footers, and
 * gives each range its own block of view types. Header and footer types count up from
 * Integer.MIN_VALUE, while wrapped types are shifted up by the header plus footer count.
 * Lifecycle, observer and stable-id calls are forwarded to the wrapped adapter, while binding and
 * the holder callbacks skip header and footer holders.
 */
package com.garlavo.android.nlwidgetkit.customrecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/**
 * A recycler view that wraps its adapter with header and footer view holders when there are any.
 */
public class NLHeaderRecyclerView extends NLRecyclerView {
    /**
     * Headers and footers are pre-built holders, each returned as-is from onCreateViewHolder; when
     * both lists are null or empty, setAdapter installs the caller's adapter unwrapped.
     */
    private List<HeaderViewHolder> headers;
    private List<HeaderViewHolder> footers;
    private RecyclerView.Adapter adapter;

    public NLHeaderRecyclerView(Context context) {
        super(context);
    }

    public NLHeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NLHeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        // Keeps the caller's adapter, not the wrapper, so this field refers to the unwrapped one.
        this.adapter = adapter;
        if ((headers != null && !headers.isEmpty()) || (footers != null && !footers.isEmpty())) {
            adapter = new WrapperAdapter(adapter, headers, footers);
        }
        super.setAdapter(adapter);
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        protected HeaderViewHolder() {
            super(null);
        }
    }

    public static class WrapperAdapter extends RecyclerView.Adapter {
        private static final List<HeaderViewHolder> EMPTY_LIST = Collections.emptyList();

        private final RecyclerView.Adapter wrappedAdapter;
        private final List<HeaderViewHolder> headers;
        private final List<HeaderViewHolder> footers;
        private final int headerTypeStart;
        private final int footerTypeStart;
        private final int adapterTypeOffset;

        public WrapperAdapter(RecyclerView.Adapter adapter, List<HeaderViewHolder> headers, List<HeaderViewHolder> footers) {
            wrappedAdapter = adapter;
            this.headers = headers == null ? EMPTY_LIST : headers;
            this.footers = footers == null ? EMPTY_LIST : footers;
            final int headersCount = getHeadersCount();
            final int footersCount = getFootersCount();
            // Type ranges with 2 headers and 1 footer: the headers take MIN_VALUE and MIN_VALUE+1,
            // the footer starts at headerTypeStart (MIN_VALUE+2), footerTypeStart is MIN_VALUE+3,
            // and wrapped types are shifted up by 3.
            headerTypeStart = Integer.MIN_VALUE + headersCount;
            footerTypeStart = Integer.MIN_VALUE + headersCount + footersCount;
            adapterTypeOffset = headersCount + footersCount;
        }

        public int getHeadersCount() {
            return headers.size();
        }

        public int getFootersCount() {
            return footers.size();
        }

        @Override
        public int getItemCount() {
            // A null wrapped adapter leaves only the header and footer rows.
            return wrappedAdapter != null
                    ? (getHeadersCount() + getFootersCount() + wrappedAdapter.getItemCount())
                    : (getHeadersCount() + getFootersCount());
        }

        @Override
        public int getItemViewType(int position) {
            int type;
            final int headersCount = getHeadersCount();
            if (position < headersCount) {
                // Header types follow position, so header i gets type MIN_VALUE + i and
                // onCreateViewHolder can index headers with it.
                type = Integer.MIN_VALUE + position;
            } else {
                position -= headersCount;
                int adapterCount = 0;
                if (wrappedAdapter != null) {
                    adapterCount = wrappedAdapter.getItemCount();
                    if (position < adapterCount) {
                        // Shifting by the header and footer count keeps non-negative wrapped types
                        // clear of the negative header and footer range; onCreateViewHolder
                        // subtracts the same offset.
                        type = wrappedAdapter.getItemViewType(position) + adapterTypeOffset;
                        return type;
                    }
                }
                // Positions past the wrapped items are footers: with 2 headers, 5 items and
                // position 7, the footer index is 7 - 2 - 5 = 0, giving type headerTypeStart.
                type = (position - adapterCount) + headerTypeStart;
            }
            return type;
        }

        @Override
        public long getItemId(int position) {
            // Header and footer rows report id -1, and so does every row when the wrapped adapter
            // is null.
            long id = -1;
            if (wrappedAdapter != null) {
                final int headersCount = getHeadersCount();
                if (position >= headersCount) {
                    position -= headersCount;
                    final int adapterCount = wrappedAdapter.getItemCount();
                    if (position < adapterCount) {
                        id = wrappedAdapter.getItemId(position);
                        return id;
                    }
                }
            }
            return id;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Decodes the type ranges in order: a type below headerTypeStart picks a header by its
            // offset from MIN_VALUE, a type below footerTypeStart picks a footer by its offset
            // from headerTypeStart, and any other type goes to the wrapped adapter with the offset
            // removed.
            return viewType < headerTypeStart
                    ? headers.get(viewType - Integer.MIN_VALUE)
                    : viewType < footerTypeStart
                    ? footers.get(viewType - headerTypeStart)
                    : wrappedAdapter.onCreateViewHolder(parent, (viewType - adapterTypeOffset));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (wrappedAdapter != null) {
                final int headersCount = getHeadersCount();
                // Only wrapped rows are bound, with the header count subtracted so the wrapped
                // adapter sees its own positions; header and footer holders are left as built.
                if (position >= headersCount) {
                    position -= headersCount;
                    final int adapterCount = wrappedAdapter.getItemCount();
                    if (position < adapterCount) {
                        wrappedAdapter.onBindViewHolder(holder, position);
                    }
                }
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
        public void onViewRecycled(ViewHolder holder) {
            // Header and footer holders are kept out of the wrapped adapter's holder callbacks,
            // since that adapter did not create them.
            if (wrappedAdapter != null && !(holder instanceof HeaderViewHolder)) {
                wrappedAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(ViewHolder holder) {
            if (wrappedAdapter != null && !(holder instanceof HeaderViewHolder)) {
                wrappedAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(ViewHolder holder) {
            if (wrappedAdapter != null && !(holder instanceof HeaderViewHolder)) {
                wrappedAdapter.onViewDetachedFromWindow(holder);
            }
        }

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            // The observer is added to both this adapter and the wrapped one, so notifications
            // from either adapter reach it.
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
    }
}
