package com.garlavo.android.nlwidgetkit.inlinelayout.callback;

import android.support.design.widget.AppBarLayout;

/**
 * Scroll events of the page holding the inline player's place holder: app bar offsets, scroll
 * start and stop, the place holder scrolling out of and back into view, and every move between.
 */
public interface InlineScrollListener extends AppBarLayout.OnOffsetChangedListener {

    void onScrollStarted();

    void onScrolledOut();

    void onScrollChanged();

    void onScrolledIn();

    void onScrollStopped();
}
