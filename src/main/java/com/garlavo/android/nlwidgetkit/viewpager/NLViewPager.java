/*
 * ViewPager that drives an optional NLPagerDotsView and sends onSelected and onUnselected to
 * PageItem objects from a PageItemProvider adapter. An adapter that also implements
 * PageIndexMapper is treated as looping: positions 0 and getCount() - 1 are wrap positions, and
 * landing on one jumps to the matching real page. lastPosition, kept by the page listener, is what
 * getCurrentSelectedPage reads.
 */
package com.garlavo.android.nlwidgetkit.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.garlavo.android.nlwidgetkit.viewpager.item.PageIndexMapper;
import com.garlavo.android.nlwidgetkit.viewpager.item.PageItem;
import com.garlavo.android.nlwidgetkit.viewpager.item.PageItemProvider;

public class NLViewPager extends ViewPager {

    /**
     * Position of the page last given onSelected, or of the last selection for adapters without
     * PageItemProvider. It starts at 0.
     */
    private int lastPosition = 0;
    private NLPagerDotsView dotsView;

    private PagerAdapter adapter;

    public NLViewPager(Context context) {
        super(context);
        initPageListener();
    }

    public NLViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPageListener();
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);
        this.adapter = this.getAdapter();
        if (this.adapter instanceof PageIndexMapper) {
            // Position 1 is the first real page of a looping adapter, because position 0 is a wrap
            // position.
            this.setCurrentItem(1);
        }
    }

    private void initPageListener() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                if (adapter == null) {
                    return;
                }
                // Looping adapters wrap around at the first and last positions
                if (adapter instanceof PageIndexMapper) {
                    if (position == 0) {
                        // With a count of 5, landing on 0 jumps to 3 and landing on 4 jumps to 1.
                        // The jump is made without smooth scrolling.
                        setCurrentItem(adapter.getCount() - 2, false);
                    } else if (position == adapter.getCount() - 1) {
                        setCurrentItem(1, false);
                    }
                }
                // For PageItemProvider adapters lastPosition only changes on real pages; other
                // adapters track every selection.
                if (position != lastPosition) {
                    if (dotsView != null) {
                        // Without a mapper, the raw position is used as the dot index.
                        dotsView.setCurrentPage(adapter instanceof PageIndexMapper ? ((PageIndexMapper) adapter).getRealPosition(position) : position);
                    }
                    if (adapter instanceof PageItemProvider) {
                        if (!(adapter instanceof PageIndexMapper) || (position != 0 && position != adapter.getCount() - 1)) {
                            // The previous page gets onUnselected only if lastPosition is inside
                            // the adapter's range and, for a looping adapter, is not a wrap
                            // position.
                            if (lastPosition >= 0 && lastPosition < adapter.getCount()
                                    && (!(adapter instanceof PageIndexMapper) || (lastPosition != 0 && lastPosition != adapter.getCount() - 1))) {
                                PageItem lastItem = ((PageItemProvider) adapter).getPageItem(lastPosition);
                                if (lastItem != null) {
                                    lastItem.onUnselected();
                                }
                            }
                            PageItem currentItem = ((PageItemProvider) adapter).getPageItem(position);
                            if (currentItem != null) {
                                currentItem.onSelected();
                            }
                            lastPosition = position;
                        }
                    } else {
                        lastPosition = position;
                    }
                }
            }
        });
    }
    /**
     * The dots view follows the selected page, mapped to its real index for looping adapters.
     */
    public void setDotsView(NLPagerDotsView dotsView) {
        // Only setCurrentPage is called on the dots view from this class, so the caller must set
        // its page count; otherwise no dot becomes selected.
        this.dotsView = dotsView;
    }

    public PageItem getCurrentSelectedPage() {
        if (adapter == null) {
            // Falls back to the pager's current adapter while the field is still null. Adapters
            // without PageItemProvider give null.
            adapter = this.getAdapter();
        }
        return adapter instanceof PageItemProvider ? ((PageItemProvider) adapter).getPageItem(lastPosition) : null;
    }
}
