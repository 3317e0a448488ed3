/*
 * Maps a pager position to its real page index and marks an adapter as looping.
 */
package com.garlavo.android.nlwidgetkit.viewpager.item;

public interface PageIndexMapper {

    int getRealPosition(int position);
}
