package com.garlavo.android.chromecast.a;

/**
 * callback invoked by the queue popup menu
 */
public interface PlayNowAction {
    /**
     * play now action
     *
     * @return true if action handled and false not handled
     */
    public boolean playNow();
}
