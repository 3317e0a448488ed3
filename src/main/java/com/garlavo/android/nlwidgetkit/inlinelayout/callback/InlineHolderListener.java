package com.garlavo.android.nlwidgetkit.inlinelayout.callback;

/**
 * Told when a holder's anchor comes into view (attached) and when it leaves it (detached).
 */
public interface InlineHolderListener {

    void onHolderAttached(InlineHolder holder);

    void onHolderDetached(InlineHolder holder);
}
