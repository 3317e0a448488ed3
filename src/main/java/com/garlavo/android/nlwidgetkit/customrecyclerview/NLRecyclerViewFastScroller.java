package com.garlavo.android.nlwidgetkit.customrecyclerview;

/**
 * Holds the contract of adapters that give the fast scroller a title for each position.
 */
public class NLRecyclerViewFastScroller {

    public interface SectionTitleProvider {

        /**
         * Returns the title of the section holding position, or null for none.
         */
        String getSectionName(int position);
    }
}
