package com.garlavo.android.nlwidgetkit.inlinelayout.callback;

import android.view.View;

/**
 * A place that can hold the inline player: the content it shows and the view the player is laid
 * over. Holders match by content id.
 */
public interface InlineHolder {

    String getContentId();

    View getAnchorView();
}
