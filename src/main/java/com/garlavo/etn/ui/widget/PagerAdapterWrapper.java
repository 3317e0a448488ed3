/*
 * Maps pager positions to the wrapped adapter's positions for instantiate and destroy, and
 * forwards the other PagerAdapter calls. With 3 real pages the pager sees 5, and pages 0 and 4
 * show real pages 2 and 0. With boundary caching, a destroyed boundary view is stored under its
 * inner position and re-added to the container the next time that same position is instantiated.
 * notifyDataSetChanged drops every cached view.
 */
package com.garlavo.etn.ui.widget;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps a PagerAdapter for LoopViewPager: one extra page before the first and after the last,
 * showing the last and the first real page. With boundary caching the pages of the two boundary
 * real positions are kept when destroyed and handed back when instantiated again.
 */
public class PagerAdapterWrapper extends PagerAdapter {

    private final PagerAdapter adapter;
    private final SparseArray<Object> cachedItems = new SparseArray<>();
    private boolean boundaryCaching;

    public PagerAdapterWrapper(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
    }

    public PagerAdapter getRealAdapter() {
        return adapter;
    }

    public int getRealCount() {
        return adapter.getCount();
    }

    /**
     * Inner 0 is the extra page before the first, so it maps to the last real page. With 3 real
     * pages, 0 gives -1 % 3 = -1, corrected to 2, and 4 gives 3 % 3 = 0. With zero real pages,
     * every position maps to 0.
     */
    public int toRealPosition(int position) {
        int realCount = getRealCount();
        if (realCount == 0) {
            return 0;
        }
        int realPosition = (position - 1) % realCount;
        return realPosition < 0 ? realPosition + realCount : realPosition;
    }

    /**
     * The inverse for real pages only; its result is never one of the two extra pages.
     */
    public int toInnerPosition(int realPosition) {
        return realPosition + 1;
    }

    @Override
    public int getCount() {
        // The two extra pages are counted even when the wrapped adapter is empty.
        return getRealCount() + 2;
    }

    @Override
    public void notifyDataSetChanged() {
        // Cached views may belong to the old data, so they are dropped before the pager refreshes.
        cachedItems.clear();
        super.notifyDataSetChanged();
    }

    private boolean isBoundary(int realPosition) {
        // With a single real page, position 0 is both boundaries.
        return realPosition == 0 || realPosition == getRealCount() - 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int realPosition = toRealPosition(position);
        if (boundaryCaching && isBoundary(realPosition)) {
            // Keyed by inner position, not real position: with 3 real pages, a view cached from
            // extra page 0 is handed back only for inner 0, not for the real last page at inner 3.
            Object item = cachedItems.get(position);
            if (item != null) {
                // Removed from the cache on reuse, so the same view is never handed out twice.
                cachedItems.remove(position);
                if (item instanceof View) {
                    container.addView((View) item);
                }
                return item;
            }
        }
        return adapter.instantiateItem(container, realPosition);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        int realPosition = toRealPosition(position);
        // Only views are cached, since the wrapper has to detach them from the container itself;
        // any other item object goes to the wrapped adapter to destroy.
        if (boundaryCaching && isBoundary(realPosition) && object instanceof View) {
            cachedItems.put(position, object);
            container.removeView((View) object);
        } else {
            adapter.destroyItem(container, realPosition, object);
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, position, object);
    }
}
