/*
 * Gives the PageItem at a pager position; NLViewPager skips null results.
 */
package com.garlavo.android.nlwidgetkit.viewpager.item;

public interface PageItemProvider {

    PageItem getPageItem(int position);
}
