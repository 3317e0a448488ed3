/*
 * A ViewPager that wraps its adapter in PagerAdapterWrapper so paging loops around. The public
 * item methods speak in real positions and convert to and from the wrapper's inner positions. An
 * internal listener, registered in every constructor, jumps back to the same real page when the
 * pager settles on an inner edge page. It also updates an optional GalleryDotsView and forwards
 * translated events to one user listener.
 */
package com.garlavo.etn.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LoopViewPager extends ViewPager {

  /**
   * Stored so that it applies both to the current wrapper and to any wrapper made by a later
   * setAdapter call.
   */
  private boolean boundaryCaching = false;
  private PagerAdapterWrapper adapterWrapper;
  private ViewPager.OnPageChangeListener userPageListener;
  private GalleryDotsView dotsView;

  public LoopViewPager(Context context) {
    super(context);
    registerPageListener();
  }

  public LoopViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
    registerPageListener();
  }

  public void setBoundaryCaching(boolean flag) {
    boundaryCaching = flag;
    if (adapterWrapper != null) {
      adapterWrapper.setBoundaryCaching(flag);
    }
  }

  @Override
  public void setAdapter(PagerAdapter adapter) {
    // The dots view gets the page count only if setDotsView was called before this method.
    if (dotsView != null) {
      dotsView.setTotalPage(adapter.getCount());
    }
    adapterWrapper = new PagerAdapterWrapper(adapter);
    adapterWrapper.setBoundaryCaching(boundaryCaching);
    super.setAdapter(adapterWrapper);
    setCurrentItem(0, false);
    if (dotsView != null) {
      dotsView.setCurrentPage(0);
    }
  }

  @Override
  public PagerAdapter getAdapter() {
    // Returns the caller's own adapter, or null before setAdapter.
    return adapterWrapper != null
        ? adapterWrapper.getRealAdapter()
        : adapterWrapper;
  }

  @Override
  public int getCurrentItem() {
    return adapterWrapper != null
        ? adapterWrapper.toRealPosition(super.getCurrentItem())
        : 0;
  }

  @Override
  public void setCurrentItem(int item, boolean smoothScroll) {
    // Converts the real index to the wrapper's inner index before paging.
    int realItem = adapterWrapper.toInnerPosition(item);
    super.setCurrentItem(realItem, smoothScroll);
  }

  @Override
  public void setCurrentItem(int item) {
    // Scrolls smoothly, and only when the target differs from the current real page.
    if (getCurrentItem() != item) {
      setCurrentItem(item, true);
    }
  }

  @Override
  public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
    // Replaces the stored listener, so only one user listener is kept. It receives real positions.
    userPageListener = listener;
  }

  private void registerPageListener() {
    super.addOnPageChangeListener(internalPageListener);
  }

  private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {
    private float lastOffset = -1;
    private float lastSelectedPage = -1;

    @Override
    public void onPageScrolled(
        int position,
        float positionOffset,
        int positionOffsetPixels) {
      int realPosition = position;
      if (adapterWrapper != null) {
        realPosition = adapterWrapper.toRealPosition(position);
        // Inner pages 0 and getCount()-1 are treated as edges. Once the scroll rests there, with
        // offset 0 on two calls in a row, the pager jumps without animation to the inner index of
        // the same real page.
        if (positionOffset == 0
            && lastOffset == 0
            && (position == 0 || position == adapterWrapper.getCount() - 1)) {
          setCurrentItem(realPosition, false);
        }
      }
      lastOffset = positionOffset;
      if (userPageListener != null) {
        // on the last page, report the wrap to the first page once past halfway
        if (realPosition != adapterWrapper.getRealCount() - 1) {
          userPageListener.onPageScrolled(realPosition, positionOffset, positionOffsetPixels);
        } else if (positionOffset > 0.5){
          userPageListener.onPageScrolled(0, 0, 0);
        } else {
          userPageListener.onPageScrolled(realPosition, 0, 0);
        }
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
      if (adapterWrapper != null) {
        int position = LoopViewPager.super.getCurrentItem();
        int realPosition = adapterWrapper.toRealPosition(position);
        // The same edge jump is applied when scrolling goes idle.
        if (state == ViewPager.SCROLL_STATE_IDLE
            && (position == 0 || position == adapterWrapper.getCount() - 1)) {
          setCurrentItem(realPosition, false);
        }
      }
      if (userPageListener != null) {
        userPageListener.onPageScrollStateChanged(state);
      }
    }

    @Override
    public void onPageSelected(int position) {
      int realPosition = adapterWrapper.toRealPosition(position);
      // An edge page and its jump target map to the same real page, so each real selection is
      // reported only once.
      if (lastSelectedPage != realPosition) {
        if (dotsView != null) {
          dotsView.setCurrentPage(realPosition);
        }
        lastSelectedPage = realPosition;
        if (userPageListener != null) {
          userPageListener.onPageSelected(realPosition);
        }
      }
    }
  };

  /**
   * A null argument is ignored, so an attached dots view cannot be cleared here.
   */
  public void setDotsView (GalleryDotsView dotsView) {
    if (dotsView != null) {
      this.dotsView = dotsView;
    }
  }
}
