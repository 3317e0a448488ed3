package com.garlavo.headerrecyclerview.composite;

/**
 * Asked to load the content again, on pull-to-refresh, a tap on the message, or refresh.
 */
public interface LoadingCompositeCallback
{
    /**
     * @param notifyUser True when the user asked for it (pull or tap).
     */
    void onRefresh(boolean notifyUser);
}
