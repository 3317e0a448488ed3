/*
 * Lets a RecyclerView show fixed header and footer views around another adapter's items.
 * HeaderRecyclerView keeps the caller's adapter and the header and footer holders, and wraps them
 * in a HeaderAdapter whenever any header or footer exists. HeaderAdapter maps each list position
 * to a header, a wrapped item or a footer, encoding headers and footers as view types counted up
 * from Integer.MIN_VALUE. It shifts the wrapped adapter's types and change notifications so they
 * do not collide with those slots.
 */
package com.garlavo.headerrecyclerview.composite;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A {@link RecyclerView} subclass which support the predefined {@link HeaderAdapter}.
 */
public class HeaderRecyclerView extends NLRecyclerView {

    /**
     * The adapter as the caller passed it, before any wrapping, so adding a header rewraps this
     * adapter and never wraps an earlier HeaderAdapter a second time.
     */
    private RecyclerView.Adapter originalAdapter;
    /**
     * Created on the first addHeader and handed by reference to each new HeaderAdapter.
     */
    private List<HeaderViewHolder> headers;
    private List<HeaderViewHolder> footers;

    public HeaderRecyclerView(Context context) {
        super(context);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAdapter(Adapter adapter) {
        originalAdapter = adapter;
        // With no headers or footers the caller's adapter goes to the list unwrapped.
        if ((headers != null && !headers.isEmpty()) || (footers != null && !footers.isEmpty())) {
            adapter = new HeaderAdapter(adapter, headers, footers);
        }
        super.setAdapter(adapter);
    }

    public View addHeader(View header) {
        if (headers == null) {
            headers = new ArrayList<HeaderViewHolder>(2);
        }
        headers.add(new HeaderViewHolder(header));
        // The wrapper fixes its type limits when it is built, so a new header only takes effect
        // through a fresh wrapper; with no adapter set yet, the next setAdapter does the wrapping.
        Adapter adapter = getAdapter();
        if (adapter != null) {
            setAdapter(originalAdapter);
        }
        return header;
    }

    public View addFooter(View footer) {
        if (footers == null) {
            footers = new ArrayList<HeaderViewHolder>(2);
        }
        footers.add(new HeaderViewHolder(footer));
        Adapter adapter = getAdapter();
        if (adapter != null) {
            setAdapter(originalAdapter);
        }
        return footer;
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * An {@link RecyclerView.Adapter} which support multiple header/footer views.
     */
    public static class HeaderAdapter extends RecyclerView.Adapter {

        /**
         * Stands in for a null header or footer list so the counts come out as zero.
         */
        private static final List<HeaderViewHolder> emptyList = Collections.emptyList();

        private final RecyclerView.Adapter wrappedAdapter;
        private final List<HeaderViewHolder> headers;
        private final List<HeaderViewHolder> footers;

        private final int headerTypeLimit;
        private final int footerTypeLimit;
        private final int typeOffset;

        public HeaderAdapter(final RecyclerView.Adapter wrappedAdapter,
                             final List<HeaderViewHolder> headers,
                             final List<HeaderViewHolder> footers) {
            this.wrappedAdapter = wrappedAdapter;
            this.headers = headers != null ? headers : emptyList;
            this.footers = footers != null ? footers : emptyList;
            final int headerCount = getHeaderCount();
            final int footerCount = getFooterCount();
            // Header types run from Integer.MIN_VALUE up to just below this limit, and footer
            // types run from here up to just below footerTypeLimit.
            headerTypeLimit = Integer.MIN_VALUE + headerCount;
            footerTypeLimit = Integer.MIN_VALUE + headerCount + footerCount;
            // Added to every wrapped type so it clears the header and footer slots; with 2 headers
            // and 1 footer the offset is 3 and wrapped type 0 becomes 3.
            typeOffset = headerCount + footerCount;
        }

        public int getHeaderCount() {
            return headers.size();
        }

        public int getFooterCount() {
            return footers.size();
        }

        @Override
        public int getItemCount() {
            return wrappedAdapter != null ? getHeaderCount() + getFooterCount() + wrappedAdapter.getItemCount()
                    : getHeaderCount() + getFooterCount();
        }

        @Override
        public int getItemViewType(final int position) {
            final int headerCount = getHeaderCount();
            if (position < headerCount) {
                // Header at position 1 gets type Integer.MIN_VALUE + 1, which onCreateViewHolder
                // turns back into index 1.
                return Integer.MIN_VALUE + position;
            } else {
                int wrappedAdapterItemCount = 0;
                final int adjustedPosition = position - headerCount;
                if (wrappedAdapter != null) {
                    wrappedAdapterItemCount = wrappedAdapter.getItemCount();
                    if (adjustedPosition < wrappedAdapterItemCount) {
                        return wrappedAdapter.getItemViewType(adjustedPosition) + typeOffset;
                    }
                }
                // Past the wrapped items, this gives the footer index plus headerTypeLimit; with 2
                // headers, 5 items and 1 footer, position 7 has adjusted position 5, footer index
                // 0, type Integer.MIN_VALUE + 2.
                return adjustedPosition - wrappedAdapterItemCount + headerTypeLimit;
            }
        }

        @Override
        public long getItemId(final int position) {
            if (wrappedAdapter != null) {
                final int headerCount = getHeaderCount();
                if (position >= headerCount) {
                    final int adjustedPosition = position - headerCount;
                    final int wrappedAdapterItemCount = wrappedAdapter.getItemCount();
                    if (adjustedPosition < wrappedAdapterItemCount) {
                        return wrappedAdapter.getItemId(adjustedPosition);
                    }
                }
            }
            // Headers, footers and positions with no wrapped adapter have no id.
            return RecyclerView.NO_ID;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            // Header and footer types return the one holder made for that view, so each header
            // view has a single holder; other types have the offset removed before going to the
            // wrapped adapter.
            return viewType < headerTypeLimit ? headers.get(viewType - Integer.MIN_VALUE) :
                    (viewType < footerTypeLimit ? footers.get(viewType - headerTypeLimit) :
                    wrappedAdapter.onCreateViewHolder(parent, viewType - typeOffset));
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Headers and footers are never bound, since their holders already hold the caller's
            // views.
            if (wrappedAdapter != null) {
                final int headerCount = getHeaderCount();
                if (position >= headerCount) {
                    final int adjustedPosition = position - headerCount;
                    final int wrappedAdapterItemCount = wrappedAdapter.getItemCount();
                    if (adjustedPosition < wrappedAdapterItemCount) {
                        wrappedAdapter.onBindViewHolder(holder, adjustedPosition);
                    }
                }
            }
        }

        @Override
        public void setHasStableIds(boolean hasStableIds) {
            // Passes the flag on so the wrapped adapter matches the ids this adapter reports from
            // it.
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
            // With a GridLayoutManager, the lookup gives a type at or above footerTypeLimit one
            // span and any lower type the full span count, so headers and footers stretch across
            // the row.
            if ((getFooterCount() != 0 || getHeaderCount() != 0)) {
                final LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            return getItemViewType(position) >= headerTypeLimit && getItemViewType(position) >= footerTypeLimit ? 1 : gridLayoutManager.getSpanCount();
                        }
                    });
                }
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
            // Header and footer holders belong to this adapter, so only the wrapped adapter's own
            // holders reach its callbacks.
            if (wrappedAdapter != null && !(holder instanceof HeaderViewHolder)) {
                wrappedAdapter.onViewRecycled(holder);
            }
        }

        @Override
        public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
            if (wrappedAdapter != null && !(holder instanceof HeaderViewHolder)) {
                wrappedAdapter.onViewAttachedToWindow(holder);
            }
        }

        @Override
        public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
            if (wrappedAdapter != null && !(holder instanceof HeaderViewHolder)) {
                wrappedAdapter.onViewDetachedFromWindow(holder);
            }
        }

        /**
         * Passes the wrapped adapter's notifications on with positions moved past the headers.
         */
        private final RecyclerView.AdapterDataObserver positionShifter = new RecyclerView.AdapterDataObserver() {
            // A full change in the wrapped adapter becomes a full change of the whole list,
            // headers included.
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                // Item 0 of the wrapped adapter sits after all headers, so with 2 headers a change
                // at 3 is reported at 5.
                notifyItemRangeChanged(positionStart + getHeaderCount(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + getHeaderCount(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // Only the start positions are shifted and reported as one move.
                notifyItemMoved(fromPosition + getHeaderCount(), toPosition + getHeaderCount());
            }
        };

        @Override
        public void registerAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            // The wrapped adapter gets one positionShifter while this adapter has observers, so
            // its notifications arrive with the list's positions.
            boolean first = !hasObservers();
            // first is read before this registration, so the positionShifter is attached only when
            // the first observer arrives.
            super.registerAdapterDataObserver(observer);
            if (wrappedAdapter != null && first) {
                wrappedAdapter.registerAdapterDataObserver(positionShifter);
            }
        }

        @Override
        public void unregisterAdapterDataObserver(RecyclerView.AdapterDataObserver observer) {
            super.unregisterAdapterDataObserver(observer);
            // Once the last observer is gone the positionShifter is removed, so the wrapped
            // adapter stops forwarding to this wrapper.
            if (wrappedAdapter != null && !hasObservers()) {
                wrappedAdapter.unregisterAdapterDataObserver(positionShifter);
            }
        }

    }
}
