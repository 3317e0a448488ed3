/*
 * Lifecycle stages that the two ad views report to their onAdEvent hooks.
 */
package com.garlavo.etn.freewheel;

public enum AdEvent{
    REQUEST_COMPLETED,
    PREPARED,
    STARTS,
    COMPLETED,
    FAILS;
}
