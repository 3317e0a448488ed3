package com.garlavo.android.chromecast.a;

/**
 * callbacks invoked by the queue popup menu actions
 */
public interface QueueActions extends PlayNowAction {
    /**
     * add to queue action
     *
     * @return true if action handled and false not handled
     */
    public boolean addToQueue();

    /**
     * play next action
     *
     * @return true if action handled and false not handled
     */
    public boolean playNext();
}
