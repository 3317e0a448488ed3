/*
 * Single-method callback that performs a subscription for the given pid.
 */
package com.garlavo.etn.request.listener;

public interface OnSubscribeListener {
    void doSubscribe(String pid);
}
