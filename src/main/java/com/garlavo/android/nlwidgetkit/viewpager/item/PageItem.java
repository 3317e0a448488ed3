package com.garlavo.android.nlwidgetkit.viewpager.item;

/**
 * NLViewPager notifies it on selection changes, but never for the wrap positions of a looping
 * adapter.
 */
public interface PageItem {

    /**
     * Called once the page get selected.
     */
    void onSelected();

    /**
     * Called once the page get unselected.
     */
    void onUnselected();
}
